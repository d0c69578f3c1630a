/*
 * Covers the first screen. LaunchActivity shows a consent dialog tagged "privacy_policy_dialog"
 * until consent is stored. Agreeing writes "agree" into the "app_cat" preferences, initialises the
 * mini-program runtime, and opens the mini program once the update download has failed.
 * Disagreeing only sends the task back. A final test checks that WebActivity loads its URL, delays
 * title changes and closes on up.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Consent on first launch, agree, disagree, a launch after consent, and the web page. */
public class StartConsentTest extends AppTest {

    @Before
    public void noUpdateServer() {
        // Pointing the update check at a local port makes the download fail, which produces the
        // failure log that the agree and relaunch tests wait for.
        AppCat.uniUpdateUrl = "http://127.0.0.1:9/";
    }

    private static DialogFragment consentDialog(LaunchActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog");
    }

    @Test
    public void firstLaunchShowsConsentWhoseLinksOpenTheAgreements() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogFragment dialog = consentDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        Spanned text = (Spanned) ((TextView) dialog.getDialog().findViewById(R.id.dialog_policy_content)).getText();
        // Links are found by character position in the dialog text. 32–40 covers the eight
        // characters of 《用户服务协议》, and the last clickable span overlapping 40–46 is taken as the
        // privacy link.
        ClickableSpan[] user = text.getSpans(32, 40, ClickableSpan.class);
        ClickableSpan[] privacy = text.getSpans(40, 46, ClickableSpan.class);
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(user[0]), text.getSpanEnd(user[0])).toString());
        // A null view is enough here: the link starts WebActivity with the agreement URL as its
        // "url" extra.
        user[0].onClick(null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppCat.userServiceUrl, web.getStringExtra("url"));
        privacy[privacy.length - 1].onClick(null);
        assertEquals(AppCat.privacyUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void agreeRecordsConsentInitialisesTheRuntimeAndOpensTheMiniProgram() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        consentDialog(activity).getDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_cat", 0).getBoolean("agree", false));
        // Runtime initialisation is already logged as finished when the click returns, before any
        // looper time passes.
        assertTrue(logged("TUniAppManager", "onInitFinished() bbc>> with: success = [true]"));
        waitFor(() -> logged("UniAppIndex", "下载失败"));
        // The open is logged only after up to 1.5 seconds of main-looper time following the failed
        // download.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(logged("DCUniMPSDK", "open " + APP));
        // After agreeing, the dialog fragment is gone, not just hidden.
        assertNull(consentDialog(activity));
    }

    @Test
    public void disagreeSendsTheTaskBackAndKeepsTheDialog() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        consentDialog(activity).getDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(consentDialog(activity).getDialog().isShowing());
        assertFalse(AppCat.isAgree());
    }

    @Test
    public void launchAfterConsentOpensTheMiniProgramWithoutDialog() throws Exception {
        AppCat.setAgree();
        // Consent is stored first, and the Application start path is run again, as on a relaunch,
        // so initialisation happens before any activity exists.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(logged("TUniAppManager", "onInitFinished() bbc>> with: success = [true]"));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With consent already stored, the dialog is never added.
        assertNull(consentDialog(activity));
        waitFor(() -> logged("UniAppIndex", "下载失败"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(logged("DCUniMPSDK", "open " + APP));
    }

    @Test
    public void webPageShowsItsLastTitleAfterHalfASecondAndUpCloses() {
        WebActivity.start(Robolectric.buildActivity(LaunchActivity.class).setup().get(), "https://www.shop-site.example/page");
        WebActivity activity = startedActivity(WebActivity.class);
        WebView webView = activity.findViewById(R.id.id_web_view);
        assertEquals("https://www.shop-site.example/page", shadowOf(webView).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.id_toolbar);
        CharSequence before = toolbar.getTitle();
        // Title changes are delayed. "First" arrives at 0 ms and "Second" at 300 ms. At 799 ms the
        // old title still shows, and at 800 ms, 500 ms after "Second", only "Second" appears. Each
        // new title restarts the 500 ms wait.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "First");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Second");
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(before, toolbar.getTitle());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("Second", toolbar.getTitle());
        // A menu item with android.R.id.home stands in for the toolbar's up arrow.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(up);
        assertTrue(activity.isFinishing());
        assertNotNull(activity.getSupportActionBar());
    }
}
