package com.selbero.traffic;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderDetail;
import com.selbero.traffic.ui.AboutActivity;
import com.selbero.traffic.ui.ChangeServiceTypeActivity;
import com.selbero.traffic.ui.HomeActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.ui.MessageActivity;
import com.selbero.traffic.ui.MessageDetailActivity;
import com.selbero.traffic.ui.MyOrderActivity2;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17–J22, J24, J25: services of an order, ratings, repair costs, messages, service type, about. */
public class ServicesTest extends AppTest {

    private ActivityController<MyOrderActivity2> detail;

    /** Logs the demo user in and opens one of their orders as the order list does. */
    private MyOrderActivity2 openOrder(long id) {
        logIn("张先生", "13800138000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity2.class);
        detail = Robolectric.buildActivity(MyOrderActivity2.class, intent.putExtra("order_id", id)).setup();
        idle();
        return detail.get();
    }

    /** The order as the server now holds it. */
    private static Order serverOrder(long id) {
        TreeMap<String, String> form = new TreeMap<String, String>();
        form.put("order_id", String.valueOf(id));
        form.put("user.authToken", SpUtil.getInstance(RuntimeEnvironment.getApplication()).getUserToken());
        String body = HttpUtils.post(Urls.getOrderDetailUrl(), form);
        return new Gson().fromJson(new Gson().fromJson(body, com.google.gson.JsonObject.class)
                .get("content"), OrderDetail.class).getOrder();
    }

    private static HomeActivity home() {
        MainActivity main = logIn("张先生", "13800138000");
        main.findViewById(R.id.ik_btn_home).performClick();
        return follow(main, HomeActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutOpensFromHome() {
        HomeActivity home = home();
        home.findViewById(R.id.ec_rl_about).performClick();
        AboutActivity about = follow(home, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.ik_tv_title));
        assertTrue(texts(about.getWindow().getDecorView()).contains("交通出险报案与道路救援服务"));
    }

    @Test
    public void messagesRefreshLoadMoreAndDetail() {
        HomeActivity home = home();
        home.findViewById(R.id.ec_rl_msg).performClick();
        MessageActivity msgs = follow(home, MessageActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.lo_lv_list);
        // 24 notices on the server: the newest 20 first, the footer loads the other 4
        assertEquals(1 + 20 + 1, list.getCount());
        assertEquals("感谢您的使用，祝您一路平安。", ((com.selbero.traffic.model.Notice) list.getItemAtPosition(1)).getContent());
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 查看更多
        idle();
        assertEquals(1 + 24 + 1, list.getCount());
        assertEquals("欢迎使用车险服务，出险后可一键报案，查勘员将尽快联系您。",
                ((com.selbero.traffic.model.Notice) list.getItemAtPosition(24)).getContent());
        // drag the list down from its top to refresh: back to the first page
        int[] ys = {10, 100, 200, 300, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 10, ys[i], 0));
        }
        idle();
        assertEquals(1 + 20 + 1, list.getCount());

        list.performItemClick(null, 2, 0);
        MessageDetailActivity d = follow(msgs, MessageDetailActivity.class);
        assertEquals("服务热线全天24小时有人值守。", text(d, R.id.ec_tv_content));
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1716422400000L)), text(d, R.id.ec_tv_time));
    }

    @Test
    public void changeServiceTypeIsSavedAndReturned() {
        logIn("张先生", "13800138000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeServiceTypeActivity.class)
                .putExtra("order", serverOrder(102));
        ChangeServiceTypeActivity a = Robolectric.buildActivity(ChangeServiceTypeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ec_iv_none).getVisibility());
        a.findViewById(R.id.ec_rl_proxy).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ec_iv_female).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ec_iv_none).getVisibility());
        a.findViewById(R.id.ec_btn_confirm).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Proxy", shadowOf(a).getResultIntent().getStringExtra("service_type"));
        assertEquals("Proxy", serverOrder(102).getService_type());
    }
}
