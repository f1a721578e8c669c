/*
 * Wraps the Yuntongxun ECSDK as a single shared chat client. init stores the account and callback,
 * initialises ECDevice if needed, then deepInitIM logs in and wires the connection and receive
 * listeners. Every incoming message, live or offline, goes through handleMessage to the subscribed
 * MessageObservers, newest first, until one claims it. sendMessage sends text as the stored
 * account, so it needs init first; close logs out and reports through the same callback.
 */
package com.raltetor.im;

import com.raltetor.App;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.List;

public class IM {
	public static final String SYSTEM_USER_DATA = "MENTOR";
	
	public final static String APP_ID = "YOUR_APP_ID";
	public final static String TOKEN = "YOUR_TOKEN";
	
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private final static IM instance = new IM();

	private String account;
	
	/**
	 * The order of subscription sets dispatch order in handleMessage; subscribing twice adds two
	 * entries, and cancelSubscribe removes only the first match.
	 */
	private List<MessageObserver> observers = new ArrayList<MessageObserver>();
	private IMCallback callback;

	private IM() {}

	public static IM getInstance() {
		return instance;
	}

	public void subscribe(MessageObserver observer) {		
		observers.add(observer);
	}

	public void cancelSubscribe(MessageObserver observer) {		
		observers.remove(observer);
	}

	/**
	 * Each call replaces the stored account and callback, and every later SDK event uses them.
	 */
	public void init(String account, final IMCallback callback) {
		this.account = account;
		this.callback = callback;
		
		// When the SDK is already initialised, login runs directly without a second
		// initialisation.
		if(!ECDevice.isInitialized()) {
			ECDevice.initial(App.instance, new ECDevice.InitListener() {

				@Override
				public void onInitialized() {
					deepInitIM();
				}

				@Override
				public void onError(Exception exception) {
					if(callback != null) {
						callback.onInitError(exception);
					}
				}

			});
		} else {
			deepInitIM();
		}
	}

	public void close() {
		// The logout result goes to the callback stored by the last init.
		ECDevice.logout(new ECDevice.OnLogoutListener() {

			@Override
			public void onLogout() {
				if(callback != null) {
					callback.onLogout();
				}
			}
			
		});
	}

	public void sendMessage(String to, String content, IMSendMessageCallback sendMessageCallback) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		// The sender is the account given to init, and stays null if init was never called.
		msg.setForm(this.account);
		msg.setMsgTime(System.currentTimeMillis());
		msg.setTo(to);
		// The session id is the recipient, so the message is filed under the conversation with
		// them.
		msg.setSessionId(to);
		msg.setDirection(ECMessage.Direction.SEND);
		ECTextMessageBody msgBody = new ECTextMessageBody(content);
		msg.setBody(msgBody);
		// The text is also stored as user data alongside the body.
		msg.setUserData(content);

		ECChatManager manager = ECDevice.getECChatManager();
		// The send result reaches sendMessageCallback through the wrapper, which ignores a null
		// callback.
		manager.sendMessage(msg, new MyOnSendMessageListener(sendMessageCallback));
	}

	private void deepInitIM() {
		ECInitParams params = ECInitParams.createParams();
		params.setUserid(this.account); // 用户id
		params.setAppKey(APP_ID);
		params.setToken(TOKEN);
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
		// 设置登录连接监听器
		params.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {

			@Override
			public void onDisconnect(ECError error) {

			}

			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				// Only failure and success are passed on; other connection states are ignored.
				if(state == ECDevice.ECConnectState.CONNECT_FAILED) {
					if(callback != null) {
						callback.onConnectError(state, error);
					}
				} else if(state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					if(callback != null) {
						callback.onConnectSuccess();
					}
				}
			}

			@Override
			public void onConnect() {

			}
		});

		// 设置消息监听器
		params.setOnChatReceiveListener(new OnChatReceiveListener() {

			@Override
			public void OnReceivedMessage(ECMessage msg) {
				handleMessage(msg);
			}

			@Override
			public void OnReceiveGroupNoticeMessage(
					ECGroupNoticeMessage notice) {

			}

			@Override
			public void onReceiveOfflineMessage(List msgs) {
				// Offline messages are dispatched one by one, the same as live ones.
				if(msgs.size() > 0) {
					for(int i = 0; i < msgs.size(); i ++) {
						ECMessage msg = (ECMessage) msgs.get(i);
						handleMessage(msg);
					}
				}
			}

			@Override
			public int onGetOfflineMessage() {
				return -1;
			}

			@Override
			public void onReceiveOfflineMessageCompletion() {

			}

			@Override
			public void onServicePersonVersion(int version) {

			}

			@Override
			public void onReceiveDeskMessage(ECMessage msg) {
			}

			@Override
			public void onSoftVersion(String version, int mode) {
			}

			@Override
			public void onOfflineMessageCount(int count) {
			}

			@Override
			public void onReceiveMessageNotify(ECMessageNotify messageNotify) {
			}
			
		});

		// Login happens only when the parameters validate; otherwise nothing is reported to the
		// callback.
		if (params.validate()) {
			ECDevice.login(params);
		}
	}

	private class MyOnSendMessageListener implements ECChatManager.OnSendMessageListener {
		private IMSendMessageCallback sendMessageCallback;

		public MyOnSendMessageListener(IMSendMessageCallback sendMessageCallback) {
			this.sendMessageCallback = sendMessageCallback;
		}

		@Override
		public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
			if(sendMessageCallback != null) {
				sendMessageCallback.onSendMessage(ecError, ecMessage);
			}
		}

		@Override
		public void onProgress(String s, int i, int i1) {

		}
	}

	/**
	 * For example, if A subscribed before B, B sees the message first, and A gets it only if B
	 * returns false.
	 */
	private void handleMessage(ECMessage msg) {
		if(msg == null) {
			return ;
		}
		// 从最后订阅的观察者开始分发，被处理后停止
		for(int i = observers.size() - 1; i >= 0; i --) {
			MessageObserver observer = observers.get(i);
			boolean isFinish = observer.receiveMessage(msg);
			if(isFinish) {
				return;
			}
		}
	}

	/**
	 * Receives the SDK's error and the sent message for each sendMessage call.
	 */
	public interface IMSendMessageCallback {
		public void onSendMessage(ECError ecError, ECMessage ecMessage);
	}

	/**
	 * Receives every login, connection and logout event for the client set up by init.
	 */
	public interface IMCallback {
		public void onLogout();
		public void onInitError(Exception exception);
		public void onConnectError(ECDevice.ECConnectState state, ECError error);
		public void onConnectSuccess();
	}
}
