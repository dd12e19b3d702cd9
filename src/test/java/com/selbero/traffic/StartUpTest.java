package com.selbero.traffic;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.selbero.traffic.ui.LaunchActivity;
import com.selbero.traffic.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash shows, and after 2 s the main screen opens with the map and my location. */
public class StartUpTest extends AppTest {

    @Test
    public void splashOpensMainScreenAfterTwoSeconds() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(1900);
        assertNull(shadowOf(launch).peekNextStartedActivity());
        idle(100);
        MainActivity main = follow(launch, MainActivity.class);
        assertNotNull(main.findViewById(R.id.bmapView));
        assertTrue(main.findViewById(R.id.bmapView) instanceof MapView);
        TextView location = (TextView) main.findViewById(R.id.ec_tv_current_location);
        assertEquals("我的位置：上海市黄浦区人民大道200号", location.getText().toString());
    }
}
