/*
 * Lets the user request a cash withdrawal of tickets to either a bank card or a wallet account.
 * initData loads the user's current balance into totalCredit and the balance view. doWithdraw
 * checks the amount against that balance, reads whichever of the two account forms is visible, and
 * sends the request through WithdrawService. switchView toggles which form is visible, and
 * selectBank starts PickBankActivity, whose answer fills the bank field in onActivityResult.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.UserService;
import com.raltetor.service.WithdrawService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import java.util.regex.Pattern;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_credit_withdraw)
public class CreditWithdrawActivity extends BaseActivity<CreditWithdrawActivity> {

    /**
     * Request code for the bank picker; onActivityResult fills the bank field only for this code.
     */
    public static final int REQUEST_CODE_FOR_PICK_BANK = 234;

    @ViewInject(R.id.credit_text_view)
    TextView creditTextView;

    @ViewInject(R.id.card_edit_text)
    EditText cardEditText;

    @ViewInject(R.id.name_edit_text)
    EditText nameEditText;

    @ViewInject(R.id.bank_edit_text)
    EditText bankEditText;

    @ViewInject(R.id.credit_edit_text)
    EditText creditEditText;

    @ViewInject(R.id.ll_bank)
    LinearLayout bankLayout;

    @ViewInject(R.id.ll_zhi_fu_bao)
    LinearLayout zhiFuBaoLayout;

    @ViewInject(R.id.zhi_fu_bao_account_edit)
    EditText zhiFuBaoAccountEditText;

    @ViewInject(R.id.zhi_fu_bao_name_edit)
    EditText zhiFuBaoNameEditText;

    @ViewInject(R.id.switch_view)
    TextView switchView;

    private UserService userService = new UserService(this);

    private WithdrawService withdrawService = new WithdrawService(this);


    /**
     * Balance last loaded by reloadUserCredit; it stays 0 until that reply arrives, so every
     * withdrawal is rejected before then.
     */
    private int totalCredit;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any answer that carries data is used, whatever its result code; a null intent leaves the
        // field unchanged.
        if (requestCode == REQUEST_CODE_FOR_PICK_BANK && data != null) {
            String bank = data.getStringExtra("bank");
            bankEditText.setText(bank);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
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
        actionBar.setTitle("取现");
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        reloadUserCredit();
    }


    private void reloadUserCredit() {
        int userId = globalData.user.getInteger("id");
        userService.getUserCredit(userId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSONObj, JSONObject resultData) {
                JSONObject creditAccount = resultData.getJSONObject("creditAccount");

                // The same value feeds both the on-screen balance and the limit that doWithdraw
                // checks against.
                int current = creditAccount.getInteger("current");
                creditTextView.setText(current + "");
                loadingDialog.done();
                totalCredit = current;
            }
        });


        // Raised after the request is issued; onResultData closes it.
        loadingDialog.loading("正在获取门票...");
    }


    @OnClick(R.id.submit_button)
    public void doWithdraw(View view) {
        int withdrawCredit = EditTextUtil.getIntValue(creditEditText);
        String cardNo = null;
        String cardHolder = null;
        String bank = null;


        // With a balance of 50, entering 0 or 60 is rejected and 50 is accepted.
        if (withdrawCredit <= 0 || withdrawCredit > totalCredit) {
            Alert.info("门票值不合法");
            return;
        }

        // The bank form's visibility alone decides which fields are read and where the money goes.
        if (bankLayout.getVisibility() == View.VISIBLE) {
            cardNo = EditTextUtil.getStringValue(cardEditText);
            cardHolder = EditTextUtil.getStringValue(nameEditText);
            bank = EditTextUtil.getStringValue(bankEditText);

            // Only numbers of exactly 16 or 19 digits pass; a blank value is rejected before the
            // pattern is tried.
            if (StrKit.isBlank(cardNo) || !Pattern.matches("^(\\d{16}||\\d{19})$", cardNo)) {
                Alert.info("银行卡号不合法");
                return;
            }

            if (StrKit.isBlank(cardHolder)) {
                Alert.info("请输入持卡人姓名");
                return;
            }

            if (StrKit.isBlank(bank)) {
                Alert.info("请选择开户行");
                return;
            }

        } else {
            // The wallet branch reuses cardNo and cardHolder for the account and name and sends a
            // fixed wallet label as the bank, so the server call has one shape for both routes.
            cardNo = EditTextUtil.getStringValue(zhiFuBaoAccountEditText);
            cardHolder = EditTextUtil.getStringValue(zhiFuBaoNameEditText);
            bank = "支付宝";

            if (StrKit.isBlank(cardNo)) {
                Alert.info("请输入支付宝账户");
                return;
            }

            if (StrKit.isBlank(cardHolder)) {
                Alert.info("请输入支付宝姓名");
                return;
            }
        }


        int userId = globalData.user.getInteger("id");

        withdrawService.submitWithdraw(userId, withdrawCredit, cardNo, cardHolder, bank, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSONObj, JSONObject resultData) {

                Alert.info("取现申请提交成功,请耐心等待处理,钱款将在3个工作日内到账");
                // Result code 0 tells the caller a request was submitted.
                setResult(0, new Intent());

                finish();
            }


            @Override
            public void onResultError(boolean requestOK, JSONObject resultJSONObj, String errMessage) {
                Alert.info(errMessage);
            }

            @Override
            public void onRequestDone() {
                // Closes the dialog on success and on error alike.
                loadingDialog.done();
            }
        });


        loadingDialog.loading("正在提交...");


    }


    @OnClick(R.id.select_bank_part)
    public void selectBank(View view) {
        Intent intent = new Intent(this, com.raltetor.activity.PickBankActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICK_BANK);
    }


    @OnClick(R.id.switch_view)
    public void switchView(View view) {
        // Each tap flips both layouts and relabels the switch to name the other route.
        if (bankLayout.getVisibility() == View.VISIBLE) {
            bankLayout.setVisibility(View.GONE);
            zhiFuBaoLayout.setVisibility(View.VISIBLE);


            switchView.setText(getString(R.string.switch_to_bank));

        } else {
            bankLayout.setVisibility(View.VISIBLE);
            zhiFuBaoLayout.setVisibility(View.GONE);

            switchView.setText(getString(R.string.switch_to_zhi_fu_bao));
        }
    }


}
