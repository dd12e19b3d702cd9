/*
 * Drives the personal centre under Robolectric: logins and screen steps use the inherited helpers,
 * and results are checked both on screen and on the server through post. Edit screens are opened
 * with edit, which stores the started request in a static field, and closed with confirm, which
 * hands the screen's result back with that request, so each edit must be followed by its confirm.
 * Car screens are held by controllers, so the list and form can be paused, stopped and restarted
 * as the system does while a child screen runs, and results reach the form through receiveResult
 * or newIntent. serverLogin and myCars read the stored user and cars back from the server.
 */
package com.selbero.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbero.traffic.ui.AboutActivity;
import com.selbero.traffic.ui.HomeActivity;
import com.selbero.traffic.ui.LoginActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.ui.MessageActivity;
import com.selbero.traffic.ui.ModifyCarNumActivity;
import com.selbero.traffic.ui.ModifyFrameNumActivity;
import com.selbero.traffic.ui.ModifyGenderActivity;
import com.selbero.traffic.ui.ModifyInfoActivity;
import com.selbero.traffic.ui.ModifyInsurerNameActivity;
import com.selbero.traffic.ui.ModifyInsurerNumActivity;
import com.selbero.traffic.ui.ModifyMobileActivity;
import com.selbero.traffic.ui.MyCarActivity;
import com.selbero.traffic.ui.OrderActivity;
import com.selbero.traffic.ui.SelectInsuranceActivity;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;
import com.selbero.traffic.ui.rescue.CarModelSelectActivity;
import com.selbero.traffic.ui.rescue.CarSeriesSelectActivity;
import com.selbero.traffic.ui.rescue.CarSeriesYearSelectActivity;
import com.selbero.traffic.ui.rescue.CarSortActivity;
import com.selbero.traffic.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre, my data, my cars. */
public class ProfileTest extends AppTest {

    /**
     * Phone number of the user who owns the two preset cars.
     */
    private static final String DEMO = "13800138000";
    /**
     * Key order used with fields; the expected car strings list their values in this same order.
     */
    private static final String[] CAR = {"plate_no", "model_id", "mandatory_insurer_id", "mandatory_policy_no",
            "commercial_insurer_id", "commercial_policy_no"};

    /** The home icon opens the personal centre with my data; rows lead on; logout. */
    @Test
    public void homeShowsMeAndLogoutLeadsToLogin() {
        HomeActivity home = openHome(logIn("张先生", DEMO));
        assertEquals("张先生", text(home, R.id.ec_tv_name));
        assertEquals(DEMO, text(home, R.id.ec_tv_mobile));
        assertEquals("先生", text(home, R.id.ec_tv_gender));

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.ec_rl_modifyInfo, R.id.ec_rl_record, R.id.ec_rl_my_car, R.id.ec_rl_msg, R.id.ec_rl_about};
        Class<?>[] screens = {ModifyInfoActivity.class, OrderActivity.class, MyCarActivity.class,
                MessageActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The service row shows a dialog instead of starting a screen.
        home.findViewById(R.id.ec_rl_service).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());

