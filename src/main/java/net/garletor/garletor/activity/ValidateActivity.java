/*
 * Sends the entered code to the server, either to finish a registration with nickname, username
 * and password, or to finish a quick login with the username only. The two static starters write
 * the mode and the account fields into the intent, onCreate reads them back into fields, and the
 * confirm tap picks the request from isRegister. One observer serves both requests: success caches
 * the login model and leaves for the main screen, while a server or network error shows a message
 * and keeps the user here to try again.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CacheHelper;
import com.common.util.ToastHelper;

import net.garletor.garletor.R;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;

/**
 * Takes the code sent by RegistActivity or QuickLoginActivity and finishes registration or quick
 * login with it. On success it stores the login model and routes through InitialActivity to
 * MainActivity.
 */
public class ValidateActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout; //返回
    private EditText codeInput; //验证码输入框
    private TextView confirmText; //确定
    private LoadingView loadingView; //小菊花

    private boolean isRegister; //注册还是快速登录
    private String nickname;
    private String username;
    private String password;

    /**
     * Registration carries all three account fields because the register request sends them along
     * with the code.
     */
    public static void startRegister(Context context, String nickname, String username, String password) {
        Intent intent = new Intent();
        intent.putExtra("isRegister", true);
        intent.putExtra("nickname", nickname);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.setClass(context, ValidateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Quick login carries only the username, so nickname and password are null in onCreate; the
     * quick login request never reads them.
     */
    public static void startValidate(Context context, String username) {
        Intent intent = new Intent();
        intent.putExtra("isRegister", false);
        intent.putExtra("username", username);
        intent.setClass(context, ValidateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        // The default of false means an intent without the flag is treated as quick login.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        nickname = getIntent().getStringExtra("nickname");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.rl_validate_back);
        codeInput = findViewById(R.id.et_validate_code);
        confirmText = findViewById(R.id.tv_validate_confirm);
        loadingView = findViewById(R.id.view_loadview);

        backLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back area and the confirm text have this activity as their listener, so the
        // default branch is never reached in practice.
        switch (view.getId()) {
            case R.id.rl_validate_back:
                finish();
                break;
            case R.id.tv_validate_confirm:
                // Trimming makes a code of only spaces count as empty, so it is refused before any
                // request is made.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.show(this, "请输入验证码");
                    return;
                }
                // Every callback path hides the loading view again.
                loadingView.show();
                // The observer is built before the branch so both requests share the same success
                // and error handling.
                BaseObserver<BaseModel<LoginModel>> observer = new BaseObserver<BaseModel<LoginModel>>() {
                    @Override
                    protected void onSuccess(BaseModel<LoginModel> baseModel) throws Exception {
                        // The model is stored under userInfoKey, the key from which MainFragment
                        // later reads auth_token for its web view cookies.
                        CacheHelper.put(ValidateActivity.this, AppUtils.userInfoKey, baseModel.data);
                        loadingView.hide();
                        // CLEAR_TOP on InitialActivity also closes RegistActivity or
                        // QuickLoginActivity below this screen.
                        InitialActivity.startToMain(ValidateActivity.this);
                        // Closing this screen as well keeps Back from returning to the code form
                        // after a successful login.
                        finish();
                    }

                    @Override
                    protected void onServerError(int errorCode, String msg) throws Exception {
                        ToastHelper.show(ValidateActivity.this, msg);
                        // The screen stays open on a server error, so the user can correct the
                        // code and tap confirm again.
                        loadingView.hide();
                    }

                    @Override
                    protected void onException(Throwable e, boolean isNetwork) throws Exception {
                        ToastUtils.showNetworkMessage(ValidateActivity.this, isNetwork);
                        loadingView.hide();
                    }
                };
                // isRegister is fixed by whichever starter opened the screen, so every confirm tap
                // sends the same kind of request.
                if (isRegister) {
                    ApiRequests.register(code, nickname, username, password, observer);
                } else {
                    ApiRequests.quickLogin(code, username, observer);
                }
                break;
            default:
                break;
        }
    }
}
