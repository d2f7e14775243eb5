/*
 * Builds and sends one HTTP GET or POST over HttpURLConnection and returns the reply as a String
 * or a JSONObject. Callers chain the setters to fill in the host, JSON params and timeouts, then
 * pick a call. post and get block the caller until a worker thread finishes, while syncPost and
 * syncGet start a thread and report through Callback. All four paths end in doRequest, which gets
 * a configured connection from createConnection (a POST writes its body there) and then reads the
 * whole reply. Timeouts left at zero are replaced with the defaults and kept in the fields for
 * later calls on the same instance.
 */
package com.velritec.fgsdk.module.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求的工具类
 */
public class HttpConnectionUtil {

    /**
     * Both defaults are in milliseconds, as HttpURLConnection expects, and are used whenever the
     * matching field is still 0.
     */
    private static final int DEFAULT_READTIMEOUT = 8000;
    private static final int DEFAULT_CONNECTTIMEOUT = 8000;

    private String host; //请求的地址
    /**
     * Sent as the UTF-8 JSON body of a POST; GET ignores it.
     */
    private JSONObject params; //POST请求的参数

    private int connectTimeout; //请求的超时时间默认为8秒
    private int readTimeout; //读取的超时时间

    public HttpConnectionUtil setHost(String host) {
        this.host = host;
        return this;
    }

    public HttpConnectionUtil setParams(JSONObject params) {
        this.params = params;
        return this;
    }

    public HttpConnectionUtil setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpConnectionUtil setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Blocks the calling thread until the reply is read, and returns null when the request fails.
     */
    public String post() {
        return request(HttpMethod.POST);
    }

    /**
     * Runs the POST on a new thread, so the callback is called off the calling thread; a null
     * callback means no request is sent at all.
     */
    public void syncPost(final Callback callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response_obj;
                    String request_str = "";
                    try {
                        request_str = doRequest(HttpMethod.POST);
                        // A reply that is not a JSON object goes to the catch below, which wraps
                        // the raw text as {"errno":1001,"data":text} instead of reporting null.
                        response_obj = new JSONObject(request_str);
                        callback.onCallback(response_obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response_obj = new JSONObject();
                        try {
                            response_obj.put("errno", 1001);
                            response_obj.put("data", request_str);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onCallback(response_obj);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onCallback(null);
                    }
                }
            }).start();
        }
    }

    /**
     * Same flow as syncPost but with GET, and here a non-JSON reply gives null rather than a
     * wrapped object.
     */
    public void syncGet(final Callback callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response_obj;
                    try {
                        response_obj = new JSONObject(doRequest(HttpMethod.GET));
                        callback.onCallback(response_obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCallback(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onCallback(null);
                    }
                }
            }).start();
        }
    }

    /**
     * body_obj is null when the request failed, or for GET when the reply was not JSON.
     */
    public interface Callback{
        void onCallback(JSONObject body_obj);
    }

    public String get() {
        return request(HttpMethod.GET);
    }

    /**
     * 请求http
     * @return
     */
    private String request(final HttpMethod method) {
        // Runs doRequest on a new thread and waits on futureTask.get, so the caller blocks. An
        // IOException arrives wrapped in ExecutionException and is only logged, which leaves null
        // as the result.
        String response_str = null;
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return doRequest(method);
            }
        });
        new Thread(futureTask).start();
        try {
            response_str = futureTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response_str;
    }

    /**
     * Nearly every failure, including a null connection from createConnection, lands in the catch
     * below. It is thrown on as an IOException, so callers never take its message for a body.
     */
    private String doRequest(final HttpMethod method) throws IOException {
        HttpURLConnection connection = createConnection(method);
        BufferedReader reader = null;
        String response = null;
        try {
            StringBuffer result = new StringBuffer();
            // A 200 status reads the body stream and any other status reads the error stream, so
            // an error page comes back as text just like a normal reply.
            reader = new BufferedReader(new InputStreamReader(
                    (connection.getResponseCode() == 200) ? connection.getInputStream() : connection.getErrorStream()));
            String line;
            // readLine drops line breaks, so a reply of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            response = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }finally {
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private HttpURLConnection createConnection(HttpMethod method) {
        HttpURLConnection connection = null;
        // A null or empty host skips all setup and returns null, which doRequest turns into an
        // IOException.
        if(host != null&&!host.equals("")){
            try {
                URL url = new URL(host);
                connection = (HttpURLConnection) url.openConnection();
                // The default is written back into the field, so a later call on the same instance
                // keeps 8000 even though the setter was never used.
                if (connectTimeout == 0) {
                    connectTimeout = DEFAULT_CONNECTTIMEOUT;
                }
                if (readTimeout == 0) {
                    readTimeout = DEFAULT_READTIMEOUT;
                }
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if(method == HttpMethod.GET){
                    connection.setRequestMethod("GET");
                }else{
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);//设置请求不适用缓存，每次都是最新的
                    connection.setInstanceFollowRedirects(true);//自动执行HTTP的重定向
                    connection.setRequestProperty("Content-Type", "application/json");
                    // getOutputStream connects, so the body is sent here, before doRequest reads
                    // the response code.
                    connection.getOutputStream().write(params.toString().getBytes("UTF-8"));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * Returns true only when an active network exists and reports itself available; a null context
     * or no active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
