/*
 * Stand-in for the payment screen of the payment SDK the app was written against (not served by any
 * registry); the app starts it by name (<package>.wxapi.WXPayEntryActivity) with the charge in the
 * extra "com.pingplusplus.android.PaymentActivity.CHARGE". No payment service exists here, so it
 * answers at once, unpaid: RESULT_OK with pay_result "fail" (and error_msg, extra_msg).
 */
package com.raltetor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "no payment channel");
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
