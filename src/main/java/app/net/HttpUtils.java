package app.net;

import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.brivaza.gifmaker.base.BaseApplication;

import f.c0;
import f.d0;
import f.e0;
import f.e_2;
import f.f_2;
import f.s;
import f.w;
import f.x;
import f.y;
import f.z;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single shared client. Cookies persist in SharedPreferences across launches.
 */
public class HttpUtils {

    /**
     * Field initializers read BaseApplication.appContext, so the application must be set up before
     * the first getInstance.
     */
    private final PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
            new SharedPrefsCookiePersistor(BaseApplication.appContext));
    private z client = new z
            .b_2()
            .j(cookieJar)
            .a(new w() {
                @Override
                public e0 a(w.a_2 chain) throws IOException {
                    // Every request passes through here and gets packageName, versionCode and
                    // channelName from BaseApplication.
                    c0 request = chain.S();
                    request = request.h().a("packageName", BaseApplication.appPackageName).a("versionCode", BaseApplication.versionCode + "").
                            a("channelName", BaseApplication.channelName).b();

                    //添加公共参数
                    return chain.e(request);
                }
            }).b(new w() {
                @Override
                public e0 a(w.a_2 chain) throws IOException {
                    // Passes the request and response through unchanged.
                    c0 request = chain.S();
                    e0 res = chain.e(request);
                    return res;
                }
            }).g(20, TimeUnit.SECONDS)
            .y(20, TimeUnit.SECONDS)
            .E(20, TimeUnit.SECONDS)
            .d();

    /**
     * This is static, so the value set through the singleton applies to every later request. It
     * stays null until setUserAgent is called.
     */
    private static String userAgent;


    /**
     * The enum holder builds the only instance on first use. JVM class initialization makes that
     * thread-safe.
     */
    public static HttpUtils getInstance() {
        return HttpUtilsHolder.INSTANCE.getInstance();
    }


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



    public HttpUtils setUserAgent(String user){
        this.userAgent = user;
        return this;
    }

    /**
     * Matching uses exact string equality, so a request built by get must be cancelled with its
     * full query URL. A null url throws NullPointerException.
     */
    public void cancelRequests(String url) {

        // Both call collections are scanned, so a match is cancelled whichever one holds it.
        for (e_2 call : client.j().k()) {

            if(url.equals(call.S().i())){
                call.cancel();
            }
        }

        for (e_2 call : client.j().m()) {
            if(url.equals(call.S().i())){
                call.cancel();
            }
        }
    }



    /**
     * The query string built here is only logged. The params travel in builder, not in the URL.
     */
    public void postMap(String url, Map<String, String> params, f_2 callback) {

        Iterator<String> it = null;

        s.a_2 builder = new s.a_2();

        String value;
        if (params != null) {
            it = params.keySet().iterator();
            String keys;
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            while (it.hasNext()) {
                keys = it.next();
                value = params.get(keys);
                // Keys and values are inserted without encoding. Their order follows the map's
                // iteration order.
                sb.append(keys + "=" + value + "&");
                builder.a(keys, value);
            }
            String sbString = sb.toString();
            // This drops the trailing "&", or the lone "?" when the map is empty. Example: "u"
            // with {a=1, b=2} gives "u?a=1&b=2".
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        s headers = builder.c();
        c0 request = new c0.a_2()
                .p(url)
                .l(headers)
                .b();
        client.a(request).n(callback);
    }

    /**
     * Params become the real URL. Example: "u" with {ms=123} gives "u?ms=123", and an empty map
     * leaves "u" unchanged.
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
                sb.append(keys + "=" + value + "&");
            }
            String sbString = sb.toString();
            url = sbString.substring(0, sbString.length() - 1);
        }
        Log.d("request", "#######################################################################");
        Log.d("request", url);
        Log.d("request", "#######################################################################");

        c0.a_2 builder = new c0.a_2();
        builder.p(url);
        builder.o(userAgent);
        builder.a("Accept", "application/json,text/plain,*/*");
        builder.j("GET", null);

        c0 request = builder.b();
        client.a(request).n(callback);
    }

    /**
     * Same param handling as postMap, plus the Accept header and the user agent.
     */
    public <T> void postForm(String url, Map<String, String> params, final ResultCallback<T> callback) {
        Log.d("request", url);
        Iterator<String> it = null;

        s.a_2 builder = new s.a_2();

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
                    builder.a(keys, value);
            }
            String sbString = sb.toString();
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        s headers = builder.c();
        c0.a_2 b2 = new c0.a_2();
        b2.p(url);
        b2.a("Accept", "application/json,text/plain,*/*");
        b2.o(userAgent);
        b2.l(headers);
        c0 request = b2.b();
        client.a(request).n(callback);
    }

    /**
     * paramsJson is sent exactly as given, typed application/json; charset=utf-8.
     */
    public <T> void postJson(String url, String paramsJson, final ResultCallback<T> callback) {
        d0 body = d0.d(x.c("application/json; charset=utf-8"), paramsJson);
        Log.d("url", url + "--");
        Log.d("json", paramsJson + "--");
        c0.a_2 b2 = new c0.a_2();
        b2.p(url);
        b2.a("Accept", "application/json,text/plain,*/*");
        b2.o(userAgent);
        b2.l(body);
        c0 request = b2.b();
        client.a(request).n(callback);
    }

    /**
     * Identical to postForm except the body is attached with m instead of l.
     */
    public <T> void putForm(String url, Map<String, String> params, final ResultCallback<T> callback) {
        Log.d("request", url);
        Iterator<String> it = null;

        s.a_2 builder = new s.a_2();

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
                builder.a(keys, value);
            }
            String sbString = sb.toString();
            sbString = sbString.substring(0, sbString.length() - 1);
            Log.d("request", "#######################################################################");
            Log.d("request:", sbString);
            Log.d("request", "#######################################################################");
        }
        s headers = builder.c();
        c0.a_2 b2 = new c0.a_2();
        b2.p(url);
        b2.a("Accept", "application/json,text/plain,*/*");
        b2.o(userAgent);
        b2.m(headers);
        c0 request = b2.b();
        client.a(request).n(callback);
    }


    /**
     * Params become plain parts, then the file follows under fileKey with its own file name.
     * Unlike the other requests, no user agent is set.
     */
    public <T> void uploadFile(String url, Map<String, String> params, String fileKey, File file, final ResultCallback<T> callback) {

        Iterator<String> it = null;
        y.a_2 builder = new y.a_2();
        builder.g(y.j);
        if (params != null) {
            it = params.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                builder.a(key, params.get(key));
            }
            Log.d("request", "#######################################################################");
            Log.d("request:", url);
            Log.d("request", "#######################################################################");
        }
        // Sent as application/octet-stream whatever the file's real type.
        d0 fileBody = d0.c(x.c("application/octet-stream"), file);
        builder.b(fileKey, file.getName(), fileBody);
        y requestBody = builder.f();
        c0.a_2 request = new c0.a_2();
        request.p(url);
        request.a("Accept", "application/json,text/plain,*/*");
        request.l(requestBody);

        c0 beginRequest = request.b();
        client.a(beginRequest).n(callback);
    }

    /**
     * 清除cookies
     */
    public void clearCookies() {
        cookieJar.clear();
        cookieJar.b();
    }


}
