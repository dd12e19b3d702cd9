/*
 * Calls the app's static helpers directly, with no screen opened: the answer envelope parser,
 * straight-line distances and the nearest-surveyor choice, duration words, timestamp formats for
 * seconds and milliseconds, the mobile number check and the greeting's gender word. Each test
 * feeds fixed input and compares the exact string or object that comes back.
 */
package com.selbero.traffic;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.DistanceUtils;
import com.selbero.traffic.util.FormatUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.TimeUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The shared rules the screens read answers, distances, times, phone numbers and words with. */
public class RulesTest extends AppTest {

    @Test
    public void answersAreReadAsTheEnvelopeSays() {
        // A successful envelope keeps its content object as raw JSON text, so callers parse it a
        // second time into their own model.
        HttpResult ok = ParseUtil.parseResult("{\"code\":0,\"content\":{\"status\":\"0\"}}");
        assertEquals(0, ok.getCode());
        assertEquals("{\"status\":\"0\"}", ok.getContent());
        HttpResult refused = ParseUtil.parseResult("{\"code\":5,\"error_message\":\"验证码错误\"}");
        assertEquals(5, refused.getCode());
        assertEquals("验证码错误", refused.getError_message());
        assertNull(refused.getContent());
        // Null and empty bodies both give code 999, kept apart from the 998 given to bodies that
        // arrive but can't be read.
        for (String empty : new String[] {null, ""}) {
            assertEquals(999, ParseUtil.parseResult(empty).getCode());
        }
        // Each of these gets 998: content that is an array or a string, an envelope with no code,
        // text that isn't JSON, and a top-level array.
        for (String bad : new String[] {"{\"code\":0,\"content\":[1]}", "{\"code\":0,\"content\":\"x\"}",
                "{\"content\":{}}", "<html>", "[]"}) {
            assertEquals(bad, 998, ParseUtil.parseResult(bad).getCode());
        }
    }

    @Test
    public void distancesAreKilometresAndTheNearestSurveyorWins() {
        BDLocation me = new BDLocation();
        me.setLatitude(31.23);
        me.setLongitude(121.47);
        Perambulator far = surveyor(31.25, 121.47);
        Perambulator near = surveyor(31.24, 121.47);
        // A latitude step of 0.01 degrees is about 1.11 km and 0.02 about 2.22 km, shown to two
        // decimals; the same point gives 0.00.
        assertEquals("1.11", DistanceUtils.getDistance(me, near));
        assertEquals("2.22", DistanceUtils.getDistance(31.23, 121.47, 31.25, 121.47));
        assertEquals("0.00", DistanceUtils.getDistance(31.23, 121.47, 31.23, 121.47));
        // Both list orders are tried, so the nearest must come from comparing every entry rather
        // than from its place in the list.
        for (List<Perambulator> list : Arrays.asList(Arrays.asList(far, near), Arrays.asList(near, far))) {
            assertEquals("最近的查勘员距您1.11千米", DistanceUtils.getLatestDistance(me, list));
            assertSame(near, DistanceUtils.getLatestPerambulator(me, list));
        }
        assertEquals("您附近暂无查勘员", DistanceUtils.getLatestDistance(me, new ArrayList<Perambulator>()));
        assertNull(DistanceUtils.getLatestPerambulator(me, null));
        // Seconds become words: 30 s shows as 1 minute, 3725 s is 1 h 2 min 5 s shown as 1小时2分钟,
        // and 90061 s is 1 day 1 h 1 min 1 s shown as 1天1小时1分钟.
        assertEquals("1分钟", DistanceUtils.getLatestDuration(30));
        assertEquals("1小时2分钟", DistanceUtils.getLatestDuration(3725));
        assertEquals("1天1小时1分钟", DistanceUtils.getLatestDuration(90061));
    }

    @Test
    public void timesShowInTheirUnits() {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds, so dividing by 1000 loses nothing and all three
        // formats show the same second in the default time zone.
        c.clear();
        c.set(2016, Calendar.MARCH, 5, 14, 7, 9);
        long ms = c.getTimeInMillis();
        // orders carry milliseconds (shown after /1000), notices seconds, files milliseconds
        assertEquals("2016-03-05 14:07:09", TimeUtil.sToDate3(ms / 1000L));
        assertEquals("03-05 14:07", TimeUtil.sToDate5(ms / 1000L));
        assertEquals("2016-03-05 14:07:09", TimeUtil.secondToDate(ms));
    }

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        for (String good : new String[] {"13800138000", "19912345678", "15000000000"}) {
            assertTrue(good, FormatUtil.isMobileNumber(good));
        }
        // Rejected: null, empty, 10 and 12 digits, a second digit of 2, a first digit of 2, a
        // leading space, a letter and a country code prefix.
        for (String bad : new String[] {null, "", "1380013800", "138001380001", "12800138000", "23800138000",
                " 13800138000", "1380013800a", "+8613800138000"}) {
            assertFalse(bad, FormatUtil.isMobileNumber(bad));
        }
    }

    @Test
    public void genderWordForTheGreeting() {
        String[][] cases = {{"Female", "女士"}, {"Male", "先生"}, {"None", ""}};
        for (String[] g : cases) {
            // Gson builds a User with only the gender field set, as a server answer would fill it.
            User u = new Gson().fromJson("{\"gender\":\"" + g[0] + "\"}", User.class);
            assertEquals(g[1], EtrafficConfig.getGender(u));
        }
        // A null user gets an empty word and no exception.
        assertEquals("", EtrafficConfig.getGender(null));
    }

    private static Perambulator surveyor(double lat, double lon) {
        // Only the two coordinates are set; Gson sets no other field.
        return new Gson().fromJson("{\"latitude\":" + lat + ",\"longitude\":" + lon + "}", Perambulator.class);
    }
}
