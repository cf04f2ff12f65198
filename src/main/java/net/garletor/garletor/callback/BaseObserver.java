/*
 * Turns RxJava's Observer calls into callbacks for API responses. onSubscribe triggers onStart,
 * and both onNext and onError call onFinish first, so a subclass sees onFinish before any result
 * callback. The value's ec field picks the outcome. 200 goes to onSuccess (or to onRawSuccess for
 * a raw body). 40101 only posts a TokenErrorModel on the default EventBus, with no subclass
 * callback. Any other code goes to onServerError with em. Parse failures and exceptions thrown by
 * subclass callbacks end in onException(e, false).
 */
package net.garletor.garletor.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.accounts.NetworkErrorException;

import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.TokenErrorModel;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * The ec value treated as success on both the ResponseBody and the BaseModel path.
     */
    private int successCode = 200;
    /**
     * The ec value that means the token has expired; it is handled by the event bus rather than by
     * onServerError.
     */
    private int tokenErrorCode = 40101;

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T t) {
        // This runs before the value is examined, so any loading state is already cleared when
        // onSuccess or onServerError runs.
        onFinish();
        try {
            // A ResponseBody value is read into a string with the default charset and parsed only for ec
            // and em. Success here calls onRawSuccess, not onSuccess.
            if (t instanceof ResponseBody) {
                Gson gson = new Gson();
                String raw = new String(((ResponseBody) t).bytes());
                // Gson returns null for an empty body, so the ec read below throws
                // NullPointerException, which the catch turns into onException(e, false).
                BaseModel model = gson.fromJson(raw, BaseModel.class);
                if (model.ec == successCode) {
                    onRawSuccess(raw);
                } else if (model.ec == tokenErrorCode) {// token失效
                    EventBus.getDefault().post(new TokenErrorModel());
                } else {
                    onServerError(model.ec, model.em);
                }
            } else if (t instanceof BaseModel) {
                BaseModel model = (BaseModel) t;
                if (model.ec == successCode) {
                    onSuccess(t);
                } else if (model.ec == tokenErrorCode) {// token失效
                    EventBus.getDefault().post(new TokenErrorModel());
                } else {
                    onServerError(model.ec, model.em);
                }
            } else {
                // A value of any other type reaches onException with a null throwable.
                onException(null, false);
            }
        } catch (Exception e) {
            // The nested try keeps an exception thrown by onException itself from leaving onNext;
            // it is only printed.
            try {
                e.printStackTrace();
                onException(e, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    @Override
    public void onError(Throwable e) {
        onFinish();
        try {
            if (e instanceof ConnectException || e instanceof TimeoutException || e instanceof NetworkErrorException
                    || e instanceof UnknownHostException) {//网络错误
                onException(e, true);
            } else {
                onException(e, false);//其它错误，比如解析异常、json异常等
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * 开始请求
     */
    protected void onStart() {
    }

    /**
     * 错误处理
     */
    protected abstract void onServerError(int code, String message) throws Exception;

    /**
     * 请求成功
     *
     * @param t 由泛型定义
     */
    protected abstract void onSuccess(T t) throws Exception;

    /**
     * 请求成功，返回原始字符串
     */
    protected void onRawSuccess(String raw) throws Exception {

    }

    /**
     * e is null when onNext got a value that is neither a ResponseBody nor a BaseModel.
     * isNetworkError is true only for the four throwable types checked in onError.
     */
    protected abstract void onException(Throwable e, boolean isNetworkError) throws Exception;

    /**
     * 请求完成
     */
    protected void onFinish() {
    }
}
