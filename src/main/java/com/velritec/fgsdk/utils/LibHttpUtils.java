/*
 * Static helpers that send HTTP GET and POST requests through one shared LibHttpUtils instance, an
 * OkHttpClient subclass built lazily by a holder class. The synchronous post and get turn the
 * outcome into a string through LibDataUtils.formatData. The httpPostResponse and httpGetResponse
 * variants return the raw Response, or null. The byte and stream helpers read the response body.
 * The asynchronous overloads start a new Thread on each call and report through OnRequestListener,
 * on that worker thread rather than the UI thread.
 */
package com.velritec.fgsdk.utils;

import android.util.Log;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 
 * 网络请求工具类，
 * 内部包括get、post请求，异步post请求等等
 *
 */
public class LibHttpUtils extends OkHttpClient {
	
	private static final String TAG = "HttpUtils";
	/**
	 * Overwritten with the holder's instance on every getInstance call.
	 */
	private static LibHttpUtils httputils = null;
	/**
	 * Media type given to every POST body built here.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * 由于OkHttpClient 具有线程安全的特质，
	 * 因此在工具类中采用单例模式进行设计，
	 * 以减少内存的占用
	 * @return
	 */
	private synchronized static LibHttpUtils getInstance() {
		
		// Reading the holder field triggers the holder's class initialization on first use, so the
		// client is built once, by the first request.
		httputils = LibHttpUtilsHolder.utils;
		
		return httputils;
	}
	
