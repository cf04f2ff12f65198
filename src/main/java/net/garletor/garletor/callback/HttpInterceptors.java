package net.garletor.garletor.callback;

import b.ad;
import b.v;

import com.d.a.f;
import com.d.a.h;

import java.io.IOException;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.LoginModel;

public class HttpInterceptors {

    /**
     * The mask matches only lines that begin exactly with "Cookie:". Other lines are logged at
     * level BODY.
     */
    public static b.b.a_2 createLoggingInterceptor() {
        return new b.b.a_2(new b.b.a_2.b_2() {
            @Override
            public void a(String message) {
                // keep the auth token out of the log
                if (message != null && message.startsWith("Cookie:")) {
                    message = "Cookie: <hidden>";
                }
                f.a("http: " + message);
            }
        }).a(b.b.a_2.a_3.BODY);
    }

    public static v createHeaderInterceptor() {
        return new v() {
            @Override
            public ad a(a_2 chain) throws IOException {
                LoginModel loginModel = h.a(GarletorApplication.appContext, AppUtils.userInfoKey,  LoginModel.class);
                // With no stored login, the header is still sent, as "auth_token=" with an empty
                // value.
                String token = "";
                if (loginModel != null) {
                    token = loginModel.auth_token;
                }

                // Has the form "garletor/<value>/api".
                String userAgent = "garletor/" + com.d.a.a_2.a(GarletorApplication.appContext) + "/api";
                return chain.a(chain.a().f()
                        .b("Cookie", "auth_token=" + token)
                        .b("User-Agent", userAgent)
                        .d());
            }
        };
    }
}
