/*
 * Sends real requests through HttpUtils to a local AppServer started on a free port, with
 * ServerSetting.PROPERTY set to its address. The test records in calls, in order, each
 * ResultCallback method that fires. The URLs name other hosts, yet the assertions find the
 * requests on the local server, whose records are checked for method, URI, headers and body.
 * Callbacks answer on the main looper, so each test idles it until something is recorded.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivaza.gifmaker.bean.CommonBean;
import com.brivaza.gifmaker.bean.CommonConfigBean;
import com.brivaza.gifmaker.bean.UserGroupBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private final List<String> calls = new ArrayList<>();

    @Before
    public void pointAtServer() throws Exception {
        // Port 0 lets the server pick a free port, which start returns for the address.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + AppServer.start(0));
    }

    @After
    public void clearSetting() {
        // Cleared so no later test inherits this server's address.
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /** Runs the main looper until the callback has answered (it answers there). */
    private void awaitCalls() throws InterruptedException {
        // Gives up after 10 s; the last idle runs callbacks posted after the first one, such as
        // error and failure after dataError.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppServer.Received lastReceived(String path) {
        // Keeps overwriting found, so the result is the last request whose URI starts with path,
        // or null if there is none.
        AppServer.Received found = null;
        for (AppServer.Received r : AppServer.received()) {
            if (r.uri.startsWith(path)) {
                found = r;
            }
        }
        return found;
    }

    /** A config fetch as HomeActivity makes it: query built from the map, common headers, parsed answer. */
    @Test
    public void getSendsQueryAndCommonHeadersAndParsesTheAnswer() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ckey", "user_group");
        // LinkedHashMap keeps insertion order, so the query reads ckey then ms, as the URI below
        // asserts.
        params.put("ms", "42");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params,
                new ResultCallback<CommonConfigBean>() {
                    @Override
                    public void onSuccess(CommonConfigBean response) {
                        // The callback must run on the main thread.
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        // data.val holds a JSON string that is parsed a second time, into
                        // UserGroupBean.
                        calls.add("success " + response.getRet() + " "
                                + new Gson().fromJson(response.getData().getVal(), UserGroupBean.class).getGroupNumber());
                    }

                    @Override
                    public void onError() {
                        calls.add("error");
                    }
                });
        awaitCalls();

        assertEquals("[success 0 123456789]", calls.toString());
        AppServer.Received r = lastReceived("/picture-edit/app/getExact?ckey=user_group");
        assertEquals("GET", r.method);
        assertEquals("/picture-edit/app/getExact?ckey=user_group&ms=42", r.uri);
        assertEquals("com.zixuan.gifmaker", r.header("packageName"));
        assertEquals("8", r.header("versionCode"));
        assertEquals("zx_vivo", r.header("channelName"));
    }

    /** The feedback form as AdviceFeedbackActivity sends it; a parsed answer reaches onResult too. */
    @Test
    public void postFormSendsTheFormBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("content", "太卡了");
        params.put("contactUs", "qq 10001");
        HttpUtils.getInstance().postForm("https://api.example/picture-edit/feedback/save", params,
                new ResultCallback<CommonBean>() {
                    @Override
                    public void onResult(CommonBean response) {
                        calls.add("result " + response.getRet());
                    }
                });
        awaitCalls();

        assertEquals("[result 0]", calls.toString());
        AppServer.Received r = lastReceived("/picture-edit/feedback/save");
        assertEquals("POST", r.method);
        // Form encoding in insertion order: the Chinese text as UTF-8 percent escapes and the
        // space as %20.
        assertEquals("content=%E5%A4%AA%E5%8D%A1%E4%BA%86&contactUs=qq%2010001", r.body);
        assertEquals("zx_vivo", r.header("channelName"));
    }

    /**
     * Logs each callback it sees and calls super in onDataError, onNetworkError and onError. The
     * expected lists therefore show where each default goes next: dataError leads to error, and
     * error to failure.
     */
    private ResultCallback<CommonBean> recorder() {
        return new ResultCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean response) {
                calls.add("success");
            }

            @Override
            public void onResponse(Response response) {
                calls.add("response " + response.code());
            }

            @Override
            public void onDataError(Response response) {
                calls.add("dataError");
                super.onDataError(response);
            }

            @Override
            public void onNetworkError() {
                calls.add("networkError");
                super.onNetworkError();
            }

            @Override
            public void onError() {
                calls.add("error");
                super.onError();
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        };
    }

    @Test
    public void bodyThatIsNotTheBeanIsADataError() throws Exception {
        HttpUtils.getInstance().get("http://www.agreement.example/gifmaker/privacy.html", null, recorder());
        awaitCalls();
        // An HTML page does not parse as a CommonBean.
        assertEquals("[dataError, error, failure]", calls.toString());
    }

    @Test
    public void statusOtherThan2xxGoesToOnResponseOnly() throws Exception {
        HttpUtils.getInstance().get("https://api.example/picture-edit/nothing/here", new LinkedHashMap<String, String>(),
                recorder());
        awaitCalls();
        // A 404 reaches onResponse alone: no success, error or failure follows.
        assertEquals("[response 404]", calls.toString());
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + closedPort);
        HttpUtils.getInstance().get("https://config.example/picture-edit/app/getExact", null, recorder());
        awaitCalls();
        assertEquals("[networkError, error, failure]", calls.toString());
    }
}
