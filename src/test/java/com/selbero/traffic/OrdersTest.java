/*
 * Drives the app's order screens under Robolectric: each test logs in through the inherited
 * helpers, moves from screen to screen by clicking views and following the intents they start, and
 * checks what is shown against the test server, whose order state it reads back through post. The
 * helpers at the bottom build the paths several tests share: orderList reaches the trip list from
 * the main screen, tap opens a row's detail, open starts a screen for one order id, and push
 * delivers a push broadcast to the app. Uploads and image loads finish off the main thread, so
 * awaitUpload and the viewer loop poll with short sleeps and idle between checks. The server's
 * payment switch is shared state, so the pay test sets it back to false in a finally block.
 */
package com.selbero.traffic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.ui.HomeActivity;
import com.selbero.traffic.ui.ImageViewActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.ui.MyOrderActivity;
import com.selbero.traffic.ui.MyOrderActivity2;
import com.selbero.traffic.ui.OrderActivity;
import com.selbero.traffic.ui.PaySuccessActivity;
import com.selbero.traffic.ui.ServiceDetailActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The waiting screen, the order detail, photos, payment, the order list and push. */
public class OrdersTest extends AppTest {

    /**
     * Phone number every login in this file uses; the order rows and order ids asserted below are
     * the ones this login sees.
     */
    private static final String DEMO = "13800138000";

    /** The open order offered after login shows the surveyor coming, polled every 5 s; cancel. */
    @Test
    public void waitingOrderShowsRoutePollsSurveyorAndCancels() throws Exception {
        MainActivity main = logIn("张先生", DEMO);
        // Right after login the latest dialog is the open-order prompt; its left button accepts
        // it, and follow picks up the waiting screen that the main screen starts.
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(texts(open.getWindow().getDecorView()).contains("您有报案单未处理"));
        open.findViewById(R.id.pc_basic_dlg_left).performClick();
        MyOrderActivity waiting = follow(main, MyOrderActivity.class);
        assertShows(waiting, "R2024051300101", "等待查勘", "查勘员正在火速赶往您的位置", "李强（13900000001）");

        BaiduMap map = ((MapView) waiting.findViewById(R.id.bmapView)).getMap();
        assertEquals(2, map.getOverlays().size()); // route from the surveyor to the order
        // Overlay 0 has the same latitude that the poll later writes as the location, which ties
        // that end of the route to the surveyor's position.
        assertEquals(31.2412, map.getOverlays().get(0).getPosition().latitude, 1e-9);
        String popup = ((TextView) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString();
        // The pattern accepts any positive whole number of seconds without a leading zero, so the
        // check does not depend on the computed distance.
        assertTrue(popup, popup.matches("查勘员预计[1-9]\\d*秒后到达"));
        // Clearing the location first means a non-null read later can only come from a fresh poll.
        map.setMyLocationData(null);
        // 4900 plus the 100 below is 5000: no poll may land before the 5 s mark, and one must land
        // at it.
        idle(4900);
        assertNull(map.getLocationData());
        idle(100);
        assertEquals(31.2412, map.getLocationData().latitude, 1e-9); // surveyor's position polled

        // The call row asks for confirmation before dialing; the dialog's message must carry the
        // surveyor's number, and only the positive button starts the call.
        waiting.findViewById(R.id.ny_ll_call).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(call).getMessage().toString().contains("13900000001"));
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(waiting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        // Cancel goes through the server; after idle, the toast, the finishing screen and the
        // server-side state must all agree.
        waiting.findViewById(R.id.ec_btn_cancel).performClick();
        idle();
        assertEquals("取消成功", lastToast());
        assertTrue(waiting.isFinishing());
        assertEquals("Cancelled", state(101));
    }

    /** An answer that arrives after the user left the waiting screen queues no further poll. */
    @Test
    public void leavingWaitingScreenEndsPolling() throws Exception {
        logIn("张先生", DEMO);
        // Built directly with the order id extra instead of through the login prompt, so that the
        // controller is kept and the screen can be taken through pause, stop and destroy.
        ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra("order_id", 101L)).setup();
        idle();
        MyOrderActivity waiting = screen.get();
        BaiduMap map = ((MapView) waiting.findViewById(R.id.bmapView)).getMap();
        waiting.findViewById(R.id.ik_btn_refresh).performClick(); // its answer is still on the way
        waiting.findViewById(R.id.ik_btn_back).performClick();
        // The screen is destroyed before idle, so the refresh answer is delivered to a screen that
        // is already gone.
        screen.pause().stop().destroy();
        idle();
        // After clearing the location, 10000 ms of idling covers two poll periods; a location that
        // stays null shows that the late answer queued no poll.
        map.setMyLocationData(null);
        idle(10000);
        assertNull(map.getLocationData());
    }

