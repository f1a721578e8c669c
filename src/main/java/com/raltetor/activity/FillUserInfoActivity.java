/*
 * Collects a new user's profile in a sign-up step: sex, surname, given name and city, plus company
 * and position for one account type or school for the other. It also takes an optional head
 * picture. School and city are picked in separate activities started for a result, and their
 * answers are written back into the matching text fields. On submit the form is validated into a
 * JSON object. That object is forwarded with the phone, invite code and third-party extras
 * received from the launching intent to InitUserTagActivity, and this screen then finishes.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.PictureObtainer;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import java.io.File;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemSelected;

@ContentView(R.layout.activity_fill_user_info)
public class FillUserInfoActivity extends BaseActivity<FillUserInfoActivity> {

    /**
     * These request codes tell onActivityResult which picker has returned.
     */
    public static final int REQUEST_CODE_FOR_PICK_SCHOOL = 34;
    public static final int REQUEST_CODE_FOR_PICK_CITY = 35;

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;
    @ViewInject(R.id.lastname_edit_text)
    EditText lastnameEditText;
    @ViewInject(R.id.name_edit_text)
    EditText nameEditText;
    @ViewInject(R.id.sex_edit_text)
    EditText sexEditText;
    @ViewInject(R.id.male_select)
    View maleSelect;
    @ViewInject(R.id.female_select)
    View femaleSelect;
    @ViewInject(R.id.company_edit_text)
    EditText companyEditText;
    @ViewInject(R.id.position_edit_text)
    EditText positionEditText;
    @ViewInject(R.id.school_edit_text)
    EditText schoolEditText;
    @ViewInject(R.id.city_edit_text)
    EditText cityEditText;

    @ViewInject(R.id.type_spinner)
    Spinner typeSpinner;
    private ArrayAdapter<String> typeArrayAdapter;
    /**
     * The spinner position indexes this array. Position 0 requires company and position; position
     * 1 requires school.
     */
    private String[] types = {"在职", "学生"};

    /**
     * Stays null until a picture is chosen; only then is the "head_image" extra added on submit.
     */
    private File chosenImageFile;
    /**
     * Stored as the "account" value of the form JSON without any check here.
     */
    private String phone;
    private String inviteCode;
    private String thirdPartyName;
    private String thirdPartyIdentifier;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data intent are checked before the returned extra
        // replaces the field's text.
        if (requestCode == REQUEST_CODE_FOR_PICK_SCHOOL && data != null) {
            String schoolValue = data.getStringExtra("school");
            schoolEditText.setText(schoolValue);
        }

        if (requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {
            String cityValue = data.getStringExtra("city");
            cityEditText.setText(cityValue);
        }
    }

    @Override
    public void onBackPressed() {
        // Back terminates the whole process with System.exit instead of returning to an earlier
        // screen.
        System.exit(0);
    }

    @OnClick({R.id.male_select, R.id.female_select})
    public void selectSex(View v) {
        // Clearing both options before selecting the tapped view keeps exactly one of them marked.
        maleSelect.setSelected(false);
        femaleSelect.setSelected(false);
        v.setSelected(true);

        // Any view other than maleSelect counts as female. The text stored in sexEditText is what
        // checkFormValid reads.
        String value = (v == maleSelect) ? "男" : "女";
        sexEditText.setText(value);
    }

    @Override
    protected void handleIntent(Intent intent) {
        phone = intent.getStringExtra("phone");
        inviteCode = intent.getStringExtra("inviteCode");
        thirdPartyName = intent.getStringExtra("third_party");
        thirdPartyIdentifier = intent.getStringExtra("identifier");
    }

    @Override
    protected void initUI() {
        // Built over the types array, so getSelectedItemPosition maps directly onto its entries.
        typeArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
        typeSpinner.setAdapter(typeArrayAdapter);
    }

    @OnClick(R.id.submit_button)
    public void submit(View v) {
        JSONObject userInfo = checkFormValid();
        if (userInfo == null) {
            Alert.info("请完善信息");
            return;
        }

        Intent intent = new Intent(this, InitUserTagActivity.class);
        // The profile travels as a JSON string. The third-party and invite extras are passed on as
        // received, so they are null when the launching intent lacked them.
        intent.putExtra("info", userInfo.toJSONString());
        intent.putExtra("third_party", thirdPartyName);
        intent.putExtra("identifier", thirdPartyIdentifier);
        intent.putExtra("inviteCode", inviteCode);

        if (chosenImageFile != null) intent.putExtra("head_image", chosenImageFile.getAbsolutePath());
        startActivity(intent);
        // Finishing removes this form from the back stack once the next step is started.
        finish();
    }

    private JSONObject checkFormValid() {
        final String account = phone;
        final String sex = EditTextUtil.getStringValue(sexEditText);
        final String lastname = EditTextUtil.getStringValue(lastnameEditText);
        final String name = EditTextUtil.getStringValue(nameEditText);
        final String company = EditTextUtil.getStringValue(companyEditText);
        final String position = EditTextUtil.getStringValue(positionEditText);
        final String school = EditTextUtil.getStringValue(schoolEditText);
        final String city = EditTextUtil.getStringValue(cityEditText);
        final int type = typeSpinner.getSelectedItemPosition();

        // Sex, surname, name and city are always required. For example, type 0 with a company but
        // a blank position returns null, while type 1 with a school but a blank company passes.
        if (StrKit.isBlank(sex) || StrKit.isBlank(lastname) || StrKit.isBlank(name) || StrKit.isBlank(city)
                || (type == 0 && (StrKit.isBlank(company) || StrKit.isBlank(position)))
                || (type == 1 && StrKit.isBlank(school))) {
            return null;
        }

        // Every field is stored whatever the type, so text left in the fields of the other type is
        // included as well.
        JSONObject userInfo = new JSONObject();
        userInfo.put("account", account);
        userInfo.put("sex", sex);
        userInfo.put("type", type);
        userInfo.put("lastname", lastname);
        userInfo.put("name", name);
        userInfo.put("company", company);
        userInfo.put("position", position);
        userInfo.put("school", school);
        userInfo.put("city", city);
        return userInfo;
    }

    @OnClick(R.id.school_select_button)
    public void pickSchool(View v) {
        Intent intent = new Intent(this, PickSchoolActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICK_SCHOOL);
    }

    @OnClick(R.id.city_select_button)
    public void pickCity(View v) {
        Intent intent = new Intent(this, PickCityActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICK_CITY);
    }

    @OnItemSelected(R.id.type_spinner)
    public void selectType(AdapterView<?> parent, View view, int position, long id) {
        // This only changes visibility. Hidden fields keep their text, and that text still ends up
        // in the JSON built by checkFormValid.
        if (position == 0) {
            companyEditText.setVisibility(View.VISIBLE);
            positionEditText.setVisibility(View.VISIBLE);
            schoolEditText.setVisibility(View.GONE);
        } else if (position == 1) {
            companyEditText.setVisibility(View.GONE);
            positionEditText.setVisibility(View.GONE);
            schoolEditText.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.head_layout)
    public void changeHeadImage(View v) {
        PictureObtainer pictureObtainer = new PictureObtainer();
        pictureObtainer.getPicture(this, "选择图片", new PictureObtainer.OnPictureChosenListener() {
            @Override
            public void onPictureChosen(String filePath, boolean tempFile) {
                // The path reported by the picker replaces any earlier choice and is previewed in
                // the head image view.
                chosenImageFile = new File(filePath);
                Glide.with(self).load(chosenImageFile).into(headImageView);
            }
        });
    }
}
