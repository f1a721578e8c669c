/*
 * Shows one course post: its title, description, author header, creation date and image grid, with
 * options to follow it, comment on it, share it, and delete or report it. handleIntent reads the
 * post id and sets up the image grid, initUI sets up the comment list and loading dialog, and
 * initData requests the post; initData needs both of the earlier steps to have run. When the post
 * arrives, its response listener fills the screen and, on the first load only, requests the
 * applies and comments. The follow state lives in isConcern and is shared between the follow and
 * unfollow listeners and follow(). Returning from the comment composer reloads the comments.
 */
package com.raltetor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.adapter.ActivityCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.ActivityService;
import com.raltetor.util.DensityUtil;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.TipDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.new_activity_gossip_comment)
public class CourseCaseActivity extends BaseActivity<CourseCaseActivity>{
	
	@ViewInject(R.id.conmment)
	Button comment;
	/**
	 * Both this field and listView below are injected from R.id.list, so they refer to the same
	 * ListView.
	 */
	@ViewInject(R.id.list)
	ListView commentListView;
	@ViewInject(R.id.list)
	ListView listView;
	@ViewInject(R.id.content_edit_text)
	EditText contentEditText;
	
	@ViewInject(R.id.content_text_view)
	TextView contentTextView;	
	@ViewInject(R.id.guanzhu)
	TextView guanzhu;
	/**
	 * Holds the string "true" or "false" from the server, or null before the post loads; follow()
	 * uses "true".equals, so null counts as not followed.
	 */
	private String isConcern;
	MenuItem deleteMenuItem;
	
	MenuItem reportMenItem;
   
   /**
    * Passed to FeedbackActivity under the "jubao" extra so the feedback screen knows a report is
    * being filed.
    */
   public static final int  PARTY_ACTIVITY_JUBAO =4544;
   private ActivityCommentListAdapter activityCommentListAdapter;
	private ActivityService activityService = new ActivityService(this);
	private int activityId;
	private boolean applied;
	
	@ViewInject(R.id.text_tishi)
	TextView infoTextView;
	
