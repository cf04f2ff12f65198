/*
 * Starts the code-based login. The user enters a username, and a tap on the validate text asks the
 * server, through ApiRequests.sendQuickLoginCode, to send a code. On success, ValidateActivity
 * opens with that username. The back control returns to InitialActivity through startClearTask and
 * closes this screen, while the login text only closes it.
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

import com.common.util.ToastHelper;

import net.garletor.garletor.R;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout; //返回
    private TextView loginText; //登录
    private EditText usernameInput; //用户名输入框
    private TextView validateText; //发送验证码

    private LoadingView loadingView; //小菊花

    public static void start(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.setClass(context, QuickLoginActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicklogin);
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.rl_quicklogin_back);
        loginText = findViewById(R.id.tv_quicklogin_login);
        usernameInput = findViewById(R.id.et_quicklogin_username);
        validateText = findViewById(R.id.tv_quicklogin_validate);

        loadingView = findViewById(R.id.view_loadview);

        backLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        validateText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_quicklogin_back:
                // startClearTask reuses an existing InitialActivity and finishes the activities
                // above it, and finish also closes this one explicitly.
                InitialActivity.startClearTask(this);
                finish();
                break;
            case R.id.tv_quicklogin_login:
                finish();
                break;
            case R.id.tv_quicklogin_validate:
                // Trimmed and final so the success callback can pass the same value to
                // ValidateActivity. Blank input stops here with a toast, and no request is sent.
                final String username = usernameInput.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastHelper.show(this, "请输入内容");
                    return;
                }
                // Each of the three callbacks below hides the loading view again.
                loadingView.show();
                ApiRequests.sendQuickLoginCode(username, new BaseObserver<BaseModel>() {
                    @Override
                    protected void onSuccess(BaseModel baseModel) throws Exception {
                        ToastHelper.show(QuickLoginActivity.this, "验证码发送成功");
                        loadingView.hide();
                        // Opened after the loading view is hidden. This screen is not finished, so
                        // Back from validation returns here.
                        ValidateActivity.startValidate(QuickLoginActivity.this, username);
                    }
                    @Override
                    protected void onServerError(int code, String msg) throws Exception {
                        // Shows the server's message as is, and code is not inspected.
                        ToastHelper.show(QuickLoginActivity.this, msg);
                        loadingView.hide();
                    }

                    @Override
                    protected void onException(Throwable e, boolean isNetwork) throws Exception {
                        ToastUtils.showNetworkMessage(QuickLoginActivity.this, isNetwork);
                        loadingView.hide();
                    }
                });
                break;
            default:
            break;
        }
    }
}