    /** Refresh shows a cancelled order as contacting, whose cancel the server refuses; no surveyor: hotline. */
    @Test
    public void waitingScreenRefreshesRefusesCancelAndShowsHotline() throws Exception {
        logIn("张先生", DEMO);
        MyOrderActivity waiting = open(MyOrderActivity.class, 101);
        assertShows(waiting, "等待查勘");
        // Cancels on the server behind the screen's back, so only the refresh can learn of the
        // change.
        post("/api/order/cancel", "order_id", "101");
        waiting.findViewById(R.id.ik_btn_refresh).performClick();
        idle();
        assertShows(waiting, "联络中", "正在为您联络查勘员", "李强（13900000001）");
        waiting.findViewById(R.id.ec_btn_cancel).performClick();
        idle();
        // The server's refusal shows as a toast, and the screen stays open instead of finishing.
        assertEquals("订单当前状态不能取消", lastToast());
        assertFalse(waiting.isFinishing());

        // A freshly created order has no surveyor yet, so the screen falls back to the hotline,
        // shown with dashes, while the call dialog's message carries the number without them.
        long id = post("/api/order/create", "user_id", "1", "latitude", "31.23",
                "longitude", "121.47", "location", "上海市黄浦区人民大道200号", "order.order_type", "R",
                "order.car_id", "1").getJSONObject("order").getLong("id");
        MyOrderActivity fresh = open(MyOrderActivity.class, id);
        assertShows(fresh, "联络中", "E车险（400-000-0000）");
        fresh.findViewById(R.id.ny_ll_call).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("4000000000"));
    }

    /** 行程记录 lists the user's orders; a tap opens the screen for the order's state. */
    @Test
    public void orderListShowsOrdersAndRoutesByState() {
        OrderActivity list = orderList();
        ListView rows = (ListView) list.findViewById(R.id.ik_lv_order);
        // The count covers every order of this user, in the list's order: row 0 is order 101 and
        // row 6 is the last one.
        assertEquals(7, rows.getCount());
        // A row's text is each label followed by a newline; row 0 has a car model line, and row 6
        // has none, so its text is one line shorter.
        assertEquals("R2024051300101\n上海市黄浦区南京东路300号\n速腾 2015款 1.4TSI 自动舒适型\n"
                + dateOf(1715580000000L) + "\n等待查勘\n出险报案\n", texts(rows.getChildAt(0)));
        assertEquals("S2024050700107\n上海市虹口区四川北路800号\n" + dateOf(1715040000000L) + "\n完成\n交通拯救\n",
                texts(rows.getChildAt(6)));
        // a reused row: the order without a car model shows none, as a new row does
        assertEquals(texts(rows.getChildAt(6)), texts(rows.getAdapter().getView(6, rows.getAdapter().getView(0, null, rows), rows)));

        // Row 0 is in the waiting state and opens MyOrderActivity; row 1 opens MyOrderActivity2,
        // which tap itself asserts. Both read the same long extra order_id.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(101, follow(list, MyOrderActivity.class).getIntent().getExtras().getLong("order_id"));
        assertEquals(102, tap(list, 1).get().getIntent().getLongExtra("order_id", 0));
    }

    /** The detail of a surveyed order without services; complete closes it. */
    @Test
    public void perambulatedOrderShowsDetailAndCompletes() throws Exception {
        // Row 1 is order 102; the detail shows each label and its value on their own lines, joined
        // in the order asserted below.
        MyOrderActivity2 detail = tap(orderList(), 1).get();
        assertShows(detail, "单号：\nR2024051200102\n类型：\n出险报案\n状态：\n等待结单\n地点：\n上海市静安区南京西路1200号\n时间：\n"
                + dateOf(1715490000000L) + "\n查勘员：\n王芳(13900000002)\n车辆：\n速腾 2015款 1.4TSI 自动舒适型\n");
        // The pay button stays hidden for an order without payable services.
        assertEquals(View.GONE, detail.findViewById(R.id.ec_btn_pay).getVisibility());

        detail.findViewById(R.id.ec_btn_complete).performClick();
        idle();
        assertEquals("操作成功", lastToast());
        assertShows(detail, "状态：\n完成\n");
        // Once the order is complete, the complete button is hidden as well, so it cannot be
        // pressed twice.
        assertEquals(View.GONE, detail.findViewById(R.id.ec_btn_complete).getVisibility());
        assertEquals("Complete", state(102));
    }

    /** Services and repair with their status words; a payable order is paid through the billing. */
    @Test
    public void payableOrderIsPaidAndDetailComesBack() throws Exception {
        ActivityController<MyOrderActivity2> detailScreen = tap(orderList(), 2);
        MyOrderActivity2 detail = detailScreen.get();
        // The total on the pay label is the figure the result screen later echoes in pay_num.
        assertShows(detail, "专车服务\n待支付\n68.88元\n", "维修厂\n上海丰田快修店\n待支付\n1780.00元\n", "确定支付：248.88元");

        detail.findViewById(R.id.ec_btn_pay).performClick();
        idle();
        PaySuccessActivity result = follow(detail, PaySuccessActivity.class);
        // With the server's payments off, the result screen reports failure and the server keeps
        // the order Payable.
        assertEquals("支付失败 248.88", text(result, R.id.pay_status) + " " + text(result, R.id.pay_num));
        assertEquals("Payable", state(103));

        // The finally block sets the switch back to false even if the click throws, so later tests
        // see payments off.
        server.setPaymentsEnabled(true);
        try {
            detail.findViewById(R.id.ec_btn_pay).performClick();
            idle();
        } finally {
            server.setPaymentsEnabled(false);
        }
        PaySuccessActivity paid = follow(detail, PaySuccessActivity.class);
        assertEquals("支付成功 248.88", text(paid, R.id.pay_status) + " " + text(paid, R.id.pay_num));
        assertEquals("WaitingComplete", state(103));

        paid.findViewById(R.id.view_detail_btn).performClick();
        Intent back = shadowOf(paid).getNextStartedActivity();
        // The details button must start the screen with exactly these two flags, which bring the
        // existing detail back instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // Handing the intent through pause, newIntent and resume is how the system reuses the top
        // screen; after idle the detail must show the state and service statuses as they stand
        // after payment.
        detailScreen.pause().newIntent(back).resume();
        idle();
        assertShows(detail, "R2024051100103", "状态：\n等待完成\n", "专车服务\n待评价\n", "维修厂\n上海丰田快修店\n待评论\n");
    }

    /** Statuses of started services and repairs; un-toggling an ordered service cancels it. */
    @Test
    public void serviceStatusesShowAndUntogglingCancelsService() throws Exception {
        OrderActivity list = orderList();
        // Row 3 covers a service in progress, a service awaiting a rating and a repair in
        // progress; row 4 covers a finished service and a repair awaiting a review.
        assertShows(tap(list, 3).get(), "专车服务\n服务中\n31.92元\n", "代驾服务\n待评价\n",
                "上海大众特约维修站\n维修中\n");
        MyOrderActivity2 rated = tap(list, 4).get();
        assertShows(rated, "代驾服务\n已完成\n", "上海东昌汽车维修中心\n待评论\n");
        rated.findViewById(R.id.ec_ll_rescue).performClick(); // the order with its repair items travels on
        Intent rate = shadowOf(rated).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), rate.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // as the system carries it to the next screen
        parcel.writeBundle(rate.getExtras());
        parcel.setDataPosition(0);
        // The Order extra must survive the Bundle being written to and read back from a Parcel,
        // read with Order's class loader.
        assertEquals(105, ((Order) parcel.readBundle(Order.class.getClassLoader()).getSerializable("order")).getId());
        parcel.recycle();

        // Orders a car rental service for order 102 on the server, with its destination in ext_s2,
        // so the detail opened next lists that service.
        post("/biz/orderItem/orderService.action", "order.id", "102", "orderItem.item_code", "CAR_RENTAL",
                "orderItem.ext_s2", "上海虹桥火车站");
        MyOrderActivity2 detail = tap(orderList(), 1).get();
        assertShows(detail, "专车服务\n上海虹桥火车站\n");
        // Pressing the rental button again un-toggles it, which cancels the service on the server.
        detail.findViewById(R.id.ec_btn_service_rental).performClick();
        idle();
        // The expected toast text begins with a space, exactly as asserted.
        assertEquals(" 退订服务成功！", lastToast());
        assertEquals(View.GONE, detail.findViewById(R.id.ec_ll_service_rental_item).getVisibility());
        // The server is checked too: order 102 must have no order items left.
        assertEquals(0, order(102).getJSONObject("order").getJSONArray("orderItems").length());
    }

    /** Photos by camera and album are uploaded scaled and stamped, shown, opened and deleted. */
    @Test
    public void photosAreAddedShownAndDeleted() throws Exception {
        MyOrderActivity2 detail = tap(orderList(), 1).get();
        // Each uploaded photo gets one child view in this container, so the child count follows
        // the number of uploads.
        LinearLayout photos = (LinearLayout) detail.findViewById(R.id.ec_ll_container);

        detail.findViewById(R.id.ec_ib_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // No camera runs, so the test writes the picture itself at the EXTRA_OUTPUT path and then
        // reports RESULT_OK with null data, as a camera that writes to that path does.
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), 3000, 2000, Color.BLUE);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        // Upload and reload are asynchronous; the child count is only checked after the success
        // toast.
        awaitUpload();
        assertEquals(1, photos.getChildCount());

        detail.findViewById(R.id.ec_ib_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePicture(picked, 400, 300, Color.GREEN);
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        awaitUpload();
        assertEquals(2, photos.getChildCount());

        JSONArray images = order(102).getJSONArray("images");
        Bitmap fromCamera = download(images.getJSONObject(0).getString("url"));
        assertEquals(750, fromCamera.getWidth()); // scaled down to at most 1280 px
        // The tolerance of 2 absorbs JPEG rounding; the colour shows that the stored image is the
        // camera's picture and not the album's.
        assertEquals(255, Color.blue(fromCamera.getPixel(10, 10)), 2); // the camera's picture
        Bitmap fromAlbum = download(images.getJSONObject(1).getString("url"));
        // The album picture is already small, so it keeps its 400 px width.
        assertEquals(400, fromAlbum.getWidth());
        assertEquals(255, Color.green(fromAlbum.getPixel(10, 10)), 2);

        // Child 1 is the album photo; the viewer must receive that image's URL under picUrl.
        photos.getChildAt(1).findViewById(R.id.ec_iv_image).performClick();
        ImageViewActivity viewer = follow(detail, ImageViewActivity.class);
        assertEquals(images.getJSONObject(1).getString("url"), viewer.getIntent().getStringExtra("picUrl"));
        ImageView big = (ImageView) viewer.findViewById(R.id.ec_iv_image);
        // The viewer loads in the background; up to 100 rounds of 50 ms, about 5 s, are allowed
        // before the check.
        for (int i = 0; i < 100 && big.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(big.getDrawable() instanceof BitmapDrawable); // loaded from the server

        // Deletes child 0, the camera photo; the left button of the confirmation dialog confirms.
        photos.getChildAt(0).findViewById(R.id.ec_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("删除该照片？"));
        confirm.findViewById(R.id.pc_basic_dlg_left).performClick();
        idle();
        assertEquals("删除成功", lastToast());
        assertEquals(1, photos.getChildCount());
        images = order(102).getJSONArray("images");
        assertEquals(1, images.length());
        // The remaining view's tag under order_image_url must equal the URL of the only image left
        // on the server, so the views and the server's list stay in step.
        assertEquals(images.getJSONObject(0).getString("url"), photos.getChildAt(0).getTag(R.string.order_image_url));

        detail.findViewById(R.id.ec_ib_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // A cancelled album pick comes back with null data, and the screen answers with a failure
        // toast.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("获取图片失败", lastToast());
    }

    /** A register result sets the alias; an order message opens the order screen, others nothing. */
    @Test
    public void pushSetsAliasAndOpensOrderScreenForOrderMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn("张先生", DEMO);
        // ANDROID_ID is set before the register result arrives, because the alias sent afterwards
        // is taken from it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage("register",
                        Collections.singletonList("reg-1"), 0L, null)));
        idle();
        // The last broadcast the app sent must be a set-alias command whose first argument is that
        // ANDROID_ID.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        MiPushCommandMessage alias = (MiPushCommandMessage) sent.get(sent.size() - 1)
                .getSerializableExtra(PushMessageReceiver.EXTRA_COMMAND);
        assertEquals("set-alias", alias.getCommand());
        assertEquals("a1b2c3d4", alias.getCommandArguments().get(0));

        // A notice message and an order message without order_id both start nothing.
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "notice.user", "102");
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "order.perambulator", null);
        assertNull(shadowOf(app).getNextStartedActivity());
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "order.perambulator", "101");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertShows(Robolectric.buildActivity(MyOrderActivity.class, opened).setup().get(), "R2024051300101", "等待查勘");

        // Order 102 is past the waiting stage: the waiting screen opened by the push finishes and
        // forwards to the detail.
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "order.perambulator", "102");
        MyOrderActivity moved = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(moved.isFinishing()); // a surveyed order goes on to the detail
        assertEquals(102, follow(moved, MyOrderActivity2.class).getIntent().getLongExtra("order_id", 0));

        // the app not visible, its process only running the receiver: the notification stays
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // IMPORTANCE_SERVICE marks the process as not in the foreground, so an arriving message
        // must not start a screen.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "order.perambulator", "102");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds a message whose extras carry type and, when given, order_id, sends it to the app's
     * own package under the given action, then idles so the receiver's work is done before
     * returning.
     */
    private static void push(String action, String type, String orderId) {
        MiPushMessage message = new MiPushMessage();
        message.getExtra().put("type", type);
        // Passing null leaves order_id out altogether, which is how the tests check a message
        // without an order.
        if (orderId != null) {
            message.getExtra().put("order_id", orderId);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        idle();
    }

    /**
     * Logs in, dismisses the open-order prompt, goes to home and then to the trip record, and
     * returns the list.
     */
    private static OrderActivity orderList() {
        MainActivity main = logIn("张先生", DEMO);
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.ik_btn_home).performClick();
        HomeActivity home = follow(main, HomeActivity.class);
        home.findViewById(R.id.ec_rl_record).performClick();
        OrderActivity list = follow(home, OrderActivity.class);
        // populateItems lays out the rows, so getChildAt returns row views; without it the clicks
        // and text reads would find no children.
        shadowOf((ListView) list.findViewById(R.id.ik_lv_order)).populateItems();
        return list;
    }

    /** Taps a row of the list and opens the detail screen it asks for. */
    private static ActivityController<MyOrderActivity2> tap(OrderActivity list, int row) {
        ListView rows = (ListView) list.findViewById(R.id.ik_lv_order);
        // Position and id are both passed as the row number.
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MyOrderActivity2.class.getName(), next.getComponent().getClassName());
        ActivityController<MyOrderActivity2> c = Robolectric.buildActivity(MyOrderActivity2.class, next).setup();
        idle();
        return c;
    }

    /**
     * Starts the screen for one order id without going through the list, and idles so the order
     * request is answered before the caller reads the screen.
     */
    private static <T extends Activity> T open(Class<T> cls, long orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("order_id", orderId);
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Each part is matched as a substring of all texts under the window, and the failure message
     * prints the whole text so a missing part can be found.
     */
    private static void assertShows(Activity screen, String... parts) {
        String shown = texts(screen.getWindow().getDecorView());
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + shown, shown.contains(part));
        }
    }

    /**
     * The expected date is formatted from the same millis with the JVM's default time zone, rather
     * than hard-coded.
     */
    private static String dateOf(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    /** Waits for the upload thread's answer and the reload that follows it. */
    private static void awaitUpload() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, waiting for the success toast.
        for (int i = 0; i < 200 && !"上传成功".equals(lastToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("上传成功", lastToast());
        // The reset keeps this toast from satisfying the next awaitUpload before its own upload
        // finishes.
        org.robolectric.shadows.ShadowToast.reset();
    }

    /**
     * Writes a plain-colour JPEG of the given size at quality 90, creating the parent folder first
     * because the camera's output folder may not exist yet.
     */
    private static void writePicture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Fetches an image as the server serves it and decodes it, so size and colour can be checked
     * on what was stored.
     */
    private static Bitmap download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    private static String state(long id) throws Exception {
        return order(id).getJSONObject("order").getString("state");
    }

    /**
     * Returns the server's whole detail answer; callers read order for the state and items, and
     * images for the photo list.
     */
    private static JSONObject order(long id) throws Exception {
        return post("/api/order/detail.action", "order_id", String.valueOf(id));
    }

}
