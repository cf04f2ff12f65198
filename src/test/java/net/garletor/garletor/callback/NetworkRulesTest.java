/*
 * Checks the HTTP client from RetrofitClient. Requests carry an auth_token cookie and an app
 * User-Agent, go to TEST_BASE_URL only while the test-environment flag is on, and the logging
 * interceptor masks the cookie. A local JDK HttpServer on a free port records the headers of each
 * request, so its request count shows which base URL every call used.
 */
package net.garletor.garletor.callback;

import com.common.util.CacheHelper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.api.ApiService;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.LoginModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkRulesTest extends AppTestSupport {

    @Test
    public void requestsCarryTokenAndAgentAndFollowTheEnvironment() throws Exception {
        // Stands in for the test environment and keeps the headers it receives.
        final List<Headers> received = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer testServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        testServer.createContext("/", ex -> {
            received.add(ex.getRequestHeaders());
            byte[] body = "{\"ec\":200,\"em\":\"test environment\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        testServer.start();
        ApiConfig.TEST_BASE_URL = "http://localhost:" + testServer.getAddress().getPort() + "/";
        ApiService service = RetrofitClient.getInstance().getApiService();
        try {
            ApiEnvironmentModel.setIsTest(true);
            assertEquals("test environment", service.getCategoryList().blockingFirst().em);
            LoginModel login = new LoginModel();
            login.auth_token = "secret-token";
            // The login cached here supplies the token that the next request must send as its
            // cookie.
            CacheHelper.put(RuntimeEnvironment.getApplication(), AppUtils.userInfoKey, login);
            assertEquals("test environment", service.getProfile().blockingFirst().em);
            assertEquals(2, received.size());
            // Before any login is cached the cookie is still sent, with an empty value.
            assertEquals("auth_token=", received.get(0).getFirst("Cookie"));
            assertEquals("auth_token=secret-token", received.get(1).getFirst("Cookie"));
            assertEquals("garletor/0.0.20/api", received.get(1).getFirst("User-Agent"));

            // With the flag off the call goes to the regular base URL, so the local server's count
            // stays at 2.
            ApiEnvironmentModel.setIsTest(false);
            assertEquals(200, service.getCategoryList().blockingFirst().ec);
            assertEquals(2, received.size());
        } finally {
            testServer.stop(0);
        }
        boolean cookieHidden = false;
        // No line logged under HttpInterceptors may contain the token, and at least one must show
        // the Cookie header masked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpInterceptors")) {
            assertFalse(item.msg, item.msg.contains("secret-token"));
            cookieHidden |= item.msg.equals("http: Cookie: <hidden>");
        }
        assertTrue(cookieHidden);
    }
}
