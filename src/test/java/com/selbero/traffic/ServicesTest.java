/*
 * Drives the order screens end to end under Robolectric against the test server: ordering a car or
 * driver service, choosing a destination by place search or repair factory, a running service,
 * cost details, ratings, messages, service type and the about page. The helpers log in, open an
 * order's detail and keep its controller in a field so later steps can pause, resume or hand it a
 * new intent. Child screens are reached with follow and their results handed back by back; idle
 * lets queued work and answers finish, and serverOrder reads the saved order back.
 */
package com.selbero.traffic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.google.gson.Gson;
import com.selbero.traffic.model.Notice;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderDetail;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.RepairFactoryEntity;
import com.selbero.traffic.model.SearchPlaceEntity;
import com.selbero.traffic.ui.AboutActivity;
import com.selbero.traffic.ui.ChangeServiceTypeActivity;
import com.selbero.traffic.ui.CostDetailsActivity;
import com.selbero.traffic.ui.HomeActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.ui.MessageActivity;
import com.selbero.traffic.ui.MessageDetailActivity;
import com.selbero.traffic.ui.MyOrderActivity2;
import com.selbero.traffic.ui.RepairOrderActivity;
import com.selbero.traffic.ui.SearchPlaceActivity;
import com.selbero.traffic.ui.ServiceActivity;
import com.selbero.traffic.ui.ServiceDetailActivity;
import com.selbero.traffic.ui.rescue.OrderServiceActivity;
import com.selbero.traffic.ui.rescue.RepairFactoryActivity;
import com.selbero.traffic.ui.rescue.RepairFactoryDetailActivity;
import com.selbero.traffic.widget.SelectButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Services of an order, ratings, repair costs, messages, service type, about. */
public class ServicesTest extends AppTest {

    /**
     * Controller of the detail opened by openOrder; commit and the rating test use it to reload
     * that same screen, so openOrder must run first.
     */
    private ActivityController<MyOrderActivity2> detail;

    /** Logs the demo user in and opens one of their orders as the order list does. */
    private MyOrderActivity2 openOrder(long id) {
        logIn("张先生", "13800138000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity2.class);
        // The id goes in the same extra the order list sets, and setup runs create, start and
        // resume before idle waits out the screen's load.
        detail = Robolectric.buildActivity(MyOrderActivity2.class, intent.putExtra("order_id", id)).setup();
        idle();
        return detail.get();
    }

    /** The order as the server now holds it. */
    private static Order serverOrder(long id) {
        // The detail answer's content is parsed as OrderDetail and only its order kept, so checks
        // see what the server stored, not what a screen shows.
        String content = post("/api/order/detail.action", "order_id", String.valueOf(id)).toString();
        return new Gson().fromJson(content, OrderDetail.class).getOrder();
    }

    private static HomeActivity home() {
        MainActivity main = logIn("张先生", "13800138000");
        // Home is reached through the main screen's home tab; follow then returns the activity
        // that click started.
        main.findViewById(R.id.ik_btn_home).performClick();
        return follow(main, HomeActivity.class);
    }

    private static void shows(Activity a, String block) {
        // All texts under the window's root are joined line by line in screen order, so a block of
        // several lines must appear adjacent and in that order.
        String shown = texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains(block));
    }

