/*
 * Tests for the location event with and without permission. With permission granted, the callback
 * is answered from a simulated fix, with coordinates as strings and status 1. Without it, the
 * trampoline shows an explanation dialog and a banner, then requests permission. A grant finishes
 * the trampoline and sends the next fix to the mini program as an SDK event. A denial with
 * rationale stores a zero fallback, so later requests are answered with status 0 and no
 * trampoline. A denial without rationale offers the app-details settings page.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvelia.artisancat.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** map.getLocation, with and without the location permission. */
public class LocationTest extends AppTest {

    /**
     * Both location permissions; answer() reports the same result for each.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void open() {
        launchAndOpen();
        // LocationHelper is a singleton, so the fallback left by an earlier test is cleared here.
        LocationHelper.getInstance().setLocationTemp(null);
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Simulating a fix delivers it to the pending single-update listener, and idling runs that
        // listener on the main looper.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Starts map.getLocation without permission: the trampoline explains, and on 同意 asks the system. */
    private static UniAppEventActivity askThroughTrampoline() {
        send(UniAppEvent.UNI_EVENT_GET_LOCATION, null);
        UniAppEventActivity trampoline = startedActivity(UniAppEventActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtil.LOCATION_PERMISSION_TITLE, shadowOf(dialog).getTitle());
        assertEquals(AppUtil.LOCATION_PERMISSION_REASON, shadowOf(dialog).getMessage());
        // Pressing the positive button makes the trampoline request permission and show the
        // banner.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TextView banner = trampoline.findViewById(R.id.permission_trip_tv);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(AppUtil.LOCATION_PERMISSION_REASON, banner.getText().toString());
        return trampoline;
    }

    private static void answer(UniAppEventActivity trampoline, int result) {
        // Replays the request code the trampoline actually used, so its result handler accepts the
        // result.
        trampoline.onRequestPermissionsResult(shadowOf(trampoline).getLastRequestedPermission().requestCode,
                LOCATION, new int[]{result, result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withPermissionTheFixGoesBackAsStringsWithStatus1() {
        // Granted before the send, so LocationHelper goes straight to LocationManager and skips
        // the trampoline.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        JsCallback callback = send(UniAppEvent.UNI_EVENT_GET_LOCATION, null);
        fix(22.5, 113.9);
        JSONObject data = callback.answers.get(0).getJSONObject("data");
        assertEquals("22.5", data.getString("latitude"));
        assertEquals("113.9", data.getString("longitude"));
        assertEquals(1, data.getIntValue("status"));
    }

    @Test
    public void aGrantInTheTrampolineSendsTheLocationToTheMiniProgram() {
        UniAppEventActivity trampoline = askThroughTrampoline();
        // Also granted in the shadow app, because LocationHelper checks the permission itself
        // rather than reading the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        answer(trampoline, PackageManager.PERMISSION_GRANTED);
        assertTrue(trampoline.isFinishing());
        fix(30.25, 120.5);
        // The fix reaches the mini program as an event named app-update_locationinfo, which shows
        // up in the SDK's log.
        assertTrue(logged("DCUniMPSDK", "app-update_locationinfo"));
        assertTrue(logged("DCUniMPSDK", "\"latitude\":30.25"));
    }

    @Test
    public void aDenialKeepsZeroZeroAndLaterAnswersStatus0() {
        // With rationale set to true, the denial is treated as not permanent, so no settings
        // dialog appears and the zero fallback is stored.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        answer(askThroughTrampoline(), PackageManager.PERMISSION_DENIED);
        assertFalse(logged("DCUniMPSDK", "app-update_locationinfo"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JsCallback callback = send(UniAppEvent.UNI_EVENT_GET_LOCATION, null);
        assertEquals(0, callback.answers.get(0).getJSONObject("data").getIntValue("status"));
        // No trampoline is started, because the stored fallback answers the request.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPermanentDenialOffersTheSettingsPage() {
        UniAppEventActivity trampoline = askThroughTrampoline();
        // With no rationale set, the denial is treated as permanent, which brings up the settings
        // dialog.
        answer(trampoline, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtil.LOCATION_PERMISSION_DENIED_MESSAGE, shadowOf(dialog).getMessage());
        // The positive button opens the app-details settings page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorvelia.artisancat", settings.getDataString());
    }
}
