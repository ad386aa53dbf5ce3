package app.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app's own hosts (config, api, gifapi, fonts, agreement .example) at the
 * server stand-in of stubs/server: system property {@code gifmaker.server}, e.g. http://127.0.0.1:8080.
 * Path and query are kept; without the property every URL stays as it is.
 */
public class ServerSetting implements Interceptor {

    public static final String PROPERTY = "gifmaker.server";

    private static final String[] HOSTS = {"config.example", "api.example", "gifapi.example", "fonts.example",
            "agreement.example"};

    /**
     * For plain URLs (downloads, web pages): "https://api.example/a?b=1" gives "http://127.0.0.1:8080/a?b=1"
     * when the property is set, else the url unchanged.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String host = url.substring(hostStart, hostEnd);
        host = host.substring(host.indexOf('@') + 1);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        for (String appHost : HOSTS) {
            if (host.equalsIgnoreCase(appHost) || host.toLowerCase().endsWith("." + appHost)) {
                if (server.endsWith("/")) {
                    server = server.substring(0, server.length() - 1);
                }
                return server + url.substring(hostEnd);
            }
        }
        return url;
    }

    /**
     * The same for every request of the OkHttp client it is added to.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String target = rewrite(url);
        if (!target.equals(url)) {
            request = request.newBuilder().url(HttpUrl.get(target)).build();
        }
        return chain.proceed(request);
    }
}
