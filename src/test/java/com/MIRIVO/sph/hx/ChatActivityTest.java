/*
 * Tests ChatActivity under Robolectric with a signed-in customer: sending texts, the screen's
 * title and keeping the conversation. Before each test, the app preferences are reset and the
 * customer is signed in to the app and to the chat SDK. open() builds the activity from an intent
 * that carries the userId, plus a nickName only when one is given. The rows are read back through
 * the list adapter, and the stored conversation through EMChatManager.
 */
package com.MIRIVO.sph.hx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.util.DbUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;

/**
 * Chatting with customer service or a seller: the title, sending a text, the conversation kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Before
	public void signIn() throws Exception {
		StartSupport.freshPreferences();
		StartSupport.signIn("1", "13800000001");
		// The chat account is "sph" followed by the phone number, the same form as the EasemobID
		// the backend creates at first sign-in.
		HXSDKHelper.getInstance().login("sph13800000001", "pw1", null);
	}

	private ChatActivity open(String userId, String nickName) {
		Intent intent = new Intent(SphApplication.getInstance(), ChatActivity.class).putExtra("userId", userId);
		// Leaving the extra out lets the activity fall back to other sources for the title, as the
		// seller test checks.
		if (nickName != null) {
			intent.putExtra("nickName", nickName);
		}
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static String title(ChatActivity chat) {
		return ((TextView) chat.findViewById(R.id.activity_chat_main_typeTv)).getText().toString();
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sendsATextThatIsListedAndKept() {
		ChatActivity chat = open("400-000-0000", null);
		assertEquals("在线客服", title(chat));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好[):]");
		chat.findViewById(R.id.btn_send).performClick();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();

		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		TextView content = (TextView) row(chat, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("你好[):]", content.getText().toString());
		// The smiley stays in the text as the characters [):], and a single ImageSpan covers it
		// starting at index 2, right after the two characters 你好.
		ImageSpan[] smiles = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, smiles.length);
		assertEquals(2, ((Spanned) content.getText()).getSpanStart(smiles[0]));
		// A hidden status view means the message counts as sent.
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.msg_status).getVisibility());

		EMConversation kept = EMChatManager.getInstance().getConversation("400-000-0000");
		assertEquals(1, kept.getMsgCount());
		assertEquals("你好[):]", ((TextMessageBody) kept.getLastMessage().getBody()).getMessage());
		// opened again, the conversation is shown
		assertEquals(1, ((ListView) open("400-000-0000", null).findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void namesTheSellerFromTheExtraOrTheSavedProfile() {
		// The title comes from the nickName extra when given. Otherwise it comes from the nickname
		// saved in the user database for that hxid. When neither exists, it is the userId itself.
		assertEquals("数码老王", title(open("sph13800000002", "数码老王")));
		ContentValues seller = new ContentValues();
		seller.put("hxid", "sph13800000009");
		seller.put("nickname", "小李");
		seller.put("imgurl", "");
		seller.put("userid", "9");
		DbUtils.handleUserDb(SphApplication.getInstance(), seller);
		assertEquals("小李", title(open("sph13800000009", null)));
		assertEquals("sph13800000010", title(open("sph13800000010", null)));
	}

	@Test
	public void aTextNotSentWithoutNetworkIsMarked() {
		ChatActivity chat = open("sph13800000002", null);
		// Removing the active network before sending makes the send fail, so the row shows its
		// status view and a toast appears.
		shadowOf((ConnectivityManager) SphApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.msg_status).getVisibility());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}
}
