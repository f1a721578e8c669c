/*
 * Covers the credit account screen and the charge and withdraw screens it opens for a result.
 * account() logs a user in, loads the config, opens the account and waits for the given balance.
 * Users 2 and 4 differ: user 4 gets nothing from either row. Charging needs a channel and a ticket
 * count, and it starts a WXPayEntryActivity whose charge JSON gives the channel and the amount in
 * cents. Screens started for a result are started by the test, and their answers are passed back
 * by giveBack or receiveResult. A withdrawal checks the card number or the Alipay account, and the
 * new balance shows when the account reloads.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** Credit account, charge, withdraw. */
public class CreditTest extends AppCase {

    /**
     * Each call logs in and opens a new account screen. It returns only once the balance text
     * equals the given value.
     */
    private CreditAccountActivity account(int userId, String balance) {
        login(userId);
        loadConfig();
        CreditAccountActivity account = start(CreditAccountActivity.class);
        waitFor(() -> text(account, R.id.credit_text_view).equals(balance));
        return account;
    }

    /** Taps a row of the account's list; returns the screen it opens for a result. */
    private static ShadowActivity.IntentForResult row(Activity activity, int position) {
        // Returns null when the tap starts nothing for a result, which the unverified-user test
        // relies on.
        list(activity, R.id.list).performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Waits until the charge screen starts the payment screen. The charge screen's own start, taken by
     * row() from the starts for a result, is still listed among the started screens: it is passed over.
     */
    private static Intent paymentStarted(CreditChargeActivity charge) {
        // A one-element array lets the lambda keep the intent it found. Starts of any other screen
        // are skipped until a WXPayEntryActivity start appears.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(charge)) != null
                && next[0].getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
        return next[0];
    }

    /** The payment screen answers; its answer goes back to the charge screen. */
    private static void pay(CreditChargeActivity charge, Intent payment) {
        // Builds the payment screen from the charge screen's intent, runs it through setup, and
        // hands its result to the charge screen.
        giveBack(build(WXPayEntryActivity.class, payment).setup().get(), charge);
    }

    private static void chooseAlipay(CreditChargeActivity charge) {
        ListView list = charge.findViewById(R.id.list);
        // Clicks the view of row 0 itself, not the list's item click.
        list.getAdapter().getView(0, null, list).performClick();
    }

    @Test
    public void accountShowsBalanceAndOpensChargeAndWithdraw() {
        CreditAccountActivity account = account(2, "500");
        // The list has two rows: row 0 opens charge, row 1 opens withdraw.
        assertEquals(2, list(account, R.id.list).getCount());
        assertEquals(CreditChargeActivity.class.getName(), row(account, 0).intent.getComponent().getClassName());
        assertEquals(CreditWithdrawActivity.class.getName(), row(account, 1).intent.getComponent().getClassName());
    }

    @Test
    public void unverifiedUserCannotChargeOrWithdraw() {
        CreditAccountActivity account = account(4, "50");
        // User 4 starts neither screen.
        assertNull(row(account, 0));
        assertNull(row(account, 1));
    }

    @Test
    public void chargeUnpaidThenPaid() {
        CreditAccountActivity account = account(2, "500");
        Intent chargeIntent = row(account, 0).intent;
        CreditChargeActivity charge = start(CreditChargeActivity.class, chargeIntent);
        assertEquals("输入充值门票数，10门票=1RMB", ((EditText) charge.findViewById(R.id.number_edit_text)).getHint());
        chooseAlipay(charge);
        // At 10 tickets per RMB, 21 tickets is 2.1 RMB, or 210 cents in the charge.
        type(charge, R.id.number_edit_text, "21");
        click(charge, R.id.submit_button);
        Intent payment = paymentStarted(charge);
        JSONObject paid = JSONObject.parseObject(payment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals("alipay", paid.getString("channel"));
        assertEquals(210, paid.getIntValue("amount")); // 2.1 RMB, in cents
        pay(charge, payment);
        // The payment screen built by pay() answers unpaid. The charge screen reports the failure
        // and stays open.
        assertEquals("支付失败", toast());
        assertFalse(charge.isFinishing());
        // Reopening the account shows the balance unchanged at 500.
        account(2, "500");

        // The payment stand-in always answers unpaid: the paid answer is handed over here.
        click(charge, R.id.submit_button);
        // A second submit starts a new payment, and it is answered RESULT_OK with pay_result
        // "success".
        shadowOf(charge).receiveResult(paymentStarted(charge), Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success"));
        assertEquals("支付成功", toast());
        assertTrue(charge.isFinishing());
        // Even after a successful payment, the charge screen finishes with result code 0.
        assertEquals(0, shadowOf(charge).getResultCode());
    }

    @Test
    public void chargeNeedsChannelAndAmount() {
        login(2);
        loadConfig();
        CreditChargeActivity charge = start(CreditChargeActivity.class);
        type(charge, R.id.number_edit_text, "30");
        click(charge, R.id.submit_button);
        // The channel is checked first: an amount alone is refused.
        assertEquals("请选择支付方式", toast());
        chooseAlipay(charge);
        type(charge, R.id.number_edit_text, "0");
        click(charge, R.id.submit_button);
        // A count of 0 is treated as no amount.
        assertEquals("请输入门票数", toast());
        settle();
        // Neither refused submit started a screen.
        assertNull(nextStarted(charge));
    }

    @Test
    public void aChargeTheServerRefusesClosesTheWaitAndSaysWhy() throws Exception {
        login(2);
        CreditChargeActivity charge = start(CreditChargeActivity.class);
        // Reflection reaches the private pingxxPay(String, int, String) so that an order id can be
        // passed that no submit would produce.
        Method pay = CreditChargeActivity.class.getDeclaredMethod("pingxxPay", String.class, int.class, String.class);
        pay.setAccessible(true);
        pay.invoke(charge, "0", 210, "alipay"); // the charge of an order the server does not know
        loaded();
        // The server's refusal is shown as a toast.
        assertEquals("订单不存在", toast());
    }

    @Test
    public void withdrawToBankCard() {
        CreditAccountActivity account = account(2, "500");
        Intent withdrawIntent = row(account, 1).intent;
        CreditWithdrawActivity withdraw = start(CreditWithdrawActivity.class, withdrawIntent);
        // The withdraw screen loads the same balance of 500.
        waitFor(() -> text(withdraw, R.id.credit_text_view).equals("500"));
        click(withdraw, R.id.select_bank_part);
        Intent pickIntent = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        PickBankActivity pick = start(PickBankActivity.class, pickIntent);
        // Picking row 1 finishes the picker. giveBack carries its choice to the withdraw screen,
        // where the bank field shows it.
        list(pick, R.id.list).performItemClick(null, 1, 0);
        assertTrue(pick.isFinishing());
        giveBack(pick, withdraw);
        assertEquals("中国建设银行", text(withdraw, R.id.bank_edit_text));

        type(withdraw, R.id.credit_edit_text, "100");
        type(withdraw, R.id.name_edit_text, "张伟");
        type(withdraw, R.id.card_edit_text, "62220202");
        click(withdraw, R.id.submit_button);
        // An 8-digit card number is refused. The 16-digit number below is accepted.
        assertEquals("银行卡号不合法", toast());
        type(withdraw, R.id.card_edit_text, "6222020200001234");
        click(withdraw, R.id.submit_button);
        waitFor(withdraw::isFinishing);
        assertEquals("取现申请提交成功,请耐心等待处理,钱款将在3个工作日内到账", toast());
        // Handing the result back makes the account reload: 500 minus 100 is 400.
        giveBack(withdraw, account);
        waitFor(() -> text(account, R.id.credit_text_view).equals("400"));
    }

    @Test
    public void withdrawToAlipayRefusesOverdrawnOrMissingAccount() {
        login(2);
        CreditWithdrawActivity withdraw = start(CreditWithdrawActivity.class);
        waitFor(() -> text(withdraw, R.id.credit_text_view).equals("500"));
        // The switch shows the Alipay fields in place of the bank fields.
        click(withdraw, R.id.switch_view);
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.ll_zhi_fu_bao).getVisibility());
        type(withdraw, R.id.zhi_fu_bao_name_edit, "张伟");
        type(withdraw, R.id.credit_edit_text, "501");
        click(withdraw, R.id.submit_button);
        // 501 is more than the balance of 500 and is refused. Exactly 500 passes the amount check
        // and then fails on the missing account.
        assertEquals("门票值不合法", toast());
        type(withdraw, R.id.credit_edit_text, "500");
        click(withdraw, R.id.submit_button);
        assertEquals("请输入支付宝账户", toast());
        type(withdraw, R.id.zhi_fu_bao_account_edit, "zhangwei@example.com");
        click(withdraw, R.id.submit_button);
        waitFor(withdraw::isFinishing);
        // Withdrawing the whole 500 leaves 0 when the account is reopened.
        account(2, "0");
    }
}
