/*
 * Tests for the events that UniAppEvent answers directly. Each event is sent through the SDK's
 * event callback after the app is launched and the mini program is opened. The tests cover the
 * common-params and app-info answers, the call-phone guard and its dial intent, the task move on
 * exit, the empty AI camera answer, and which settings intent is chosen for notification settings.
 * They also check that an unknown event's callback is stored without an answer, and that a touch
 * closes the trampoline.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The events answered straight from UniAppEvent. */
public class EventsTest extends AppTest {

    /**
     * Kept from setup so tests can read resources and check its task and package manager.
     */
    private LaunchActivity launcher;

    @Before
    public void open() {
        launcher = launchAndOpen();
    }

    private static Intent started() {
        // Takes the next started intent, or null when none was started; the phone test uses the
        // null to show that no dial happened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void publicParamsAddBothSourceIdsToTheCommonParams() {
        // Null data is enough here; the data field of the answer holds the common params.
        JSONObject data = send(UniAppEvent.UNI_EVENT_PARAMS, null).answers.get(0).getJSONObject("data");
        assertEquals("android", data.getString("platform"));
        assertEquals("com.lorvelia.artisancat", data.getString("package"));
        assertEquals(launcher.getString(R.string.pro_s_sourceid), data.getString("pro_s_sourceid"));
        assertEquals(launcher.getString(R.string.pro_sourceid), data.getString("pro_sourceid"));
    }

    @Test
    public void appInfoAnswersChannelAndIsDebug() {
        JSONObject answer = send(UniAppEvent.UNI_EVENT_APP_INFO, null).answers.get(0);
        assertEquals(200, answer.getIntValue("status"));
        // The channel is the manifest value that ChannelManager reads, and isDebug mirrors
        // BuildConfig.IS_DEBUG, which is false.
        assertEquals("official", answer.getJSONObject("data").getString("channel"));
        assertFalse(answer.getJSONObject("data").getBooleanValue("isDebug"));
    }

    @Test
    public void callPhoneToastsWithoutANumberAndDialsWithOne() {
        // An empty number is rejected with a toast, with no answer and no activity started.
        JsCallback empty = send(UniAppEvent.UNI_EVENT_UNI_CALL_PHONE, json("phone", ""));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.answers.isEmpty());
        assertNull(started());
        // A non-empty number is answered with status 200 and opens the dialer with a tel: Uri.
        JsCallback dial = send(UniAppEvent.UNI_EVENT_UNI_CALL_PHONE, json("phone", "4001234567"));
        assertEquals(200, dial.answers.get(0).getIntValue("status"));
        Intent dialer = started();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:4001234567", dialer.getDataString());
    }

    @Test
    public void miniProgressExitSendsTheTaskBack() {
        send(UniAppEvent.UNI_EVENT_UNI_MINI_PROGRESS_EXIT, null);
        // The exit event shows up as the launcher's task being moved to the back.
        assertTrue(shadowOf(launcher).isTaskMovedToBack());
    }

    @Test
    public void aiPictureCameraAnswersAnEmptyImage() {
        JSONObject answer = send(UniAppEvent.UNI_EVENT_BIZ_AI_PICTURE_CAMERA, null).answers.get(0);
        assertEquals(200, answer.getIntValue("status"));
        assertEquals("", answer.getJSONObject("data").getString("imageUrl"));
        assertEquals(0, answer.getJSONObject("data").getIntValue("operate"));
    }

    @Test
    public void notificationSettingsOpenAVendorAppWhenInstalledElseTheAppDetails() {
        send(UniAppEvent.UNI_EVENT_MANAGE_APP_PERMISSION, null);
        // With no matching vendor app installed, the app-details settings page for this package is
        // opened.
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.lorvelia.artisancat", details.getDataString());

        // Registering a launchable activity under a vendor package makes the same event open that
        // activity instead.
        ComponentName vendor = new ComponentName("com.oppo.safe", "com.oppo.safe.Main");
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(vendor);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(vendor, launcherFilter);
        send(UniAppEvent.UNI_EVENT_MANAGE_APP_PERMISSION, null);
        assertEquals(vendor, started().getComponent());
    }

    @Test
    public void anyOtherEventIsStoredUnansweredAndATouchClosesTheTrampoline() {
        JsCallback callback = send("biz.unknown", null);
        // The unanswered callback is stored under its event name, so a later step can answer it.
        assertSame(callback, UniAppEvent.getInstance().getEventJSCall("biz.unknown"));
        assertTrue(callback.answers.isEmpty());
        // Starting the trampoline for the same event shows it, and a touch-down anywhere on it
        // finishes it.
        UniAppEventActivity.start("biz.unknown", APP);
        UniAppEventActivity trampoline = startedActivity(UniAppEventActivity.class);
        long now = SystemClock.uptimeMillis();
        trampoline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(trampoline.isFinishing());
    }
}
