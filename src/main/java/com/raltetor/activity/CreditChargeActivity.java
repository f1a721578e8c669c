/*
 * Lets the user buy tickets (the app's currency) by picking a payment channel from a two-row list
 * and entering a count. A submit first asks OrderService to create an order. It then passes the
 * order's serial and cent amount to a second OrderService call that returns a charge object, which
 * is handed to a payment activity started for a result. onActivityResult reads the outcome string,
 * reports it and closes the loading dialog; on success it finishes with result code 0. The list
 * rows, the adapter's selected position and the channel codes in doCharge must stay in the same
 * order.
 */
package com.raltetor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.CreditChargeListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.OrderService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_credit_charge)
public class CreditChargeActivity extends BaseActivity<CreditChargeActivity> {
    /**
     * Request code that ties the payment activity's answer back to onActivityResult; answers under
     * any other request code are ignored there.
     */
    public static final int REQUEST_CODE_PAYMENT = 34234;

    @ViewInject(R.id.list)
    ListView listView;

    @ViewInject(R.id.number_edit_text)
    EditText numberEditText;

    /**
     * One JSON row per payment channel with title and icon keys, filled by initUI and shown by the
     * adapter.
     */
    private List<JSONObject> data = new ArrayList<>();

    private CreditChargeListAdapter creditChargeListAdapter;
    private int chargeRate = globalData.chargeRate;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {

                String result = data.getExtras().getString("pay_result");

                int resultInt;
                // The outcome string is first mapped to 0, 1 or 2 so the second switch can act on
                // it; an unknown string becomes -1 and falls to the default branch, which shows
                // the raw result with the error and extra messages.
                switch (result) {
                    case "success":
                        resultInt = 0;
                        break;
                    case "fail":
                        resultInt = 1;
                        break;
                    case "cancel":
                        resultInt = 2;
                        break;
                    default:
                        resultInt = -1;
                }


                switch (resultInt) {
                    case 0:
                        // Only a success reports result code 0 to the caller and closes this
                        // screen; failure and cancel leave it open so the user can try again.
                        setResult(0, new Intent());
                        Alert.info("支付成功");
                        finish();
                        break;
                    case 1:
                        Alert.info("支付失败");
                        break;
                    case 2:
                        Alert.info("取消支付");
                        break;
                    default:
                        String errorMsg = data.getExtras().getString("error_msg");
                        String extraMsg = data.getExtras().getString("extra_msg");
                        Alert.info(result + " - " + errorMsg + " - " + extraMsg);
                        break;
                }
            }


            // Runs for every answer under this request code, including a non-OK result code, so
            // the dialog raised in pingxxPay is dismissed once the payment activity returns.
            loadingDialog.done();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar closes the screen; other items go to the base
            // class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("充值");
    }

    @Override
    protected void initUI() {

        // Row order here defines positions 0 and 1, which doCharge maps to the channel codes, so
        // reordering one array means reordering the other.
        String[] titles = {"支付宝", "微信"};
        int[] icons = {R.drawable.alipay, R.drawable.wechat};

        for (int i = 0; i < titles.length; i += 1) {
            JSONObject json = new JSONObject();
            json.put("title", titles[i]);
            json.put("icon", icons[i]);
            data.add(json);
        }

        creditChargeListAdapter = new CreditChargeListAdapter(self, data);
        listView.setAdapter(creditChargeListAdapter);

        // The hint shows the rate held in globalData; a rate of 10 reads "10门票=1RMB".
        numberEditText.setHint("输入充值门票数，" + globalData.chargeRate + "门票=1RMB");

    }


    @OnClick(R.id.submit_button)
    public void doCharge(View view) {

        int selectedPosition = creditChargeListAdapter.getSelectedPosition();

        String[] channels = {"alipay", "wx"};

        // A negative position means no row has been selected yet.
        if (selectedPosition < 0) {
            Alert.info("请选择支付方式");
            return;
        }

        final String channel = channels[selectedPosition];


        int chargeNumber = 0;
        try {
            chargeNumber = EditTextUtil.getIntValue(numberEditText);
            // Zero is turned into an exception so it shares the catch branch with input that
            // getIntValue rejects, giving one prompt for both cases.
            if (chargeNumber == 0) {
                throw new Exception();
            }

        } catch (Exception e) {
            Alert.info("请输入门票数");
            return;
        }


        // The order belongs to the logged-in user, so globalData.user must hold an integer id.
        int userId = globalData.user.getInteger("id");


        //先创建订单
        OrderService orderService = new OrderService(this);


        orderService.createOrder(userId, chargeNumber, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSONObj, JSONObject resultData) {

                // The payment is driven by the order's serial and total_fee from the server reply,
                // not by the entered count.
                JSONObject order = resultData.getJSONObject("order");

                String orderNo = order.getString("serial");

                // total_fee is turned into the cent amount, rounded to the nearest cent.
                float totalFee = order.getFloat("total_fee");

                // amount in cents
                int amount = Math.round(totalFee * 100);


                // For a total_fee of 19.99 the amount passed on is 1999.
                pingxxPay(orderNo, amount, channel);
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject resultJSONObj, String errMessage) {
                // Order creation failure only shows a toast; no loading dialog has been raised
                // yet, so none needs closing.
                Toast.makeText(self, "创建订单失败", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Asks the server for a charge object for the order, then launches the payment activity with
     * it; the answer comes back through onActivityResult.
     */
    private void pingxxPay(String orderno, int amount, final String channel) {
        final OrderService orderService = new OrderService(this);


        orderService.testPingxx(orderno, amount, channel, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSONObj, JSONObject resultData) {
                JSONObject charge = resultData.getJSONObject("json");

                Intent intent = new Intent();
                String packageName = getPackageName();
                // The target activity is resolved by class name inside this app's own package,
                // under its wxapi subpackage.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The charge JSON travels as a string under the extra key the payment activity
                // reads.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge.toJSONString());
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject resultJSONObj, String errMessage) {
                // The dialog is closed here because no payment activity will be started to close
                // it; the base listener then handles the error.
                loadingDialog.done();
                super.onResultError(requestOK, resultJSONObj, errMessage);
            }
        });


        // Shown after the request is issued; it stays up until onActivityResult receives the
        // payment result, or until the charge request fails.
        loadingDialog.loading("正在支付...");
    }


    @OnClick(R.id.help_button)
    public void showHelp(final View view) {
        TipDialog dialog = new TipDialog(this);
        dialog.setMessage("门票：\n是门徒APP的货币名称。门票可以通过充值获取；也可以通过他人的支付获取。1门票=1RMB。");

        // The button has no listener, so it only dismisses the dialog.
        dialog.setButton1("知道了", null);

        dialog.show();
    }


}
