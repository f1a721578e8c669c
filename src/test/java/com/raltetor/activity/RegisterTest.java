/*
 * Goes through registration and login starting from FakeMainActivity.goLogin. RegisterActivity
 * asks for a captcha, the test reads the issued code with server.lastCaptcha, and submitting it
 * sends a new phone to FillUserInfoActivity and then InitUserTagActivity, and a known phone
 * straight to MainActivity. City, school and tag pickers are answered by clicking a row and
 * returning with giveBack. The saved user or the passed info JSON is checked at the end.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.R;

import org.junit.Test;

/** Register by phone, log in by phone, the register protocol; the refused captcha and form. */
public class RegisterTest extends AccountCase {

    /** RegisterActivity as browsing opens it, with the app config loaded. */
    private RegisterActivity register() {
        FakeMainActivity fake = start(FakeMainActivity.class);
        // registerTags must be loaded before goLogin so the registration flow has its config.
        waitFor(() -> App.instance.getDataManager().registerTags != null);
        fake.goLogin();
        return follow(fake, RegisterActivity.class);
    }

    /** Asks for a captcha and waits for the button's countdown. */
    private void captcha(RegisterActivity register, String phone) {
        type(register, R.id.phone_edit_text, phone);
        click(register, R.id.get_captcha_button);
        // The countdown text ending in 秒后重试 shows the captcha request succeeded, so lastCaptcha
        // has a code to return.
        waitFor(() -> text(register, R.id.get_captcha_button).endsWith("秒后重试"));
    }

    private FillUserInfoActivity checkedPhone(String phone) {
        RegisterActivity register = register();
        captcha(register, phone);
        type(register, R.id.captcha_edit_text, server.lastCaptcha(phone));
        click(register, R.id.done_btn);
        return follow(register, FillUserInfoActivity.class);
    }

    @Test
    public void newPhoneRegisters() {
        FillUserInfoActivity fill = checkedPhone("13900000001");
        click(fill, R.id.female_select);
        type(fill, R.id.lastname_edit_text, "王");
        type(fill, R.id.name_edit_text, "芳");
        type(fill, R.id.company_edit_text, "某公司");
        type(fill, R.id.position_edit_text, "设计师");
        click(fill, R.id.city_select_button);
        PickCityActivity city = follow(fill, PickCityActivity.class);
        // City row 1 is 北京, as the assertion below confirms.
        clickRow((ListView) city.findViewById(R.id.list), 1);
        giveBack(city, fill);
        assertEquals("北京", text(fill, R.id.city_edit_text));
        click(fill, R.id.submit_button);

        InitUserTagActivity tags = follow(fill, InitUserTagActivity.class);
        click(tags, R.id.add_button);
        PickTagActivity pickTag = follow(tags, PickTagActivity.class);
        // Tag row 2 is saved as 创业 in the user's tags.
        clickRow((ListView) pickTag.findViewById(R.id.list), 2);
        giveBack(pickTag, tags);
        // Completing the tags starts MainActivity and saves the user with account, sex, city and
        // tags.
        shadowOf(tags).clickMenuItem(R.id.menu_complete);
        started(tags, MainActivity.class);
        JSONObject user = savedUser();
        assertEquals("13900000001", user.getString("account"));
        assertEquals("女", user.getString("sex"));
        assertEquals("北京", user.getString("city"));
        assertEquals("[\"创业\"]", user.getJSONArray("tags").toJSONString());
    }

    @Test
    public void wrongCaptchaIsRefused() {
        RegisterActivity register = register();
        captcha(register, "13900000002");
        // "0000" is not the issued code, so the screen stays open and starts nothing.
        type(register, R.id.captcha_edit_text, "0000");
        click(register, R.id.done_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        assertNull(nextStarted(register));
    }

    @Test
    public void studentNeedsSchool() {
        FillUserInfoActivity fill = checkedPhone("13900000003");
        click(fill, R.id.male_select);
        type(fill, R.id.lastname_edit_text, "赵");
        type(fill, R.id.name_edit_text, "强");
        type(fill, R.id.city_edit_text, "南京");
        ((Spinner) fill.findViewById(R.id.type_spinner)).setSelection(1);
        click(fill, R.id.submit_button);
        assertEquals("请完善信息", toast());
        assertNull(nextStarted(fill));

        click(fill, R.id.school_select_button);
        PickSchoolActivity school = follow(fill, PickSchoolActivity.class);
        clickRow((ListView) school.findViewById(R.id.list), 1);
        giveBack(school, fill);
        click(fill, R.id.submit_button);
        // The info extra passed to InitUserTagActivity holds type 1 and the school picked from row
        // 1.
        JSONObject info = JSONObject.parseObject(follow(fill, InitUserTagActivity.class).getIntent().getStringExtra("info"));
        assertEquals(1, info.getIntValue("type"));
        assertEquals("北京大学", info.getString("school"));
    }

    @Test
    public void knownPhoneLogsInWithInviteCode() {
        RegisterActivity register = register();
        // 13800000003 is already registered, as user 4. Sending the captcha with an invite code
        // logs in straight to MainActivity, and the saved user is authenticated.
        captcha(register, "13800000003");
        type(register, R.id.captcha_edit_text, server.lastCaptcha("13800000003"));
        type(register, R.id.invite_edit_text, "A1B2C3");
        click(register, R.id.done_btn);
        started(register, MainActivity.class);
        assertEquals(4, savedUser().getIntValue("id"));
        assertTrue(savedUser().getBooleanValue("real_name_auth"));
    }

    @Test
    public void protocolOpensFromItsAsset() throws Exception {
        RegisterActivity register = register();
        // The protocol opens WebViewActivity, which loads the asset URL and takes its title from
        // the string resource.
        click(register, R.id.protocol_view_part);
        WebViewActivity web = follow(register, WebViewActivity.class);
        String url = "file:///android_asset/mentor_register_protocol.html";
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.mentor_register_protocol), web.getSupportActionBar().getTitle());
        // The asset's first byte must be positive, so a missing or empty file fails.
        assertTrue(web.getAssets().open("mentor_register_protocol.html").read() > 0);
    }
}
