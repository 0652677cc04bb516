/*
 * Posts ApiConfig/GetAppVersion through NetController and checks the decoded JSON. The listener
 * stores the answer in onNetResult and sets complete in onNetComplete; the test waits on that
 * flag, so the result has to arrive before completion. The flag 7 is passed in and ignored by this
 * listener.
 */
package com.MIRIVO.sph.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.MIRIVO.sph.TestSupport;
import com.MIRIVO.sph.listener.OnNetResultListener;

@RunWith(RobolectricTestRunner.class)
public class NetControllerTest {

	private String result;
	private boolean complete;

	@Test
	public void asksTheApiUrlThenPostsToIt() throws Exception {
		NetController net = new NetController();
		net.requestNet("ApiConfig/GetAppVersion", net.getJsonStr(null, null), new OnNetResultListener() {
			@Override
			public void onNetResult(String jsonResult, int flag) {
				result = jsonResult;
			}

			@Override
			public void onNetComplete(int flag) {
				complete = true;
			}
		}, 7);
		TestSupport.await(() -> complete);
		JSONObject answer = new JSONObject(result);
		assertTrue(answer.getBoolean("Success"));
		// The backend replacement answers with its seeded AppVersion object plus Success.
		assertEquals(2, answer.getInt("VersionCode"));
	}
}
