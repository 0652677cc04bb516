/*
 * Lists the chat SDK's conversations newest first and opens the chat on a tap. refresh rebuilds
 * the list from the SDK on each resume and when the parent calls it, then reports the total unread
 * count to the listener the parent set. The public static INSTANCE is set while the view exists
 * and cleared in onDestroyView. Through it, the two account dialogs can be shown: each logs out at
 * once and then offers the way to the login screen.
 */
package com.MIRIVO.sph.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.adapter.MsgListAdapter;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.listener.IRedPointListener;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.widget.SPHDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天会话列表
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static MessageFragment INSTANCE;
	//连不上聊天服务器时显示
	public View errorItem;
	public TextView errorText;
	private ListView listView;
	private MsgListAdapter adapter;
	/**
	 * Handed to MsgListAdapter once; refresh changes it in place and then notifies the adapter, so
	 * the list object is never replaced.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	//未读消息数监听
	private IRedPointListener redPointListener;
	private SPHDialog dialog;

	public void setOnRedPointListener(IRedPointListener redPointListener) {
		this.redPointListener = redPointListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_fragment, container, false);
		errorItem = view.findViewById(R.id.private_msg_list_main_rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) view.findViewById(R.id.msg_fragment_listView);
		adapter = new MsgListAdapter(getActivity(), 1, conversationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		INSTANCE = this;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("聊天列表页面");
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("聊天列表页面");
	}

	/**
	 * 重新读取有消息的会话，最近的在前，并报告未读消息数
	 */
	public void refresh() {
		conversationList.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without any message are left out of the list.
			if (conversation.getMsgCount() > 0) {
				conversationList.add(conversation);
			}
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// Sorts by last message time, newest first: for times 200 and 100 the comparison
				// returns -1, putting the 200 conversation first.
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
		if (redPointListener != null) {
			int unread = EMChatManager.getInstance().getUnreadMsgsCount();
			// Always reported as the left (chat) side, using the SDK's total unread count; a count
			// of 0 asks for the badge to be hidden.
			redPointListener.onChangePointState(true, unread > 0, unread);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// position indexes the adapter directly, since no header is added to this list.
		intent.putExtra("userId", adapter.getItem(position).getUserName());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}

	/**
	 * 帐号已被移除
	 */
	public void showAccountRemovedDialog() {
		showLogoutDialog(getString(R.string.em_user_remove));
	}

	/**
	 * 帐号在其他设备登录
	 */
	public void showConflictDialog() {
		showLogoutDialog(getString(R.string.connect_conflict));
	}

	/**
	 * 提示后退出登录，回到首页并打开登录页
	 */
	private void showLogoutDialog(String msg) {
		// While a dialog is open, further calls return at once, so the logout runs only once even
		// if both account events arrive.
		if (dialog != null) {
			return;
		}
		// The logout steps run before the dialog shows: broadcast, stored user data cleared, chat
		// logout, notifier reset. The button only moves the user on to the login page.
		getActivity().sendBroadcast(new Intent("com.MIRIVO.sph.action_logout"));
		PreferenceUtils.clearUserData(getActivity());
		SphApplication.getInstance().logout(null);
		HXSDKHelper.getInstance().getNotifier().reset();
		dialog = new SPHDialog(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cleared so a later account event can show a new dialog.
				dialog = null;
				// When MainActivity has no live instance, the restore step is skipped and only the
				// login page is opened.
				if (MainActivity.INSTANCE != null) {
					MainActivity.INSTANCE.logoutRestore();
				}
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
		}, null);
		dialog.setMessage(msg);
		dialog.setBtnCount(1);
		dialog.setleftBtnText("确定");
		dialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so the static field does not keep pointing at a fragment whose view is gone.
		INSTANCE = null;
	}
}
