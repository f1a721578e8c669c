/*
 * Shows another user's profile. handleIntent stores the target userId, and initData sends five
 * separate requests for the profile, like state, liveness and want-to-see counts, score and recent
 * activities. Their callbacks fill the header views and the pinned-section list adapter. The
 * I-want button toggles isSpread and slides the invite and talk buttons out along two diagonals or
 * back; animTranslate's end listener then fixes each button at its final margins and hides it
 * after a collapse. The like, talk, invite, master and apprentice actions all target userId, and
 * several handlers read userJSON, which only the profile callback sets.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hb.views.PinnedSectionListView;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.adapter.MentorUserInfoAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.format.ModelFormat;
import com.raltetor.im.IM;
import com.raltetor.im.MessageBuilder;
import com.raltetor.service.ActivityService;
import com.raltetor.service.ConnectionService;
import com.raltetor.service.InviteService;
import com.raltetor.service.UserService;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.LikeButton;
import com.raltetor.view.TipDialog;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 用户信息页面
 *
 */
@ContentView(R.layout.activity_mentor_user_info)
public class MentorUserInfoActivity extends BaseActivity<MentorUserInfoActivity> {

	// 头像
	@ViewInject(R.id.head_image_view)
	ImageView headImageView;
	// 名字
	@ViewInject(R.id.name_text_view)
	TextView nameTextView;
	// 信息
	@ViewInject(R.id.info_text_view)
	TextView infoTextView;
	// 活跃度
	@ViewInject(R.id.liveness_text_view)
	TextView livenessTextView;
	// 评分
	@ViewInject(R.id.score_text_view)
	TextView scoreTextView;
	// 想看的数量
	@ViewInject(R.id.wanttosee_count_text_view)
	TextView wantToSeeTextView;
	// 喜欢按钮
	@ViewInject(R.id.like_button)
	LikeButton likeButton;

	// 列表视图
	@ViewInject(R.id.list)
	PinnedSectionListView listView;

	// 我想按钮
	@ViewInject(R.id.i_want_button)
	View iWantButton;
	// 邀约
	@ViewInject(R.id.invite_button)
	View inviteButton;
	// 聊天
	@ViewInject(R.id.talk_button)
	View talkButton;
	// 想要拜师
	@ViewInject(R.id.master_button)
	View masterButton;
	// 想要收徒
	@ViewInject(R.id.apprentice_button)
	View apprenticeButton;

	// 要查看用户的Id
	private int userId;
	// 用户的JSON对象
	private JSONObject userJSON;
	// 用户Service
	private UserService userService = new UserService(this);
	// 邀约Service
	private InviteService inviteService = new InviteService(this);
	// 活动Service
	private ActivityService activityService = new ActivityService(this);
	// 连接Service
	private ConnectionService connectionService = new ConnectionService(this);
	// loading dialog
	private LoadingDialog loadingDialog;
	// 列表适配器
	private MentorUserInfoAdapter mentorUserInfoAdapter;

	// 是否展开 邀约 聊天 按钮
	private boolean isSpread = false;

