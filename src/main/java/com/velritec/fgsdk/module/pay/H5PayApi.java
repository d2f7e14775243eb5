/*
 * Shows a payment-choice dialog for one order and keeps the order, the chosen pay type and the
 * request URL in static fields. pay stores the activity and listener, then builds the dialog on
 * the UI thread. The radio group updates PAY_TYPE and PAY_URL on every change, starting with the
 * preselected button. The close button and the back key both report onCancel, and hidePayDialog
 * lets other code dismiss the dialog. Because all state is static, only one dialog is tracked at a
 * time, and a new pay call replaces the previous activity, listener and order.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.utils.LibMessageUtils;

/**
 * H5 WAP　支付
 */

public class H5PayApi {

    public static ePay PAY_TYPE = ePay.H5PAY;
    public final static String PAY_ALIPAY_CODE_TEXT = "支付宝";
    public final static String PAY_WECHAT_CODE_TEXT = "微信";
    private static String PAY_URL = "";

    private static Dialog payDialog;
    private static Activity sActivity;
    private static PayListener mPayListener;
    private static TextView goods_name_text;
    private static RadioButton alipayBtn;
    private static RadioButton wechatBtn;



    public static void pay(Activity mActivity, PayBean bean, PayListener mListener){
        sActivity = mActivity;
        mPayListener = mListener;
        // A null bean shows a toast and builds no dialog, although the activity and listener have
        // already been replaced.
        if (bean != null){
            showPayDialog(sActivity,bean.getGoodsname(),bean.getMoney(),bean.getOrderid());
        }else{
            LibMessageUtils.showToastMessageLong(sActivity,"创建订单失败请稍后再试",false);
        }
    }

    /**
     * 隐藏支付框
     * @param activity
     */
    public static void hidePayDialog(Activity activity) {
        // A null activity falls back to the one stored by the last pay or hidePayDialog call.
        // payDialog must already have been created by showPayDialog before this runs.
        if (activity != null) {
            sActivity = activity;
        }
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payDialog.dismiss();
            }
        });
    }

    private static String order_no;
    private static void showPayDialog(final Activity activity, final String goodsname, final double money, final String no) {
        // Stored before the dialog is built because getPay_Url reads the static order_no, not a
        // parameter.
        order_no = no;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payDialog = new Dialog(activity, R.style.fg_loading_dialog);
                View view = View.inflate(activity, R.layout.fg_dialog_dopay_choice, null);
                payDialog.setContentView(view);
                // The back key closes it as the close button does.
                payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mPayListener != null){
                            mPayListener.onCancel();
                        }
                    }
                });
                initDialogView(view,payDialog,goodsname,money, order_no);
                payDialog.show();
            }
        });
    }

    private static void initDialogView(View parentView, final Dialog dialog, String goodsname, double money,final String order_no) {
        goods_name_text = (TextView) parentView.findViewById(R.id.fg_goods_name_text);
        goods_name_text.setText(goodsname);
        TextView goods_money_text = (TextView) parentView.findViewById(R.id.fg_pay_money_text);
        // The double is concatenated as is, so 6 shows as "￥6.0元".
        goods_money_text.setText("￥"+money+"元");

        ImageView close_btn = (ImageView) parentView.findViewById(R.id.fg_pay_dialog_close);
        close_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so onCancel is reported once here
                // and not a second time.
                dialog.dismiss();
                if (mPayListener != null){
                    mPayListener.onCancel();
                }
            }
        });


        final Button sure_pay_btn = (Button) parentView.findViewById(R.id.fg_pay_button);
        sure_pay_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sure_pay_btn.setEnabled(false);
                _doWechatPay();
                sure_pay_btn.setEnabled(true);
            }
        });

        RadioGroup radioGroup = (RadioGroup) parentView.findViewById(R.id.fg_payType_rg);
        alipayBtn = (RadioButton) parentView.findViewById(R.id.fg_alipay_rb);
        wechatBtn = (RadioButton) parentView.findViewById(R.id.fg_wechat_rb);
        // The listener below fires only on later changes, so the preselected button is read once
        // here to set the type and URL. The layout must have a button checked.
        RadioButton radioButton = (RadioButton) parentView.findViewById(radioGroup.getCheckedRadioButtonId());
        getPay_Url( radioButton.getId());

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getPay_Url(checkedId);
            }
        });
    }

    private static String getPay_Url(int checkedId) {
        // An id that matches neither button leaves PAY_TYPE as it was.
        if (checkedId == alipayBtn .getId()){
            PAY_TYPE = ePay.ALIPAY;
        }else if (checkedId == wechatBtn .getId()){
            PAY_TYPE = ePay.H5PAY;
        }
        // With order_no "A1" the URL ends in ?order_no=A1&type= followed by the chosen type's
        // ordinal value.
        PAY_URL = "http://api.paysdk.example/api/payno"+"?"+"order_no="+order_no+"&type="+PAY_TYPE.getOrdinal();
        return PAY_URL;
    }


    private static void _doWechatPay() {

    }
}
