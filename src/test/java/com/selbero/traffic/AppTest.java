package com.selbero.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sannee.util.HttpUtils;
import com.selbero.backend.BackendServer;
import com.selbero.traffic.ui.LaunchActivity;
import com.selbero.traffic.ui.LoginActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in on the address of traffic.host.
 * Background tasks run at once on the calling thread; their results arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = BackendServer.start(URI.create(System.getProperty("traffic.host")).getPort());
        }
        server.reset();
        runTasksInline();
        // SpUtil keeps the preferences of the first application it saw; each test has a new one.
        for (String name : new String[] {"spUtil", "spConfig"}) {
            Field f = SpUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field f = com.sannee.util.SpConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Starts the app as its users do and returns the main screen, 2 s after the splash. */
    protected static MainActivity startApp() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(2000);
        return follow(launch, MainActivity.class);
    }

    /** Logs in on the login screen with the code the server sent; returns the screen it opens. */
    protected static MainActivity logIn(String name, String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ec_et_name)).setText(name);
        ((EditText) login.findViewById(R.id.ec_et_mobile)).setText(mobile);
        login.findViewById(R.id.ec_btn_getVerifyCode).performClick();
        idle();
        ((EditText) login.findViewById(R.id.ec_et_code)).setText(server.codeFor(mobile));
        login.findViewById(R.id.ec_btn_login).performClick();
        idle();
        return follow(login, MainActivity.class);
    }

    /** Runs what is due on the main looper, after the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Posts to the server as the logged-in app would; returns the content of its answer. */
    protected static JSONObject post(String path, String... kv) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        map.put("user.authToken", SpUtil.getInstance(RuntimeEnvironment.getApplication()).getUserToken());
        try {
            JSONObject result = new JSONObject(HttpUtils.post(Urls.HOST + path, map));
            assertEquals(result.toString(), 0, result.getInt("code"));
            return result.optJSONObject("content");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the texts a screen shows, one line each. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
