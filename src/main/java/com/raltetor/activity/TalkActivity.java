/*
 * Runs a one-to-one chat screen between the signed-in user and one other user. It pages stored
 * history from MessageDao into a list that it shares with the list adapter. It shows outgoing text
 * at once, before the ChatService call returns. It takes incoming messages through the IM
 * subscription that it holds from onCreate to onDestroy. handleIntent must fill fromUser and
 * toUser before the action bar, list paging or sending touch them. Picked gallery images are
 * uploaded first and then sent as a marked text message, which the item click handler parses back
 * into an image URL.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.king.photo.util.FileUtils;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.adapter.TalkListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.db.MessageDao;
import com.raltetor.db.NoticeDao;
import com.raltetor.format.ModelFormat;
import com.raltetor.im.IM;
import com.raltetor.im.MessageObserver;
import com.raltetor.message.MessageCenter;
import com.raltetor.service.ChatService;
import com.raltetor.service.UserService;
import com.raltetor.view.CCPChattingFooter2;
import com.raltetor.view.im.base.SmileyPanel;
import com.raltetor.view.im.util.DemoUtils;
import com.raltetor.view.im.util.EmoticonUtil;
import com.raltetor.view.im.util.LogUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_talk)
public class TalkActivity extends BaseActivity<TalkActivity> implements MessageObserver {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 3;
	public static final int REQUEST_CODE_LOAD_IMAGE = 4;
	public static final int REQUEST_CODE_IMAGE_CROP = 5;
	public static final int REQUEST_CODE_TAKE_LOCATION = 17;

	@ViewInject(R.id.list)
	PullToRefreshListView listView;
	@ViewInject(R.id.nav_footer)
	CCPChattingFooter2 chattingFooterView;
	@ViewInject(R.id.content_edit_text)
	EditText contentEditText;

	private TalkListAdapter talkListAdapter;

	/**
	 * Both listener objects are created in initUI and then handed to the chatting footer.
	 */
	private OnChattingFooterImpl mChattingFooterImpl;
	private OnOnChattingPanelImpl mChattingPanelImpl;
	private MessageDao messageDao = new MessageDao();
	private NoticeDao noticeDao = new NoticeDao();

	/**
	 * Paging cursor for history. It starts at Integer.MAX_VALUE so the first query is not bounded
	 * by id, and each non-empty page replaces it with the id of the last row returned.
	 */
	private int lastId = Integer.MAX_VALUE;
	/**
	 * Number of history rows fetched for each page.
	 */
	private int pageNum = 5;
	private String fileName;

	/**
	 * The same list instance is given to TalkListAdapter, so any change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	/**
	 * fromUser is the current user and toUser is the chat partner; both are set in handleIntent.
	 */
	private JSONObject fromUser;
	private JSONObject toUser;


	private UserService userService = new UserService(this);
	private Bitmap bm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes the screen to incoming IM messages; the subscription is cancelled in
		// onDestroy, and the two calls must stay paired.
		IM.getInstance().subscribe(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IM.getInstance().cancelSubscribe(this);
	}

	@Override
	protected void handleIntent(Intent intent) {
		// Re-parses the global user's JSON text, so fromUser is a separate object from
		// globalData.user.
		fromUser = JSONObject.parseObject(globalData.user.toJSONString());
		toUser = JSONObject.parseObject(intent.getStringExtra("userJSON"));

		// Opening the conversation marks the chat notices between these two user ids as read.
		noticeDao.setUserChatNoticeRead(fromUser.getInteger("id"), toUser.getInteger("id"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		// Needs toUser, which handleIntent has already filled.
		String fullname = ModelFormat.formatUserFullname(toUser);
		actionBar.setTitle(fullname);
	}

	@Override
	protected void initUI() {
		mChattingFooterImpl = new OnChattingFooterImpl();
		chattingFooterView.setOnChattingFooterLinstener(mChattingFooterImpl);
		mChattingPanelImpl = new OnOnChattingPanelImpl();
		chattingFooterView.setOnChattingPanelClickListener(mChattingPanelImpl);
		chattingFooterView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		talkListAdapter = new TalkListAdapter(this, messages);
		listView.setAdapter(talkListAdapter);
		listView.setShowIndicator(false);
		// Pulling down loads the next older page and shows an info alert when nothing comes back.
		// The refresh spinner is closed after 500 ms.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				int loadSize = loadMoreMessages();
				if(loadSize == 0){
					Alert.info("没有更多聊天记录");
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500L);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts its own header row at position 0, so list position
				// 1 maps to messages index 0. Example: content "[mtImage#a/b.jpg#]" opens the
				// viewer with "a/b.jpg".
				JSONObject message = messages.get(position - 1);
				String content = message.getString("content");
				if(content != null && content.startsWith("[mtImage#")){
					Intent intent = new Intent(TalkActivity.this, SampleImage.class);
					intent.putExtra("type", "url");
					// strip the "[mtImage#" prefix and "#]" suffix
					intent.putExtra("url", content.substring(9, content.length() - 2));
					startActivity(intent);
				}
			}
		});


		scrollMyListViewToBottom();
		chattingFooterView.switchChattingPanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
		chattingFooterView.initSmileyPanel();
		// Posting to the main looper defers emoji initialisation until initUI has returned.
		new Handler(getMainLooper()).post(new Runnable() {
			public void run() {
				doEmojiPanel();
			}
		});
	}

	private void doEmojiPanel() {
		// Emoji data is only loaded once; later calls see a non-zero size and skip it.
		if (EmoticonUtil.getEmojiSize() == 0) {
			EmoticonUtil.initEmoji();
		}
	}

	@Override
	protected void initData() {
		loadMoreMessages();
	}

	/**
	 * Fetches one page of stored messages and adds each row to the top of the list, so the rows
	 * end up in reverse of the DAO's order. Each stored content is a JSON string whose
	 * data.content holds the text. A row with sender equal to talker came from the partner; any
	 * other row is shown as the user's own. The return value is the row count, and 0 means no more
	 * history.
	 */
	private int loadMoreMessages() {
		int myUserId = fromUser.getInteger("id");
		int talkerUserId = toUser.getInteger("id");
		List<JSONObject> data = messageDao.listMessageByUser(myUserId, talkerUserId, lastId, pageNum);

		for(JSONObject item : data){
			String content = JSONObject.parseObject(item.getString("content")).getJSONObject("data").getString("content");

			int talker = item.getInteger("talker");
			int sender = item.getInteger("sender");
			long time = item.getLong("time");
			//add
			if(sender == talker){
				addMessage(toUser, content, false, time, true);
			}else{
				addMessage(fromUser, content, true, time, true);
			}
		}
		// An empty page leaves lastId unchanged, so the next pull repeats the same query.
		if(data.size() > 0){
			lastId = data.get(data.size() - 1).getInteger("id");
		}
		return data.size();
	}

	@OnClick({R.id.send_button})
	public void sendMessage(View v) {
		String toAccount = toUser.get("id").toString();
		String content = contentEditText.getText().toString();
		contentEditText.setText("");

		if(content.length() == 0) return;

		long time = System.currentTimeMillis();
		JSONObject messageJSON = addMessage(fromUser, content, true, time);

		int fromId = fromUser.getInteger("id");
		int toId = Integer.valueOf(toAccount);
		new ChatService(this).chat(fromId, toId, content, new SendChatMessageAPIRequestListener(toId, messageJSON));
	}

	private JSONObject addMessage(JSONObject userJSON, String content, boolean self, long time) {
		return addMessage(userJSON, content, self, time, false);
	}

	/**
	 * Builds the list item model with the keys user, content, self and time. insertToTop is used
	 * for older history, and every other message is appended. Before initUI the adapter is null,
	 * so the item is only stored and appears once the adapter is created on the same list. The
	 * view scrolls to the bottom even after a top insert.
	 */
	private JSONObject addMessage(JSONObject userJSON, String content, boolean self, long time, boolean insertToTop) {
		JSONObject message = new JSONObject();
		message.put("user", userJSON);
		message.put("content", content);
		message.put("self", self);
		message.put("time", time);
		if(insertToTop){
			messages.add(0, message);
		}else{
			messages.add(message);
		}
		if (talkListAdapter != null) {
			talkListAdapter.notifyDataSetChanged();
			scrollMyListViewToBottom();
		}
		return message;
	}

	private void scrollMyListViewToBottom() {
		// Posted so the selection runs after the list has laid out its new rows.
		listView.post(new Runnable() {
			@Override
			public void run() {
				// the list's own header row comes first, so the newest message is at adapter count
				listView.getRefreshableView().setSelection(talkListAdapter.getCount());
			}
		});
	}


	@Override
	public boolean receiveMessage(ECMessage msg) {
		String fromAccount = fromUser.get("id").toString();
		String toAccount = toUser.get("id").toString();
		String content = msg.getUserData();
		JSONObject contentJSON;
		try{
			contentJSON = JSONObject.parseObject(content);
		}catch (Exception e){
			return true;
		}
		if (contentJSON == null) return true;
		String type = contentJSON.getString("type");
		if("chat".equals(type) && fromAccount.equals(msg.getTo()) && toAccount.equals(msg.getForm())){
			//save message
			JSONObject messageModel = new JSONObject();
			messageModel.put("content", content);
			messageModel.put("read", 1);
			// In the saved row, user is the receiver (this user) and both talker and sender are
			// the partner. loadMoreMessages therefore renders this row as incoming.
			messageModel.put("user", msg.getTo());
			messageModel.put("talker", msg.getForm());
			messageModel.put("time", msg.getMsgTime());
			messageModel.put("sender", msg.getForm());
			messageDao.save(messageModel);
			//add message to view
			long time = msg.getMsgTime();
			JSONObject data = contentJSON.getJSONObject("data");
			addMessage(toUser, data.getString("content"), false, time);
			MessageCenter.getInstance().setLastChat(toUser.getInteger("id"), data);
			return true;
		}
		return false;
	}

	public void doResendMsgRetryTips(ECMessage message, int pos) {
	}

	/**
	 * Same flow as sendMessage, but with text that the caller supplies (footer text or an image
	 * marker) rather than text read from the input box. The input box is still cleared.
	 */
	private void handleSendMessage(String content){
		String toAccount = toUser.get("id").toString();
		contentEditText.setText("");

		if(content.length() == 0) return;

		long time = System.currentTimeMillis();
		JSONObject messageJSON = addMessage(fromUser, content, true, time);

		int fromId = fromUser.getInteger("id");
		int toId = Integer.valueOf(toAccount);
		new ChatService(this).chat(fromId, toId, content, new SendChatMessageAPIRequestListener(toId, messageJSON));
	}


	/**
	 * Completes an optimistic send. On success it stores the server's sendData as a read row whose
	 * sender is this user. On error it marks the item already on screen.
	 */
	private class SendChatMessageAPIRequestListener extends APIRequestListener {

		private int toId;
		private JSONObject messageJSON;

		public SendChatMessageAPIRequestListener(int toId, JSONObject messageJSON) {
			this.toId = toId;
			this.messageJSON = messageJSON;
		}

		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			String sendData = data.getString("sendData");
			//save message
			JSONObject messageModel = new JSONObject();
			messageModel.put("content", sendData);
			messageModel.put("read", 1);
			// user and sender are both the current user, so when this row is reloaded, sender
			// differs from talker and it shows as the user's own message.
			messageModel.put("user", fromUser.getInteger("id"));
			messageModel.put("talker", toId);
			messageModel.put("time", System.currentTimeMillis());
			messageModel.put("sender", fromUser.getInteger("id"));
			messageDao.save(messageModel);
			//save last chat
			MessageCenter.getInstance().setLastChat(toId, JSONObject.parseObject(sendData).getJSONObject("data"));
		}

		@Override
		public void onResultError(boolean requestOK, JSONObject json, String error) {
			// Sets a fail flag on the very object held in messages, so redrawing the list shows
			// the failed state.
			messageJSON.put("fail", true);
			talkListAdapter.notifyDataSetChanged();
		}
	}

	private class OnChattingFooterImpl implements CCPChattingFooter2.OnChattingFooterLinstener {
		@Override
		public void OnVoiceRcdInitReuqest() {

		}

		@Override
		public void sendChangeVoiceMsg(boolean isSendYuanSheng) {

		}

		@Override
		public void OnVoiceRcdStartRequest() {

		}

		@Override
		public void stopVoicePlay() {

		}

		@Override
		public void OnVoiceRcdCancelRequest() {

		}

		@Override
		public void OnVoiceRcdStopRequest(boolean isSend) {
		}

		@Override
		public void onVoiceChangeRequest(int progress) {
		}

		/**
		 * The only footer callback that does any work; it routes the typed text into
		 * handleSendMessage.
		 */
		@Override
		public void OnSendTextMessageRequest(CharSequence msg) {
			handleSendMessage(msg.toString());
		}

		@Override
		public void OnUpdateTextOutBoxRequest(CharSequence txt) {
		}

		@Override
		public void OnSendCustomEmojiRequest(int emojiRes, String emojiKey) {

		}

		@Override
		public void OnEmojiDelRequest() {

		}

		@Override
		public void OnInEditMode() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {
		}

		@Override
		public void release() {

		}

	}

	private class OnOnChattingPanelImpl implements CCPChattingFooter2.OnChattingPanelClickListener {

		@Override
		public void OnTakingPictureRequest() {

		}

		/**
		 * Of the panel actions, only image selection is wired; it opens the gallery picker.
		 */
		@Override
		public void OnSelectImageReuqest() {
			handleSelectImageIntent();
		}

		@Override
		public void OnSelectFileRequest() {

		}

		@Override
		public void OnSelectVoiceRequest() {

		}

		@Override
		public void OnSelectVideoRequest() {

		}

		@Override
		public void OnSelectFireMsg() {

		}

		@Override
		public void OnSelectLocationRequest() {

		}
	}

	private void handleSelectImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_LOAD_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("TalkActivity", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

		// Results with no data, or with an unknown request code, are ignored; only the gallery
		// result is processed below.
		if (data == null || !(requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_LOAD_IMAGE)) {
			return;
		}

		if (requestCode == REQUEST_CODE_LOAD_IMAGE) {
			// Resolves the picked image to a file path under FileUtils.SDPATH and uploads that
			// file.
			fileName = DemoUtils.resolvePhotoFromIntent(this, data, FileUtils.SDPATH);
			File file = new File(fileName);
			uploadPic(file);
		}
	}


	private void uploadPic(File file){
		int userId = App.instance.getDataManager().user.getInteger("id");
		// The loading dialog is shown after the request is started and is closed in onRequestDone.
		userService.uploadPic(9999, "activity", 0, userId, file, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject json, JSONObject data) {
				JSONObject imgFile = data.getJSONObject("imageFile");
				if(imgFile != null){
					// Wraps the returned image path in the "[mtImage#" … "#]" marker that
					// onItemClick strips off, and sends it as ordinary chat text.
					String url = "[mtImage#http://images.example/" + imgFile.getString("url") + "#]";
					handleSendMessage(url);
				}
			}

			@Override
			public void onResultError(boolean requestOK, JSONObject json, String error) {
				super.onResultError(requestOK, json, error);
				Toast.makeText(TalkActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestDone() {
				loadingDialog.done();
			}
		});
		loadingDialog.loading("上传图片，请稍候...");
	}

	public void photo(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
	}
}
