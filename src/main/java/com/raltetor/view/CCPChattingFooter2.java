/*
 * A vertical bar whose layout, fields and click handlers are bound by the injection utility when
 * it is constructed. initSmileyPanel gives the panel its items and pick handling, so it has to run
 * before the emoji button first opens the panel. A pick inserts the emoji's tag at the cursor,
 * then hands the whole editable to EmojiconHandler at the field's text size. The picture button
 * goes straight to the panel listener, so the host sets that listener before the bar can be
 * tapped.
 */
package com.raltetor.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltetor.R;
import com.raltetor.view.im.base.EmojiconHandler;
import com.raltetor.view.im.base.SmileyPanel;
import com.raltetor.view.im.base.emoji.Emojicon;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * Input bar of the chat screen: the text field (content_edit_text) and send button (send_button),
 * which the host screen binds itself, an emoji button opening the smiley panel, whose picks go
 * into the text field as "[emN]" tags, and a picture button.
 */
@ContentView(R.layout.view_chatting_footer)
public class CCPChattingFooter2 extends LinearLayout {

	@ViewInject(R.id.content_edit_text)
	EditText contentEditText;
	@ViewInject(R.id.smiley_panel)
	SmileyPanel smileyPanel;

	private OnChattingFooterLinstener footerListener;
	private OnChattingPanelClickListener panelClickListener;

	public CCPChattingFooter2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflates view_chatting_footer and binds the @ViewInject fields and @OnClick methods.
		// contentEditText and smileyPanel are set only after this call, so addTextChangedListener
		// and initSmileyPanel depend on it.
		ViewInjectUtils.inject(context, this);
	}

	public void setOnChattingFooterLinstener(OnChattingFooterLinstener listener) {
		this.footerListener = listener;
	}

	public void setOnChattingPanelClickListener(OnChattingPanelClickListener listener) {
		this.panelClickListener = listener;
	}

	public void addTextChangedListener(TextWatcher watcher) {
		contentEditText.addTextChangedListener(watcher);
	}

	/**
	 * Shows the text input with the named panel closed; the emoji panel (SmileyPanel's default) is
	 * the only one.
	 */
	public void switchChattingPanel(String panelName) {
		smileyPanel.setVisibility(GONE);
	}

	public void initSmileyPanel() {
		// Sets the adapter; until then the grid has no emoji to show or pick.
		smileyPanel.init();
		smileyPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
				// getSelectionStart gives -1 when the field has no cursor, so clamping to 0
				// inserts at the front instead of at an invalid index.
				int start = Math.max(contentEditText.getSelectionStart(), 0);
				contentEditText.getText().insert(start, emojicon.getEmoji());
				// The emoji span size is the field's text size in pixels, so drawn emoji match the
				// typed text; the whole editable is passed, not just the inserted tag.
				int size = (int) contentEditText.getTextSize();
				EmojiconHandler.addEmojis(getContext(), contentEditText.getText(), size, size);
			}
		});
	}

	/**
	 * The injection utility binds this method to the emoji button's click.
	 */
	@OnClick(R.id.emoji_button)
	public void toggleSmileyPanel(View v) {
		smileyPanel.toggle();
	}

	@OnClick(R.id.image_button)
	public void selectImage(View v) {
		// The field is used without a null check, so setOnChattingPanelClickListener has to be
		// called before this button is tapped.
		panelClickListener.OnSelectImageReuqest();
	}

	/**
	 * Host callbacks for text, voice and emoji actions, registered through
	 * setOnChattingFooterLinstener.
	 */
	public interface OnChattingFooterLinstener {
		void OnVoiceRcdInitReuqest();
		void sendChangeVoiceMsg(boolean isSendYuanSheng);
		void OnVoiceRcdStartRequest();
		void stopVoicePlay();
		void OnVoiceRcdCancelRequest();
		void OnVoiceRcdStopRequest(boolean isSend);
		void onVoiceChangeRequest(int progress);
		void OnSendTextMessageRequest(CharSequence msg);
		void OnUpdateTextOutBoxRequest(CharSequence txt);
		void OnSendCustomEmojiRequest(int emojiRes, String emojiKey);
		void OnEmojiDelRequest();
		void OnInEditMode();
		void onPause();
		void onResume();
		void release();
	}

	/**
	 * Host callbacks for attachments; this bar calls OnSelectImageReuqest from the picture button.
	 */
	public interface OnChattingPanelClickListener {
		void OnTakingPictureRequest();
		void OnSelectImageReuqest();
		void OnSelectFileRequest();
		void OnSelectVoiceRequest();
		void OnSelectVideoRequest();
		void OnSelectFireMsg();
		void OnSelectLocationRequest();
	}
}
