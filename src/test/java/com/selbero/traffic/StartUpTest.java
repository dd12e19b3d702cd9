/*
 * Robolectric start-up tests: the launch screen must open MainActivity at 2000 ms and not before,
 * showing a MapView and the stub location's address, and bad cached configs stored through SpUtil
 * must not stop that start.
 */
package com.selbero.traffic;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.selbero.traffic.ui.LaunchActivity;
import com.selbero.traffic.ui.MainActivity;
import com.selbero.traffic.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash shows, and after 2 s the main screen opens with the map and my location. */
public class StartUpTest extends AppTest {

    @Test
    public void splashOpensMainScreenAfterTwoSeconds() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // 1900 ms stays just under the 2 s delay, and the next 100 ms makes exactly 2000.
        idle(1900);
        assertNull(shadowOf(launch).peekNextStartedActivity());
        idle(100);
        MainActivity main = follow(launch, MainActivity.class);
        assertNotNull(main.findViewById(R.id.bmapView));
        assertTrue(main.findViewById(R.id.bmapView) instanceof MapView);
        TextView location = (TextView) main.findViewById(R.id.ec_tv_current_location);
        // The expected text is the LocationClient stub's default location.address, after the "my
        // location" label.
        assertEquals("我的位置：上海市黄浦区人民大道200号", location.getText().toString());
    }

    /** A cached config that cannot be read, or lacks the rescue questions, does not stop the start. */
    @Test
    public void startsWithABadCachedConfig() {
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        // "{}" parses but has no RESCUE_QUESTION, while the second string is cut-off JSON that
        // cannot be parsed.
        for (String config : new String[] {"{}", "{\"RESCUE_QUESTION\":"}) {
            sp.setAppConfig(config);
            assertEquals("我的位置：上海市黄浦区人民大道200号", text(startApp(), R.id.ec_tv_current_location));
        }
        startApp();
        assertTrue(sp.getAppConfig().contains("RESCUE_QUESTION"));
    }
}
