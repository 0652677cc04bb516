/*
 * Uploads a second-hand listing as one multipart HTTP POST on a background thread. Callers
 * construct it, register a listener, fill the form with one of the two setParam overloads, then
 * start it. run builds the endpoint URL and hands it to post, which compresses each image into a
 * temporary file, adds the non-empty text fields and the stored customer ID, and sends the
 * request. The response body goes to onNetResult on this worker thread, while completion is posted
 * through the Handler so onNetComplete runs on the thread that created the object. The flag given
 * at construction is echoed to both callbacks so one listener can tell requests apart.
 */
package com.MIRIVO.sph.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.util.CompressImgUtils;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.PreferenceUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 	发布闲置时使用的异步线程
 */
public class ReleaseSecondThread extends Thread{
	private Context context;
	/**
	 * Caller tag passed back unchanged in both onNetResult and onNetComplete.
	 */
	private int flag;
	
	/**
	 * Local image paths; each becomes one file part, and a null or empty list sends no images.
	 */
	private List<String> imgList;
	
	/**
	 * The text fields below are sent only when non-null and non-empty, so unset ones are left out
	 * of the request entirely.
	 */
	private String Description;
	private String OldDegreeID;
	private String PublishPrice;
	private String PublishSource;
	private String OriginalTime;
	private String OriginalPrice;
	private String CustomerMessage;
	private String SelectServiceTitle;
	private String SelectServiceID;
	private String Accessories;
	private OnNetResultListener onNetResultListener;
	
	public ReleaseSecondThread(Context context,int flag) {
		this.context = context;
		this.flag = flag;
	}
	
	public void setOnNetResultListener(OnNetResultListener onNetResultListener) {
		this.onNetResultListener = onNetResultListener;
	}
	
	/**
	 * 	二手发布调接口时的参数
	 * @param imgList
	 * @param Description
	 * @param OldDegreeID
	 * @param PublishPrice
	 * @param PublishSource
	 * @param OriginalTime
	 * @param CustomerMessage
	 * @param SelectServiceTitle
	 * @param SelectServiceID
	 * @param OriginalPrice
	 */
	public void setParam(List<String> imgList,String Description,String OldDegreeID,String PublishPrice,String PublishSource,String OriginalTime
			,String CustomerMessage,String SelectServiceTitle,String SelectServiceID,String OriginalPrice) {
		// This overload sets OriginalPrice and CustomerMessage but not Accessories; a field set by
		// an earlier call to the other overload keeps its value.
		this.OriginalPrice = OriginalPrice;
		this.imgList = imgList;
		this.Description = Description;
		this.OldDegreeID = OldDegreeID;
		this.PublishPrice = PublishPrice;
		this.PublishSource = PublishSource;
		this.OriginalTime = OriginalTime;
		this.CustomerMessage = CustomerMessage;
		this.SelectServiceTitle = SelectServiceTitle;
		this.SelectServiceID = SelectServiceID;
	}
	
	/**
	 * 	带配件信息的参数
	 * @param imgList
	 * @param Description
	 * @param OldDegreeID
	 * @param PublishPrice
	 * @param PublishSource
	 * @param OriginalTime
	 * @param SelectServiceTitle
	 * @param SelectServiceID
	 * @param Accessories
	 */
	public void setParam(List<String> imgList,String Description,String OldDegreeID,String PublishPrice,String PublishSource,String OriginalTime
			,String SelectServiceTitle,String SelectServiceID,String Accessories) {
		// This overload sets Accessories but leaves OriginalPrice and CustomerMessage as they
		// were, which are null unless the other overload ran first.
		this.imgList = imgList;
		this.Description = Description;
		this.OldDegreeID = OldDegreeID;
		this.PublishPrice = PublishPrice;
		this.PublishSource = PublishSource;
		this.OriginalTime = OriginalTime;
		this.SelectServiceTitle = SelectServiceTitle;
		this.SelectServiceID = SelectServiceID;
		this.Accessories = Accessories;
	}
	
