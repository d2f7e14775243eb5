/*
 * Robolectric tests for the pay screens. FGSDKNewPayActivity is opened with an order in its intent
 * extras and its views are clicked, while the platform server started before each test answers the
 * order requests. The Alipay path is steered with PayTask.setResultStatus. The WeChat path is
 * checked by the request it sends, and by building the app's WeChat entry activity with an answer
 * intent laid out as WeChat delivers one. Results are read from the pay button's enabled state,
 * whether the screen is finishing, and from toasts and logs.
 */
package com.velritec.fgsdk.module.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raldania.xxsf.aligames.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velritec.fgsdk.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    /**
     * Package under which the WeChat entry activities are declared.
     */
    private static final String APP = "com.raldania.xxsf.aligames";
    private static final String WECHAT_PAY_ENTRY = APP + ".wxapi.WXPayEntryActivity";
    private ActivityController<FGSDKNewPayActivity> controller;
    private FGSDKNewPayActivity pay;
    private String orderNo;

    @Before
    public void setUp() throws IOException {
        PlatformServer.start(0);
    }

    /**
     * Stores the order number for later checks; the extras fill the screen's description and
     * price, and an empty order makes the server refuse the order.
     */
    private void open(String order) {
        orderNo = order;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FGSDKNewPayActivity.class)
                .putExtra("order_no", order).putExtra("uid", "user1").putExtra("money", 6.0)
                .putExtra("goodsnum", 60).putExtra("goodsdesc", "60元宝").putExtra("goodsname", "元宝");
        controller = Robolectric.buildActivity(FGSDKNewPayActivity.class, intent).setup();
        pay = controller.get();
    }

    private Button payButton() {
        return pay.findViewById(R.id.fg_pay_sure_pay_btn);
    }

    /**
     * Resource id of the drawable the button background was created from, which tells a checked
     * icon from an unchecked one.
     */
    private static int icon(RadioButton button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** WeChat hands a pay answer to <package>.wxapi.WXPayEntryActivity: the activity that the package manager finds there. */
    private static Class<? extends Activity> wechatPayEntry() throws ClassNotFoundException {
        // Resolves the declared name; for an activity-alias targetActivity names the real class,
        // otherwise name does.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent().setClassName(APP, WECHAT_PAY_ENTRY), 0).activityInfo;
        return Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
    }

    /** An answer as WeChat hands it to an entry activity. */
    private static Intent wechatAnswer(String entry, BaseResp resp) {
        // toBundle stores the answer's fields in the bundle that becomes the intent's extras.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://pay";
        // The checksum is computed from the same content, SDK version and package values put in
        // the extras, so all of them match.
        return new Intent().setClassName(APP, entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
    }

    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        // Only errCode is set, and it is the only difference between the two WeChat answer tests.
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void showsTheOrderAndSwitchesThePayWay() {
        open("P-show");
        // The extras from open() are shown as given; the double 6.0 prints as "6.0".
        assertEquals("60元宝", ((TextView) pay.findViewById(R.id.fg_pay_goodsdesc)).getText().toString());
        assertEquals("6.0", ((TextView) pay.findViewById(R.id.fg_pay_price)).getText().toString());
        RadioButton wx = pay.findViewById(R.id.fg_wx_pay_rb);
        RadioButton alipay = pay.findViewById(R.id.fg_alipay_rb);
        // WeChat pay is selected by default.
        assertTrue(wx.isChecked());

        // Clicking the whole row selects its radio button and swaps the icons; clicking the WeChat
        // button directly does the same in the other direction.
        pay.findViewById(R.id.fg_alipay_item).performClick();
        assertTrue(alipay.isChecked());
        assertFalse(wx.isChecked());
        assertEquals(R.drawable.fg_vou_checked, icon(alipay));
        assertEquals(R.drawable.fg_vou_unchecked, icon(wx));

        wx.performClick();
        assertTrue(wx.isChecked());
        assertFalse(alipay.isChecked());
        assertEquals(R.drawable.fg_vou_checked, icon(wx));
        assertEquals(R.drawable.fg_vou_unchecked, icon(alipay));
    }

    @Test
    public void backAsksBeforeCancelling() {
        open("P-back");
        pay.findViewById(R.id.fg_pay_back_image).performClick();
        // "继续支付" closes the dialog and keeps the screen open; "取消支付" below finishes it.
        Host.click(Host.showing("确定要取消支付吗？"), "继续支付");
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.fg_pay_back_image).performClick();
        Host.click(Host.showing("确定要取消支付吗？"), "取消支付");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayUnpaidEnablesPayAgainAndPaidCloses() throws Exception {
        open("P-alipay");
        pay.findViewById(R.id.fg_alipay_item).performClick();
        payButton().performClick();
        // Disabled while the order request runs, then enabled again when the Alipay answer with
        // the status 6001, restored in finally, comes back.
        assertFalse(payButton().isEnabled());
        Host.until(() -> payButton().isEnabled());
        assertEquals(orderNo, PlatformServer.lastRequest("/api/appsdk/alipay").getString("order_no"));
        assertFalse(pay.isFinishing());

        // With status 9000 the next payment finishes the screen; finally puts 6001 back so that
        // other tests get the unpaid result again.
        PayTask.setResultStatus("9000");
        try {
            payButton().performClick();
            Host.until(() -> pay.isFinishing());
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void refusedAlipayOrderEnablesPayAgain() throws Exception {
        // The server refuses the empty order, so the button comes back and the screen stays open.
        open("");
        pay.findViewById(R.id.fg_alipay_item).performClick();
        payButton().performClick();
        Host.until(() -> payButton().isEnabled());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void wechatPaySendsThePrepayOrderToWeChat() throws Exception {
        open("P-wechat");
        payButton().performClick();
        // The prepay request's param field carries the order number.
        Host.until(() -> PlatformServer.lastRequest("/api/payno") != null
                && PlatformServer.lastRequest("/api/payno").optString("param").contains(orderNo));
        // no WeChat on this device: the SDK checks for it when the request is sent
        Host.until(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(item -> item.msg.startsWith("sendReq")));
        // The button stays disabled while the answer from WeChat is awaited, and no error toast
        // appears.
        assertFalse(payButton().isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedWechatOrderTellsTheUser() throws Exception {
        open("");
        payButton().performClick();
        Host.until(() -> payButton().isEnabled());
        // A refused WeChat order re-enables the button and toasts the failure.
        assertEquals("支付失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayAnswerOkClosesThePayScreenWhenItComesBack() throws Exception {
        open("P-wx-ok");
        // The entry activity finishes at once on an ERR_OK answer; the pay screen closes only when
        // restarted, as when the user comes back from WeChat.
        Activity entry = Robolectric.buildActivity(wechatPayEntry(),
                wechatAnswer(WECHAT_PAY_ENTRY, payResp(BaseResp.ErrCode.ERR_OK))).setup().get();
        assertTrue(entry.isFinishing());
        controller.pause().stop().restart();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatPayAnswerCancelledEnablesPayAgain() throws Exception {
        open("P-wx-cancel");
        // Disabled first, so the check below shows that the cancel answer enabled it.
        pay.setPayBtn(false);
        Robolectric.buildActivity(wechatPayEntry(),
                wechatAnswer(WECHAT_PAY_ENTRY, payResp(BaseResp.ErrCode.ERR_USER_CANCEL))).setup();
        assertTrue(payButton().isEnabled());
        // After a cancel, restarting leaves the pay screen open.
        controller.pause().stop().restart();
        assertFalse(pay.isFinishing());
    }

    @Test
    public void plainPayScreenAndWeChatEntryOpenAndClose() {
        // The plain pay screen's last log line under its tag marks onDestroy.
        ActivityController<FGSDKPayActivity> plain = Robolectric.buildActivity(FGSDKPayActivity.class).setup();
        plain.pause().stop().destroy();
        assertEquals("-----------onDestroy-----------",
                ShadowLog.getLogsForTag("FGSDKPayActivity").get(ShadowLog.getLogsForTag("FGSDKPayActivity").size() - 1).msg);

        open("P-entry");
        // A default SendAuth.Resp delivered to WXEntryActivity also makes it finish.
        SendAuth.Resp resp = new SendAuth.Resp();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                wechatAnswer(WXEntryActivity.class.getName(), resp)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
