/*
 * Lists chat conversations, one row each with avatar, nickname, a digest of the last message, and
 * a bubble that marks a failed send or shows the unread count. Every bind queries UserProvider by
 * the conversation's user name for a stored nickname and avatar URL, then hands them to UserUtils.
 * getMessageDigest turns the last message into short text by its type, and SmileUtils makes that
 * text spannable for display. Conversations with no messages show only the user name and empty
 * content.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.db.UserProvider;
import com.MIRIVO.sph.hx.utils.SmileUtils;
import com.MIRIVO.sph.hx.utils.UserUtils;
import com.MIRIVO.sph.widget.CircleImageView;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

public class MsgListAdapter extends ArrayAdapter<EMConversation> {

	/**
	 * getView inflates msg_fragment_item itself and does not use the resource id passed here.
	 */
	public MsgListAdapter(Context context, int textViewResourceId,List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the list's layout params on the
			// row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_fragment_item, parent, false);
			
			holder = new ViewHolder();
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.msg_fragment_item_headIv);
			holder.nickTv = (TextView) convertView.findViewById(R.id.msg_fragment_item_nickNameTv);
			holder.newWarmTv = (TextView) convertView.findViewById(R.id.msg_fragment_item_warmTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.msg_fragment_item_contentTv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EMConversation conversation = getItem(position);
		final String username = conversation.getUserName();
		
		// Hidden first so a recycled row never keeps another conversation's marker; it is shown
		// again only for a failed send or a positive unread count.
		holder.newWarmTv.setVisibility(View.INVISIBLE);
		
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			
			// Nickname and avatar are looked up by hxid. With no matching row, or a row without a
			// nickname, the username is used as the nickname; the avatar stays null without a row.
			Cursor cursor = getContext().getContentResolver().query(UserProvider.URI, null, "hxid = ?",
					new String[]{username}, null);
			String nickname = username;
			String avatar= null;
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				nickname=cursor.isNull(cursor.getColumnIndex("nickname")) ? username : cursor.getString(cursor.getColumnIndex("nickname"));
				avatar=cursor.getString(cursor.getColumnIndex("imgurl"));
			}
			cursor.close();
			
			if (nickname != null && nickname.equals("400-000-0000")) {
				UserUtils.setUserAvatar(getContext(),username,holder.headIv,nickname,avatar);
			}else {
				UserUtils.setUserAvatar(getContext(),username,holder.headIv,nickname,avatar);
			}
			
			// A nickname equal to the fixed service id is shown as the online-service label
			// instead of the raw id.
			if (!nickname.equals("400-000-0000")) {
				holder.nickTv.setText(nickname);
			}else {
				holder.nickTv.setText("在线客服");
			}
			
			// The digest is run through SmileUtils and set as spannable text so emoticon spans
			// render.
			holder.contentTv.setText(SmileUtils.getSmiledText(getContext(), getMessageDigest(lastMessage, getContext())), TextView.BufferType.SPANNABLE);

			// A failed outgoing last message takes precedence: with 3 unread messages and a failed
			// send, only the resend marker shows and the count is hidden.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {// 消息发送失败，显示重发按钮
				holder.newWarmTv.setBackgroundResource(R.drawable.msg_state_failed_resend);
				holder.newWarmTv.setText("");
				holder.newWarmTv.setVisibility(View.VISIBLE);
			} else {// 显示消息未读数
				if (conversation.getUnreadMsgCount() > 0) {
					holder.newWarmTv.setBackgroundResource(R.drawable.news_bubble_right);
					holder.newWarmTv.setText(String.valueOf(conversation.getUnreadMsgCount()));
					holder.newWarmTv.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A conversation with no messages falls back to the user name for both avatar lookup
			// and nickname, with no avatar URL.
			UserUtils.setUserAvatar(getContext(),username,holder.headIv,username,null);
			holder.nickTv.setText(username);
			holder.contentTv.setText("");
		}
		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		// A received location formats the sender into the location_recv string and returns at
		// once, while a sent one uses only the location_prefix text.
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = getStrng(context, R.string.picture);
			break;
		case TXT: // 文本消息
			// Text messages flagged as voice calls (the attribute defaults to false) get the
			// voice_call string prefixed to their body.
			if(!message.getBooleanAttribute("is_voice_call", false)){
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			}else{
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case VOICE://语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case FILE: // 文件消息
			digest = getStrng(context, R.string.file);
			break;
		// Any type not listed gives an empty digest.
		default:
			break;
		}

		return digest;
	}

	/**
	 * Resolves a string resource through the given context's resources.
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	static class ViewHolder {
		CircleImageView headIv;
		TextView nickTv;
		TextView newWarmTv;
		TextView contentTv;
	}
}
