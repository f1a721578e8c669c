/*
 * Signs in through QQ and WeChat from the register screen and follows the screens each one opens.
 * The first sign-in with an identity leads to BindThirdPartyActivity, where a phone number and the
 * SMS code the server recorded bind that identity. An existing phone then signs in to its account,
 * while a new one goes on to the profile and tag screens. Each test then clears the saved user and
 * signs in again with the same identity, expecting main and the same id with no binding step.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.wxapi.WXEntryActivity;

import org.junit.Test;

/** QQ and WeChat sign-in through their stand-ins, binding a phone on first use. */
public class ThirdPartyTest extends AccountCase {

    /** Binds the phone in the screen the sign-in opened and hands its result back. */
    private void bind(RegisterActivity register, String phone) {
        BindThirdPartyActivity bind = follow(register, BindThirdPartyActivity.class);
        type(bind, R.id.phone_edit_text, phone);
        click(bind, R.id.get_captcha_button);
        // The button counts down once a code is sent, so text ending in the retry suffix means the
        // request succeeded and a code exists.
        waitFor(() -> text(bind, R.id.get_captcha_button).endsWith("秒后重试"));
        // The code is the one the server last recorded for this phone.
        type(bind, R.id.captcha_edit_text, server.lastCaptcha(phone));
        click(bind, R.id.submit_button);
        waitFor(bind::isFinishing);
        // Hands the bind result back, so the register screen can go on to main or to the profile
        // form.
        giveBack(bind, register);
    }

    /** WeChat answers by starting WXEntryActivity, which hands the identity to RegisterActivity. */
    private RegisterActivity weChat() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.weixin_login_btn);
        // Runs the WeChat answer screen from the very intent the register screen started.
        build(WXEntryActivity.class, started(register, WXEntryActivity.class)).create();
        return register;
    }

    @Test
    public void qqBindsAnAccountThenSignsItIn() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.qq_login_btn);
        // This phone belongs to user 3, as the id check below shows, so binding signs in to that
        // account instead of registering a new one.
        bind(register, "13800000002");
        started(register, MainActivity.class);
        assertEquals(3, savedUser().getIntValue("id"));

        // Clearing the saved user logs out; the second QQ sign-in must reach main directly, since
        // the identity is now bound.
        App.instance.saveSharedPreferences("user", null);
        RegisterActivity again = start(RegisterActivity.class);
        click(again, R.id.qq_login_btn);
        started(again, MainActivity.class);
        assertEquals(3, savedUser().getIntValue("id"));
    }

    @Test
    public void weChatNewPhoneRegistersBound() {
        RegisterActivity register = weChat();
        bind(register, "13900000005");
        FillUserInfoActivity fill = follow(register, FillUserInfoActivity.class);
        // A phone with no account leads to the profile form, which is marked as a WeChat sign-up
        // by its third_party extra.
        assertEquals("weixin", fill.getIntent().getStringExtra("third_party"));
        click(fill, R.id.male_select);
        type(fill, R.id.lastname_edit_text, "陈");
        type(fill, R.id.name_edit_text, "明");
        type(fill, R.id.company_edit_text, "某银行");
        type(fill, R.id.position_edit_text, "柜员");
        type(fill, R.id.city_edit_text, "上海");
        click(fill, R.id.submit_button);
        InitUserTagActivity tags = follow(fill, InitUserTagActivity.class);
        shadowOf(tags).clickMenuItem(R.id.menu_complete);
        started(tags, MainActivity.class);
        // The new account's id is not fixed, so it is kept to compare after the second sign-in.
        int id = savedUser().getIntValue("id");

        App.instance.saveSharedPreferences("user", null);
        started(weChat(), MainActivity.class);
        assertEquals(id, savedUser().getIntValue("id"));
        // The bound phone is saved as the account name.
        assertEquals("13900000005", savedUser().getString("account"));
    }
}
