/*
 * Handles username-and-password login and links to registration, quick login and a password-reset
 * web page. A login tap validates the trimmed fields, shows the loading view and calls
 * ApiRequests.login. On success, the returned LoginModel is cached under userInfoKey and the flow
 * routes back through InitialActivity.startToMain, which leads InitialActivity to post
 * LoginSuccessModel and open MainActivity. The @Subscribe handler also closes this screen whenever
 * that event arrives.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CacheHelper;
import com.common.util.ToastHelper;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout; //返回

    private RelativeLayout mainLayout;
    private TextView loginButton ; //登录
    private TextView registText; //注册
    private EditText usernameInput; //用户名输入框
    private EditText passwordInput; //密码输入框
    private TextView quickLoginText ; //快速登录
    private TextView forgetPasswordText ; // 忘记密码
    private LoadingView loadingView; //小菊花

    public static void start(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.setClass(context, LoginActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        focusAndShowKeyboard(usernameInput);
    }

    private void initViews() {
        backLayout = findViewById(R.id.ll_login_back);
        mainLayout = findViewById(R.id.rl_main);
        registText = findViewById(R.id.tv_login_regist);
        loginButton = findViewById(R.id.tv_login_login);
        quickLoginText = findViewById(R.id.tv_login_quick);
        forgetPasswordText = findViewById(R.id.tv_login_forgetpassword);
        usernameInput = findViewById(R.id.et_login_username);
        passwordInput = findViewById(R.id.et_login_password);
        loadingView = findViewById(R.id.view_loadview);

        backLayout.setOnClickListener(this);
        registText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        quickLoginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_login_back:
                finish();
                break;
            case R.id.tv_login_regist:
                RegistActivity.start(this);
                break;
            case R.id.tv_login_login:
                // Both fields are trimmed, so input made only of spaces counts as empty, and
                // leading or trailing spaces are never sent.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    ToastHelper.show(this, "请先输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.show(this, "请先输入密码");
                    return;
                }
                // Every callback below hides the loading view again, whether the result is
                // success, a server error or an exception.
                loadingView.show();
                ApiRequests.login(username, password, new BaseObserver<BaseModel<LoginModel>>() {
                    @Override
                    protected void onSuccess(BaseModel<LoginModel> baseModel) throws Exception {
                        // Cached under the key that InitialActivity reads at start-up, so later
                        // launches find the auth_token and skip the entry screen.
                        CacheHelper.put(LoginActivity.this, AppUtils.userInfoKey, baseModel.data);
                        loadingView.hide();
                        // startToMain clears the activities above an existing InitialActivity and
                        // delivers isToMain to its onNewIntent, which posts LoginSuccessModel.
                        InitialActivity.startToMain(LoginActivity.this);
                        finish();
                    }
                    @Override
                    protected void onServerError(int code, String msg) throws Exception {
                        // Shows the server's own message, and code is not inspected.
                        ToastHelper.show(LoginActivity.this, msg);
                        loadingView.hide();
                    }

                    @Override
                    protected void onException(Throwable e, boolean isNetwork) throws Exception {
                        ToastUtils.showNetworkMessage(LoginActivity.this, isNetwork);
                        loadingView.hide();
                    }
                });
                break;
            case R.id.tv_login_quick:
                QuickLoginActivity.start(this);
                break;
            case R.id.tv_login_forgetpassword:
                WebViewActivity.openWithTitle(this, ApiUrls.forgotPasswordUrl, "");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LoginSuccessModel success) {
        finish();
    }

    /**
     * The focusable flags are set first so that requestFocus can take effect. The keyboard request
     * is then delayed 200 ms on the view's queue, and afterwards the cursor is placed after any
     * existing text.
     */
    public void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the input method service through the application context.
                InputMethodManager inputManager =
                        (InputMethodManager)GarletorApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }
        }, 200);
    }
}
