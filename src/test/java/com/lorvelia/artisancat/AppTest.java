package com.lorvelia.artisancat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the launched app with the main mini program open, and the runtime's side of an event. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String APP = UniAppIndex.UNI_ID_JIANG_MAP;

    /** The mini program's JS callback: records each answer. */
    static class JsCallback extends DCUniMPJSCallback {
        final List<JSONObject> answers = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }
    }

    /** Launches the app and opens the main mini program at once, as after the update check. */
    static LaunchActivity launchAndOpen() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        UniAppIndex.openUniApp(launcher, APP, null, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launcher;
    }

    /** Delivers a native call from the mini program, as the runtime does. */
    static JsCallback send(String event, Object data) {
        JsCallback callback = new JsCallback();
        DCUniMPSDK.getInstance().getOnUniMPEventCallBack().onUniMPEventReceive(APP, event, data, callback);
        return callback;
    }

    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /** Builds and shows the activity that the app started last, e.g. the trampoline. */
    static <T extends android.app.Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for work that finishes on another thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static boolean logged(String tag, String part) {
        return count(tag, part) > 0;
    }

    static long count(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(part)).count();
    }
}
