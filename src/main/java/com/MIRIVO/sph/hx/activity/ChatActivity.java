/*
 * Shows one chat conversation and sends text messages into it through the chat manager. init reads
 * the peer's account from the "userId" extra, works out the title from the extra nickname or the
 * locally saved user info, and binds MessageAdapter; it uses the views that findView has already
 * looked up. Each onResume and each send calls refresh, which marks the conversation read and
 * hands the adapter the conversation's current message list.
 */
package com.MIRIVO.sph.hx.activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.BaseActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.hx.utils.SmileUtils;
import com.MIRIVO.sph.hx.utils.UserUtils;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;

/**
 * 单聊: 与客服或卖家的会话，发送文字消息
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private View backBtn;
	private TextView typeTv;
	private ListView listView;
	private EditText sendEt;
	private Button sendBtn;
	//对方的环信账号
	private String toChatUsername;
	//对方的头像地址
	private String toChatAvatar;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chat);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = findViewById(R.id.activity_chat_main_backBtn);
		typeTv = (TextView) findViewById(R.id.activity_chat_main_typeTv);
		listView = (ListView) findViewById(R.id.list);
		sendEt = (EditText) findViewById(R.id.et_sendmessage);
		sendBtn = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void init() {
		// The peer's account also keys the conversation fetched below.
		toChatUsername = getIntent().getStringExtra("userId");
		String nickName = getIntent().getStringExtra("nickName");
		String[] info = UserUtils.getUserInfo(this, toChatUsername);
		if (TextUtils.isEmpty(nickName)) {
			// The title falls back from the extra nickname to the saved nickname and then to the
			// account id itself.
			nickName = info[0] != null ? info[0] : toChatUsername;
		}
		// May be null, in which case received rows show the default avatar.
		toChatAvatar = info[1];
		// The customer service account gets a fixed title instead of a nickname.
		typeTv.setText(UserUtils.SERVICE_ID.equals(toChatUsername) ? "在线客服" : nickName);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refresh();
	}

	/**
	 * 显示会话的全部消息并标为已读
	 */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		// Replaces the adapter's list with the conversation's current messages, so messages added
		// since the last refresh appear.
		adapter.messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Jumps to the newest message at the bottom.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_chat_main_backBtn:
			back();
			break;
		case R.id.btn_send:
			String content = sendEt.getText().toString();
			// Whitespace-only input is ignored, but any other text is sent untrimmed.
			if (content.trim().length() > 0) {
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文字消息
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// onSuccess does nothing; a failure shows a toast, and rows with a failed status show
		// their failure mark when the list is next drawn.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// Posts to the UI thread before showing the toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SToast.showToast(getString(R.string.send_fail), ChatActivity.this);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared and the list refreshed right away, without waiting for the
		// callback.
		sendEt.setText("");
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	/**
	 * 消息列表: 自己发的在右，对方发的在左；相隔5分钟以上显示时间
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Empty until the first refresh, so the list shows no rows before onResume.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>();
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for sent and 1 for received, matching getViewTypeCount, so ListView reuses a
			// row only for a message of the same direction and the inflated layout stays right.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			TextView timeTv = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView headIv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			// The gap is in milliseconds and must exceed 300000: a message exactly five minutes
			// after the previous one hides the label, one a second later shows it.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000) {
				timeTv.setText(format.format(new Date(message.getMsgTime())));
				timeTv.setVisibility(View.VISIBLE);
			} else {
				timeTv.setVisibility(View.GONE);
			}
			if (send) {
				UserUtils.setUserAvatar(ChatActivity.this, message.getFrom(), headIv, null, PreferenceUtils.getHeadImgUrl(ChatActivity.this));
				// The failure mark exists only in the sent layout and shows only for failed
				// messages.
				convertView.findViewById(R.id.msg_status).setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			} else {
				UserUtils.setUserAvatar(ChatActivity.this, message.getFrom(), headIv, null, toChatAvatar);
			}
			// Non-text messages get a blank body; the cast to TextMessageBody happens only for the
			// text type.
			if (message.getType() == EMMessage.Type.TXT) {
				contentTv.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
			} else {
				contentTv.setText("");
			}
			return convertView;
		}
	}
}
