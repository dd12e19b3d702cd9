package com.selbero.traffic;

import android.app.Activity;

import com.selbero.traffic.ui.LaunchActivity;
import com.selbero.traffic.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do: LaunchActivity, and after 2 s the screen it opens. Prints the
 * screen reached with its texts. Run it as the README says, with the backend stand-in started.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        AppTest.runTasksInline();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        report(launch);
        AppTest.idle(2000);
        report(AppTest.follow(launch, MainActivity.class));
    }

    private static void report(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppTest.texts(activity.getWindow().getDecorView()));
    }
}
