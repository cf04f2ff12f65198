/*
 * Wraps each ApiService endpoint in a static method, so callers pass only parameters and a
 * BaseObserver. Every method takes the service from RetrofitClient.getInstance(), runs the request
 * on RxJava's io scheduler and delivers the BaseModel response to the observer on the Android main
 * thread. The request starts when subscribe is called. The methods return nothing, so the observer
 * is the only way to see the result or an error.
 */
package net.garletor.garletor.api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.callback.RetrofitClient;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.MessageListModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.model.UserModel;

public class ApiRequests {

    /**
     * Sends account and password as form fields to the login endpoint; the observer receives a
     * BaseModel wrapping a LoginModel.
     */
    public static void login(String account, String password, BaseObserver<BaseModel<LoginModel>> observer) {
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the observer update views; every method below repeats this same chain.
        RetrofitClient.getInstance().getApiService()
                .login(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * All three arguments are strings and go out unchanged as the page, type and category_id query
     * parameters, so the caller must turn a page number into text.
     */
    public static void getCreators(String page, String type, String categoryId, BaseObserver<BaseModel<FindListModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getCreators(page, type, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches one page of message dialogs; page is sent as the page query parameter.
     */
    public static void getMessageDialogs(String page, BaseObserver<BaseModel<MessageListModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getMessageDialogs(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * userId becomes the user_id query parameter of the dashboard request.
     */
    public static void getClientDashboard(String userId, BaseObserver<BaseModel<UserModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getClientDashboard(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * getProfile, getCategoryList and getCheck each send a GET request with no parameters.
     */
    public static void getProfile(BaseObserver<BaseModel<ProfileModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getCategoryList(BaseObserver<BaseModel<CategoryListModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getCheck(BaseObserver<BaseModel<CheckModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .getCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The observer is typed with a raw BaseModel because the endpoint declares no payload type, so
     * its data is not mapped to a model class.
     */
    public static void sendVerifyCode(String name, String account, String password, BaseObserver<BaseModel> observer) {
        RetrofitClient.getInstance().getApiService()
                .sendVerifyCode(name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends code, name, account and password as form fields, and is answered with a LoginModel
     * like password login.
     */
    public static void register(String code, String name, String account, String password, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .register(code, name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends only the account, and uses a raw BaseModel like sendVerifyCode.
     */
    public static void sendQuickLoginCode(String account, BaseObserver<BaseModel> observer) {
        RetrofitClient.getInstance().getApiService()
                .sendQuickLoginCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends code and account as form fields; the result is a LoginModel like password login.
     */
    public static void quickLogin(String code, String account, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .quickLogin(code, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * version is passed as the version query parameter; UpdateChecker.checkUpdate calls this with
     * the app's version name.
     */
    public static void checkVersion(String version, BaseObserver<BaseModel<UpdateModel>> observer) {
        RetrofitClient.getInstance().getApiService()
                .checkVersion(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
