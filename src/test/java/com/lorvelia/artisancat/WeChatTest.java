/*
 * Covers the three WeChat events: opening a WeChat mini program, customer-service chat, and share.
 * Without WeChat installed, each event toasts and starts nothing. installWeChat registers a
 * package carrying the signing certificate, plus WeChatProvider at the SDK's provider authority,
 * so the SDK's requests land in WeChatProvider.queries, where the tests read them. Opening and
 * chat first ask in a dialog shown by the UniAppEventActivity trampoline and send only on the
 * positive button. The share test checks the started share intent's extras for shortened texts,
 * the session scene and a thumbnail kept within 28 KB.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.lorvelia.artisancat.util.AppUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The WeChat mini program, customer-service chat and share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest extends AppTest {

    /** WeChat's signing certificate, as the WeChat SDK checks it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /** WeChat's request provider: records what the SDK asks of it. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * The list is static so the test can read what the instance Robolectric created recorded.
         * It outlives a single test, hence the clear in open().
         */
        static final List<String> queries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query is kept as its last path segment plus its arguments, for example
            // "launchWXMiniprogram [YOUR_WX_APP_ID, gh_1, pages/index, 2, ]".
            queries.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void open() {
        launchAndOpen();
        // Clearing after launchAndOpen makes each test see only the queries its own events cause.
        WeChatProvider.queries.clear();
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package gets the certificate as its signature, so the WeChat SDK's signature check
        // passes.
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The provider sits at the authority the SDK queries, so launch and chat requests reach
        // WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Test
    public void withoutWeChatEachEventToastsAndOpensNothing() {
        send(UniAppEvent.UNI_EVENT_GO_MIN, json("userName", "gh_1", "path", "pages/index"));
        // Only the first toast's text is checked; the other two events are counted by the toast
        // total below.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        send(UniAppEvent.UNI_EVENT_MINI_CONTACT, json("corpId", "ww1", "url", "https://work.example/kf"));
        send(UniAppEvent.UNI_EVENT_MINI_GO_SHARE, json("userName", "gh_1", "title", "t"));
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void goMinAndMiniContactAskFirstAndSendOnlyOnAgree() {
        installWeChat();
        send(UniAppEvent.UNI_EVENT_GO_MIN, json("userName", "gh_1", "path", "pages/index", "miniprogramType", 2));
        UniAppEventActivity trampoline = startedActivity(UniAppEventActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtil.OPEN_WECHAT_TITLE, shadowOf(dialog).getTitle());
        assertEquals(AppUtil.LEAVE_FOR_WECHAT_MESSAGE, shadowOf(dialog).getMessage());
        // Nothing reaches WeChat while the dialog waits for an answer.
        assertTrue(WeChatProvider.queries.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets work posted by the button's handler run before the queries are
        // read.
        ShadowLooper.idleMainLooper();
        // The arguments come in this order: app id, userName, path, miniprogramType (2 from the
        // event), then an empty last argument.
        assertEquals(Arrays.asList("launchWXMiniprogram [YOUR_WX_APP_ID, gh_1, pages/index, 2, ]"), WeChatProvider.queries);
        assertTrue(trampoline.isFinishing());

        send(UniAppEvent.UNI_EVENT_MINI_CONTACT, json("corpId", "ww1", "url", "https://work.example/kf"));
        startedActivity(UniAppEventActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button sends nothing, so only the earlier launch query is recorded.
        assertEquals(1, WeChatProvider.queries.size());
        send(UniAppEvent.UNI_EVENT_MINI_CONTACT, json("corpId", "ww1", "url", "https://work.example/kf"));
        startedActivity(UniAppEventActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button sends the chat request as the second query, with app id, corpId and
        // URL.
        assertEquals("openCustomerServiceChat [YOUR_WX_APP_ID, ww1, https://work.example/kf]", WeChatProvider.queries.get(1));
    }

    private static String repeat(char c, int times) {
        char[] chars = new char[times];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void goShareSendsASessionCardWithItsThumbnailWithin28KB() throws Exception {
        installWeChat();
        // Random opaque pixels from a fixed seed give a PNG that compresses poorly, well above 28
        // KB, so the share code has to shrink it. The seed keeps the size the same on every run.
        // Or-ing 0xFF000000 sets full alpha.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Random random = new Random(2);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                photo.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        String thumb = RuntimeEnvironment.getApplication().getCacheDir() + "/thumb.png";
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The title has 600 characters and the description 1200, both longer than the 500 and 1000
        // characters expected below, so cutting can be seen.
        send(UniAppEvent.UNI_EVENT_MINI_GO_SHARE, json("userName", "gh_1", "path", "pages/item", "title", repeat('T', 600),
                "desc", repeat('D', 1200), "thumbData", thumb, "h5Url", "https://www.shop-site.example/item"));
        UniAppEventActivity trampoline = startedActivity(UniAppEventActivity.class);
        // The test waits for the trampoline to close before reading the activity the share
        // started.
        waitFor(trampoline::isFinishing);
        // The SDK's share request arrives as the next started activity, and its extras carry the
        // message fields.
        Bundle share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
        assertEquals(repeat('T', 500), share.getString("_wxobject_title"));
        assertEquals(repeat('D', 1000), share.getString("_wxobject_description"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("https://www.shop-site.example/item", share.getString("_wxminiprogram_webpageurl"));
        int thumbBytes = share.getByteArray("_wxobject_thumbdata").length;
        // The bound is more than 20 × 1024 = 20480 bytes and at most 28 × 1024 = 28672, so the
        // thumbnail must be shrunk to near the limit, not far below it. The message shows the
        // actual byte count on failure.
        assertTrue(thumbBytes + " bytes", thumbBytes <= 28 * 1024 && thumbBytes > 20 * 1024);
    }
}
