/*
 * Covers the publishing paths. The main screen's add tab opens CreateActMainActivity, whose
 * buttons lead to CreateActActivity for activities or FaBuActivity for questions and gossip; form
 * skips the menu and starts CreateActActivity directly after loading config. Tag and city pickers
 * are answered by feeding a result Intent to the form's shadow. Posted questions and gossip are
 * checked by reading the first item of the home feed list through SeekService, and a published
 * activity by the GrhdActivity opened afterwards.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.service.SeekService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Publish an activity, a Q&A, a gossip or a course case. */
public class PublishTest extends AppCase {

    /** The publish menu, opened with the main screen's add button. */
    private CreateActMainActivity publishMenu(int userId) {
        login(userId);
        MainActivity main = start(MainActivity.class);
        // tab_add is pressed only once the main screen has loaded activityTypes, so the form
        // opened later has types to show.
        waitFor(() -> App.instance.getDataManager().activityTypes != null);
        click(main, R.id.tab_add);
        return follow(main, CreateActMainActivity.class);
    }

    private CreateActActivity form(int userId) {
        login(userId);
        loadConfig();
        return start(CreateActActivity.class);
    }

    /**
     * Fills every field except the tag. Only reward and time vary, so one helper yields both the
     * missing-time case and the past-time case.
     */
    private static void fill(CreateActActivity form, String reward, String time) {
        form.titleEditText.setText("读书会");
        form.numberEditText.setText("2");
        form.rewardEditText.setText(reward);
        form.cityEditText.setText("南京");
        form.locationEditText.setText("先锋书店");
        form.timeEditText.setText(time);
        form.descriptionEditText.setText("一起读一本书");
    }

    /** The newest item of a home feed page, as the stand-in serves it. */
    private static JSONObject newest(String type) {
        // Asks informationList for the given type with no filters at offset 0, and takes
        // data[0].object. The one-element array carries the value out of the listener.
        JSONObject[] item = new JSONObject[1];
        new SeekService(RuntimeEnvironment.getApplication()).informationList(type, null, null, 0, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                item[0] = data.getJSONArray("data").getJSONObject(0).getJSONObject("object");
            }
        });
        waitFor(() -> item[0] != null);
        return item[0];
    }

    @Test
    public void publishAnActivity() {
        CreateActMainActivity menu = publishMenu(2);
        click(menu, R.id.juhui);
        CreateActActivity form = follow(menu, CreateActActivity.class);
        // Opened from the juhui button, the form preselects the type 约见.
        assertEquals("约见", form.typeSpinner.getSelectedItem());

        form.titleEditText.setText("周末模拟面试");
        form.numberEditText.setText("2");
        form.rewardEditText.setText("20");
        click(form, R.id.add_button);
        // The tag picker is answered with result code 0 and a "tag" extra; the city picker below
        // is answered the same way with "city".
        shadowOf(form).receiveResult(started(form, PickTagActivity.class), 0, new Intent().putExtra("tag", "面试经验"));
        click(form, R.id.city_edit_text);
        shadowOf(form).receiveResult(started(form, PickCityActivity.class), 0, new Intent().putExtra("city", "南京"));
        form.locationEditText.setText("新街口");
        click(form, R.id.time_edit_text);
        // Month 0 is shown as 01, so the field begins "2030-01-05 " with the time after the space.
        pickDate(2030, 0, 5);
        assertTrue(form.timeEditText.getText().toString().startsWith("2030-01-05 "));
        form.descriptionEditText.setText("一对一模拟面试");
        click(form, R.id.done);
        waitFor(form::isFinishing);
        // Finishing the form starts GrhdActivity for the new activity. It shows the tag with a
        // trailing space and the reward followed by 门票.
        GrhdActivity grhd = follow(form, GrhdActivity.class);
        waitFor(() -> text(grhd, R.id.title_text_view).equals("周末模拟面试"));
        assertEquals("面试经验 ", text(grhd, R.id.expect_text_view));
        assertEquals("20门票", text(grhd, R.id.reward_text_view));
    }

    @Test
    public void otherTypesTakeAPayType() {
        CreateActActivity form = form(2);
        // Type 1 hides the tag part and shows the pay-type spinner. Choosing AA制 there writes -3
        // into the reward field.
        form.typeSpinner.setSelection(1);
        settle();
        assertEquals(View.GONE, form.tagPart.getVisibility());
        assertEquals(View.VISIBLE, form.rewardSelectionPart.getVisibility());
        for (int i = 0; i < form.rewardSpinner.getCount(); i++) {
            if ("AA制".equals(form.rewardSpinner.getItemAtPosition(i))) {
                form.rewardSpinner.setSelection(i);
            }
        }
        settle();
        assertEquals("-3", form.rewardEditText.getText().toString());
    }

    @Test
    public void incompleteFormIsRefused() {
        CreateActActivity form = form(2);
        // An empty time gives 请完善活动信息, and a time in 2020 gives the past-time message. Neither
        // refusal starts another screen.
        fill(form, "10", "");
        click(form, R.id.done);
        assertEquals("请完善活动信息", toast());
        fill(form, "10", "2020-01-01 10:00:00");
        click(form, R.id.done);
        assertEquals("所选时间应当在当前时间之后", toast());
        assertEquals(null, nextStarted(form));
    }

    @Test
    public void publishAQuestionWithAPicture() throws Exception {
        CreateActMainActivity menu = publishMenu(3);
        click(menu, R.id.wenda);
        FaBuActivity post = follow(menu, FaBuActivity.class);
        post.titleEditText.setText("怎么准备群面？");
        post.descriptionEditText.setText("下周有一场群面");
        click(post, R.id.image_view);
        pickImage(post);
        click(post, R.id.submit_button);
        waitFor(post::isFinishing);
        assertEquals("怎么准备群面？", newest("qa").getString("name"));
        // Each call to newest makes a new request, so this wait keeps polling until the uploaded
        // picture appears in imageFiles.
        waitFor(() -> newest("qa").getJSONArray("imageFiles").size() == 1);
    }

    @Test
    public void gossipNeedsATitleAndAText() {
        CreateActMainActivity menu = publishMenu(3);
        click(menu, R.id.bagua);
        FaBuActivity post = follow(menu, FaBuActivity.class);
        // An empty gossip post is refused. Once accepted, its text is stored under "content",
        // whereas a question's title is read from "name".
        click(post, R.id.submit_button);
        assertEquals("请完善发布内容", toast());
        post.titleEditText.setText("听说");
        post.descriptionEditText.setText("某行要扩招了");
        click(post, R.id.submit_button);
        waitFor(post::isFinishing);
        assertEquals("某行要扩招了", newest("gossip").getString("content"));
    }
}
