/*
 * Hosts two child panes in one container, chat conversations and system messages, switched by the
 * two title buttons. Switching hides and shows panes rather than replacing them, so each pane
 * keeps its state, and the system pane is created the first time it is chosen. Both panes report
 * unread changes back through IRedPointListener. That updates the tab badges and forwards only the
 * chat count to the listener the host set.
 */
package com.MIRIVO.sph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.listener.IRedPointListener;

/**
 * 消息页: 左边聊天会话，右边系统消息；未读数报给首页的小红点
 */
public class MessageListFragment extends Fragment implements View.OnClickListener, IRedPointListener {
	private TextView msgBtn, sysMsgBtn;
	//左右两个标签上的未读提示
	private TextView leftTv, rightTv;
	private MessageFragment msgFrag;
	private SysMessageFragment sysMsgFrag;
	/**
	 * The pane now shown; switchPane hides it before showing another.
	 */
	private Fragment curFrag;
	//首页小红点监听
	private IRedPointListener redPointListener;
	//聊天未读消息数
	private int chatUnread = 0;

	/**
	 * 设置小红点监听接口
	 */
	public void setOnRedPointListener(IRedPointListener redPointListener) {
		this.redPointListener = redPointListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_list_fragment, container, false);
		msgBtn = (TextView) view.findViewById(R.id.message_list_fragment_msgBtn);
		sysMsgBtn = (TextView) view.findViewById(R.id.message_list_fragment_sysMsgBtn);
		leftTv = (TextView) view.findViewById(R.id.message_list_fragment_leftTv);
		rightTv = (TextView) view.findViewById(R.id.message_list_fragment_rightTv);
		msgBtn.setOnClickListener(this);
		sysMsgBtn.setOnClickListener(this);
		//启动时带来的未读系统消息数，系统消息加载后清除
		if (MainActivity.INSTANCE != null && MainActivity.INSTANCE.unReadSysMsgCount > 0) {
			rightTv.setText(MainActivity.INSTANCE.unReadSysMsgCount + "");
			rightTv.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 聊天列表先显示；系统消息在第一次点开时加入
		if (msgFrag == null) {
			// Created once per fragment instance and shown first, with this fragment as its unread
			// listener.
			msgFrag = new MessageFragment();
			msgFrag.setOnRedPointListener(this);
			getFragmentManager().beginTransaction().add(R.id.message_list_fragment_container, msgFrag).commit();
			curFrag = msgFrag;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rebuilds the chat list each time this page becomes visible again, but only once the chat
		// pane has been added.
		if (!hidden && msgFrag.isAdded()) {
			msgFrag.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_list_fragment_msgBtn:
			switchPane(msgFrag);
			msgBtn.setBackgroundResource(R.drawable.msg_title_left_black);
			msgBtn.setTextColor(getResources().getColor(R.color.white));
			sysMsgBtn.setBackgroundResource(R.drawable.msg_title_right_white);
			sysMsgBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.message_list_fragment_sysMsgBtn:
			if (sysMsgFrag == null) {
				// Created on the first tap only, so system messages load when the user first opens
				// that side.
				sysMsgFrag = new SysMessageFragment();
				sysMsgFrag.setOnRedPointListener(this);
			}
			switchPane(sysMsgFrag);
			msgBtn.setBackgroundResource(R.drawable.msg_title_left_white);
			msgBtn.setTextColor(getResources().getColor(R.color.black));
			sysMsgBtn.setBackgroundResource(R.drawable.msg_title_right_black);
			sysMsgBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	private void switchPane(Fragment to) {
		// Choosing the pane already shown does nothing, which also skips an empty transaction.
		if (to == curFrag) {
			return;
		}
		if (to.isAdded()) {
			getFragmentManager().beginTransaction().hide(curFrag).show(to).commit();
		} else {
			// A pane is added only the first time it is shown; later switches only hide and show.
			getFragmentManager().beginTransaction().hide(curFrag).add(R.id.message_list_fragment_container, to).commit();
		}
		curFrag = to;
	}

	/**
	 * 聊天列表(isLeft)报告未读数，系统消息加载后清除右边提示；首页小红点显示聊天未读数
	 */
	@Override
	public void onChangePointState(boolean isLeft, boolean change2Show, int num) {
		if (isLeft) {
			// A hide request zeroes the count: (true, false, 5) leaves no left badge. INVISIBLE
			// keeps the badge's space in the layout.
			chatUnread = change2Show ? num : 0;
			leftTv.setText(chatUnread + "");
			leftTv.setVisibility(chatUnread > 0 ? View.VISIBLE : View.INVISIBLE);
		} else if (!change2Show) {
			rightTv.setVisibility(View.INVISIBLE);
		}
		if (redPointListener != null) {
			// isLeft is passed on unchanged, but the count sent is the chat count in both cases.
			redPointListener.onChangePointState(isLeft, chatUnread > 0, chatUnread);
		}
	}
}
