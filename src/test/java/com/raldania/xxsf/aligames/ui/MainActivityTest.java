/*
 * Robolectric tests that drive MainActivity through its start. Before each test the platform
 * server starts with no opening delay, a UC receiver counts init events and collects login sids,
 * and the activity is set up; after each test the activity is torn down and the receiver removed.
 * Tests push the flow along by granting or refusing permissions, firing UC events through
 * UCGameSdk.defaultSdk().fire, changing server answers and calling the page's JS bridge. They then
 * wait with Host.until and read the web view's last loaded URL, the shown dialogs, toasts and
 * logs.
 */
package com.raldania.xxsf.aligames.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldania.xxsf.aligames.R;
import com.raldania.xxsf.aligames.comm.MyApplication;
import com.raldania.xxsf.aligames.jsbridge.JsInteration;
import com.velritec.fgsdk.module.user.UserApi;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four permissions the activity requests at start, in this order; tests compare the
     * request with this array and answer with it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Sids from each event-4 login in arrival order; a copy-on-write list gives each Host.until
     * poll a consistent snapshot.
     */
    private final List<String> sids = new CopyOnWriteArrayList<>();
    /**
     * Count of event-1 calls since setUp reset it, so a test sees only the inits it caused, not
     * the one at start.
     */
    private int inits;
    /**
     * One receiver per test instance, registered in setUp before the activity starts and
     * unregistered in tearDown so that receivers from earlier tests do not count.
     */
    private final SDKEventReceiver ucEvents = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInit() {
            inits++;
        }

        @Subscribe(event = 4)
        private void onLogin(String sid) {
            sids.add(sid);
        }
    };
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The countdown test calls start again with 90, replacing this zero delay.
        PlatformServer.start(0);
        // Registered before the activity is set up so that the init at start reaches the receiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(ucEvents);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Reset after setup: the init during start is not counted, so tests asserting 1 see
        // exactly one re-initialisation.
        inits = 0;
    }

    @After
    public void tearDown() {
        // Runs the remaining lifecycle so this activity is destroyed before the next test builds a
        // new one.
        controller.pause().stop().destroy();
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(ucEvents);
    }

    private String gameUrl() {
        // The last URL loaded into the web view if it is an http(s) page, else null, so
        // javascript: calls and about:blank count as no game page.
        String url = shadowOf(activity.getX5WebView()).getLastLoadedUrl();
        return url != null && url.startsWith("http") ? url : null;
    }

    private void grant() {
        // Grants through the shadow first so that checkSelfPermission agrees, then hands the
        // activity an all-zero, all-granted result directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[PERMISSIONS.length]);
    }

    private void refuse(boolean forGood) {
        for (String permission : PERMISSIONS) {
            // With forGood the rationale flag is false for each permission, the state Android
            // reports after "don't ask again"; otherwise it is true, meaning the user may be asked
            // again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !forGood);
        }
        // -1 is PERMISSION_DENIED for each entry; the array length must match PERMISSIONS.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{-1, -1, -1, -1});
    }

    private JsInteration bridge() {
        // The object the activity added to the web view under the name JsBridge; the cast expects
        // a JsInteration.
        return (JsInteration) shadowOf(activity.getX5WebView()).getJavascriptInterface("JsBridge");
    }

    private void idle() {
        // Runs everything already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsStartImageAndInitialisesUcSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The start image is the second child of the web view's parent.
        ImageView startImage = (ImageView) ((ViewGroup) activity.getX5WebView().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, startImage.getVisibility());
        assertEquals(R.drawable.start, shadowOf(startImage.getDrawable()).getCreatedFromResId());
        // The first dialog shown since start is the init progress dialog.
        Dialog initDialog = ShadowDialog.getShownDialogs().get(0);
        assertTrue(Host.text(initDialog.getWindow().getDecorView()).contains("游戏参数初始化中..."));
        // init ok (event 1) has closed it
        assertFalse(initDialog.isShowing());
        // No permission has been granted yet, so no game page has loaded.
        assertNull(gameUrl());
    }

    @Test
    public void grantedPermissionsLeadThroughUcAndPlatformLoginToTheGamePage() throws Exception {
        // The activity asked for all four permissions at start, in this order.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(sids.isEmpty());
        grant();
        // The steps after granting go over the network, so the test polls; the asserts below show
        // the /aljyuser and /login requests made on the way.
        Host.until(() -> gameUrl() != null);

        String sid = sids.get(0);
        // The sid from the UC login reaches /aljyuser unchanged.
        assertEquals(sid, PlatformServer.lastRequest("/api/appsdk/aljyuser").optString("sid"));
        JSONObject login = PlatformServer.lastRequest("/api/appsdk/login");
        // The platform login sends that sid prefixed with "uc_" as openid, with type 14.
        assertEquals("uc_" + sid, login.optString("openid"));
        assertEquals(14, login.optInt("type"));
        // The page URL carries the token that UserApi holds as its code parameter.
        assertEquals("http://127.0.0.1:18421/game/index_5wxv2.html?code=" + UserApi.getApi_token(), gameUrl());
        // Awaited on its own because the role request may arrive after the page loads; it uses the
        // same uc_ account id.
        Host.until(() -> ("uc_" + sid).equals(PlatformServer.lastRequest("/api/appsdk/aljyrolesend").optString("account_id")));
        assertEquals(UserApi.getUsername(), PlatformServer.lastRequest("/api/appsdk/aljyrolesend").optString("uid"));
    }

    @Test
    public void hostUrlRefusedOpensTheGamesOwnAddressAndANumberedAnswerIsRead() throws Exception {
        try {
            PlatformServer.setHostUrlErrno(0);
            grant();
            Host.until(() -> gameUrl() != null);
            assertEquals("https://game.example/index_5wxv2.html?code=" + UserApi.getApi_token(), gameUrl());

            PlatformServer.setHostUrlErrno(1001);
            // Loading about:blank makes gameUrl null again, so the next wait sees the new load.
            activity.getX5WebView().loadUrl("about:blank");
            // A fresh event-4 login runs the flow again, now with errno 1001.
            UCGameSdk.defaultSdk().fire(4, "numbered");
            Host.until(() -> gameUrl() != null);
            assertEquals("http://127.0.0.1:18421/game/index_5wxv2.html?code=" + UserApi.getApi_token(), gameUrl());
        } finally {
            // finally restores the server's default host-URL answer even if an assert fails, so
            // later tests start from it.
            PlatformServer.setHostUrlErrno(true);
        }
    }

    @Test
    public void refusedPermissionIsExplainedAndAskedAgain() {
        // Kept so that the check below can confirm by identity that a new request was made after
        // the explanation.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        refuse(false);
        // With the rationale flags true, the refusal is explained in this dialog.
        Dialog dialog = Host.showing("游戏需要这些权限才能正常运行");
        Host.click(dialog, "重新申请");
        assertFalse(dialog.isShowing());
        // The click closes the dialog and issues a new permission request object.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        // No permission was granted, so no UC login has happened.
        assertTrue(sids.isEmpty());
    }

    @Test
    public void refusedForGoodOpensSettingsAndChecksAgainOnReturn() throws Exception {
        refuse(true);
        // With the rationale flags false, the dialog offers the settings screen instead.
        Host.click(Host.showing("权限已被禁止"), "去设置");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent settings = started.intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is started for a result with request code 1100.
        assertEquals(1100, started.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The result code is ignored here: with the permissions now granted, returning from
        // settings leads through to the page.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.until(() -> gameUrl() != null);
        // One init since setUp, caused by the return from settings.
        assertEquals(1, inits);
    }

    @Test
    public void anyActivityResultInitialisesTheSdkAgain() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // An unrelated request code 7 with RESULT_OK also re-initialises: inits rises by one and
        // no login follows.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, inits);
        assertTrue(sids.isEmpty());
    }

    @Test
    public void initFailedOffersRestartWhichInitialisesAgain() {
        // Event 2 with a message leads to the restart dialog, whose button closes it and
        // initialises again.
        UCGameSdk.defaultSdk().fire(2, "初始化失败");
        idle();
        Dialog dialog = Host.showing("游戏初始化失败，请点击重新启动");
        Host.click(dialog, "重新启动");
        assertFalse(dialog.isShowing());
        assertEquals(1, inits);
    }

    @Test
    public void platformAnswersThatFailAreRetried() throws Exception {
        // /aljyuser refuses an empty sid: UC login again
        UCGameSdk.defaultSdk().fire(4, "");
        // Two sids: the empty one fired here and the one from the UC login that the refusal
        // triggers.
        Host.until(() -> sids.size() == 2);
        Host.until(() -> gameUrl() != null);

        // the platform login refuses a banned account: "重新登陆" tries again
        PlatformServer.setBanned("uc_banned", true);
        UCGameSdk.defaultSdk().fire(4, "banned");
        // Host.showing gives null until a shown dialog contains the text, so it works as the wait
        // condition.
        Host.until(() -> Host.showing("该账号已被封禁") != null);
        Dialog dialog = Host.showing("该账号已被封禁");
        // Unbanned before the click so that the retried login succeeds and the page loads.
        PlatformServer.setBanned("uc_banned", false);
        activity.getX5WebView().loadUrl("about:blank");
        Host.click(dialog, "重新登陆");
        Host.until(() -> gameUrl() != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ucLoginFailedToastsAndLogsInAgain() throws Exception {
        // Event 5's message is toasted and the flow logs in again, adding one sid.
        UCGameSdk.defaultSdk().fire(5, "用户取消登录");
        Host.until(() -> sids.size() == 1);
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
        Host.until(() -> gameUrl() != null);
    }

    @Test
    public void serviceNotOpenShowsCountdownThenEntersTheGame() throws Exception {
        // Restarts the server so that the service opens 90 s from now.
        PlatformServer.start(90);
        grant();
        Host.until(() -> Host.showing("敬请期待") != null);
        Dialog dialog = Host.showing("敬请期待");
        TextView countdown = dialog.findViewById(com.velritec.fgsdk.R.id.count_down_cv);
        // About 90 s remain, that is 1 min 30 s, so the hours:minutes:seconds text starts
        // "00:01:".
        assertTrue(countdown.getText().toString().startsWith("00:01:"));
        assertNull(gameUrl());

        // Advancing the looper by the full 90 s runs the countdown to 00:00:00 and closes the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Host.until(() -> gameUrl() != null);
        assertEquals("00:00:00", countdown.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payFromThePageSignsTheOrderThenUcPayAnswersUnpaid() throws Exception {
        grant();
        Host.until(() -> gameUrl() != null);
        // The bridge gets the page's order JSON; the sign request then carries its order_no and
        // the uc_ account id.
        bridge().pay("{\"order_no\":\"A100\",\"money\":\"1.00\"}");
        // In this setup UC pay answers unpaid, which the activity logs as "pay fail".
        Host.until(() -> logged("pay fail"));
        JSONObject sign = PlatformServer.lastRequest("/api/appsdk/aljysign");
        assertEquals("A100", sign.optString("order_no"));
        assertEquals("uc_" + sids.get(0), sign.optString("account_id"));
        // The exit log joins money, order number and a trailing 0 with commas.
        assertTrue(logged("onPayUserExit : 1.00,A100,0"));
    }

    @Test
    public void payWithRefusedSignOrBadOrderTellsTheUser() throws Exception {
        // An empty order_no makes the sign request fail, which shows the order-failure dialog.
        bridge().pay("{\"order_no\":\"\"}");
        Host.until(() -> Host.showing("订单生成失败，请重新点击购买") != null);
        Dialog dialog = Host.showing("订单生成失败，请重新点击购买");
        Host.click(dialog, "确定");
        assertFalse(dialog.isShowing());

        // An empty string and non-JSON each toast the parameter error; a count of 2 shows the
        // earlier dialog case toasted nothing.
        bridge().pay("");
        assertEquals("支付参数异常，请联系客服", ShadowToast.getTextOfLatestToast());
        bridge().pay("not json");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pageBridgeSignsInProfileShowsLoginAndLogsBinding() throws Exception {
        // fg returns an empty string and logs its argument under the tag VELRITEC.
        assertEquals("", bridge().fg("player-1"));
        assertEquals("player-1", ShadowLog.getLogsForTag("VELRITEC").get(0).msg);
        bridge().loginSuccess("{\"bind\":1}");
        // loginSuccess logs the JSON it receives under its own tag.
        assertEquals("{\"bind\":1}", ShadowLog.getLogsForTag("web端一键绑定结果").get(0).msg);

        // showLogin starts a UC login, which adds a sid and leads on to the page.
        bridge().showLogin("");
        Host.until(() -> sids.size() == 1);
        Host.until(() -> gameUrl() != null);
    }

    @Test
    public void lifecycleAndHomeKeyReachThePage() {
        controller.pause();
        // Pause and resume each call a page function through a javascript: URL.
        assertEquals("javascript:onPause()", shadowOf(activity.getX5WebView()).getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:onResume()", shadowOf(activity.getX5WebView()).getLastLoadedUrl());
        // The home key calls SDKAPPUSE.onPause on the page instead.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertEquals("javascript:SDKAPPUSE.onPause()", shadowOf(activity.getX5WebView()).getLastLoadedUrl());
    }

    @Test
    public void backExitsThroughUcAndEndsTheProcess() {
        // Back goes through the UC exit; the asserts show a toast, finishing, a start of the home
        // screen and the process being killed.
        activity.onBackPressed();
        idle();
        assertEquals("退出游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exitFailedAndLogoutAnswersAreToasted() {
        // Events 16, 13 and 14 each only toast their text; none of them finishes the activity.
        UCGameSdk.defaultSdk().fire(16, "退出失败");
        idle();
        assertEquals("退出失败", ShadowToast.getTextOfLatestToast());
        UCGameSdk.defaultSdk().fire(13);
        idle();
        assertEquals("退出登陆成功", ShadowToast.getTextOfLatestToast());
        UCGameSdk.defaultSdk().fire(14);
        idle();
        assertEquals("退出登陆失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * True if any log under MainActivity.LOG_TAG equals the message exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.LOG_TAG)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
