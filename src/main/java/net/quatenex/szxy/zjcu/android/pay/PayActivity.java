/*
 * Renews a subscribed fee package for a year through Alipay. onCreate reads the user's package
 * from the cache, keyed by account id, then initWigets fills the prompt, discounted price and date
 * range from it and wires the buttons. Tapping confirm with the checkbox ticked builds a
 * ClientPayConfig from the user's site base URL, attaches a callback, signs the order parameters
 * and hands them to AlipayClient. The fields orderFeeService, payInfoId, oldPrice and
 * preferentialPrice are shared by setup and the click handler, so initWigets must run before any
 * tap.
 */
package net.quatenex.szxy.zjcu.android.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.HashMap;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.entity.FeeServiceUser;
import net.quatenex.szxy.zjcu.android.pay.api.AlipayClient;
import net.quatenex.szxy.zjcu.android.pay.api.PayCallBack;
import net.quatenex.szxy.zjcu.android.pay.api.PayResult;
import net.quatenex.szxy.zjcu.android.pay.util.http.RequestParams;
import net.quatenex.szxy.zjcu.android.util.AlertDialogUtils;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

public class PayActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.payPromptText)
    private TextView payPromptText;
    @InjectView(R.id.explanText)
    private TextView explanText;
    @InjectView(R.id.selectPayCheckBox)
    private CheckBox selectPayCheckBox;

    @InjectView(R.id.paymentText)
    private TextView paymentText;
    @InjectView(R.id.discountText)
    private TextView discountText;
    @InjectView(R.id.payYearText)
    private TextView payYearText;

    @InjectView(R.id.btnConfirmPay)
    private Button btnConfirmPay;

    /**
     * Both are computed once in initWigets and stay 0.0 when no package is shown; the click
     * handler sends them as they are.
     */
    private double oldPrice;
    private double preferentialPrice;

    /**
     * Null when the cache holds nothing for this account; the success dialog changes its dates and
     * writes it back under the same key.
     */
    private FeeServiceUser orderFeeService;
    /**
     * Kept across taps so a retry after a failure reuses the same id; it is cleared only after a
     * confirmed success.
     */
    private String payInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_online);

        // The key is a fixed prefix plus the account id; the success handler stores under the
        // identical key, so the two must change together.
        orderFeeService = (FeeServiceUser) CacheUtils.getObjectFromCache("ordered.fee.service" + getLoginedUser().getAccountId());

        initWigets();
    }

    private void initWigets() {
        title.setText("在线支付");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        explanText.setText("说明：\r\n"
                + "1、包年成功后，从次月开始生效，时长为12个月。\r\n"
                + "2、如需修改套餐请联系400-000-0000。");

        // Prices and dates are filled only when a package exists and isHasFeeService is true;
        // otherwise these views keep their layout content.
        if (orderFeeService != null && orderFeeService.isHasFeeService()) {

            // 套餐金额
            int price = orderFeeService.getPrice() / 100;
            // getPrice is divided by 100 with integer division, so 1050 becomes 10 and any
            // remainder is dropped.
            TextViewHtmlUtils.setTextByHtml(payPromptText, "尊敬的用户，您好！您订购的套餐“<font color='#ff0000'>"
                    + price + "元&nbsp;&nbsp;" + orderFeeService.getServiceName() + "</font>”家校互联"
                    + "目前推出包年打折续费业务，欢迎在线支付！");

            // The base price is nine times the package price; with price 10 and a discount of 0.8,
            // oldPrice is 90.0 and preferentialPrice 72.0.
            oldPrice = price * 9;
            preferentialPrice = oldPrice * orderFeeService.getYearPayDiscount();

            paymentText.setText("￥" + preferentialPrice);
            // The discount factor times ten gives the figure shown before 折, so 0.8 displays as
            // 8.0折.
            discountText.setText(oldPrice + "元（" + orderFeeService.getYearPayDiscount() * 10.0 + "折）");
            payYearText.setText("包年时间为：" + DateUtils.date2String(this.orderFeeService.getStartTime(), "yyyy-MM-dd") + "至"
                    + DateUtils.date2String(this.orderFeeService.getEndTime(), "yyyy-MM-dd"));
        }

        btnConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only null is checked here, not isHasFeeService.
                if (orderFeeService == null) {
                    return;
                }
                if (selectPayCheckBox.isChecked()) {
                    // A new id is created only when none is pending, so taps after a failure send
                    // the same payInfoId.
                    if (Validators.isEmpty(payInfoId)) {
                        payInfoId = UUIDUtils.createId();
                    }

                    // Both endpoints are this base URL followed by a fixed path.
                    String alipayPrefixUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();

                    final ClientPayConfig config;

                    config = new ClientPayConfig(alipayPrefixUrl + "/pay/checkSign.htm",
                            alipayPrefixUrl + "/pay/createOrder.htm");

                    // The callback is attached to the config before AlipayClient is built from it.
                    config.setPayCallBack(new PayCallBack() {

                        @Override
                        public void onSuccess(Activity activity, PayResult payResult) {

                            // The message shows the end date as it is before the button handler
                            // below advances it.
                            AlertDialogUtils.displayAlert4SingleButton(PayActivity.this, "温馨提示", "您已订购包年成功，感谢您的支持，您的服务到期时间为"
                                            + DateUtils.date2String(orderFeeService.getEndTime(), "yyyy-MM-dd") + "。", "确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The new period starts the day after the old end and
                                            // ends one year after the old end, so back-to-back
                                            // renewals follow on without a gap.
                                            orderFeeService.setStartTime(DateUtils.addDay(
                                                    orderFeeService.getEndTime(), 1));
                                            orderFeeService.setEndTime(DateUtils.addYear(
                                                    orderFeeService.getEndTime(), 1));
                                            // Clearing the id makes the next payment create a
                                            // fresh one, and unticking the checkbox means another
                                            // payment needs a new tick.
                                            payInfoId = null;

                                            selectPayCheckBox.setChecked(false);

                                            payYearText.setText("包年时间为："
                                                    + DateUtils.date2String(
                                                    orderFeeService.getStartTime(), "yyyy-MM-dd")
                                                    + "至"
                                                    + DateUtils.date2String(
                                                    orderFeeService.getEndTime(), "yyyy-MM-dd"));

                                            CacheUtils.setObjectToCache("ordered.fee.service"
                                                    + getLoginedUser().getAccountId(), orderFeeService);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Activity activity, short payErrorCode) {

                            // Failure leaves payInfoId and the checkbox as they are, so a retry
                            // reuses the same order id.
                            ToastUtils.displayTextShort(PayActivity.this, "续费失败，请重试");
                        }
                    });

                    // These five values are the input to the key; alipayParams below must carry
                    // the same five values, because the key is computed from this map and sent
                    // alongside them.
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("accountId", getLoginedUser().getAccountId());
                    params.put("payInfoId", payInfoId);
                    params.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                    params.put("oldPrice", String.valueOf(oldPrice));
                    params.put("preferentialPrice", String.valueOf(preferentialPrice));

                    final String securyKey = SecurityUtils.getHttpParamsSecuryKey(params, getLoginedUser().getAccountId());

                    AlipayClient client = new AlipayClient(config, PayActivity.this);

                    RequestParams alipayParams = new RequestParams();

                    alipayParams.put("accountId", getLoginedUser().getAccountId());
                    alipayParams.put("payInfoId", payInfoId);
                    alipayParams.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                    alipayParams.put("oldPrice", String.valueOf(oldPrice));
                    alipayParams.put("preferentialPrice", String.valueOf(preferentialPrice));
                    alipayParams.put("securyKey", securyKey);

                    // pay receives the five order fields plus securyKey.
                    client.pay(alipayParams);
                } else {
                    ToastUtils.displayTextShort(PayActivity.this, "请先勾选支付项目");
                }
            }
        });
    }
}