    /** Hands the result {@code child} set back to {@code parent}, as the system does when the child closes. */
    private static void back(Activity parent, Activity child) {
        // Only a finished child hands back a result, so this fails instead of delivering one the
        // system would not.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** On the place search screen: types the keyword and picks the first place found. */
    private static void pickPlace(Activity from, String keyword) {
        SearchPlaceActivity search = follow(from, SearchPlaceActivity.class);
        ((EditText) search.findViewById(R.id.search_et)).setText(keyword);
        // The search runs after the text changes; a visible list then means at least one place was
        // found.
        idle();
        ListView found = (ListView) search.findViewById(R.id.search_result_lv);
        assertEquals(View.VISIBLE, found.getVisibility());
        // Clicking the first row picks that place and finishes the search screen, whose result
        // back then passes to the caller.
        found.performItemClick(null, 0, 0);
        back(from, search);
    }

    /** Commits the service screen and returns to the order's detail, which reloads it. */
    private void commit(OrderServiceActivity svc) {
        assertTrue(svc.findViewById(R.id.ec_btn_order_commit).isEnabled());
        svc.findViewById(R.id.ec_btn_order_commit).performClick();
        idle();
        // The toast text begins with a space, so it is matched exactly.
        assertEquals(" 订购服务成功！", lastToast());
        Intent next = shadowOf(svc).getNextStartedActivity();
        assertEquals(MyOrderActivity2.class.getName(), next.getComponent().getClassName());
        // Success starts a new order detail; that intent is handed to the existing detail through
        // pause, new intent and resume, which reloads it rather than stacking a second screen.
        detail.pause().newIntent(next).resume();
        idle();
    }

    private static String names(ListView factories) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < factories.getCount(); i++) {
            // Rows are read from the adapter, so the order follows the sort and filter in force.
            names.add(((RepairFactoryEntity) factories.getItemAtPosition(i)).name_cn);
        }
        return names.toString();
    }

    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The latest popup is whichever chooser was just opened; the sort and brand choosers both
        // use this list id.
        return (ListView) popup.getContentView().findViewById(R.id.car_series_year_lv);
    }

    @Test
    public void orderACarServiceToASearchedPlaceThenChangeIt() {
        MyOrderActivity2 order = openOrder(102);
        // Choosing the rental tab shows that service row, still without a destination.
        order.findViewById(R.id.ec_btn_service_rental).performClick();
        assertEquals("请选择目的地", text(order, R.id.rental_service_start_end_address));
        order.findViewById(R.id.ec_ll_service_rental_item).performClick();
        OrderServiceActivity svc = follow(order, OrderServiceActivity.class);
        assertEquals("上海市静安区南京西路1200号", text(svc, R.id.ec_tv_service_start));
        // The start comes from the order's address, and commit stays off until a destination is
        // chosen.
        assertFalse(svc.findViewById(R.id.ec_btn_order_commit).isEnabled());
        svc.findViewById(R.id.ec_tv_service_end).performClick();
        pickPlace(svc, "人民广场");
        // In the estimate below the mileage fee 1.96 × 2.6 = 5.096 is shown rounded to 5.10,
        // giving 20 + 5.10 + 1.20 − 10 = 16.30.
        assertEquals("人民广场", text(svc, R.id.ec_tv_service_end));
        // 1.96 km and 3 min by the route: 20 + 1.96 × 2.6 + 3 × 0.4 less 10 off
        shows(svc, "总时长约3.0分钟\n总里程约1.96公里\n20.00元\n里程费（1.96公里)\n5.10元\n时长费（3.00分钟)\n1.20元\n"
                + "-10.00元\n16.30元\n");
        commit(svc);
        // The destination is saved as the item's ext_s2, and the reloaded detail shows it in place
        // of the placeholder.
        assertEquals("人民广场", serverOrder(102).orderItems.get(0).ext_s2);
        assertEquals("人民广场", text(order, R.id.rental_service_start_end_address));

        // the ordered service opens again for a change of destination
        order.findViewById(R.id.ec_ll_service_rental_item).performClick();
        svc = follow(order, OrderServiceActivity.class);
        // Reopening an ordered service shows its saved destination and price instead of an empty
        // form.
        assertEquals("人民广场", text(svc, R.id.ec_tv_service_end));
        assertEquals("16.30元", text(svc, R.id.ec_tv_total_price));
        svc.findViewById(R.id.ec_tv_service_end).performClick();
        pickPlace(svc, "外滩");
        commit(svc);
        assertEquals("外滩", text(order, R.id.rental_service_start_end_address));
        List<OrderItem> items = serverOrder(102).orderItems;
        // A new destination updates the one existing item instead of adding a second.
        assertEquals(1, items.size());
        assertEquals("外滩", items.get(0).ext_s2);
    }

    @Test
    public void orderADriverToAFactoryAfterASelfDefinedPlace() {
        MyOrderActivity2 order = openOrder(102);
        order.findViewById(R.id.ec_btn_service_driving).performClick();
        order.findViewById(R.id.ec_ll_service_driving_item).performClick();
        OrderServiceActivity svc = follow(order, OrderServiceActivity.class);
        svc.findViewById(R.id.ec_tv_service_end).performClick();
        // the brand filter, opened before the brands have arrived, still has its 不限 row
        List<Runnable> slow = new ArrayList<Runnable>();
        // Async tasks are collected here instead of running, so the factory screen opens while its
        // brands are still loading.
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        RepairFactoryActivity factories = follow(svc, RepairFactoryActivity.class);
        factories.findViewById(R.id.repair_selector_by_filter).performClick();
        ListView brands = popupList();
        assertEquals("不限\n", texts(brands.getAdapter().getView(0, null, brands)));
        factories.findViewById(R.id.repair_selector_by_filter).performClick();
        // Once the popup is closed, the held tasks are run by hand and idle delivers their
        // results.
        runTasksInline();
        for (Runnable task : slow) {
            task.run();
        }
        idle();
        ListView list = (ListView) factories.findViewById(R.id.repair_factory_main_lv);
        // first the factories for the order's car brand (大众)
        assertEquals("[上海大众特约维修站, 上海东昌汽车维修中心]", names(list));
        factories.findViewById(R.id.repair_selector_by_default).performClick();
        // Position 2 of the sort popup is 评价最高; after it the list holds all five factories, not
        // just the two first shown.
        popupList().performItemClick(null, 2, 2); // 评价最高
        idle();
        assertEquals("评价最高", text(factories, R.id.repair_factory_order_by));
        assertEquals("[上海大众特约维修站, 上海永达奥迪服务中心, 上海东昌汽车维修中心, 上海宝诚宝马服务中心, 上海丰田快修店]",
                names(list));
        factories.findViewById(R.id.repair_selector_by_filter).performClick();
        brands = popupList();
        assertEquals(6, brands.getCount()); // 不限 and five brands
        // the selected 不限 row's view, recycled for a brand, shows a plain brand row
        View row = brands.getAdapter().getView(1, brands.getAdapter().getView(0, null, brands), brands);
        TextView brand = (TextView) row.findViewById(R.id.car_name_tv);
        assertEquals("奥迪", brand.getText().toString());
        assertEquals(Color.BLACK, brand.getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.car_icon_img).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.car_content).getBackground()).getColor());
        // Row 5 is the last of the six; choosing it narrows the list to two factories.
        brands.performItemClick(null, 5, 5); // 丰田, the last row
        idle();
        assertEquals("[上海东昌汽车维修中心, 上海丰田快修店]", names(list));

        // a self-defined place first
        factories.findViewById(R.id.ik_tv_menu).performClick();
        pickPlace(factories, "外滩");
        back(svc, factories);
        assertEquals("外滩", text(svc, R.id.ec_tv_service_end));
        assertEquals("39.00元", text(svc, R.id.pb_start_price));

        // then a factory, looked at in its detail and chosen there
        svc.findViewById(R.id.ec_tv_service_end).performClick();
        factories = follow(svc, RepairFactoryActivity.class);
        list = (ListView) factories.findViewById(R.id.repair_factory_main_lv);
        list.performItemClick(null, 0, 0);
        RepairFactoryDetailActivity factory = follow(factories, RepairFactoryDetailActivity.class);
        assertEquals("上海大众特约维修站", text(factory, R.id.rp_factory_name));
        // Distance, score and reviews are the chosen factory's; the review list is read after the
        // rating detail is clicked and idle has run.
        assertEquals("5.08km", text(factory, R.id.rp_factory_distance));
        assertEquals("4.3分", text(factory, R.id.rp_factory_rating_score));
        factory.findViewById(R.id.rp_factory_rating_detail).performClick();
        idle();
        assertTrue(texts(factory.findViewById(R.id.rp_factory_rate_list)).contains("钣金手艺好，看不出修过"));
        factory.findViewById(R.id.ik_tv_menu).performClick(); // 选择
        // Choosing in the detail finishes it, and the factory goes back two levels: detail to
        // factory list, then factory list to the service screen.
        back(factories, factory);
        back(svc, factories);
        assertEquals("上海大众特约维修站", text(svc, R.id.ec_tv_service_end));
        commit(svc);
        Order after = serverOrder(102);
        // For a factory the saved destination is its street address while the screens show its
        // name; the repair order now points at that company and the rescue status moves on.
        assertEquals("上海市长宁区天山路800号", after.orderItems.get(0).ext_s2);
        assertEquals(4, after.repairOrder.company_id);
        assertEquals("上海大众特约维修站", text(order, R.id.rescue_repair_factory_address));
        assertEquals("送修路程中", text(order, R.id.rescue_status));
    }

    @Test
    public void noDestinationNoOrder() {
        MyOrderActivity2 order = openOrder(102);
        order.findViewById(R.id.ec_btn_service_rental).performClick();
        order.findViewById(R.id.ec_ll_service_rental_item).performClick();
        OrderServiceActivity svc = follow(order, OrderServiceActivity.class);
        svc.findViewById(R.id.ec_tv_service_end).performClick();
        SearchPlaceActivity search = follow(svc, SearchPlaceActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_et);
        ListView found = (ListView) search.findViewById(R.id.search_result_lv);
        // A keyword with no match shows a toast and hides the result list.
        keyword.setText("火星基地");
        idle();
        assertEquals("未找到结果", lastToast());
        assertEquals(View.GONE, found.getVisibility());
        // the map answers with a place that has no location: the others are still listed
        keyword.setText("人民");
        idle();
        PoiInfo line = new PoiInfo();
        line.name = "地铁8号线";
        PoiInfo square = new PoiInfo();
        square.name = "人民广场";
        square.location = new LatLng(31.2323, 121.4752);
        // The answer goes straight to the screen's callback so it can hold a place with no
        // location, which is left out of the list.
        search.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.NO_ERROR, Arrays.asList(square, line)));
        assertEquals(1, found.getCount());
        assertEquals("人民广场", ((SearchPlaceEntity) found.getItemAtPosition(0)).searchName);
        // Leaving with back picks nothing, so the service screen keeps its placeholder and commit
        // stays off.
        search.onBackPressed();
        back(svc, search);
        assertEquals("请选择目的地", text(svc, R.id.ec_tv_service_end));
        assertFalse(svc.findViewById(R.id.ec_btn_order_commit).isEnabled());
        svc.findViewById(R.id.ec_btn_order_cancel).performClick();
        assertTrue(svc.isFinishing());
        // Cancelling finishes the screen without saving any item to the order.
        assertTrue(serverOrder(102).orderItems.isEmpty());
    }

    @Test
    public void serviceInProgressShowsDriverAndRefreshesCost() throws Exception {
        MyOrderActivity2 order = openOrder(104);
        order.findViewById(R.id.ec_ll_service_rental_item).performClick();
        ServiceActivity service = follow(order, ServiceActivity.class);
        assertEquals("专车行程中", text(service, R.id.ik_tv_title));
        // The driver's name, score and order count appear in that order.
        shows(service, "孙杰\n4.4\n39单\n");
        ImageView avatar = (ImageView) service.findViewById(R.id.ec_iv_avatar);
        Drawable.ConstantState placeholder = service.getDrawable(R.drawable.icon_pb_default_avatar).getConstantState();
        // The avatar loads on another thread, so this polls up to 100 times at 50 ms, about 5 s of
        // real time, running the looper each round until the placeholder is replaced.
        for (int i = 0; i < 100 && avatar.getDrawable().getConstantState() == placeholder; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotSame("the driver's avatar", placeholder, avatar.getDrawable().getConstantState());
        service.findViewById(R.id.call_perambulator).performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        // The call button starts ACTION_CALL with a tel URI, not the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000006", call.getDataString());

        // the driver's position (not the surveyor's) and the cost bubble at the start
        BaiduMap map = ((MapView) service.findViewById(R.id.bmapView)).getMap();
        assertEquals(31.228, map.getLocationData().latitude, 1e-9);
        assertEquals(121.501, map.getLocationData().longitude, 1e-9);
        View bubble = map.getInfoWindow().getBitmapDescriptor().getView();
        // The bubble leaves out the discount: 20 + 9 min × 0.4 = 3.6 + 3.2 km × 2.6 = 8.32 gives
        // 31.92, while the cost details later take 10 off to reach 21.92.
        assertEquals("时长：9.0分钟\n3.6元\n里程：3.2公里\n8.32元\n合计：\n31.92\n", texts(bubble));
        map.hideInfoWindow();
        // With the bubble hidden, the clock shows the refresh period: nothing after 9 s, a new
        // bubble at 10 s.
        idle(9000);
        assertNull(map.getInfoWindow());
        idle(1000);
        assertNotNull("refreshed after 10 s", map.getInfoWindow());

        map.performMyLocationClick();
        CostDetailsActivity cost = follow(service, CostDetailsActivity.class);
        assertEquals("- 10.00元", text(cost, R.id.ec_deductible_price));
        assertEquals("21.92元", text(cost, R.id.ec_tv_total_price));

        // closed: no more refreshes
        service.finish();
        map.hideInfoWindow();
        idle(20000);
        assertNull("no refresh once closed", map.getInfoWindow());
    }

    @Test
    public void costDetailsOfAPayableService() {
        MyOrderActivity2 order = openOrder(103);
        order.findViewById(R.id.ec_ll_service_rental_item).performClick();
        CostDetailsActivity cost = follow(order, CostDetailsActivity.class);
        assertEquals("上海市普陀区长寿路600号", text(cost, R.id.ec_et_driving_start));
        assertEquals("上海虹桥火车站", text(cost, R.id.ec_et_driving_end));
        // Fees trace as 16.80 km × 2.6 = 43.68 and 38 min × 0.4 = 15.20, then 20 + 43.68 + 15.20 −
        // 10 = 68.88.
        shows(cost, "起步价\n20.00元\n里程费（16.80公里)\n43.68元\n时长费（38.00分钟)\n15.20元\n优惠\n- 10.00元\n合计\n68.88元\n");
    }

    @Test
    public void rateAServiceThenItShowsLocked() {
        MyOrderActivity2 order = openOrder(104);
        order.findViewById(R.id.ec_ll_service_driving_item).performClick();
        ServiceDetailActivity rate = follow(order, ServiceDetailActivity.class);
        assertEquals("周涛", text(rate, R.id.ec_tv_name));
        RatingBar stars = (RatingBar) rate.findViewById(R.id.rp_rating_rate);
        // Submit stays off until a star rating is set, and setting one brings up three tags.
        assertFalse(rate.findViewById(R.id.commit_rating).isEnabled());
        stars.setRating(4);
        idle();
        GridView tags = (GridView) rate.findViewById(R.id.gv_problem);
        assertEquals("服务周到\n车辆整洁\n准时到达\n", texts(tags));
        tags.getChildAt(2).findViewById(R.id.dlg_rescue_item).performClick();
        // that tag's view recycled for the first tag shows it unselected; back on its own, selected
        SelectButton third = (SelectButton) tags.getChildAt(2).findViewById(R.id.dlg_rescue_item);
        // Binding tag 0 into the third tag's view clears its selection and binding tag 2 back
        // restores it, so selection is kept per position, not in the view.
        tags.getAdapter().getView(0, tags.getChildAt(2), tags);
        assertEquals("服务周到\n", texts(third));
        assertFalse(third.getSelectedStatus());
        tags.getAdapter().getView(2, tags.getChildAt(2), tags);
        assertTrue(third.getSelectedStatus());
        ((EditText) rate.findViewById(R.id.et_suggest)).setText("送修及时");
        rate.findViewById(R.id.commit_rating).performClick();
        idle();
        assertEquals("评论成功！", lastToast());
        assertTrue(rate.isFinishing());

        // The driving service is the order's second item; after rating its status is F and the
        // reloaded detail shows it finished.
        OrderItem driving = serverOrder(104).orderItems.get(1);
        assertEquals("F", driving.status);
        // Pause and resume make the detail screen load the order again.
        detail.pause().resume();
        idle();
        assertEquals("已完成", text(order, R.id.driving_service_start_end_address));
        order.findViewById(R.id.ec_ll_service_driving_item).performClick();
        rate = follow(order, ServiceDetailActivity.class);
        stars = (RatingBar) rate.findViewById(R.id.rp_rating_rate);
        // A rated service reopens read only: stars and submit disabled, with the saved score and
        // text shown.
        assertFalse(stars.isEnabled());
        assertFalse("no second rating", rate.findViewById(R.id.commit_rating).isEnabled());
        assertEquals(4f, stars.getRating(), 0);
        assertEquals("送修及时", text(rate, R.id.rate_content));
    }

    @Test
    public void rateARepair() {
        MyOrderActivity2 order = openOrder(105);
        // This order's repair waits for a comment, so its row opens the factory rating instead of
        // the repair costs.
        assertEquals("待评论", text(order, R.id.rescue_status));
        order.findViewById(R.id.ec_ll_rescue).performClick();
        ServiceDetailActivity rate = follow(order, ServiceDetailActivity.class);
        assertEquals("评价维修厂", text(rate, R.id.rate_object));
        assertEquals("上海东昌汽车维修中心", text(rate, R.id.repair_factory_item_name));
        assertEquals("4.1分", text(rate, R.id.repair_factory_item_score));
        RatingBar stars = (RatingBar) rate.findViewById(R.id.rp_rating_rate);
        stars.setRating(5);
        idle();
        GridView tags = (GridView) rate.findViewById(R.id.gv_problem);
        tags.getChildAt(0).findViewById(R.id.dlg_rescue_item).performClick();
        rate.findViewById(R.id.commit_rating).performClick();
        idle();
        assertEquals("评论成功！", lastToast());
        Order after = serverOrder(105);
        // Rating the repair sets its status to F and the whole order's state to Complete.
        assertEquals("F", after.repairOrder.status);
        assertEquals("Complete", after.getState());
    }

    @Test
    public void repairCostsWithClaimAndAmountToPay() {
        MyOrderActivity2 order = openOrder(104);
        assertEquals("维修中", text(order, R.id.rescue_status));
        order.findViewById(R.id.ec_ll_rescue).performClick();
        RepairOrderActivity repair = follow(order, RepairOrderActivity.class);
        assertEquals("沪A12345", text(repair, R.id.repair_car_name_tv));
        assertEquals("速腾 2015款 1.4TSI 自动舒适型", text(repair, R.id.repair_car_series_tv));
        // The total traces as items 1100 + parts 850 + other 150 − claims 1950 = 150, matching the
        // one line marked as paid by the user.
        assertEquals("1100.00元", text(repair, R.id.repair_item_amount_tv));
        assertEquals("-1950.00元", text(repair, R.id.insurance_claims_tv));
        assertEquals("150.00元", text(repair, R.id.ec_tv_total_price));
        shows(repair, "左后门喷漆\n2.0工时\n500.0元(保险赔付)");
        shows(repair, "四轮定位\n1.0工时\n150.0元(用户付款)");
        shows(repair, "配件费用\n850.00元\n其它费用\n150.00元");
    }

    @Test
    public void messagesRefreshLoadMoreAndDetail() {
        HomeActivity home = home();
        home.findViewById(R.id.ec_rl_msg).performClick();
        MessageActivity msgs = follow(home, MessageActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.lo_lv_list);
        // 24 notices on the server: the newest 20 first, the footer loads the other 4
        assertEquals(1 + 20 + 1, list.getCount());
        assertEquals("感谢您的使用，祝您一路平安。", ((Notice) list.getItemAtPosition(1)).getContent());
        // The footer row is built through the adapter and clicked, as the 查看更多 row would be on
        // screen.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 查看更多
        idle();
        assertEquals(1 + 24 + 1, list.getCount());
        assertEquals("欢迎使用车险服务，出险后可一键报案，查勘员将尽快联系您。",
                ((Notice) list.getItemAtPosition(24)).getContent());
        // drag the list down from its top to refresh: back to the first page
        int[] ys = {10, 100, 200, 300, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 10, ys[i], 0));
        }
        idle();
        assertEquals(1 + 20 + 1, list.getCount());

        // Position 2 is the second notice, counting past the header.
        list.performItemClick(null, 2, 0);
        MessageDetailActivity d = follow(msgs, MessageDetailActivity.class);
        assertEquals("服务热线全天24小时有人值守。", text(d, R.id.ec_tv_content));
        // The expected time uses the same pattern in the default zone, so the check holds in any
        // time zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1716422400000L)), text(d, R.id.ec_tv_time));
    }

    @Test
    public void changeServiceTypeIsSavedAndReturned() {
        logIn("张先生", "13800138000");
        // The whole order goes in the intent, read from the server first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeServiceTypeActivity.class)
                .putExtra("order", serverOrder(102));
        ChangeServiceTypeActivity a = Robolectric.buildActivity(ChangeServiceTypeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ec_iv_none).getVisibility());
        // Clicking the proxy row moves the check mark to the ec_iv_female image.
        a.findViewById(R.id.ec_rl_proxy).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ec_iv_female).getVisibility());
        a.findViewById(R.id.ec_btn_confirm).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Confirm both returns the chosen type with RESULT_OK and saves it on the server.
        assertEquals("Proxy", shadowOf(a).getResultIntent().getStringExtra("service_type"));
        assertEquals("Proxy", serverOrder(102).getService_type());
    }

    @Test
    public void aboutOpensFromHome() {
        HomeActivity home = home();
        home.findViewById(R.id.ec_rl_about).performClick();
        AboutActivity about = follow(home, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.ik_tv_title));
        shows(about, "交通出险报案与道路救援服务");
    }
}
