/*
 * Drives the login screen end to end under Robolectric against the local backend. It checks the
 * login prompts on the main screen, the SMS code request with its countdown, the saved user and
 * token, and the push subscription made after login. Other cases cover the field checks that run
 * before any request, a wrong code being refused, and the token check. That check asks for a new
 * login once the server no longer knows the token, but not for a screen that has already been
 * destroyed.
 */
package com.selbero.traffic;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selbero.traffic.model.User;
import com.selbero.traffic.ui.AboutActivity;
import com.selbero.traffic.ui.LoginActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.util.SpUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by SMS code, token check. */
public class LoginTest extends AppTest {

    private static final String MOBILE = "13912345678";

    /** With no user, home and report ask for a login; the code the server sent logs in. */
    @Test
    public void logInBySmsCodeFromMainScreen() {
        // Without a logged-in user, home shows the login prompt. Its right button only closes it
        // and starts nothing; the left button of the same prompt, reached from report, opens the
        // login screen.
        MainActivity main = startApp();
        main.findViewById(R.id.ik_btn_home).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您还没有登录，请先登录"));
        dialog.findViewById(R.id.pc_basic_dlg_right).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.ec_btn_report).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pc_basic_dlg_left).performClick();
        LoginActivity login = follow(main, LoginActivity.class);

        type(login, R.id.ec_et_name, "小王");
        type(login, R.id.ec_et_mobile, MOBILE);
        Button getCode = (Button) login.findViewById(R.id.ec_btn_getVerifyCode);
        getCode.performClick();
        idle();
        assertEquals("获取成功", lastToast());
        // The server keeps the code it sent for each mobile, so the test reads it back instead of
        // receiving an SMS.
        String code = server.codeFor(MOBILE);
        assertEquals(6, code.length());
        idle(1000);
        // One second into the countdown, the button shows the in-progress label with a count in
        // the fifties and can't be clicked. After another minute it returns to its normal label
        // and can be clicked again.
        assertTrue(getCode.getText().toString().matches("获取中\\(5\\d\\)"));
        assertFalse(getCode.isClickable());
        idle(60000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        type(login, R.id.ec_et_code, code);
        login.findViewById(R.id.ec_btn_login).performClick();
        idle();
        follow(login, MainActivity.class);
        SpUtil sp = SpUtil.getInstance(login);
        User user = sp.getUser();
        assertEquals("小王", user.getAppellation());
        assertEquals(MOBILE, user.getPhone());
        // The saved user carries the typed name and mobile and a server id of at least 5000. The
        // token has 32 characters, and the last-user key is the name, an underscore and the
        // mobile.
        assertTrue(user.getId() >= 5000);
        assertEquals(32, sp.getUserToken().length());
        assertEquals("小王_" + MOBILE, sp.getLastUser());
        boolean subscribed = false;
        // Scans every broadcast the app sent for a push command that subscribes to a topic list
        // containing the user's notice topic; one match is enough.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            MiPushCommandMessage m = (MiPushCommandMessage) i.getSerializableExtra(PushMessageReceiver.EXTRA_COMMAND);
            subscribed |= m != null && MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(m.getCommand())
                    && m.getCommandArguments().contains("notice.user");
        }
        assertTrue(subscribed);

        // the next visit of the login screen is filled in with the last user
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen reads the last user back into both fields.
        assertEquals("小王", text(again, R.id.ec_et_name));
        assertEquals(MOBILE, text(again, R.id.ec_et_mobile));
    }

    /** Errors: each missing or malformed field has its toast and sends nothing; a wrong code shows the server's message. */
    @Test
    public void getCodeChecksFieldsAndWrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is name, mobile and expected toast: empty name, empty mobile, ten digits
        // instead of eleven, and an eleven-digit number the format check still rejects.
        String[][] cases = {
                {"", MOBILE, "称呼不能为空"},
                {"小王", "", "请填写手机号"},
                {"小王", "1391234567", "手机号码格式不正确"},
                {"小王", "12912345678", "手机号码格式不正确"},
        };
        for (String[] c : cases) {
            type(login, R.id.ec_et_name, c[0]);
            type(login, R.id.ec_et_mobile, c[1]);
            login.findViewById(R.id.ec_btn_getVerifyCode).performClick();
            idle();
            assertEquals(c[2], lastToast());
        }
        // No case reached the server, so neither mobile has a code.
        assertNull(server.codeFor(MOBILE));
        assertNull(server.codeFor("12912345678"));

        type(login, R.id.ec_et_mobile, MOBILE);
        login.findViewById(R.id.ec_btn_login).performClick();
        // An empty code is refused on the screen before any request is made.
        assertEquals("请输入验证码", lastToast());
        login.findViewById(R.id.ec_btn_getVerifyCode).performClick();
        idle();
        String code = server.codeFor(MOBILE);
        // Types a six-digit code that surely differs from the one sent: 111111 if the sent code is
        // 000000, else 000000.
        type(login, R.id.ec_et_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.ec_btn_login).performClick();
        idle();
        assertEquals("验证码错误", lastToast());
        // A refused code opens no screen and stores neither a user nor a token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SpUtil.getInstance(login).getUser());
        assertEquals("", SpUtil.getInstance(login).getUserToken());
    }

    /** A known token passes the check; once the server forgets it, the next check asks for a new login. */
    @Test
    public void unknownTokenBringsReLoginDialog() {
        MainActivity main = logIn("小王", MOBILE);
        // A minute of looper time lets the token check run while the server still knows the token.
        idle(60000);
        assertFalse(reLoginShown());
        // Resetting the server drops the token, so the next check within the minute should show
        // the re-login dialog.
        server.reset();
        idle(60000);
        assertTrue(reLoginShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Further checks while that dialog is open must not raise a second one.
        idle(60000);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.pc_basic_dlg_left).performClick();
        assertFalse(dialog.isShowing());
        // The left button closes the dialog, finishes the main screen and opens login.
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
    }

    /** A screen closed while its check is under way neither asks for a login nor checks again. */
    @Test
    public void closedScreenDropsItsTokenCheck() {
        logIn("小王", MOBILE);
        final List<Runnable> held = new ArrayList<Runnable>();
        // Holds background tasks instead of running them, so the token check started by the About
        // screen stays pending while that screen is created.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // The screen is destroyed before its check runs, which is the case under test.
        about.pause().stop().destroy();
        // Later tasks run inline again. The reset makes the token unknown, so a check still acting
        // for the closed screen would show the re-login dialog.
        runTasksInline();
        server.reset();
        // Running the held tasks now finishes the check after the screen is gone.
        for (Runnable task : held) {
            task.run();
        }
        // Another minute would let any repeat check scheduled for the closed screen run.
        idle(60000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No dialog still showing may belong to the destroyed About screen, whose context the
            // dialog wraps.
            assertFalse(d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == about.get());
        }
    }

    private static boolean reLoginShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is open and shows the re-login message.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("登陆或已经失效，请重新登陆！");
    }

    /**
     * Sets the text of an EditText on the given screen.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