	/***
	 * http post 请求
	 * @param url
	 * @param json
	 * @return
	 */
	public static String post(String url, String json) {
		String jsonStr;
		// A null or empty URL never reaches the network; formatData gets success false, that
		// message, an empty body and the original json.
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
			jsonStr =  LibDataUtils.formatData(false,"无http请求地址","",json);
		} else {
			RequestBody body = RequestBody.create(JSON, json);
			Request request = new Request.Builder().url(url).post(body).build();
			try {
				// execute() blocks until the server replies, so this must be called off the
				// Android main thread.
				Response response = getInstance().newCall(request).execute();
				// A non-2xx reply still comes through here, with isSuccessful false and the
				// server's status message; string() reads the whole body and closes it.
				jsonStr =  LibDataUtils.formatData(response.isSuccessful(),response.message(),response.body().string(),json);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "网络异常, 连接地址为：" + url);
				jsonStr = LibDataUtils.formatData(false,"网络连接异常","",json);
			} catch (NullPointerException e) {
				e.printStackTrace();
				jsonStr = LibDataUtils.formatData(false,"空指针异常","",json);
			}
		}
		return jsonStr;
	}
	
	
	/**
	 * http post 异步请求，带回调函数，可以在回调中做一些页面的刷新操作
	 * @param url : 网络连接地址
	 * @param json : 提交给服务器的json数据
	 * @param listener
	 */
	public static void post(final String url, final String json, final OnRequestListener listener) {
		// With no URL the listener is never called, so the caller gets no callback at all.
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestBody body = RequestBody.create(JSON, json);
					Request request = new Request.Builder().url(url).post(body).build();
					Response response;
					try {
						response = getInstance().newCall(request).execute();
						// Any HTTP status counts as success here, including 4xx and 5xx; the
						// listener receives the open Response and must read or close it.
						listener.afterRequestSuccess(response);
					} catch (SocketTimeoutException e) {
						Log.e(TAG, "网络连接超时 message ："+e.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"网络连接超时",600,new JSONObject()));
						e.printStackTrace();
					} catch (ConnectException e) {
						Log.e(TAG, "网络连接超时 message ："+e.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"网络连接超时",600,new JSONObject()));
						e.printStackTrace();
					} catch (IOException e) {
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"服务器数据加载异常",601,new JSONObject()));
						Log.e(TAG, "服务器数据加载异常 message ："+e.getMessage());
						e.printStackTrace();
					} catch  (NullPointerException e){
						e.printStackTrace();
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"空指针数据异常",601,new JSONObject()));
					}
				}
			}).start();
		}
	}
	
	
	
	/***
	 * http post 请求方法,返回response信息
	 * @param url
	 * @param json
	 * @return
	 */
	public static Response httpPostResponse(String url, String json) {
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
		} else {
			// A null json is sent as an empty body.
			if (json == null) {
				json = "";
			}
			RequestBody body = RequestBody.create(JSON, json);
			Request request = new Request.Builder().url(url).post(body).build();
			Response response = null;
			try {
				response = getInstance().newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This is null when execute threw; otherwise the caller owns the Response and must
			// close it.
			return response;
		}
		// An empty URL also yields null, so callers cannot tell it apart from a network failure.
		return null;
	}
	
	
	/***
	 * http post 请求方法，返回response信息 异步请求
	 * @param url
	 * @param json
	 * @param listener
	 */
	public static void httpPostResponse(final String url, final String json, final OnRequestListener listener) {
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The captured parameter is final, so a local copy is needed before replacing
					// null with "".
					String json_str = json;
					if (json_str == null) {
						json_str = "";
					}
					RequestBody body = RequestBody.create(JSON, json_str);
					Request request = new Request.Builder().url(url).post(body).build();
					Response response = null;
					try {
						response = getInstance().newCall(request).execute();
						listener.afterRequestSuccess(response);
					} catch (SocketTimeoutException e) {
						Log.e(TAG, "网络连接超时 message ："+e.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"网络连接超时",600,new JSONObject()));
						e.printStackTrace();
					} catch (ConnectException e) {
						Log.e(TAG, "网络连接超时 message ："+e.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"网络连接超时",600,new JSONObject()));
						e.printStackTrace();
					} catch (IOException e) {
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0,"服务器数据加载异常",601,new JSONObject()));
						Log.e(TAG, "服务器数据加载异常 message ："+e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	
	/***
	 * http get 请求方法,返回response信息
	 * @param url
	 * @return
	 */
	public static Response httpGetResponse(String url) {
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
		} else {
			Request request = new Request.Builder().url(url).build();
			Response response = null;
			try {
				response = getInstance().newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}
		return null;
	}
	
	
	/***
	 * http get 请求方法，返回json字符
	 * @param url
	 * @return
	 */
	public static String get(String url, String json) {
		String jsonStr;
		if (url == null || "".equals(url)) {
			Log.e(TAG, "无http请求地址");
			jsonStr =  LibDataUtils.formatData(false,"无http请求地址","",json);
		} else {
			// json is appended raw as the query string, so it must already be encoded key=value
			// pairs; for example url "X" with json "a=1&b=2" becomes "X?a=1&b=2".
			url = url + "?" + json;
			Request request = new Request.Builder().url(url).build();
			try {
				Response response = getInstance().newCall(request).execute();
				// The original json is still passed to formatData, even though it was sent in the
				// URL.
				jsonStr = LibDataUtils.formatData(response.isSuccessful(),response.message(),response.body().string(),json);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "网络异常, 连接地址为：" + url);
				jsonStr = LibDataUtils.formatData(false,"网络连接异常","",json);
			} catch (NullPointerException e) {
				e.printStackTrace();
				jsonStr = LibDataUtils.formatData(false,"空指针异常","",json);
			}
		}
		return jsonStr;
	}

    /**
     * 返回response body中的InputStream
     * @param url
     * @return
     */
    public static InputStream getResponseBodyInputStream(String url){
    	// The status code is not checked; the stream is null only when execute throws, and the
    	// caller must close it to release the connection.
    	InputStream is = null;
		try {
			Request build = new Request.Builder().url(url).build();
			Response response = getInstance().newCall(build).execute();
			is = response.body().byteStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return is;
    }
    
    /**
     * 返回response body中的byte[]
     * @param url
     * @return
     */
    public static byte[] getResponseBodyByteArray(String url){
    	byte[] data = null;
    	InputStream in = null;
    	int responseCode=0;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();  
    	// A null URL skips the request and returns null.
    	if (url!=null) {
			try {
				Request build = new Request.Builder().url(url).build();
				Response response = getInstance().newCall(build).execute();
				responseCode = response.code();
				// The body is copied through a 1024-byte buffer; a 2500-byte body reads 1024,
				// 1024, then 452 bytes before read returns -1.
				byte[] b_data=new byte[1024];
				int len=0;
				// Only status 200 is read. Any other code, including other 2xx codes, returns
				// null, and its response is closed.
				if(responseCode==200){
					in = response.body().byteStream();
					while((len=in.read(b_data))!=-1){
						bos.write(b_data, 0, len);
					}
					// toByteArray returns a new array holding exactly the bytes written.
					data = bos.toByteArray();  
				} else {
					response.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// Closing the body stream in finally also releases the response on the 200 path,
				// even when reading fails partway.
				if (in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
    	return data;
    }
	
	/**
	 * 静态内部类的方式，延时加载单例对象
	 *
	 */
	private static class LibHttpUtilsHolder {
		/**
		 * The JVM initializes this class once and under a lock, which makes the lazy single
		 * instance thread-safe without explicit locking.
		 */
		private static final LibHttpUtils utils = new LibHttpUtils();
	}
	
	
	
	/***
	 * 请求结果的回调方法
	 *
	 */
	public interface OnRequestListener {
		/***
		 * 在网络请求前执行的方法
		 */
		public void beforeRequest(Object data);
		/***
		 * 在网络请求成功后执行的方法
		 * 此处获取response信息
		 */
		public void afterRequestSuccess(Response response);
		/***
		 * 在网络请求失败后执行的方法
		 * 此处获取错误信息
		 */
		public void afterRequestFailed(RetRecord record);
	}
	
}
