/*
 * Wraps one shared OkHttpClient for asynchronous GET, form, JSON, PUT and multipart requests. The
 * client keeps cookies in a persistent jar backed by shared preferences, runs ServerSetting and a
 * header interceptor on every call, and times out connects, reads and writes after 20 seconds.
 * Each request method builds its query or body from a string map, logs what it sends, and enqueues
 * the call, so callbacks run on an OkHttp worker thread. Most methods tag their request with the
 * static userAgent string, which is what cancelRequests matches against.
 */
package app.net;

import android.net.Uri;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.brivaza.gifmaker.base.BaseApplication;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    /**
     * The persistor reads BaseApplication.appContext when the singleton is first built, so that
     * context must be set before the first getInstance call.
     */
    private final PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
            new SharedPrefsCookiePersistor(BaseApplication.appContext));
    /**
     * Application interceptors run in the order added: ServerSetting first, then the header
     * interceptor.
     */
    private OkHttpClient client = new OkHttpClient
            .Builder()
            .cookieJar(cookieJar)
            .addInterceptor(new ServerSetting())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // Adds packageName, versionCode and channelName headers, taken from
                    // BaseApplication's static fields, to every request before it proceeds.
                    request = request.newBuilder().addHeader("packageName", BaseApplication.appPackageName).addHeader("versionCode", BaseApplication.versionCode + "").
                            addHeader("channelName", BaseApplication.channelName).build();

                    //添加公共参数
                    return chain.proceed(request);
                }
            }).addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response res = chain.proceed(request);
                    return res;
                }
            }).connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Static, so a value set through the instance applies to every later request tag; it is null
     * until setUserAgent is called.
     */
    private static String userAgent;


    public static HttpUtils getInstance() {
        return HttpUtilsHolder.INSTANCE.getInstance();
    }


    /**
     * The enum constant is created once, when getInstance first touches the holder, giving one
     * HttpUtils for the process.
     */
    private enum HttpUtilsHolder {
        INSTANCE;
        private HttpUtils mHttpUtils;

        HttpUtilsHolder() {
            mHttpUtils = new HttpUtils();
        }


        public HttpUtils getInstance() {
            return mHttpUtils;
        }

    }




    private HttpUtils() {


    }



    /**
     * Returns this so the call can be chained, for example
     * getInstance().setUserAgent(tag).get(...).
     */
    public HttpUtils setUserAgent(String user){
        this.userAgent = user;
        return this;
    }

    /**
     * Cancels queued and running calls whose request tag equals the given string. get, postForm,
     * postJson and putForm tag with userAgent; postMap and uploadFile set no tag, so this never
     * matches their calls.
     */
    public void cancelRequests(String url) {

        for (Call call : client.dispatcher().queuedCalls()) {

            if(url.equals(call.request().tag())){
                call.cancel();
            }
        }

        for (Call call : client.dispatcher().runningCalls()) {
            if(url.equals(call.request().tag())){
                call.cancel();
            }
        }
    }



    /**
     * Sends params as a form-encoded POST body with no Accept header and no tag. The url?key=value
     * string is built only for the log, and its values are not encoded.
     */
    public void postMap(String url, Map<String, String> params, Callback callback) {

        Iterator<String> it = null;

        FormBody.Builder builder = new FormBody.Builder();

        String value;
        if (params != null) {
            it = params.keySet().iterator();
            String keys;
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            while (it.hasNext()) {
                keys = it.next();
                value = params.get(keys);
                sb.append(keys + "=" + value + "&");
                builder.add(keys, value);
            }
            String sbString = sb.toString();
            // Drops the trailing '&', or the '?' when the map is empty: {a=1} logs url?a=1, and {}
            // logs just url.
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once; the callback receives the response or the failure later, on an
        // OkHttp thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Builds the query onto the URL itself, with values passed through Uri.encode and keys left as
     * they are. For {ms=123} the request goes to url?ms=123; an empty map leaves the URL unchanged
     * because the trailing '?' is cut.
     */
    public <T> void get(String url, Map<String, String> params, final ResultCallback<T> callback) {

        Iterator<String> it = null;
        if (params != null) {
            it = params.keySet().iterator();
            String keys;
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            while (it.hasNext()) {
                keys = it.next();
                String value = params.get(keys);
                sb.append(keys + "=" + Uri.encode(value) + "&");
            }
            String sbString = sb.toString();
            url = sbString.substring(0, sbString.length() - 1);
        }
        Log.d("request", "#######################################################################");
        Log.d("request", url);
        Log.d("request", "#######################################################################");

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // This tag is how cancelRequests finds the call by the userAgent string.
        builder.tag(userAgent);
        builder.addHeader("Accept", "application/json,text/plain,*/*");
        // OkHttp rejects a body on GET, so the body must be null here.
        builder.method("GET", null);

        Request request = builder.build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Builds the same form body and log as postMap, but also adds the Accept header and the
     * userAgent tag.
     */
    public <T> void postForm(String url, Map<String, String> params, final ResultCallback<T> callback) {
        Log.d("request", url);
        Iterator<String> it = null;

        FormBody.Builder builder = new FormBody.Builder();

        String value;
        if (params != null) {
            it = params.keySet().iterator();
            String keys;
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            while (it.hasNext()) {
                    keys = it.next();
                    value = params.get(keys);
                    sb.append(keys + "=" + value + "&");
                    builder.add(keys, value);
            }
            String sbString = sb.toString();
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        FormBody body = builder.build();
        Request.Builder b2 = new Request.Builder();
        b2.url(url);
        b2.addHeader("Accept", "application/json,text/plain,*/*");
        b2.tag(userAgent);
        b2.post(body);
        Request request = b2.build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Sends paramsJson as given, with a UTF-8 JSON content type; the string is neither parsed nor
     * checked here.
     */
    public <T> void postJson(String url, String paramsJson, final ResultCallback<T> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Log.d("url", url + "--");
        Log.d("json", paramsJson + "--");
        Request.Builder b2 = new Request.Builder();
        b2.url(url);
        b2.addHeader("Accept", "application/json,text/plain,*/*");
        b2.tag(userAgent);
        b2.post(body);
        Request request = b2.build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Identical to postForm except the body is attached with put instead of post.
     */
    public <T> void putForm(String url, Map<String, String> params, final ResultCallback<T> callback) {
        Log.d("request", url);
        Iterator<String> it = null;

        FormBody.Builder builder = new FormBody.Builder();

        String value;
        if (params != null) {
            it = params.keySet().iterator();
            String keys;
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            while (it.hasNext()) {
                keys = it.next();
                value = params.get(keys);
                sb.append(keys + "=" + value + "&");
                builder.add(keys, value);
            }
            String sbString = sb.toString();
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        FormBody body = builder.build();
        Request.Builder b2 = new Request.Builder();
        b2.url(url);
        b2.addHeader("Accept", "application/json,text/plain,*/*");
        b2.tag(userAgent);
        b2.put(body);
        Request request = b2.build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Builds a multipart/form-data body: each param becomes a text part, then the file is sent as
     * an octet-stream part named fileKey, with the file's own name as filename. The URL is logged
     * only when params is non-null, and the request carries no tag.
     */
    public <T> void uploadFile(String url, Map<String, String> params, String fileKey, File file, final ResultCallback<T> callback) {

        Iterator<String> it = null;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null) {
            it = params.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                builder.addFormDataPart(key, params.get(key));
            }
            Log.d("request", "#######################################################################");
            Log.d("request:", url);
            Log.d("request", "#######################################################################");
        }
        // The file is read when OkHttp writes the body, not here, so an unreadable file surfaces
        // through the callback's failure.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        builder.addFormDataPart(fileKey, file.getName(), fileBody);
        MultipartBody requestBody = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.addHeader("Accept", "application/json,text/plain,*/*");
        request.post(requestBody);

        Request beginRequest = request.build();
        client.newCall(beginRequest).enqueue(callback);
    }

    /**
     * 清除cookies
     */
    public void clearCookies() {
        // Removes every stored cookie, then the session-only cookies held in memory.
        cookieJar.clear();
        cookieJar.clearSession();
    }


}
