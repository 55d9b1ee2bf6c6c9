/*
 * Fetches a URL by HTTP GET on a new thread, keeps the response body and its parsed JSON object,
 * and then notifies the caller's Handler with an empty message 0. getParseData and getResult are
 * meant to be read after that message arrives.
 */
package com.obvibex.New.util;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private JSONObject mJsonObject = null;
	
	private String result = null;
	
	private Handler mHandler = null;

	public JsonUtil(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 连接服务器，获取Json数据
	 * 
	 * @param url
	 */
	public void connServerForResult(final String url) {

		new Thread() {
			public void run() {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// Any status other than 200 sends no message and leaves the earlier result and
					// object as they were.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 使用getEntity方法获得返回结果
						result = EntityUtils.toString(httpResponse.getEntity());
						mJsonObject = new JSONObject(result);
						
						// Sent only after both result and mJsonObject are set, so a handler
						// reacting to message 0 can read them.
						mHandler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = null;
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * @param mJsonObject
	 *            the mJsonObject to set
	 */
	public void setJsonObject(JSONObject mJsonObject) {
		this.mJsonObject = mJsonObject;
	}

	/**
	 * 获取json数据
	 * 
	 * @param type
	 * @return
	 */
	public String getParseData(String type) {
		if (mJsonObject != null) {
			try {
				// Returns null if no object has been loaded yet or if the field is missing.
				return mJsonObject.getString(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	
	public String getResult() {
		return result;
	}

}
