/*
 * Checks how BaseObserver routes replies and errors to its hooks. The anonymous observer records
 * each hook call as a string in calls, and the test registers itself on EventBus so a token-error
 * event lands in the same list. Each expected list therefore fixes both which hooks run and in
 * what order.
 */
package net.garletor.garletor.callback;

import android.accounts.NetworkErrorException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.TokenErrorModel;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

public class BaseObserverTest extends AppTestSupport {
    /**
     * Shared log of hook calls and events, compared whole at the end of each test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * When set, onSuccess throws after recording, to show that a failure in the success hook
     * reaches onException as a non-network error.
     */
    private boolean failOnSuccess;
    private final BaseObserver<Object> observer = new BaseObserver<Object>() {
        protected void onServerError(int code, String message) {
            calls.add("server " + code + " " + message);
        }

        protected void onSuccess(Object t) {
            calls.add("success");
            if (failOnSuccess) {
                throw new IllegalStateException();
            }
        }

        protected void onRawSuccess(String raw) {
            calls.add("raw " + raw);
        }

        protected void onException(Throwable e, boolean isNetworkError) {
            calls.add((e == null ? null : e.getClass().getSimpleName()) + " " + isNetworkError);
        }
    };

    /**
     * Builds a reply with only ec and em set.
     */
    private static BaseModel<Object> reply(int ec, String em) {
        BaseModel<Object> reply = new BaseModel<>();
        reply.ec = ec;
        reply.em = em;
        return reply;
    }

    @Subscribe
    public void onTokenError(TokenErrorModel event) {
        calls.add("token event");
    }

    @Test
    public void repliesAreRoutedByCode() {
        EventBus.getDefault().register(this);
        try {
            observer.onNext(reply(200, "ok"));
            // 40101 leads to a TokenErrorModel event instead of onServerError.
            observer.onNext(reply(40101, "expired"));
            observer.onNext(reply(500, "broken"));
            // A raw ResponseBody goes to onRawSuccess with its text unchanged.
            observer.onNext(ResponseBody.create(null, "{\"ec\":200,\"data\":1}"));
            failOnSuccess = true;
            observer.onNext(reply(200, "ok"));
        } finally {
            // Unregistering in finally keeps this instance from receiving events in other tests.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("success", "token event", "server 500 broken",
                "raw {\"ec\":200,\"data\":1}", "success", "IllegalStateException false"), calls);
    }

    @Test
    public void onlyConnectionFailuresAreNetworkErrors() {
        // ConnectException, TimeoutException, UnknownHostException and NetworkErrorException count
        // as network errors; the IllegalArgumentException does not.
        observer.onError(new ConnectException());
        observer.onError(new TimeoutException());
        observer.onError(new UnknownHostException());
        observer.onError(new NetworkErrorException());
        observer.onError(new IllegalArgumentException());
        assertEquals(Arrays.asList("ConnectException true", "TimeoutException true", "UnknownHostException true",
                "NetworkErrorException true", "IllegalArgumentException false"), calls);
    }
}
