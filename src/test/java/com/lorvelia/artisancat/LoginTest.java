/*
 * Checks how the app answers the mini program's sign-in and sign-out events. With a stored user,
 * the login event sends one answer carrying seven user fields and closes the UniAppEventActivity
 * it started. With no user, it opens the web sign-in page, keeps the trampoline through one
 * return, and sends no answer. The sign-out event removes the stored user.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lorvelia.api.entity.user.TUser;
import com.lorvelia.module.login.biz.ModuleLoginLoginHelper;
import com.lorvelia.module.login.utils.ModuleLoginUserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** biz.login and biz.loginOut. */
public class LoginTest extends AppTest {

    @Before
    public void open() {
        launchAndOpen();
    }

    /**
     * Every field gets a distinct value, so each assertion below can tell which field ended up
     * under which answer key.
     */
    private static TUser user() {
        TUser user = new TUser();
        user.userId = "u1";
        user.accountId = "a1";
        user.token = "t1";
        user.phoneId = "p1";
        user.nick = "Cat";
        user.avatar = "https://www.shop-site.example/a.png";
        user.phoneNumber = "13800000000";
        return user;
    }

    @Test
    public void aSignedInUserGoesBackWithItsSevenFieldsAndTheTrampolineCloses() {
        // Storing the user before the event sends login down the signed-in branch instead of the
        // web page.
        ModuleLoginUserManager.getInstance().invalidateUser(user());
        JsCallback callback = send(UniAppEvent.UNI_EVENT_BIZ_LOGIN, null);
        UniAppEventActivity trampoline = startedActivity(UniAppEventActivity.class);
        // The answer keys differ from the TUser field names: userId becomes uid, nick becomes
        // nickName, and avatar becomes avatarUrl.
        JSONObject data = callback.answers.get(0).getJSONObject("data");
        assertEquals("u1", data.getString("uid"));
        assertEquals("a1", data.getString("accountId"));
        assertEquals("t1", data.getString("token"));
        assertEquals("p1", data.getString("phoneId"));
        assertEquals("Cat", data.getString("nickName"));
        assertEquals("https://www.shop-site.example/a.png", data.getString("avatarUrl"));
        assertEquals("13800000000", data.getString("phoneNumber"));
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void withNoUserTheWebSignInOpensAndSkipsOneClose() {
        JsCallback callback = send(UniAppEvent.UNI_EVENT_BIZ_LOGIN, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The trampoline is built by hand from the started intent, so the test keeps its
        // controller and can drive pause and resume below.
        ActivityController<UniAppEventActivity> trampoline = Robolectric.buildActivity(UniAppEventActivity.class, intent).setup();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ModuleLoginLoginHelper.loginPageUrl, web.getStringExtra("url"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second of main-looper time does not close it: the first return to the trampoline is
        // skipped.
        assertFalse(trampoline.get().isFinishing());
        // A pause and resume, as when the user comes back from the web page, is what lets it
        // finish.
        trampoline.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(trampoline.get().isFinishing());
        // This path answers nothing, so the mini program gets no user.
        assertTrue(callback.answers.isEmpty());
    }

    @Test
    public void loginOutLeavesNoUser() {
        ModuleLoginUserManager.getInstance().invalidateUser(user());
        send(UniAppEvent.UNI_EVENT_BIZ_LOGIN_OUT, null);
        assertNull(ModuleLoginUserManager.getInstance().getUser());
    }
}