        // The logout view has no id of its own, so it is taken as the last child of the record
        // row's parent.
        ViewGroup page = (ViewGroup) home.findViewById(R.id.ec_rl_record).getParent();
        TextView logout = (TextView) page.getChildAt(page.getChildCount() - 1);
        assertEquals("退出登录", logout.getText().toString());
        logout.performClick();
        // Logout removes the stored user before the login screen opens.
        assertNull(SpUtil.getInstance(home).getUser());
        follow(home, LoginActivity.class);
    }

    /** Appellation/gender, mobile, insured name, ID number, plate and frame number save and show. */
    @Test
    public void myDataSavesThroughServerAndShowsOnReturn() throws Exception {
        // The name shown is the appellation plus the gender word, so choosing female below changes
        // only the suffix.
        ModifyInfoActivity info = openInfo(logIn("张", DEMO));
        assertEquals("张先生", text(info, R.id.ec_tv_name));

        ModifyGenderActivity gender = edit(info, R.id.ec_rl_name, ModifyGenderActivity.class);
        gender.findViewById(R.id.ec_rl_female).performClick();
        confirm(info, gender);
        assertEquals("张女士", text(info, R.id.ec_tv_name));

        // values, rows, shown and screens are parallel: each value is typed on its screen,
        // confirmed, and must then show in the matching field.
        String[] values = {"13900139000", "李四", "310101199001011234", "沪C54321", "LSVAB4187E2123456"};
        int[] rows = {R.id.ec_rl_mobile, R.id.ec_rl_insured_name, R.id.ec_rl_insured_num,
                R.id.ec_rl_licence_num, R.id.ec_rl_frame_num};
        int[] shown = {R.id.ec_tv_phone, R.id.ec_tv_insuared_name, R.id.ec_tv_insured_num,
                R.id.ec_tv_licence_num, R.id.ec_tv_frame_num};
        Class<? extends Activity>[] screens = new Class[] {ModifyMobileActivity.class, ModifyInsurerNameActivity.class,
                ModifyInsurerNumActivity.class, ModifyCarNumActivity.class, ModifyFrameNumActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity screen = edit(info, rows[i], screens[i]);
            ((EditText) screen.findViewById(R.id.ec_et_input)).setText(values[i]);
            confirm(info, screen);
            assertEquals(values[i], text(info, shown[i]));
        }

        // Logging in on the server with the new mobile proves the mobile change itself was saved,
        // and the other fields are read from that same user.
        assertEquals("Female 李四 310101199001011234 沪C54321 LSVAB4187E2123456", fields(serverLogin("13900139000"),
                "gender", "name", "id_number", "car_number", "car_frame_number"));
    }

    /** With no user stored (logged out meanwhile) the edit screens open with an empty field. */
    @Test
    @SuppressWarnings("unchecked")
    public void editScreensOpenWithoutStoredUser() {
        // No login happens in this test, so no user is stored and each field must start empty.
        for (Class<? extends Activity> screen : new Class[] {ModifyInsurerNameActivity.class,
                ModifyCarNumActivity.class, ModifyFrameNumActivity.class}) {
            assertEquals("", text(Robolectric.buildActivity(screen).setup().get(), R.id.ec_et_input));
        }
    }

    /** The mobile screen refuses an empty or malformed number, and shows the server's refusal. */
    @Test
    public void mobileChecksAndServerRefusal() {
        ModifyInfoActivity info = openInfo(logIn("王", "13700137000"));
        ModifyMobileActivity mobile = edit(info, R.id.ec_rl_mobile, ModifyMobileActivity.class);
        EditText input = (EditText) mobile.findViewById(R.id.ec_et_input);
        // Each pair is an input and the toast it must give: an empty number, a number one digit
        // short, and a number another user already has.
        String[][] cases = {{"", "手机号码不能为空"}, {"1380013800", "手机号码格式不正确"}, {DEMO, "该手机号已被其他用户使用"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            mobile.findViewById(R.id.ec_btn_confirm).performClick();
            idle();
            assertEquals(c[1], lastToast());
            assertFalse(mobile.isFinishing());
        }
        // None of the three attempts may reach the server: the user keeps the old number.
        assertEquals("13700137000", serverLogin("13700137000").optString("phone"));
    }

    /** An avatar from the album, then one from the camera, is uploaded; the next login shows it. */
    @Test
    public void avatarUploadIsKeptForNextLogin() throws Exception {
        ModifyInfoActivity info = openInfo(logIn("张", DEMO));

        info.findViewById(R.id.ec_rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // picture writes a small PNG; after the upload the bytes the server returns must match
        // this file exactly.
        File album = picture(new File(info.getCacheDir(), "album.png"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        awaitToast("上传成功");
        nextLoginHasAvatar(album);

        info.findViewById(R.id.ec_rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // No camera runs, so the test writes the picture at the EXTRA_OUTPUT path before reporting
        // RESULT_OK.
        File photo = picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        awaitToast("上传成功");
        HomeActivity home = openHome(nextLoginHasAvatar(photo));
        ImageView avatar = (ImageView) home.findViewById(R.id.ec_iv_avatar);
        // The avatar loads in the background, so the check waits, up to about 5 s, for the
        // drawable to differ from the one shown at first.
        Drawable placeholder = avatar.getDrawable();
        for (int i = 0; i < 100 && avatar.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotSame(placeholder, avatar.getDrawable());
    }

    /** The system recreated the screen while the camera was open, so the photo's path is gone on return. */
    @Test
    public void cameraResultAfterRecreation() {
        ModifyInfoActivity info = openInfo(logIn("张", DEMO));
        info.findViewById(R.id.ec_rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // A new instance built from the same intent has none of the first one's fields, as after
        // the system recreated it.
        ModifyInfoActivity again = Robolectric.buildActivity(ModifyInfoActivity.class, info.getIntent()).setup().get();
        // The camera result arrives with null data and no stored path; the screen must survive and
        // stay open.
        shadowOf(again).callOnActivityResult(0, Activity.RESULT_OK, null);
        idle();
        assertFalse(again.isFinishing());
    }

    /** My cars from the server; a car added with plate, brand tree, insurer and policies. */
    @Test
    public void addCarFromMyCars() {
        ActivityController<MyCarActivity> list = openCars();
        String shown = texts(list.get().findViewById(R.id.ec_my_car_info_lv));
        assertTrue(shown, shown.contains("沪A12345") && shown.contains("沪B6K789") && shown.contains("一汽丰田"));

        list.get().findViewById(R.id.ik_tv_menu).performClick();
        // The list is paused and stopped, as the system does while the add form covers it, so
        // restarting it later reloads the cars.
        list.pause().stop();
        ActivityController<AddCarInfoActivity> add = open(list.get(), AddCarInfoActivity.class);
        AddCarInfoActivity form = add.get();
        // A new form starts with a default province and city letter, which the two popups below
        // change.
        assertEquals("沪", text(form, R.id.province_short_name));
        assertEquals("A", text(form, R.id.city_level_code));
        choose(form, R.id.ll_provice_select, 1);
        choose(form, R.id.ll_city_select, 1);
        ((EditText) form.findViewById(R.id.license_plate_end_et_number)).setText("12345");
        // The brand is found under letter F at row 4; then series row 1, year row 1 and model row
        // 0.
        pickModel(add, "F", 4, 1, 1, 0);
        assertEquals("2016款 1.8L CVT GL-i", text(form, R.id.ec_add_car_series_tv));

        // true takes the other insurer path first, which offers the hotline, before picking row 1.
        pickInsurer(add, R.id.select_compulsory_insurance, 1, true);
        assertEquals("中国平安财险", text(form, R.id.add_insurance_company_name));
        ((EditText) form.findViewById(R.id.insurance_policyno_et_number)).setText("M2016001");
        ((EditText) form.findViewById(R.id.insurance_business_et_number)).setText("C2016001");
        form.findViewById(R.id.save_add_car_btn).performClick();
        idle();
        assertTrue(form.isFinishing());

        // The new car is the third one on the server; both insurers are the one picked, and the
        // model and policies are those just entered.
        assertEquals("京B12345 502 2 M2016001 2 C2016001", fields(myCars().optJSONObject(2), CAR));
        // Restarting the list makes it fetch the cars again, so the new plate must appear.
        list.restart().resume();
        idle();
        assertTrue(texts(list.get().findViewById(R.id.ec_my_car_info_lv)).contains("京B12345"));
    }

    /** When the server answers an empty list (here for a user without cars), no old car stays listed. */
    @Test
    public void emptyCarListClearsTheList() {
        ActivityController<MyCarActivity> list = openCars();
        list.pause().stop();
        // While the list is stopped another user logs in; that user has no cars.
        logIn("王", "13700137000");
        list.restart().resume();
        idle();
        assertEquals(0, ((ListView) list.get().findViewById(R.id.ec_my_car_info_lv)).getCount());
    }

    /** Tapping a car edits that same car, also when a new model and insurer are picked. */
    @Test
    public void editCarChangesThatSameCar() {
        ActivityController<MyCarActivity> list = openCars();
        ListView cars = (ListView) list.get().findViewById(R.id.ec_my_car_info_lv);
        // Row 1 is the second preset car; the form opens with its plate, insurer and the button
        // label for updating.
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        list.pause().stop();
        ActivityController<AddCarInfoActivity> edit = open(list.get(), AddCarInfoActivity.class);
        AddCarInfoActivity form = edit.get();
        assertEquals("更新", text(form, R.id.save_add_car_btn));
        assertEquals("沪", text(form, R.id.province_short_name));
        assertEquals("B", text(form, R.id.city_level_code));
        assertEquals("6K789", text(form, R.id.license_plate_end_et_number));
        assertEquals("太平洋财险", text(form, R.id.add_insurance_company_name));

        ((EditText) form.findViewById(R.id.license_plate_end_et_number)).setText("6K780");
        pickModel(edit, "F", 4, 3, 0, 0);
        assertEquals("2015款 2.0G 豪华版", text(form, R.id.ec_add_car_series_tv));
        pickInsurer(edit, R.id.select_compulsory_insurance, 4, false);
        assertEquals("大地财产保险", text(form, R.id.add_insurance_company_name));
        ((EditText) form.findViewById(R.id.insurance_policyno_et_number)).setText("M9");
        form.findViewById(R.id.save_add_car_btn).performClick();
        idle();
        assertTrue(form.isFinishing());

        JSONArray all = myCars();
        assertEquals(2, all.length());
        // There are still two cars, and id 2 is kept, so saving updated the car rather than adding
        // one.
        assertEquals(2, all.optJSONObject(1).optInt("id"));
        // The commercial insurer and policy were not edited and keep their stored values.
        assertEquals("沪B6K780 503 5 M9 3 C3100005678", fields(all.optJSONObject(1), CAR));
    }

    /** A new car needs the plate end, an insurer, a policy number and a model; nothing is sent before. */
    @Test
    public void addCarToastsForMissingFields() {
        ActivityController<MyCarActivity> list = openCars();
        list.get().findViewById(R.id.ik_tv_menu).performClick();
        ActivityController<AddCarInfoActivity> add = open(list.get(), AddCarInfoActivity.class);
        AddCarInfoActivity form = add.get();
        View save = form.findViewById(R.id.save_add_car_btn);
        // Each save shows the toast for the first field still missing, in the order plate end,
        // insurer, policy number, model.
        save.performClick();
        assertEquals("请填写车牌末尾号码！", lastToast());
        ((EditText) form.findViewById(R.id.license_plate_end_et_number)).setText("12345");
        save.performClick();
        assertEquals("请填写保险公司相关信息！", lastToast());
        pickInsurer(add, R.id.select_business_insurance, 0, false);
        save.performClick();
        assertEquals("请填写保单号！", lastToast());
        ((EditText) form.findViewById(R.id.insurance_business_et_number)).setText("C1");
        save.performClick();
        assertEquals("请选择车系！", lastToast());
        assertFalse(form.isFinishing());
        // Nothing was sent: the user still has only the two preset cars.
        assertEquals(2, myCars().length());
    }

    /**
     * Logs in as the car owner, goes to home and opens my cars with its controller kept.
     */
    private static ActivityController<MyCarActivity> openCars() {
        HomeActivity home = openHome(logIn("张", DEMO));
        home.findViewById(R.id.ec_rl_my_car).performClick();
        return open(home, MyCarActivity.class);
    }

    /** As follow, but keeps the controller to take the screen through the system's later steps. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
        idle();
        return c;
    }

    /** Picks row i of the plate popup the given field opens. */
    private static void choose(AddCarInfoActivity form, int field, int i) {
        form.findViewById(field).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The plate popups reuse the list id of the year list.
        ListView rows = (ListView) pop.getContentView().findViewById(R.id.car_series_year_lv);
        // No row view is passed; the click works by position alone.
        rows.performItemClick(null, i, i);
        pop.dismiss();
    }

    /** Brand (found through the letter bar), series (flat row of the expanded list), year row, model row. */
    private static void pickModel(ActivityController<AddCarInfoActivity> form, String letter, int brand,
                                  int seriesRow, int year, int model) {
        form.get().findViewById(R.id.ec_add_car_select_series).performClick();
        Intent request = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        form.pause().stop();
        CarSortActivity sort = Robolectric.buildActivity(CarSortActivity.class, request).setup().get();
        idle();
        ListView brands = (ListView) sort.findViewById(R.id.car_lv);
        View bar = sort.findViewById(R.id.sideBar);
        // The letter's index in the alphabet; F gives 5.
        int at = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
        // The touch lands in the middle of that letter's slot when the bar is split into 26 equal
        // slots: F touches at 5.5 / 26 of the bar's height.
        float y = (at + 0.5f) * bar.getHeight() / 26;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        assertEquals(brand, brands.getSelectedItemPosition());
        // The selected brand's view is reached relative to the first visible row, because the list
        // may have scrolled.
        brands.getChildAt(brand - brands.getFirstVisiblePosition()).findViewById(R.id.car_content).performClick();
        CarSeriesSelectActivity series = follow(sort, CarSeriesSelectActivity.class);
        ((ListView) series.findViewById(R.id.ec_ex_lv_car_series)).performItemClick(null, seriesRow, seriesRow);
        CarSeriesYearSelectActivity years = follow(series, CarSeriesYearSelectActivity.class);
        ((ListView) years.findViewById(R.id.car_series_year_lv)).performItemClick(null, year, year);
        CarModelSelectActivity models = follow(years, CarModelSelectActivity.class);
        ((ListView) models.findViewById(R.id.car_series_year_lv)).performItemClick(null, model, model);
        Intent back = shadowOf(models).getNextStartedActivity();
        assertEquals(AddCarInfoActivity.class.getName(), back.getComponent().getClassName());
        // The model screen goes back by starting the form with CLEAR_TOP rather than through a
        // result, so the form gets the choice through newIntent after it restarts.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        form.restart().newIntent(back).resume();
        idle();
    }

    /** Opens the insurer list from the given row and picks row i; "其它" offers the hotline first. */
    private static void pickInsurer(ActivityController<AddCarInfoActivity> form, int row, int i, boolean other) {
        form.get().findViewById(row).performClick();
        Intent request = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        form.pause().stop();
        SelectInsuranceActivity select = Robolectric.buildActivity(SelectInsuranceActivity.class, request).setup().get();
        idle();
        ListView companies = (ListView) select.findViewById(R.id.ec_lv_select_insurance);
        if (other) {
            // The last row of the insurer list is the other entry.
            assertEquals("其它", texts(companies.getChildAt(companies.getCount() - 1)).trim());
            companies.performItemClick(null, companies.getCount() - 1, 0);
            Dialog call = ShadowDialog.getLatestDialog();
            // The left button of the dialog places the hotline call.
            call.findViewById(R.id.pc_basic_dlg_left).performClick();
            Intent dial = shadowOf(select).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:4000000000", dial.getData().toString());
            call.dismiss();
        }
        companies.performItemClick(null, i, i);
        assertTrue(select.isFinishing());
        form.restart();
        // The select screen was built on its own, so its result code and intent are handed to the
        // form by hand.
        shadowOf(form.get()).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        form.resume();
        idle();
    }

    /**
     * Lists the cars the server holds for the logged-in user, taken from the list field of the
     * answer.
     */
    private static JSONArray myCars() {
        return post("/e4s/car/myCars.action").optJSONArray("list");
    }

    private static ModifyInfoActivity openInfo(MainActivity main) {
        HomeActivity home = openHome(main);
        home.findViewById(R.id.ec_rl_modifyInfo).performClick();
        return follow(home, ModifyInfoActivity.class);
    }

    /**
     * Set by edit and read by confirm, which ties each confirm to the request of the latest edit.
     */
    private static Intent request;

    /** Opens the screen the row asks a result from. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T edit(Activity from, int row, Class<? extends Activity> screen) {
        from.findViewById(row).performClick();
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // The returned screen's type is chosen by the caller's variable, and the cast is
        // unchecked.
        return (T) Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Confirms on the edit screen, which must close, and hands its result back. */
    private static void confirm(Activity from, Activity screen) {
        screen.findViewById(R.id.ec_btn_confirm).performClick();
        idle();
        // A screen that does not finish gives no result, so the assertion guards the hand-back
        // below.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Logs in on the server itself, as the next login of the app would, and returns the user. */
    private static JSONObject serverLogin(String phone) {
        // A code is fetched first, then the login uses the code the test server reports for that
        // phone.
        post("/api/user/fetch_mobile_code", "appellation", "x", "phone", phone);
        return post("/api/user/login", "phone", phone, "code", server.codeFor(phone)).optJSONObject("user");
    }

    /** Logs in again in the app: the stored user's avatar URL serves the uploaded picture. */
    private static MainActivity nextLoginHasAvatar(File picture) throws IOException {
        MainActivity main = logIn("张", DEMO);
        String url = SpUtil.getInstance(main).getUser().getHeader_image_url();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), read(new URL(url).openStream()));
        return main;
    }

    /**
     * Joins the values of the keys with single spaces; optString gives an empty text for a missing
     * key, so a missing field shows as an empty gap.
     */
    private static String fields(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() == 0 ? "" : " ").append(o.optString(key));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Writes a small 40 by 40 PNG, creating the parent folder first because the camera's output
     * folder may not exist yet.
     */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The upload runs on its own thread and reports on the main looper. */
    private static void awaitToast(String text) throws InterruptedException {
        // Resetting first keeps an earlier toast from satisfying the wait; up to 200 rounds of 50
        // ms, about 10 s, are allowed.
        ShadowToast.reset();
        for (int i = 0; i < 200 && !text.equals(lastToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, lastToast());
    }

    /**
     * Clicks the home icon on the main screen and returns the home screen it started.
     */
    private static HomeActivity openHome(MainActivity main) {
        main.findViewById(R.id.ik_btn_home).performClick();
        return follow(main, HomeActivity.class);
    }
}
