/*
 * Exercises the app's main screen end to end. It covers locating the user and showing nearby
 * surveyors on the map and in a list, reporting an accident, asking for road rescue, and assigning
 * a chosen surveyor. It also covers an open order blocking a new one, the login, car and choice
 * checks, and the service call from home. Most cases log in as the demo user and cancel his open
 * order 101 through demoWithoutOpenOrder, then act on the screen or its dialogs. They read what
 * the server stored through post and check that the screen opened for the new order carries its
 * id.
 */
package com.selbero.traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selbero.traffic.adapter.PbAdapter;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.ui.HomeActivity;
import com.selbero.traffic.ui.LoginActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.ui.MyOrderActivity;
import com.selbero.traffic.ui.MyOrderActivity2;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: surveyors nearby, accident report, road rescue, chosen surveyor, hotline. */
public class MainScreenTest extends AppTest {

    /**
     * Mobile of the demo user, who has two cars and open order 101 on the server.
     */
    private static final String DEMO = "13800138000";

    @Test
    public void locatesMeAndShowsSurveyorsNearby() throws Exception {
        MainActivity main = startApp();
        // The default location puts this address on the main screen.
        assertEquals("我的位置：上海市黄浦区人民大道200号", text(main, R.id.ec_tv_current_location));
        // Asks the server for surveyors at the same default coordinates, so counts and names can
        // be compared with what the screen shows.
        JSONArray pbs = post("/api/perambulator/find_all_by_location", "latitude", "31.2304",
                "longitude", "121.4737").optJSONArray("perambulators");
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        // One marker per surveyor.
        assertEquals(pbs.length(), map.getOverlays().size());
        // The nearest distance is shown in kilometres with two decimals.
        assertTrue(text(main, R.id.ec_tv_latest_pb_distance).matches("最近的查勘员距您\\d+\\.\\d\\d千米"));

        // 列表：姓名、电话、公里数
        main.findViewById(R.id.ec_btn_list).performClick();
        ListView list = (ListView) main.findViewById(R.id.ik_lv_pb);
        // List mode hides the map block and lists the same surveyors.
        assertEquals(View.GONE, main.findViewById(R.id.ec_rl_map).getVisibility());
        assertEquals(pbs.length(), list.getAdapter().getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        // Each row shows name, phone and distance, one line each; the name and phone go into the
        // pattern as they are.
        assertTrue(row, row.matches(pbs.optJSONObject(0).optString("name") + "\n"
                + pbs.optJSONObject(0).optString("phone") + "\n距您\\d+\\.\\d\\d公里\n"));
        // a reused row of a surveyor without a picture shows the default, not the last one's, loaded or loading
        PbAdapter rows = new PbAdapter(main, Arrays.asList((Perambulator) list.getAdapter().getItem(0), new Perambulator()), null);
        View loaded = rows.getView(0, null, list);
        // Row 1 is built on a fresh row-0 view whose picture load has just started, so that view
        // is reused while it is still loading.
        ImageView pending = (ImageView) rows.getView(1, rows.getView(0, null, list), list).findViewById(R.id.ec_iv_avatar);
        ImageView avatar = (ImageView) loaded.findViewById(R.id.ec_iv_avatar);
        // Waits up to 100 rounds of 50 ms, about 5 s of real time, for the loaded row's picture to
        // replace the default. Each round idles the looper so the result reaches the main thread.
        for (int i = 0; i < 100 && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.icon_pb_default_avatar; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotEquals(R.drawable.icon_pb_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // 300 ms more gives the load started for the reused view time to land; that view must
        // still show the default.
        Thread.sleep(300);
        idle();
        assertEquals(R.drawable.icon_pb_default_avatar, shadowOf(pending.getDrawable()).getCreatedFromResId());
        // Reusing the loaded view for the row without a picture puts the default back.
        rows.getView(1, loaded, list);
        assertEquals(R.drawable.icon_pb_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.ec_btn_map).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ec_rl_map).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // 点标记：弹出姓名和距离，标记变红；点地图收起
        Marker marker = map.getOverlays().get(0);
        // Clicking a marker opens a window with the name and distance and turns the marker red.
        // Clicking elsewhere on the map closes the window and turns the marker green again.
        map.performMarkerClick(marker);
        String pop = texts(map.getInfoWindow().getBitmapDescriptor().getView());
        assertTrue(pop, pop.matches(pbs.optJSONObject(0).optString("name") + "\n查勘员距您\\d+\\.\\d\\d公里\n"));
        assertEquals(R.drawable.icon_pb_red, marker.getIcon().getResourceId());
        map.performMapClick(new LatLng(31.0, 121.0));
        assertNull(map.getInfoWindow());
        assertEquals(R.drawable.icon_pb_green, marker.getIcon().getResourceId());
        // The own-location marker has its own window with a single line.
        map.performMyLocationClick();
        assertEquals("我的位置\n", texts(map.getInfoWindow().getBitmapDescriptor().getView()));
        // 原地重新定位：标记换新，不重复
        main.findViewById(R.id.ik_btn_reLoc).performClick();
        idle();
        // Relocating at the same place replaces the markers, so their count stays equal to the
        // number of surveyors.
        assertEquals(pbs.length(), map.getOverlays().size());

        // 重新定位到远处：附近没有查勘员
        try {
            // These properties move the next location fix. They are cleared in finally so later
            // tests locate at the default place again.
            System.setProperty("location.lat", "45.75");
            System.setProperty("location.lng", "126.63");
            System.setProperty("location.address", "黑龙江省哈尔滨市道里区");
            main.findViewById(R.id.ik_btn_reLoc).performClick();
            idle();
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
            System.clearProperty("location.address");
        }
        assertEquals("我的位置：黑龙江省哈尔滨市道里区", text(main, R.id.ec_tv_current_location));
        // Far from every surveyor, the empty view replaces the content.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ec_sl_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ec_ll_content).getVisibility());
    }

    @Test
    public void reportsAnAccidentWithCarAndService() {
        MainActivity main = demoWithoutOpenOrder();
        main.findViewById(R.id.ec_btn_report).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView cars = (ListView) dlg.findViewById(R.id.ec_report_car_list);
        // The demo user has two cars, and the dialog also offers both services.
        assertEquals(2, cars.getAdapter().getCount());
        String shown = texts(dlg.getWindow().getDecorView());
        assertTrue(shown, shown.contains("专车") && shown.contains("代驾"));
        View car2 = cars.getAdapter().getView(1, null, cars);
        // Row 1 is the second car, whose first line is its plate.
        assertTrue(texts(car2).startsWith("沪B6K789\n"));
        // Chooses the second car and the driving service, then sends the report.
        car2.findViewById(R.id.dlg_report_item).performClick();
        dlg.findViewById(R.id.ec_btn_report_driving).performClick();
        dlg.findViewById(R.id.ec_btn_report).performClick();
        idle();

        // The newest order is this report: type R, car 2, with the driving item. The screen opened
        // for it is the order page with the same id.
        JSONObject order = newestOrder();
        assertEquals("R", order.optString("order_type"));
        assertEquals(2, order.optLong("car_id"));
        assertEquals("DRIVING", order.optJSONArray("orderItems").optJSONObject(0).optString("item_code"));
        assertEquals(order.optLong("id"), openedOrder(main, MyOrderActivity.class));
    }

    @Test
    public void asksForRoadRescueWithTheChosenProblems() {
        MainActivity main = demoWithoutOpenOrder();
        main.findViewById(R.id.ec_btn_rescue).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = (AdapterView<?>) dlg.findViewById(R.id.ec_report_rescue_items);
        // Six rescue problems are offered.
        assertEquals(6, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("轮胎爆胎\n", texts(second));
        second.findViewById(R.id.dlg_rescue_item).performClick();
        // the same view recycled for the next row shows and toggles that row
        View third = grid.getAdapter().getView(2, second, grid);
        // Reusing the second row's view for the third row shows the third problem, and a click
        // must toggle the third problem, not the second.
        assertEquals("电瓶没电\n", texts(third));
        third.findViewById(R.id.dlg_rescue_item).performClick();
        dlg.findViewById(R.id.ec_btn_report).performClick();
        idle();

        JSONObject order = newestOrder();
        assertEquals("S", order.optString("order_type"));
        // Problems 2 and 3 are sent as one comma-joined code list in row order. A wrong toggle
        // after the reuse would drop one code or repeat it.
        assertEquals("RQ2,RQ3", order.optString("rescue_question_code"));
        // Rescue orders open the second order page.
        assertEquals(order.optLong("id"), openedOrder(main, MyOrderActivity2.class));
    }

    @Test
    public void asksTheChosenSurveyor() {
        MainActivity main = demoWithoutOpenOrder();
        main.findViewById(R.id.ec_btn_list).performClick();
        ListView list = (ListView) main.findViewById(R.id.ik_lv_pb);
        // The surveyor at index 1 of the server list for the default position, matching row 1.
        JSONObject pb = post("/api/perambulator/find_all_by_location", "latitude", "31.2304",
                "longitude", "121.4737").optJSONArray("perambulators").optJSONObject(1);

        // 指定该查勘员
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Clicking row 1 offers to assign that surveyor, starting with his name and distance.
        Dialog assign = ShadowDialog.getLatestDialog();
        String shown = texts(assign.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith(pb.optString("name") + "\n查勘员距您"));
        // The first button assigns him, so the new report order names this surveyor.
        assign.findViewById(R.id.ec_btn_one).performClick();
        idle();
        JSONObject order = newestOrder();
        assertEquals(pb.optLong("id"), order.optJSONObject("perambulator").optLong("id"));
        assertEquals("R", order.optString("order_type"));
        assertEquals(order.optLong("id"), openedOrder(main, MyOrderActivity.class));

        // 由系统指派：走报案的路
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The second button leaves the choice to the system and opens the report dialog instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_btn_two).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, report.findViewById(R.id.ec_dlg_report).getVisibility());
    }

    /** 求救援选了险情后指定查勘员：救援单，带所选险情。 */
    @Test
    public void chosenSurveyorTakesTheRescueAskedFor() {
        MainActivity main = demoWithoutOpenOrder();
        main.findViewById(R.id.ec_btn_rescue).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = (AdapterView<?>) dlg.findViewById(R.id.ec_report_rescue_items);
        // Toggles the second problem, then closes the dialog without sending.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.dlg_rescue_item).performClick();
        dlg.dismiss();
        main.findViewById(R.id.ec_btn_list).performClick();
        ListView list = (ListView) main.findViewById(R.id.ik_lv_pb);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Assigning a surveyor afterwards sends a rescue order that keeps the problem already
        // chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_btn_one).performClick();
        idle();
        JSONObject order = newestOrder();
        assertEquals("S", order.optString("order_type"));
        assertEquals("RQ2", order.optString("rescue_question_code"));
    }

    @Test
    public void openOrderIsShownInsteadOfANewOne() {
        MainActivity main = logIn("张先生", DEMO);
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Logging in with an open order shows the unprocessed-order dialog; its left button opens
        // that order.
        assertTrue(texts(dlg.getWindow().getDecorView()).contains("您有报案单未处理"));
        dlg.findViewById(R.id.pc_basic_dlg_left).performClick();
        assertEquals(101, openedOrder(main, MyOrderActivity.class));

        // Counts the demo user's orders before trying a new report.
        int before = post("/api/order/find_all_by_user", "user_id", "1", "page", "0").optJSONArray("orders").length();
        main.findViewById(R.id.ec_btn_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ListView cars = (ListView) report.findViewById(R.id.ec_report_car_list);
        cars.getAdapter().getView(0, null, cars).findViewById(R.id.dlg_report_item).performClick();
        report.findViewById(R.id.ec_btn_report).performClick();
        idle();
        // A new report while order 101 is open shows the same dialog again and creates no order.
        dlg = ShadowDialog.getLatestDialog();
        assertTrue(texts(dlg.getWindow().getDecorView()).contains("您有报案单未处理"));
        dlg.findViewById(R.id.pc_basic_dlg_left).performClick();
        assertEquals(101, openedOrder(main, MyOrderActivity.class));
        assertEquals(before, post("/api/order/find_all_by_user", "user_id", "1", "page", "0").optJSONArray("orders").length());
    }

    @Test
    public void reportAndRescueNeedLoginCarAndChoice() {
        MainActivity main = startApp();
        // Without a login, report asks the user to log in; the left button opens the login screen.
        main.findViewById(R.id.ec_btn_report).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(texts(dlg.getWindow().getDecorView()).contains("您还没有登录，请先登录"));
        dlg.findViewById(R.id.pc_basic_dlg_left).performClick();
        follow(main, LoginActivity.class);

        main = logIn("新用户", "13911112222");
        // A new user with no car is sent to add one when asking for rescue.
        main.findViewById(R.id.ec_btn_rescue).performClick();
        dlg = ShadowDialog.getLatestDialog();
        assertTrue(texts(dlg.getWindow().getDecorView()).contains("您还没有添加车辆，请先添加车辆"));
        dlg.findViewById(R.id.pc_basic_dlg_left).performClick();
        follow(main, AddCarInfoActivity.class);

        main = demoWithoutOpenOrder();
        main.findViewById(R.id.ec_btn_report).performClick();
        // Sending with no car chosen, or with no problem chosen, only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_btn_report).performClick();
        assertEquals("请选择出事车辆！", lastToast());
        main.findViewById(R.id.ec_btn_rescue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_btn_report).performClick();
        assertEquals("请选择车辆险情！", lastToast());
        // 报案时选过车，求救援仍须选险情
        main.findViewById(R.id.ec_btn_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ListView cars = (ListView) report.findViewById(R.id.ec_report_car_list);
        // A car chosen in the report dialog does not count as a choice in the rescue dialog.
        cars.getAdapter().getView(0, null, cars).findViewById(R.id.dlg_report_item).performClick();
        report.dismiss();
        main.findViewById(R.id.ec_btn_rescue).performClick();
        Dialog rescue = ShadowDialog.getLatestDialog();
        // Clearing the toasts makes the next check see a new toast, not the identical one shown
        // earlier.
        ShadowToast.reset();
        rescue.findViewById(R.id.ec_btn_report).performClick();
        assertEquals("请选择车辆险情！", lastToast());
        // The refused rescue dialog stays open, and no order was created.
        assertTrue(rescue.isShowing());
        assertEquals(0, post("/api/order/check_user_unfinished_orders", "user_id", "1").optJSONArray("orders").length());
    }

    @Test
    public void callsTheServiceLine() {
        MainActivity main = logIn("张先生", DEMO);
        main.findViewById(R.id.ik_btn_home).performClick();
        HomeActivity home = follow(main, HomeActivity.class);
        home.findViewById(R.id.ec_rl_service).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts a direct ACTION_CALL to the service number, with no dial screen in
        // between.
        assertEquals("您确定要打电话给客服人员吗？", shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    // ---- helpers

    /** The demo user, logged in, with his open order 101 cancelled. */
    private MainActivity demoWithoutOpenOrder() {
        // Cancelling order 101 lets the demo user create new orders.
        MainActivity main = logIn("张先生", DEMO);
        post("/api/order/cancel", "order_id", "101");
        return main;
    }

    /** The order id the screen {@code main} opened, after following it to {@code screen}. */
    private static long openedOrder(MainActivity main, Class<? extends Activity> screen) {
        // Peeking leaves the intent in place, so follow can still take it and start the screen;
        // the id defaults to 0 if the intent has none.
        Intent next = shadowOf(main).peekNextStartedActivity();
        follow(main, screen);
        return next.getLongExtra("order_id", 0);
    }

    private static JSONObject newestOrder() {
        // Takes the first order on page 0 for user 1, the demo user, as the newest.
        return post("/api/order/find_all_by_user", "user_id", "1", "page", "0").optJSONArray("orders").optJSONObject(0);
    }
}
