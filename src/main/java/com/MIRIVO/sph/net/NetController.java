/*
 * Sends JSON POST requests in two steps: it first posts an API key with device data to a fixed
 * config endpoint to learn the real endpoint URL, then posts the caller's payload to that URL.
 * NetTask runs both steps on an AsyncTask worker thread and passes the raw response text and the
 * caller's flag to an OnNetResultListener. onNetResult fires on the worker thread, and
 * onNetComplete fires afterwards on the UI thread. NetController tracks one task at a time. Its
 * public helpers repeat NetTask's logic for synchronous callers.
 */
package com.MIRIVO.sph.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NetController {

	/**
	 * The prefix ends with a slash, so getUrl joins relative paths such as ApiConfig/GetApiUrl by
	 * plain concatenation.
	 */
	private static final String URL = "http://app.shop.example/";
	
	/**
	 * Holds one request; AsyncTask allows each instance to be executed only once.
	 */
	static class NetTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Sent as the ApiKey used to resolve the endpoint, and used as the tag in the response log
		 * line.
		 */
		String urlStr;
		/**
		 * Request body for the resolved endpoint, posted verbatim as UTF-8.
		 */
		String param;
		OnNetResultListener netResultListener;
		/**
		 * Passed back unchanged to both listener callbacks so a caller can tell its requests
		 * apart.
		 */
		int flag;
		private final String URL = "http://app.shop.example/";

		public NetTask(String urlStr, String param, OnNetResultListener netResultListener, int flag) {
			super();
			this.urlStr = urlStr;
			this.param = param;
			this.netResultListener = netResultListener;
			this.flag = flag;
		}

		public String getUrl(String url) {
			return URL + url;
		}

		public String[] getStrArr(String... params) {
			return params;

		}

		/**
		 * Both arrays must be non-null and of equal length, or every pair is dropped and only the
		 * device fields are sent. For example, three heads run i = 0..3: i = 0..2 put the pairs
		 * and i = 3 appends DeviceType, DeviceToken and ApiVersion, giving six keys. Device fields
		 * are put last, so a head with the same name is overwritten.
		 */
		public String getJsonStr(String[] headParam, String[] fieldParam) throws JSONException,
				UnsupportedEncodingException {
			JSONObject sendObj = new JSONObject();
			if (headParam != null && fieldParam != null && headParam.length == fieldParam.length) {
				// The extra iteration past the last index exists only to append the device fields
				// once.
				for (int i = 0; i < headParam.length + 1; i++) {
					if (i < headParam.length) {
						sendObj.put(headParam[i], fieldParam[i]);
					} else {
						sendObj.put("DeviceType", "Android");// 设备类型
						sendObj.put("DeviceToken", CommonUtils.getDeviceID(SphApplication.getInstance()));// DeviceToken
						PackageManager pm = SphApplication.getInstance().getPackageManager();
						PackageInfo info = null;
						try {
							info = pm.getPackageInfo(SphApplication.getInstance().getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// Used when the package lookup fails and info stays null.
						String curVer = "1.0";
						if (null != info) {
							curVer = info.versionName;
						}
						sendObj.put("ApiVersion", curVer);// Api版本号
					}
				}
			} else {
				sendObj.put("DeviceType", "Android");
				sendObj.put("DeviceToken", CommonUtils.getDeviceID(SphApplication.getInstance()));
				PackageManager pm = SphApplication.getInstance().getPackageManager();
				PackageInfo info = null;
				try {
					info = pm.getPackageInfo(SphApplication.getInstance().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String curVer = "1.0";
				if (null != info) {
					curVer = info.versionName;
				}
				sendObj.put("ApiVersion", curVer);// Api版本号
			}
			return sendObj.toString();
		}

		@SuppressWarnings("resource")
		String requestURL(String apiKey) {
			StringBuffer sb = new StringBuffer();
			BufferedReader br = null;
			HttpPost hp = new HttpPost(getUrl("ApiConfig/GetApiUrl"));
			try {

				String[] head = getStrArr("ApiKey", "ApiSource", "CustomerID");
				// A null customer ID is sent as "0"; the preference is read twice.
				String[] field = getStrArr(apiKey, "3", PreferenceUtils.getCustomerID(SphApplication.getInstance()) == null ? "0" : PreferenceUtils.getCustomerID(SphApplication.getInstance()));
				String json = getJsonStr(head, field);
				StringEntity entity = new StringEntity(json, "utf-8");

				hp.setEntity(entity);
				HttpClient hc = new DefaultHttpClient();
				// Both the connect and read timeouts are 8000 ms.
				hc.getParams().setParameter("http.connection.timeout", 1000 * 8);
				hc.getParams().setParameter("http.socket.timeout", 1000 * 8);
				HttpResponse hr = hc.execute(hp);
				InputStream is = hr.getEntity().getContent();

				// No charset is given, so the platform default decodes the response.
				br = new BufferedReader(new InputStreamReader(is));

				String line;

				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			String urlStr = "";
			if (sb != null) {
				JSONObject urlObj;
				try {
					urlObj = new JSONObject(sb.toString());
					if (CommonUtils.checkKey(urlObj, "Success")) {
						if (CommonUtils.checkKey(urlObj, "ApiUrl")) {
							System.out.println("SPH_URL>>>" + urlObj.getString("ApiUrl"));
							urlStr = urlObj.getString("ApiUrl");
						}
					} else {
						urlStr = null;
					}
				} catch (JSONException e) {
					urlStr = "";
					e.printStackTrace();
				}
			}
			return urlStr;
		}

		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer();
			BufferedReader br = null;
			String getUrlStr = requestURL(urlStr);

			if (getUrlStr != null && !getUrlStr.equals("")) {
				HttpPost hp = new HttpPost(getUrlStr);
				try {
					// StringEntity rejects a null body, so param must not be null.
					StringEntity entity = new StringEntity(param, "utf-8");

					hp.setEntity(entity);
					HttpClient hc = new DefaultHttpClient();
					hc.getParams().setParameter("http.connection.timeout", 1000 * 8);
					hc.getParams().setParameter("http.socket.timeout", 1000 * 8);
					HttpResponse hr = hc.execute(hp);
					InputStream is = hr.getEntity().getContent();

					br = new BufferedReader(new InputStreamReader(is));

					String line;

					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (netResultListener != null) {
					System.out.println("SPH_" + urlStr + ">>>" + sb.toString());
					netResultListener.onNetResult(sb.toString(), flag);
				}
			}else {
				if(netResultListener != null){
					netResultListener.onNetResult(sb.toString(), flag);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (netResultListener != null) {
				netResultListener.onNetComplete(flag);
			}
		}

	}

	/**
	 * Only the most recently started task; earlier ones are forgotten once replaced.
	 */
	private NetTask mNetTask;

	/**
	 * A running previous task is cancelled with interruption before the new one starts. A task
	 * still PENDING is not cancelled and keeps its listener. Its onNetResult can still fire if the
	 * cancelled request finishes its work.
	 */
	public void requestNet(String urlStr, String param, OnNetResultListener l, int tag) {
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}

		mNetTask = new NetTask(urlStr, param, l, tag);
		mNetTask.execute();
	}

	/**
	 * Only acts on a RUNNING task and clears the reference so a later requestNet starts fresh.
	 */
	public void cancelTask() {
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
	}

	/**
	 * The helpers from here on match NetTask's and run on the calling thread.
	 */
	public String getUrl(String url) {
		return URL + url;
	}

	public String[] getStrArr(String... params) {
		return params;

	}

	public String getJsonStr(String[] headParam, String[] fieldParam) throws JSONException, UnsupportedEncodingException {
		JSONObject sendObj = new JSONObject();
		if (headParam != null && fieldParam != null && headParam.length == fieldParam.length) {
			for (int i = 0; i < headParam.length + 1; i++) {
				if (i < headParam.length) {
					sendObj.put(headParam[i], fieldParam[i]);
				} else {
					sendObj.put("DeviceType", "Android");// 设备类型
					sendObj.put("DeviceToken", CommonUtils.getDeviceID(SphApplication.getInstance()));// DeviceToken
					PackageManager pm = SphApplication.getInstance().getPackageManager();
					PackageInfo info = null;
					try {
						info = pm.getPackageInfo(SphApplication.getInstance().getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String curVer = "1.0";
					if (null != info) {
						curVer = info.versionName;
					}
					sendObj.put("ApiVersion", curVer);// Api版本号
				}
			}
		} else {
			sendObj.put("DeviceType", "Android");
			sendObj.put("DeviceToken", CommonUtils.getDeviceID(SphApplication.getInstance()));
			PackageManager pm = SphApplication.getInstance().getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(SphApplication.getInstance().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String curVer = "1.0";
			if (null != info) {
				curVer = info.versionName;
			}
			sendObj.put("ApiVersion", curVer);// Api版本号
		}
		return sendObj.toString();
	}

	@SuppressWarnings("resource")
	public String requestURL(String apiKey) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		// The config endpoint is fixed, so only the key decides which URL comes back.
		HttpPost hp = new HttpPost(getUrl("ApiConfig/GetApiUrl"));
		try {

			String[] head = getStrArr("ApiKey", "ApiSource", "CustomerID");
			String[] field = getStrArr(apiKey, "3", PreferenceUtils.getCustomerID(SphApplication.getInstance()) == null ? "0" : PreferenceUtils.getCustomerID(SphApplication.getInstance()));
			
			String json = getJsonStr(head, field);
			StringEntity entity = new StringEntity(json, "utf-8");

			hp.setEntity(entity);
			HttpClient hc = new DefaultHttpClient();
			hc.getParams().setParameter("http.connection.timeout", 1000 * 8);
			hc.getParams().setParameter("http.socket.timeout", 1000 * 8);
			HttpResponse hr = hc.execute(hp);
			InputStream is = hr.getEntity().getContent();

			br = new BufferedReader(new InputStreamReader(is));

			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Starts as "" so that a Success response without ApiUrl also yields "".
		String urlStr = "";
		if (sb != null) {
			JSONObject urlObj;
			try {
				urlObj = new JSONObject(sb.toString());
				if (CommonUtils.checkKey(urlObj, "Success")) {
					if (CommonUtils.checkKey(urlObj, "ApiUrl")) {
						System.out.println("SPH_URL>>>" + urlObj.getString("ApiUrl"));
						urlStr = urlObj.getString("ApiUrl");
					}
				} else {
					urlStr = null;
				}
			} catch (JSONException e) {
				// An unparseable or empty body is reported the same as a missing URL.
				urlStr = "";
				e.printStackTrace();
			}
		}
		return urlStr;

	}
}