	/**
	 * While true, the next post response also fetches applies and comments; comment() sets it back
	 * to true.
	 */
	private boolean isFirstLoad = true;
	private List<JSONObject> applies = new ArrayList<JSONObject>();
	private List<JSONObject> comments = new ArrayList<JSONObject>();
	private JSONArray appliesJSONArray;
	private JSONObject activityJSON;
	@ViewInject(R.id.image)
	GridView iamgecontain;
	private JSONArray imageJsonArray;
	/**
	 * Backing data for GridAdapter, which reads this list directly; image taps index into it by
	 * grid position.
	 */
	private List<JSONObject> imageJsonList = new ArrayList<JSONObject>();
	/**
	 * 取课程的页面返回结果监听器
	 */
	private APIRequestListener getActivityAPIRequestListener = new APIRequestListener() {
		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			activityJSON = data.getJSONObject("activity");	
			// Only the "true" case changes the label; otherwise the label keeps the look the
			// layout gives it.
			isConcern = activityJSON.getString("isConcern");
			if (isConcern.equals("true")) {
				guanzhu.setBackground(getResources().getDrawable(R.drawable.label_orange_round_bg));
				guanzhu.setText(R.string.cancel_concern);
			}
			// Covers the case where the options menu was built before the post arrived and could
			// not yet choose between delete and report.
			hideMenuItem();
			Log.e("******", "***" +String.valueOf(activityJSON)); 
			
			imageJsonArray =activityJSON.getJSONArray("imageFiles");
			for(int i = 0;i<imageJsonArray.size();i++){
				imageJsonList.add(imageJsonArray.getJSONObject(i));
			}
			// Images from each response are appended to imageJsonList, and the grid is refreshed
			// only when the list holds at least one image.
			if(imageJsonList.size()>0){
				adapter.notifyDataSetChanged();
			}		

			updateUI();
			loadingDialog.done();
			// The applies and comments requests run side by side; the comments listener's
			// onRequestDone dismisses the loading dialog again.
			if (isFirstLoad) {
				isFirstLoad = false;
				activityService.getApplies(activityId, getAppliesAPIRequestListener);
				activityService.getComments(activityId, getCommentsAPIRequestListener);				
			}
		}

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {	
			super.onResultError(requestOK, json, error);
			loadingDialog.done();
		}
	};
	
	/**
	 * 获取报名列表返回结果监听器
	 */
	private APIRequestListener getAppliesAPIRequestListener = new APIRequestListener() {
		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			// Each applies response is appended to applies without clearing it first.
			appliesJSONArray = data.getJSONArray("applies");
			for(int i=0;i<appliesJSONArray.size();i++)
				applies.add(appliesJSONArray.getJSONObject(i));
		}

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
		}
	};

	/**
	 * 获取评论列表返回结果监听器
	 */
	private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			JSONArray array = data.getJSONArray("comments");
			// A missing "comments" array keeps the current list; otherwise the list is cleared
			// before refilling so a reload does not duplicate entries.
			if (array != null) {
			    comments.clear();
				for (int i = 0; i < array.size(); i++) {
					comments.add(array.getJSONObject(i));
				}
			}
			activityCommentListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
		}

		@Override
		public void onRequestDone() {
			super.onRequestDone();
			
			loadingDialog.done();
		}
	};
	
	private APIRequestListener cancelactivityAPIRequestListener = new APIRequestListener() {
		
		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
			super.onResultError(requestOK, json, error);
		}
		
		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			// Runs after a successful delete: RESULT_OK tells the caller the post is gone, and
			// this screen closes.
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onRequestDone() {
			super.onRequestDone();
			loadingDialog.done();
		}		
	};

	/**
	 * 添加关注监听器
	 */
	private APIRequestListener followAPIRequestListener = new APIRequestListener() {

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
			super.onResultError(requestOK, json, error);
		}

		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			// Flipping isConcern here makes the next tap of follow() send the opposite request.
			isConcern = "true";
			guanzhu.setBackground(getResources().getDrawable(R.drawable.label_orange_round_bg));
			guanzhu.setText(R.string.cancel_concern);
		}

		@Override
		public void onRequestDone() {
			super.onRequestDone();
			loadingDialog.done();
		}
	};

	/**
	 * 取消关注监听器
	 */
	private APIRequestListener unFollowAPIRequestListener = new APIRequestListener() {

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
			super.onResultError(requestOK, json, error);
		}

		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			isConcern = "false";
			guanzhu.setBackground(getResources().getDrawable(R.drawable.label_gray_round_bg));
			guanzhu.setText(R.string.add_concern);
		}

		@Override
		public void onRequestDone() {
			super.onRequestDone();
			loadingDialog.done();
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
		deleteMenuItem = menu.findItem(R.id.menu_delete);
		reportMenItem = menu.findItem(R.id.menu_jubao);
		// Both items start hidden, and hideMenuItem shows one of them once the post is known.
		deleteMenuItem.setVisible(false);
		reportMenItem.setVisible(false);
		hideMenuItem();
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_share:
		    share();
		    break;
		case R.id.menu_jubao:
			jubao();
			break;
		case R.id.menu_delete:
			delete();
			break;			
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}

		return isConsumed;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and re-inflated on every prepare, so items are not added twice, and
		// the stored item references point at the current menu.
		menu.clear();
		getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
		deleteMenuItem = menu.findItem(R.id.menu_delete);
		reportMenItem = menu.findItem(R.id.menu_jubao);
		deleteMenuItem.setVisible(false);
		reportMenItem.setVisible(false);
		hideMenuItem();
		return super.onPrepareOptionsMenu(menu);
	}	

	private void hideMenuItem() {
		// Needs both the post and the menu; if either is missing, nothing changes. For example, if
		// the post's user is 12 and the signed-in id is 12, delete is shown and report is hidden.
		if (activityJSON != null && deleteMenuItem != null) {			
			int myUserId = globalData.user.getInteger("id");
			// 发布者是自己时可以删除，否则可以举报
			if (activityJSON.getInteger("user") != myUserId) {
				deleteMenuItem.setVisible(false);
				reportMenItem.setVisible(true);
			} else {
				deleteMenuItem.setVisible(true);
				reportMenItem.setVisible(false);
			}
		}
	}
	// 删除帖子
	private void delete() {
		TipDialog tipDialog = new TipDialog(this);
		tipDialog.setMessage("是否确定删除该帖?");
		tipDialog.setButton1("否", null);
		// Only the confirm button sends the delete and shows the waiting dialog; the other button
		// just closes the dialog.
		tipDialog.setButton2("是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int userId = globalData.user.getInteger("id");
				activityService.deleteActivity(activityId, userId, cancelactivityAPIRequestListener);
				loadingDialog.loading(getString(R.string.waiting));				
			}
		});
		tipDialog.show();
	}
		
	private void jubao() {
		TipDialog tipDialog = new TipDialog(this);
		// Both branches build the same confirmation dialog, so applied does not change what the
		// user sees.
		if (applied) {
			tipDialog.setMessage("是否确定举报该活动?");
			tipDialog.setButton1("否", null);
			tipDialog.setButton2("是", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jubaohuodong();
				}
			});
			tipDialog.show();
		} else {
			tipDialog.setMessage("是否确定举报该活动?");
			tipDialog.setButton1("否", null);
			tipDialog.setButton2("是", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jubaohuodong();
				}
			});
			tipDialog.show();
		}
	}
	
	private void jubaohuodong() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("jubao", PARTY_ACTIVITY_JUBAO);		
		startActivity(intent);
	}	

	@Override
	protected void handleIntent(Intent intent) {
		// Falls back to id 1 when the launching intent has no "activityId" extra.
		activityId = intent.getIntExtra("activityId", 1);
		// The adapter must exist before the post response arrives, because that listener calls
		// adapter.notifyDataSetChanged().
		adapter = new GridAdapter(this);
		iamgecontain.setAdapter(adapter);
		iamgecontain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap can only happen once images exist, and images come from the post response,
				// so activityJSON is already set here.
				Intent intent =new Intent(CourseCaseActivity.this ,SampleImage.class);
		        intent.putExtra("url",imageJsonList.get(position).getString("url"));
			    intent.putExtra("activityJSON",activityJSON.toString());
	            startActivity(intent);
				
			}
		});
		
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Drawable backgroundDrawable = getResources().getDrawable(
				R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		actionBar.setTitle(getString(R.string.courses));
	}

	@Override
	protected void initUI() {
		// The adapter shares the comments list, so the comments listener only needs to call
		// notifyDataSetChanged after refilling it.
		activityCommentListAdapter =new ActivityCommentListAdapter(CourseCaseActivity.this, comments);
		commentListView.setAdapter(activityCommentListAdapter);
		commentListView.setFocusable(false);

		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void initData() {
		// The loading dialog is dismissed by getActivityAPIRequestListener on either data or
		// error.
		int userId = globalData.user.getInteger("id");

		activityService.getActivity(userId, activityId,
				getActivityAPIRequestListener);
		loadingDialog.loading("正在数据加载...");
	}

	/**
	 * 关注
	 * 
	 * @param view
	 */
	@OnClick(R.id.guanzhu)
	public void follow(View view) {
		String type = "activity";
		int subjectId = activityId;
		int userId = globalData.user.getInteger("id");

		// Chooses unfollow or follow from the current isConcern, and the matching listener flips
		// it on success.
		if ("true".equals(isConcern)) {
			activityService.cancelguanzhuActivity(type, subjectId, userId, unFollowAPIRequestListener);
		} else {
			activityService.guanzhuActivity(type, subjectId, userId, followAPIRequestListener);
		}
		loadingDialog.loading(getString(R.string.waiting));
	}
	
	/**
	 * 评论投稿
	 * 
	 * @param view
	 */
	@OnClick(R.id.conmment)
	public void doComment(View view) {
		comment(view);
	}
	
	@OnClick(R.id.xin)
	public void tougao(View view) {
		Intent intent = new Intent(this, TalkActivity.class);
		intent.putExtra("userJSON", globalData.gossipUser.toJSONString());
		startActivity(intent);
	}

	/**
	 * 评论
	 * */
	@OnClick(R.id.content_edit_text)
	public void comment(View view) {
		Intent intent = new Intent(this, CoursePushCommentActivity.class);
		intent.putExtra("activityId",activityId);		
		// Resetting this flag means a later post response would fetch the applies and comments
		// again.
		isFirstLoad = true ;
		startActivityForResult(intent,REQUEST_CODE_COUSE_CASE);
	}
	
	/**
	 * 分享
	 */	
	private void share() {
		// Reads activityJSON, which is set only by the activity response; until then nothing is shared.
		if (activityJSON == null) return;
		Intent intent = new Intent(this, ShareActivity.class);
		
		// The share link is built from the post id; the title, text and image come from the loaded
		// post.
		String url = "http://app-share.example:9999/personal/" + activityId;

		intent.putExtra("url", url);
		intent.putExtra("title", activityJSON.getString("name"));
		intent.putExtra("content", activityJSON.getString("description"));
		intent.putExtra("shareImage", ModelFormat.formatUserHead(activityJSON.getJSONObject("userInfo")));

		startActivity(intent);
	}

    @ViewInject(R.id.head_image_view)
	ImageView headImageView;
    @ViewInject(R.id.text_time)
    TextView time;
    @ViewInject(R.id.tv_title)
    TextView title;
	@ViewInject(R.id.text_name)
	TextView name;
	
	private void updateUI() {
	    /* 根据发布者显示删除或举报菜单 */
		hideMenuItem();
		
		title.setText(activityJSON.getString("name"));
		contentTextView.setText(activityJSON.getString("description"));
		
		JSONObject userJSON = activityJSON.getJSONObject("userInfo");
		// create_time must be in the form Timestamp.valueOf accepts, "yyyy-[m]m-[d]d
		// hh:mm:ss[.f...]"; it is shown as "yyyy.MM.dd".
		SimpleDateFormat sdd = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);   
		String  datatime = sdd.format(Timestamp.valueOf(activityJSON.getString("create_time")));
		time.setText(datatime);
		
		// Name, title and head image are only set when the post carries a "userInfo" object.
		if(userJSON != null) {
		 name.setText(ModelFormat.formatUserFullname(userJSON));
		 infoTextView.setText(ModelFormat. formatUserTitle(userJSON));
		 UserHeadImageLoader.loadUserHeadImage(CourseCaseActivity.this, headImageView, userJSON);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads the comments whenever the composer returns, whatever the result code; the
		// comments listener's onRequestDone closes the loading dialog.
		if (requestCode == REQUEST_CODE_COUSE_CASE) {
			int myUserId = globalData.user.getInteger("id");

            activityService.getComments(activityId, getCommentsAPIRequestListener);
            loadingDialog.loading(getString(R.string.loading_data));
            
		}		
	}
	private GridAdapter adapter;	
	
	private void loadIamge() {
		// 只要前 7 张图
		int showItemCount = Math.min(imageJsonList.size(), 7);
		for (int i = 0; i < showItemCount; ++i) {
			CircleImageView imageView = new CircleImageView(this);
			// Each image is 35 dp square with 5 dp margins on the left and right, converted to
			// pixels for the layout params.
			int size = DensityUtil.dip2px(this, 35);
			int margin = DensityUtil.dip2px(this, 5);
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(size, size);
			params.leftMargin = margin;
			params.rightMargin = margin;
			imageView.setLayoutParams(params);
			
			String url = "http://images.example/"	+ imageJsonList.get(i).getString("url");
			Glide.with(this)
				.load(url)
				.into(imageView);
			iamgecontain.addView(imageView);
		}
	}	
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private Context context;		
		private int selectedPosition = -1;	
		private boolean shape;
		
		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}
		
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}	

		@Override
		public int getCount() {
			int result = 0;

			// Both branches return the list size; for example, 9 images give 9 cells and 4 images
			// give 4.
			if (imageJsonList.size() == 9) {
				result = 9;
			} else {
				result = imageJsonList.size();
			}
			return result;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns no item and id 0; the click handler reads imageJsonList by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled cells: a new cell stores its ImageView in a ViewHolder tag, and a
			// reused cell reads it back.
			if (convertView == null) {
				
					convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
					
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
	                convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			int showItemCount = Math.min(imageJsonList.size(), 6);
			// Each cell loads the image at its position by adding the relative "url" to the image
			// host.
			if(imageJsonList.size()>0){
				for (int i = 0; i < imageJsonList.size(); i++) {					
					Glide.with(context)
						.load("http://images.example/"+	imageJsonList.get(position).getString("url"))
	                    .into(holder.image);
				}
			}		

            return convertView;

		}
		public class ViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Builds the launch intent with the "activityId" extra that handleIntent reads.
	 */
	public static Intent  makeIntent(Context context, int activityId) {
		   Intent intent = new Intent();
		   intent.setClass(context, CourseCaseActivity.class);
		   intent.putExtra("activityId", activityId);

		   return intent;
		}

	/**
	 * Request code for the comment composer; CoursePushCommentActivity also uses this value as its
	 * result code.
	 */
	public static final int REQUEST_CODE_COUSE_CASE =4547;
	public static final int REQUEST_CODE_FOR_SHARE = 4543;
	public static final int REQUEST_CODE_FOR_MANAGE = 4546;
	


}
