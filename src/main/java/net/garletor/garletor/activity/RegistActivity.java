/*
 * Collects a nickname, username and password for a new account and requests a verification code
 * before registration. A tap on the register button checks the trimmed username and password,
 * shows the loading view and calls ApiRequests.sendVerifyCode with all three values. On success,
 * the same three values go to ValidateActivity.startRegister. Other controls return to
 * InitialActivity, open LoginActivity, or open the terms page in WebViewActivity, and on creation
 * the nickname field gets focus with the soft keyboard.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.ToastHelper;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;

public class RegistActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout backLayout; //返回

    private RelativeLayout mainLayout;
    private TextView loginText; //登录
    private TextView registButton; //注册
    private TextView clauseText; //注册即表示同意
    private EditText nicknameInput; //昵称输入框
    private EditText usernameInput; //用户名输入框
    private EditText passwordInput; //密码输入框

    private LoadingView loadingView;

    private TextView termsText; //条款文字

    public static void start(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.setClass(context, RegistActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initViews();
        focusAndShowKeyboard(nicknameInput);
    }

    private void initViews() {
        /*** termsText 条款文字 ***/
        termsText = findViewById(R.id.tv_terms);

        mainLayout = findViewById(R.id.rl_main);
        backLayout = findViewById(R.id.rl_regist_back);
        loginText = findViewById(R.id.tv_regist_login);
        nicknameInput = findViewById(R.id.et_regist_nickname);
        usernameInput = findViewById(R.id.et_regist_username);
        passwordInput = findViewById(R.id.et_regist_password);
        registButton = findViewById(R.id.tv_regist_regist);
        clauseText = findViewById(R.id.tv_regist_clause);

        loadingView = findViewById(R.id.view_loadview);

        // setFlags replaces every paint flag with the underline flag alone, anti-aliasing
        // included, which is why anti-aliasing is switched back on in the next line. The same pair
        // of calls follows for termsText.
        clauseText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clauseText.getPaint().setAntiAlias(true);

        /*** 条款文字加下划线 ***/
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setAntiAlias(true);


        // This activity's onClick handles all five controls, telling them apart by view id.
        backLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        registButton.setOnClickListener(this);
        clauseText.setOnClickListener(this);

        /*** 条款文字 ***/
        termsText.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_regist_back:
                // Returns to an existing InitialActivity by clearing the activities above it, then
                // closes this screen explicitly.
                InitialActivity.startClearTask(this);
                finish();
                break;
            case R.id.tv_regist_login:
                LoginActivity.start(this);
                break;
            case R.id.tv_regist_regist:
                // Values are trimmed and final so the success callback can forward them. Only the
                // username and password are required, so an empty nickname is sent as is.
                final String nickname = nicknameInput.getText().toString().trim();
                final String username = usernameInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    ToastHelper.show(this, "请先输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.show(this, "请先输入密码");
                    return;
                }
                // The loading view is hidden again on success, on a server error and on an
                // exception alike.
                loadingView.show();
                ApiRequests.sendVerifyCode(nickname, username, password, new BaseObserver<BaseModel>() {
                    @Override
                    protected void onSuccess(BaseModel baseModel) throws Exception {
                        ToastHelper.show(RegistActivity.this, "验证码发送成功");
                        loadingView.hide();
                        // This screen stays open under ValidateActivity, so Back from there
                        // returns here.
                        ValidateActivity.startRegister(RegistActivity.this, nickname, username, password);
                    }
                    @Override
                    protected void onServerError(int code, String msg) throws Exception {
                        // Shows the server's message, and code is not inspected.
                        ToastHelper.show(RegistActivity.this, msg);
                        loadingView.hide();
                    }

                    @Override
                    protected void onException(Throwable e, boolean isNetwork) throws Exception {
                        ToastUtils.showNetworkMessage(RegistActivity.this, isNetwork);
                        loadingView.hide();
                    }
                });
                break;
            // tv_terms and tv_regist_clause both open the same terms page through openHideShare.
            case R.id.tv_terms:
                /*** 条款文字点击跳转 ***/
                String targetUrl = "http://terms.example/x.php/KrcBS2/10315";
                WebViewActivity.openHideShare(this, targetUrl, true);
                break;
            case R.id.tv_regist_clause:
                WebViewActivity.openHideShare(this, "http://terms.example/x.php/KrcBS2/10315", true);
                break;
            default:
                break;
        }
    }

    /**
     * Works the same as LoginActivity's helper. Focus is requested at once, and 200 ms later the
     * keyboard is shown and the cursor moved after any existing text.
     */
    public void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)GarletorApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }
        }, 200);
    }
}