	// 动作栏上的按钮处理
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_mentor_user_info, menu);

		// 如果是自己，隐藏添加按钮
		int userId = getIntent().getIntExtra("userId", 0);
		// Reads userId from the intent again rather than from the field and compares it with the
		// signed-in user's id, unboxing the Integer; on one's own profile the add-to-group item is
		// hidden.
		if (userId == globalData.user.getInteger("id")) {
			MenuItem addMenu = menu.findItem(R.id.menu_add);
			addMenu.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_add opens the group picker; handled ids return true, and any other id falls through
		// to the superclass, whose result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_add:
				addToGroup();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// 初始化标题栏
	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		// An empty title leaves only the up arrow on the custom background.
		actionBar.setTitle("");
	}

	// 处理跳转过来时传过来的Intent
	@Override
	protected void handleIntent(Intent intent) {
		// 获得userId
		userId = intent.getIntExtra("userId", 0);
	}

	// 界面初始化
	@Override
	protected void initUI() {
		// 隐藏用户评分
		scoreTextView.setVisibility(View.GONE);

		// 初始化列表视图和适配器
		mentorUserInfoAdapter = new MentorUserInfoAdapter(this);
		listView.setAdapter(mentorUserInfoAdapter);

		// 初始化 loading dialog
		loadingDialog = new LoadingDialog(this);
	}

	// 数据初始化
	@Override
	protected void initData() {

		// Only this profile request closes the loading dialog, on success or on error; the other
		// requests below update their own views and never touch the dialog.
		userService.getUser(userId, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				// Stores the user for later handlers (chat, head image, master and apprentice
				// dialogs) before filling the header and the adapter.
				userJSON = dataJSON.getJSONObject("user");
				fillInfo(userJSON);
				loadingDialog.done();
			}

			@Override
			public void onResultError(boolean requestOK, JSONObject resultJSON, String error) {
				loadingDialog.done();
				// Closes the dialog first, then lets the base listener handle the error.
				super.onResultError(requestOK, resultJSON, error);
			}
		});

		// 判断是否已经点赞
		userService.isLikeExist(globalData.user.getInteger("id"), userId, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				// The selected state comes from the server flag and the count from like_count, so
				// the local +1 or -1 in likeClick starts from the server value.
				boolean exist = dataJSON.getBoolean("exist");
				if (exist) {
					likeButton.setSelected(true);
				} else {
					likeButton.setSelected(false);
				}
				likeButton.setCount(dataJSON.getInteger("like_count"));
			}
		});

		// 用户的活跃度和想看数量
		userService.getUserMagicCount(userId, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				int liveness = dataJSON.getInteger("liveness");
				int wantToSee = dataJSON.getInteger("want_to_see");

				// Concatenating with an empty string turns the int into text; setText with a bare
				// int would treat it as a resource id.
				livenessTextView.setText("" + liveness);
				wantToSeeTextView.setText("" + wantToSee);
			}
		});

		// 用户的评分信息
		inviteService.getUserScore(userId, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				float score = dataJSON.getFloat("score");
				// The score view stays GONE from initUI unless the value is strictly positive, so
				// 0 shows nothing and 4.5 shows the label followed by 4.5.
				if (score > 0f) {
					scoreTextView.setText("评分 " + score);
					scoreTextView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 用户的最新动态
		activityService.getUserActivities(userId, false, true, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				JSONArray activities = dataJSON.getJSONArray("activities");
				// toArray stores into a JSONObject array, so every element of activities must be a
				// JSON object.
				mentorUserInfoAdapter.setActivities(activities.toArray(new JSONObject[0]));

				// 刷新列表
				mentorUserInfoAdapter.notifyDataSetChanged();
			}
		});
		// Shown once all requests have been sent; only the profile callbacks dismiss it.
		loadingDialog.loading("正在加载用户信息....");
	}

	/**
	 * 点赞按钮的点击
	 */
	@OnClick(R.id.like_button)
	public void likeClick(View likeButton) {
		// The current selected state chooses the call: unselected sends like, selected sends
		// delike.
		final boolean isSelected = this.likeButton.isSelected();

		if (!isSelected) {
			userService.like(globalData.user.getInteger("id"), userId, new APIRequestListener() {
				@Override
				public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
					MentorUserInfoActivity.this.likeButton.setSelected(true);
					// The count is changed locally instead of being fetched again: 7 becomes 8
					// here, and delike takes 8 back to 7.
					MentorUserInfoActivity.this.likeButton.setCount(MentorUserInfoActivity.this.likeButton.getCount()
							+ 1);

					MentorUserInfoActivity.this.likeButton.setEnabled(true);
				}

				@Override
				public void onResultError(boolean requestOK, JSONObject resultJSON, String error) {
					MentorUserInfoActivity.this.likeButton.setEnabled(true);
					super.onResultError(requestOK, resultJSON, error);
				}
			});
		} else {
			userService.delike(globalData.user.getInteger("id"), userId, new APIRequestListener() {
				@Override
				public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {

					MentorUserInfoActivity.this.likeButton.setSelected(false);
					MentorUserInfoActivity.this.likeButton.setCount(MentorUserInfoActivity.this.likeButton.getCount()
							- 1);

					MentorUserInfoActivity.this.likeButton.setEnabled(true);

				}

				@Override
				public void onResultError(boolean requestOK, JSONObject resultJSON, String error) {
					MentorUserInfoActivity.this.likeButton.setEnabled(true);
					super.onResultError(requestOK, resultJSON, error);
				}
			});
		}

		// The button stays disabled until a callback enables it again; an error leaves the liked
		// state and count as they were.
		this.likeButton.setEnabled(false);
	}

	/**
	 * 填充页面上的信息
	 */
	private void fillInfo(JSONObject userJSON) {
		nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
		infoTextView.setText(ModelFormat.formatUserTitle(userJSON));
		UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON);

		// Gives the loaded user to the list adapter and redraws the list with it.
		mentorUserInfoAdapter.setUserJSON(userJSON);
		mentorUserInfoAdapter.notifyDataSetChanged();

		// 如果是自己，不显示我想按钮
		Integer id = userJSON.getInteger("id");
		// The null check and equals avoid comparing Integer objects by identity; on one's own
		// profile the I-want button, and with it the invite and talk pop-outs, stays hidden.
		if (id != null && id.equals(globalData.user.getInteger("id"))) {
			iWantButton.setVisibility(View.GONE);
		}
	}

	/********************************************************************************************************************************************************************************
	 * 处理 我想 按钮的弹出
	 ********************************************************************************************************************************************************************************/
	@OnClick(R.id.i_want_button)
	public void iWant(View view) {

		// 我想按钮的位置
		int headCenterX = (int) iWantButton.getX() + iWantButton.getWidth() / 10;
		// Target point for the popped buttons: the I-want position offset by a tenth of its width
		// on both axes, width also on Y. A 100 px button at (500, 800) gives (510, 810).
		int headCenterY = (int) iWantButton.getY() + iWantButton.getWidth() / 10;

		// 弹出的距离
		int radius = (int) (iWantButton.getWidth() * 1.2f);

		// radius is 1.2 widths, and radius / 2 uses integer division. With width 100, radius is
		// 120, half is 60 and 60·√3 ≈ 103.9, so invite moves by (-103.9, -60) and talk by (-103.9,
		// +60), up-left and down-left at 30 degrees; their final margins become (407, 750) and
		// (407, 870).
		if (!isSpread) {
			// The flag flips before the animations start because the end listener in animTranslate
			// reads it to decide whether to hide the button.
			isSpread = true;
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.startAnimation(animTranslate(-(float) (radius / 2 * Math.sqrt(3)), -radius / 2, headCenterX
					- (int) (radius / 2 * Math.sqrt(3)), headCenterY - radius / 2, inviteButton));

			talkButton.setVisibility(View.VISIBLE);
			talkButton.startAnimation(animTranslate(-(float) (radius / 2 * Math.sqrt(3)), radius / 2, headCenterX
					- (int) (radius / 2 * Math.sqrt(3)), headCenterY + radius / 2, talkButton));
		} else {
			// A collapse translates by the opposite vectors from the spread position and resets
			// the margins to the centre point; the buttons stay visible until their animations
			// end.
			isSpread = false;
			inviteButton.startAnimation(animTranslate((float) (radius / 2 * Math.sqrt(3)), radius / 2, headCenterX,
					headCenterY, inviteButton));
			talkButton.startAnimation(animTranslate((float) (radius / 2 * Math.sqrt(3)), -radius / 2, headCenterX,
					headCenterY, talkButton));
		}
	}

	/** 让view平移，结束后停在指定位置 **/
	protected Animation animTranslate(float toX, float toY, final int lastX, final int lastY, final View view) {
		// 平移动画
		Animation animationTranslate = new TranslateAnimation(0, toX, 0, toY);
		animationTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
		// TranslateAnimation only moves where the view is drawn; the end listener moves the real
		// layout so the button sits, and takes clicks, at the new spot.
		animationTranslate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// New RelativeLayout params keep the current size and place the view only by
				// top-left margins, replacing any rules from the layout file; the parent must be a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
				params.setMargins(lastX, lastY, 0, 0);
				view.setLayoutParams(params);
				// 清除动画效果
				view.clearAnimation();

				// iWant has already flipped isSpread, so only a collapse hides the button when its
				// animation ends.
				if (!isSpread) {
					view.setVisibility(View.GONE);
				}
			}
		});
		animationTranslate.setDuration(300);

		return animationTranslate;
	}

	/*******************************************************************************************************************************************************************************
	 * 对象的点击处理
	 *******************************************************************************************************************************************************************************/
	// 聊天按钮
	@OnClick(R.id.talk_button)
	public void talk(View view) {
		// Requires real-name verification; when checkRealNameAuth returns false, no request is
		// sent.
		if (App.instance.checkRealNameAuth(this)) {
			int userA = globalData.user.getInteger("id");
			int userB = userId;
			// Connects the two users first and opens the chat only on success, passing the whole
			// user as a JSON string. Any error shows the same daily-limit notice, and
			// onRequestDone closes the dialog.
			connectionService.connect(userA, userB, new APIRequestListener() {
				@Override
				public void onResultData(JSONObject messageJSON, JSONObject jsonObject) {
					Intent intent = new Intent(self, TalkActivity.class);
					intent.putExtra("userJSON", userJSON.toJSONString());
					startActivity(intent);
				}

				@Override
				public void onResultError(boolean requestOK, JSONObject messageJSON, String logMessage) {
					Alert.info("今天交了太多朋友，明天再来吧");
				}

				@Override
				public void onRequestDone() {
					loadingDialog.done();
				}
			});
			loadingDialog.loading("请稍等...");
		}
	}

	// 想要拜师
	@OnClick(R.id.master_button)
	public void addMaster(View view) {
		TipDialog tipDialog = new TipDialog(this);
		// The name comes from userJSON, so the profile must have loaded before this dialog is
		// built.
		tipDialog.setMessage("是否确定向" + userJSON.getString("name") + "发送拜师请求?");
		tipDialog.setButton1("否", null);
		tipDialog.setButton2("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int myUserId = globalData.user.getInteger("id");
				int toUserId = userId;

				// On confirm, builds a new-friend message tagged master from the current user and
				// sends it over IM to the target id as a string, with no result callback; the
				// notice shows straight after sending.
				JSONObject jsonObject = new MessageBuilder().buildNewFriendMessage(myUserId, "master");
				IM.getInstance().sendMessage("" + toUserId, jsonObject.toJSONString(), null);
				Alert.info("请求已发出");
			}
		});
		tipDialog.show();
		// iWant toggles the pop-out buttons, so buttons that are spread fold back.
		iWant(null);
	}

	// 想要收徒
	@OnClick(R.id.apprentice_button)
	public void apprentice(View view) {
		TipDialog tipDialog = new TipDialog(this);
		tipDialog.setMessage("是否确定向" + userJSON.getString("name") + "发送收徒请求?");
		tipDialog.setButton1("否", null);
		tipDialog.setButton2("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int myUserId = globalData.user.getInteger("id");
				int toUserId = userId;

				// Same flow as addMaster, with the apprentice tag.
				JSONObject jsonObject = new MessageBuilder().buildNewFriendMessage(myUserId, "apprentice");
				IM.getInstance().sendMessage("" + toUserId, jsonObject.toJSONString(), null);
				Alert.info("请求已发出");
			}
		});
		tipDialog.show();
		iWant(null);
	}

	// 邀约按钮
	@OnClick(R.id.invite_button)
	public void invite(View view) {
		// 判断用户是否实名认证
		if (App.instance.checkRealNameAuth(this)) {
			int userA = globalData.user.getInteger("id");
			int userB = userId;
			// Same connect-first flow as talk, but success opens invite creation for userId.
			connectionService.connect(userA, userB, new APIRequestListener() {
				@Override
				public void onResultData(JSONObject messageJSON, JSONObject jsonObject) {
					Intent intent = new Intent(self, CreateInviteActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}

				@Override
				public void onResultError(boolean requestOK, JSONObject messageJSON, String logMessage) {
					Alert.info("今天交了太多朋友，明天再来吧");
				}

				@Override
				public void onRequestDone() {
					loadingDialog.done();
				}
			});
			loadingDialog.loading("请稍等...");
		}
	}

	/** 添加到群组 **/
	private void addToGroup() {
		Intent i = new Intent(this, AddUserToGroupActivity.class);
		i.putExtra("userId", userId);
		startActivityForResult(i, 0);
	}

	/**
	 * 显示头像
	 */
	@OnClick(R.id.head_image_view)
	public void showHeadImage(View headImageView) {
		String url = null;
		String headKey = userJSON.getString("head_key");
		// url stays null when head_key is missing or empty and is passed on as null; otherwise it
		// is the storage base followed by the key.
		if (headKey != null && headKey.length() > 0) {
			url = "http://storage.example/" + headKey;
		}

		Intent intent = new Intent(this, ShowHeadImageActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	// 活动点击
	@OnItemClick(R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions where the adapter returns null are ignored; any other item is cast to
		// JSONObject.
		Object object = mentorUserInfoAdapter.getItem(position);
		if (object != null) {
			JSONObject jsonObject = (JSONObject) object;
			// 如果是用户发起的活动
			if (jsonObject.getInteger("user") > 0) {
				Intent intent = new Intent(this, GrhdActivity.class);
				intent.putExtra("activityId", jsonObject.getInteger("id"));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, GfhdActivity.class);
				intent.putExtra("activityId", jsonObject.getInteger("id"));
				startActivity(intent);
			}
		}
	}
}