	/**
	 * Built when the thread object is constructed, so it binds to that thread's Looper, which must
	 * exist; every message, whatever its content, just fires onNetComplete with the flag.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(onNetResultListener != null) {
				onNetResultListener.onNetComplete(flag);
			}
		}
	};
	
	@Override
	public void run() {
		// The value returned by post is ignored here; the caller learns of completion only through
		// the handler.
		String urlPath = new NetController().getUrl("Customer/AddCustomerPublish");
		try {
			post(urlPath);
		} catch (ClientProtocolException e) {
			// On a protocol or I/O failure onNetResult is not called, but onNetComplete still
			// fires so the caller can end its waiting state.
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 调用api
	 * @param urlServer
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String post(String urlServer) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);  

        HttpPost httppost = new HttpPost(urlServer);
        MultipartEntity mpEntity = new MultipartEntity();
        
        //组图片路径
        if(imgList != null && imgList.size() > 0) {
        	for(int i=0;i<imgList.size();i++) {
        		// Each compressed copy gets a temp name from the current time and its index, e.g.
        		// the third image becomes tempdata/<millis>_2.jpg and is sent under the part name
        		// 2.jpg.
        		String tempPath = FileUtils.getDir("tempdata")+"/"+System.currentTimeMillis()+"_"+i+".jpg";
        		mpEntity.addPart(i+".jpg", new FileBody(new File(CompressImgUtils.getCompressImgPath(imgList.get(i),tempPath))));
        	}
        }
        
        // CustomerID is always sent, read from preferences, and uses the default charset while the
        // optional fields are sent as UTF-8.
        mpEntity.addPart("CustomerID", new StringBody(PreferenceUtils.getCustomerID(context)));
        if(Description != null && !Description.equals("")) {
        	mpEntity.addPart("Description", new StringBody(Description,Charset.forName("UTF-8")));
        }
        if(OldDegreeID != null && !OldDegreeID.equals("")) {
        	mpEntity.addPart("OldDegreeID", new StringBody(OldDegreeID,Charset.forName("UTF-8")));
        }
        if(PublishPrice != null && !PublishPrice.equals("")) {
        	mpEntity.addPart("PublishPrice", new StringBody(PublishPrice,Charset.forName("UTF-8")));
        }
        if(PublishSource != null && !PublishSource.equals("")) {
        	mpEntity.addPart("PublishSource", new StringBody(PublishSource,Charset.forName("UTF-8")));
        }
        if(OriginalTime != null && !OriginalTime.equals("")) {
        	mpEntity.addPart("OriginalTime", new StringBody(OriginalTime,Charset.forName("UTF-8")));
        }
        if(OriginalPrice != null && !OriginalPrice.equals("")) {
        	mpEntity.addPart("OriginalPrice", new StringBody(OriginalPrice,Charset.forName("UTF-8")));
        }
        if(CustomerMessage != null && !CustomerMessage.equals("")) {
        	mpEntity.addPart("CustomerMessage", new StringBody(CustomerMessage,Charset.forName("UTF-8")));
        }
        if(SelectServiceTitle != null && !SelectServiceTitle.equals("")) {
        	mpEntity.addPart("SelectServiceTitle", new StringBody(SelectServiceTitle,Charset.forName("UTF-8")));
        }
        if(SelectServiceID != null && !SelectServiceID.equals("")) {
        	mpEntity.addPart("SelectSeveiceID", new StringBody(SelectServiceID,Charset.forName("UTF-8")));
        }
        if(Accessories != null && !Accessories.equals("")) {
        	mpEntity.addPart("Accessories", new StringBody(Accessories,Charset.forName("UTF-8")));
        }
        
        httppost.setEntity(mpEntity);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        System.out.println(response.getStatusLine());
        String path = "";
        if (resEntity != null) {
        	// The body is decoded as UTF-8 and passed on only when non-empty; the listener runs
        	// here on the worker thread, not the handler's thread.
        	String content = EntityUtils.toString(resEntity, "utf-8");
        	if(content != null && !content.equals("")) {
        		if(onNetResultListener != null) {
        			onNetResultListener.onNetResult(content, flag);
        		}
        	}
          if (resEntity != null) {
            // Releases the entity's stream before the client's connection manager is shut down
            // below.
            resEntity.consumeContent();
          }
          httpclient.getConnectionManager().shutdown();
          // Posted only after onNetResult has returned, so onNetComplete always follows the result
          // callback.
          handler.sendEmptyMessage(0);
        } else {
          // With no response entity the caller gets only the completion signal, and post returns
          // null instead of an empty string.
          handler.sendEmptyMessage(0);
          path = null;
        }
        return path;
	}
}
