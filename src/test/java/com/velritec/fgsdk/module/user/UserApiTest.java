package com.velritec.fgsdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.openservice.OpenServiceApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    /**
     * Filled by afterAuth and drained oldest-first by answer() or remove(0); a leftover entry
     * would be taken as the next test step's answer.
     */
    private final List<RetRecord> answers = new CopyOnWriteArrayList<>();
    private final UserListener listener = new UserListener() {
        @Override
        public void beforeAuth() {
        }

        @Override
        public void doAuth() {
        }

        @Override
        public void afterAuth(RetRecord retRecord) {
            // Fails the test if UserApi delivers a login result from an HTTP thread instead of the
            // main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(retRecord);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Opens the service from now on, so the open-service check answers "open". The server is
        // created only on the first call; later calls just move the opening time.
        PlatformServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FGSDKApi.onCreate(activity);
        // Without this, UserApi would keep the previous test's token and username in its static
        // fields.
        newProcess();
        // 1001 is the platform's success errno, so a cached successful login is cleared before the
        // test runs.
        if (UserApi.getUserCache().getErrno() == 1001) {
            UserApi.sureLoginOut(ret -> { });
        }
    }

    /** UserApi as a new process finds it: empty, whatever is saved on disk. */
    private static void newProcess() throws ReflectiveOperationException {
        for (String name : new String[]{"spUtils", "api_token", "username"}) {
            // Throws if UserApi no longer has a field by this name, which fails setUp for every
            // test.
            Field field = UserApi.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver works only because these fields are static.
            field.set(null, null);
        }
    }

    private RetRecord answer() throws InterruptedException {
        // Gives up with an assertion failure after 500 rounds of looper idling.
        Host.until(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private RetRecord guestLogin() throws InterruptedException {
        UserApi.login(eLogin.GUEST, activity, listener);
        return answer();
    }

    @Test
    public void guestLoginGetsTokenThenUserAndCachesIt() throws Exception {
        RetRecord ret = guestLogin();
        assertEquals(1001, ret.getErrno());
        String username = ret.getData().getString("username");
        assertTrue(username.startsWith("guest"));
        assertEquals(username, UserApi.getUsername());
        // The token that UserApi keeps must be the one it sent to /api/sdklogin as code.
        assertEquals(PlatformServer.lastRequest("/api/sdklogin").getString("code"), UserApi.getApi_token());
        assertEquals(username, UserApi.getUserCache().getData().getString("username"));
    }

    @Test
    public void newLoginAnswersCachedSessionAtOnceElseShowsLoginDialog() throws Exception {
        // There is no session after setUp, so newLogin must open the dialog and not answer yet.
        UserApi.newLogin(activity, listener);
        Dialog dialog = Host.showing("游客登录");
        assertTrue(answers.isEmpty());
        Host.click(dialog, "游客登录");
        assertEquals(1001, answer().getErrno());
        assertFalse(dialog.isShowing());

        UserApi.newLogin(activity, listener);
        // Read without waiting: with a cached session, newLogin answers before it returns.
        assertEquals("登录成功", answers.remove(0).getMessage());

        UserApi.switchAccount(activity, listener);
        // switchAccount always opens the login dialog, even with a cached session.
        assertNotNull(Host.showing("游客登录"));
        // Closes the dialogs so a later Host.showing cannot find them.
        FGDialogManagerUtils.clearDialog();
    }

    @Test
    public void savedSessionIsFoundAfterARestartAndAnUnqueriedTokenIsNone() throws Exception {
        String token = guestLogin().getData().getString("api_token");
        newProcess();
        // The token comes back from storage after the static fields are cleared.
        assertEquals(token, UserApi.getApi_token());
        UserApi.newLogin(activity, listener);
        assertEquals("登录成功", answers.remove(0).getMessage());

        // a token whose user was never read is no session
        UserApi.sureLoginOut(ret -> { });
        UserApi.setApi_token("unqueried");
        UserApi.newLogin(activity, listener);
        assertNotNull(Host.showing("游客登录"));
        FGDialogManagerUtils.clearDialog();
        // Leaves no token behind, since setUp only logs out a cached user whose errno is 1001.
        UserApi.setApi_token(null);
    }

    @Test
    public void unknownTokenAndLoginWithoutAccountAreAnswered() throws Exception {
        List<RetRecord> users = new CopyOnWriteArrayList<>();
        UserApi.queryUser("", users::add);
        Host.until(() -> users.size() == 1);
        // An empty token is refused with errno 0, just like an unknown one.
        assertEquals(0, users.get(0).getErrno());
        UserApi.queryUser("unknown", users::add);
        Host.until(() -> users.size() == 2);
        assertEquals("token 无效", users.get(1).getMessage());

        UserApi.login(eLogin.MI, activity, listener);
        // Without an openid, the server's refusal text reaches the listener.
        assertEquals("openid 为空", answer().getMessage());
    }

    @Test
    public void phoneLoginBindsThePhoneAndABoundPhoneAsksToSwitch() throws Exception {
        // The server's bindings outlive each test, so the phone number is varied per run to start
        // unbound.
        String phone = "138" + System.nanoTime() % 100000000;
        String owner = guestLogin().getData().getString("username");
        UserApi.loginPhone(eLogin.PHONE, activity, listener, phone, "1234");
        // The server binds an unbound phone to the username in the request, so it logs back into
        // the guest.
        assertEquals(owner, answer().getData().getString("username"));
        assertEquals(phone, PlatformServer.lastRequest("/api/appsdk/login").getString("openid"));
        assertEquals("1234", PlatformServer.lastRequest("/api/appsdk/login").getString("code"));

        // another account: the phone is bound to the first one
        UserApi.sureLoginOut(ret -> { });
        // A second guest whose username differs from the phone's owner makes the server answer
        // statusCode 109, which UserApi turns into a dialog.
        guestLogin();
        UserApi.loginPhone(eLogin.PHONE, activity, listener, phone, "1234");
        Host.until(() -> Host.showing("手机号已被绑定，是否切换账号？") != null);
        Host.click(Host.showing("手机号已被绑定，是否切换账号？"), "否");
        RetRecord refused = answer();
        assertEquals(109, refused.getStatusCode());

        UserApi.loginPhone(eLogin.PHONE, activity, listener, phone, "1234");
        Host.until(() -> Host.showing("手机号已被绑定，是否切换账号？") != null);
        Host.click(Host.showing("手机号已被绑定，是否切换账号？"), "是");
        assertEquals(owner, answer().getData().getString("username"));
        // Choosing "是" resends the login with logbind=1, and the server then logs into the owner.
        assertEquals("1", PlatformServer.lastRequest("/api/appsdk/login").getString("logbind"));
        assertEquals(eOption.SWITCHACCOUNT, FGSDKApi.option);
    }

    @Test
    public void platformLoginRefusedIsPassedOn() throws Exception {
        // The ban stays for the server's whole life; this openid is used by no other test.
        PlatformServer.setBanned("banned-openid", true);
        UserApi.tpLogin(activity, "banned-openid", eLogin.MI.getOrdinal(), listener, null);
        Host.click(ShadowDialog.getLatestDialog(), "登录");
        RetRecord ret = answer();
        // The server sends errno 0 with HTTP 400, and its message still reaches the listener.
        assertEquals(0, ret.getErrno());
        assertEquals("该账号已被封禁", ret.getMessage());
    }

    @Test
    public void thirdPartyLoginDialogLogsInWithTheGivenAccount() throws Exception {
        UserApi.tpLogin(activity, "mi-openid-1", eLogin.MI.getOrdinal(), listener, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.click(dialog, "登录");
        assertEquals(1001, answer().getErrno());
        JSONObject request = PlatformServer.lastRequest("/api/appsdk/login");
        assertEquals("mi-openid-1", request.getString("openid"));
        // The server keys bindings on "type:openid", so the type sent is the eLogin ordinal.
        assertEquals(eLogin.MI.getOrdinal(), request.getInt("type"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginOutConfirmsThenClearsTheCache() throws Exception {
        List<RetRecord> outs = new CopyOnWriteArrayList<>();
        UserApi.loginOut(activity, outs::add);
        // With no session, loginOut answers at once and shows no dialog.
        assertEquals("尚未登录！", outs.remove(0).getMessage());

        guestLogin();
        UserApi.loginOut(activity, outs::add);
        Host.click(Host.showing("注销账号将会清空数据，确定要注销吗？"), "不，点错了");
        // Cancelling the confirmation sends no callback at all.
        assertTrue(outs.isEmpty());
        UserApi.loginOut(activity, outs::add);
        Host.click(Host.showing("注销账号将会清空数据，确定要注销吗？"), "坚决清空");
        assertEquals(1001, outs.get(0).getErrno());
        assertEquals(0, UserApi.getUserCache().getErrno());
        assertNull(UserApi.getApi_token());
        assertNull(UserApi.getUsername());
    }

    @Test
    public void exitGameConfirms() {
        // A one-element array, because a lambda cannot assign a local variable.
        boolean[] exited = new boolean[1];
        UserApi.exitGame(activity, () -> exited[0] = true);
        Host.click(Host.showing("确定要退出游戏吗？"), "不，再等等");
        assertFalse(exited[0]);
        UserApi.exitGame(activity, () -> exited[0] = true);
        Host.click(Host.showing("确定要退出游戏吗？"), "我意已决");
        assertTrue(exited[0]);
    }

    @Test
    public void openServiceCheckEntersWhenOpen() throws Exception {
        List<JSONObject> entered = new CopyOnWriteArrayList<>();
        OpenServiceApi.checkOpenService(activity, null, eLogin.GUEST, entered::add);
        Host.until(() -> !entered.isEmpty());
        // When open, the server echoes back the request's type, so 0 is what the check sent for
        // GUEST.
        assertEquals(0, entered.get(0).getInt("type"));
        assertNull(Host.showing("敬请期待"));
    }
}
