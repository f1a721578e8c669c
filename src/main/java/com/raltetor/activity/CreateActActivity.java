/*
 * Lets the user fill in and publish a new activity. initUI creates spinner adapters over the still
 * empty types and payTypes lists, and initData fills those lists from globalData and refreshes the
 * adapters, so initUI must run first. done validates the form, sends it through ActivityService
 * and opens the created activity. Picking a type switches between a typed reward with tags (for
 * SPECIAL_TYPE) and a reward spinner whose choice writes a preset value into the same
 * rewardEditText, which done reads in either case. Clicking the city and time fields opens a city
 * picker screen and a date-time dialog that fill them in.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.service.ActivityService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;
import com.raltetor.view.AddTagsView;
import com.raltetor.view.DateTimeDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemSelected;

@ContentView(R.layout.activity_publish_act)
public class CreateActActivity extends BaseActivity<CreateActActivity> {

  /**
   * Request code that pickCity passes to startActivityForResult; onActivityResult matches it to
   * copy the returned "city" extra into cityEditText.
   */
  public static final int REQUEST_CODE_FOR_PICK_CITY = 44;

  /**
   * Type name that selectType compares with the chosen type to show the typed reward field, the
   * tag part and the reward tip instead of the reward spinner.
   */
  private static final String SPECIAL_TYPE = "约见";

  @ViewInject(R.id.title_edit_text)
  EditText titleEditText;

  @ViewInject(R.id.number_edit_text)
  EditText numberEditText;

  @ViewInject(R.id.reward_edit_text)
  EditText rewardEditText;

  @ViewInject(R.id.city_edit_text)
  EditText cityEditText;

  @ViewInject(R.id.location_edit_text)
  EditText locationEditText;

  @ViewInject(R.id.time_edit_text)
  EditText timeEditText;

  @ViewInject(R.id.description_edit_text)
  EditText descriptionEditText;

  @ViewInject(R.id.type_spinner)
  Spinner typeSpinner;

  @ViewInject(R.id.tag_part)
  View tagPart;

  @ViewInject(R.id.add_tag_view)
  AddTagsView addTagsView;

  @ViewInject(R.id.reward_tip_text_view)
  TextView rewardTipTextView;

  @ViewInject(R.id.reward_selection_part)
  View rewardSelectionPart;
  @ViewInject(R.id.reward_spinner)
  Spinner rewardSpinner;

  private LoadingDialog loadingDialog;

  private ArrayAdapter<String> typeArrayAdapter;
  /**
   * Type names backing typeArrayAdapter, added in the order of globalData.activityTypes, so a
   * spinner position indexes straight into this list in selectType.
   */
  private List<String> types = new ArrayList<>();

  private ArrayAdapter<String> payTypesArrayAdapter;
  /**
   * Keys of globalData.payTypes backing the reward spinner; selectPayType looks the chosen key up
   * again in that same JSON object to get its numeric value.
   */
  private List<String> payTypes = new ArrayList<>();

  /**
   * Handles two kinds of result: a "tag" extra under request code 34944 is appended to
   * addTagsView, and a "city" extra replaces the city field text. A result with null data is
   * ignored for both.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 34944 && data != null) {
      String tag = data.getStringExtra("tag");
      addTagsView.addTag(tag);
    }
    if (requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {
      String city = data.getStringExtra("city");
      cityEditText.setText(city);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    // The Up arrow enabled in initActionBar closes this screen; any other item gets the base class
    // result.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override
  protected void initActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
    actionBar.setBackgroundDrawable(backgroundDrawable);

    actionBar.setTitle("发布活动");
  }

  @Override
  protected void initUI() {
    rewardTipTextView.setText(
        "邀约一旦发出将冻结门票，邀约时间到期后三日将自动将酬谢门票打到对方账号。当活动人数大于1时，此处填写的酬谢代表每人酬谢门票数，例如填100酬谢和2人数，一共将冻结200门票。");

    // Tag suggestions come from globalData.activityTags. initData calls notifyDataSetChanged on
    // the two adapters created below, so they have to exist before initData runs.
    addTagsView.setTagArray(globalData.activityTags);
    typeArrayAdapter = new ArrayAdapter<String>(
        this, android.R.layout.simple_spinner_dropdown_item,
        types
    );
    typeSpinner.setAdapter(typeArrayAdapter);

    payTypesArrayAdapter = new ArrayAdapter<String>(
        this, android.R.layout.simple_spinner_dropdown_item,
        payTypes
    );
    rewardSpinner.setAdapter(payTypesArrayAdapter);

    loadingDialog = new LoadingDialog(this);
  }

  @Override
  protected void initData() {
    JSONArray typeArray = globalData.activityTypes;
    for (int i = 0; i < typeArray.size(); i++) {
      JSONObject typeJSON = typeArray.getJSONObject(i);
      types.add(typeJSON.getString("name"));
    }
    typeArrayAdapter.notifyDataSetChanged();
    // Puts the spinner on the first type; selectType, bound to this spinner, is what shows or
    // hides the reward and tag parts for a type.
    typeSpinner.setSelection(0, true);

    JSONObject payTypesJSON = globalData.payTypes;
    // Spinner order follows the keySet order of globalData.payTypes.
    String[] strings = payTypesJSON.keySet().toArray(new String[0]);
    for (String string : strings) {
      payTypes.add(string);
    }
    payTypesArrayAdapter.notifyDataSetChanged();
  }

  @OnClick(R.id.time_edit_text)
  public void pickTime(View view) {
    DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
    dateTimeDialog.show(new DateTimeDialog.OnDateTimePickListener() {
      @Override
      public void onDateTimePicked(long time) {
        // Seconds are fixed to 00, and the pattern matches the yyyy-mm-dd hh:mm:ss form that
        // Timestamp.valueOf parses back into milliseconds in done.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        String timeStr = dateFormat.format(new Date(time));
        timeEditText.setText(timeStr);
      }
    });
  }

  @OnClick(R.id.done)
  public void done(View view) {
    final int creatorId = globalData.user.getInteger("id");
    final String type = typeSpinner.getSelectedItem().toString();

    // Tags are joined with "/" and no trailing separator: tags a, b and c become "a/b/c", and an
    // empty tag list gives an empty string.
    String tags = "";
    List<String> tagArray = addTagsView.getTags();
    for (int i = 0; i < tagArray.size(); i++) {
      if (i > 0) {
        tags += "/";
      }
      tags += tagArray.get(i);
    }
    if (tagPart.getVisibility() == View.GONE) {
    }
    final String title = EditTextUtil.getStringValue(titleEditText);
    final int number = EditTextUtil.getIntValue(numberEditText);
    int reward = EditTextUtil.getIntValue(rewardEditText);
    final String city = EditTextUtil.getStringValue(cityEditText);
    final String location = EditTextUtil.getStringValue(locationEditText);
    final String time = EditTextUtil.getStringValue(timeEditText);
    final String description = EditTextUtil.getStringValue(descriptionEditText);
    // A number of 0 or any blank text field stops the submission with a prompt and sends nothing.
    if (number == 0 ||
        StrKit.isBlank(title) ||
        StrKit.isBlank(city) ||
        StrKit.isBlank(location) ||
        StrKit.isBlank(time) ||
        StrKit.isBlank(description)) {
      Alert.info("请完善活动信息");
    } else {
      // The time field holds the picker's format, which Timestamp.valueOf can parse; a time
      // earlier than now ends the handler before any request is made.
      long timeMillis = Timestamp.valueOf(time).getTime();
      if (timeMillis < System.currentTimeMillis()) {
        Alert.info("所选时间应当在当前时间之后");
        return;
      }
      // On success the id at data.activity.id opens the new activity; onRequestDone closes the
      // loading dialog that is shown right after this call issues the request.
      new ActivityService(this).createActivity(null, "activity", creatorId, title, type, tags, number, reward,
          city, location, time, description, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
              viewActivity(data.getJSONObject("activity").getInteger("id"));
            }

            @Override
            public void onRequestDone() {
              loadingDialog.done();
            }
          });
      loadingDialog.loading("正在创建活动...");
    }
  }

  @OnItemSelected(R.id.type_spinner)
  public void selectType(AdapterView<?> parent, View view, int position, long id) {
    String type = types.get(position);
    if (type.equals(SPECIAL_TYPE)) {
      rewardSelectionPart.setVisibility(View.GONE);
      rewardEditText.setVisibility(View.VISIBLE);
      // Clears any preset a reward spinner choice left behind, so the user types the reward for
      // this type.
      rewardEditText.setText("");
      tagPart.setVisibility(View.VISIBLE);
      rewardTipTextView.setVisibility(View.VISIBLE);
    } else {
      rewardSelectionPart.setVisibility(View.VISIBLE);
      rewardEditText.setVisibility(View.GONE);
      // Resets the reward spinner to its first option; selectPayType is what copies an option's
      // value into the now hidden rewardEditText.
      rewardSpinner.setSelection(0, true);
      tagPart.setVisibility(View.GONE);
      rewardTipTextView.setVisibility(View.GONE);
    }
  }

  @OnItemSelected(R.id.reward_spinner)
  public void selectPayType(AdapterView<?> parent, View view, int position, long id) {
    String payType = payTypes.get(position);
    // The mapped number becomes the reward text: a key mapped to 50 puts "50" in the field, which
    // done later reads with getIntValue.
    int value = globalData.payTypes.getInteger(payType);
    rewardEditText.setText("" + value);
  }

  @OnClick(R.id.city_edit_text)
  public void pickCity(View view) {
    Intent intent = new Intent(this, PickCityActivity.class);
    startActivityForResult(intent, REQUEST_CODE_FOR_PICK_CITY);
  }

  /**
   * Passes remindShare along with the id, then finishes so Back does not return to the submitted
   * form.
   */
  private void viewActivity(int activityId) {
    Intent intent = new Intent(this, GrhdActivity.class);
    intent.putExtra("activityId", activityId);
    intent.putExtra("remindShare", true);
    startActivity(intent);
    finish();
  }

}
