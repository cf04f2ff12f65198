/*
 * Serves as the entry screen before login, with a rotating text banner and buttons that lead to
 * registration and login. On creation it checks whether to skip ahead: a cached LoginModel with a
 * non-empty auth_token causes a LoginSuccessModel event to be posted, and the @Subscribe handler
 * messageEventBus reacts to that event by opening MainActivity and finishing. Without a token, an
 * update check runs instead. For two specific distribution channels, a terms dialog covers the
 * screen until the user agrees, and the agreement is remembered in the cache. Other screens come
 * back here through the static start helpers, and startToMain reaches messageEventBus through
 * onNewIntent.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.common.utils.DensityUtils;
import com.common.util.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.api.UpdateChecker;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.model.TermsModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitialActivity extends BaseActivity {

    private RelativeLayout fadianLayout; //发电按钮
    private TextView loginText; //已有账号

    private ConvenientBanner banner; //轮播条
    /**
     * Filled once in initViews with three slogans, and the banner shows one page per entry.
     */
    private List<String> bannerTexts = new ArrayList<>(); //轮播条文字

    public static void start(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.setClass(context, InitialActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP means that if an InitialActivity is already in the task, every
     * activity above it is finished. That existing instance then receives the intent in
     * onNewIntent instead of being recreated.
     */
    public static void startClearTask(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, InitialActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    /**
     * Uses the same flags as startClearTask plus the isToMain extra, which onNewIntent reads
     * before posting LoginSuccessModel. onCreate does not read this extra, so it only matters when
     * an existing instance is reused.
     */
    public static void startToMain(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isToMain", true);
        intent.setClass(context, InitialActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets this be called from a Context that is not an Activity, such as the application
     * context.
     */
    public static void startNewTask(Context context) {
        Intent intent = new Intent();
        // 指定intent要启动的类
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, InitialActivity.class);
        // 启动一个新的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTint(R.layout.view_initial);
        initViews();
        // Reads the same cache key that LoginActivity writes after a successful login. A missing
        // entry, or a null or empty auth_token, counts as logged out.
        LoginModel loginModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.userInfoKey, LoginModel.class);
        String token = loginModel != null ? loginModel.auth_token : "";
        boolean validToken = !TextUtils.isEmpty(token);
        if (validToken) {
            // Posted on the default bus, where the main-thread subscriber below switches to
            // MainActivity and finishes, so a logged-in user does not stay on this screen.
            EventBus.getDefault().post(new LoginSuccessModel());
        }
        else {
            ViewGroup updateLayout = findViewById(R.id.update_layout);
            // The update check runs here only for logged-out users. The false argument is passed
            // through to UpdateChecker, which draws into update_layout.
            UpdateChecker updateChecker = new UpdateChecker(this, updateLayout);
            updateChecker.checkUpdate(false);
        }

        String channel = UpdateChecker.getChannel(this);

        // The terms prompt is tied to these two channel names, and for every other channel this
        // code never makes it visible.
        if ("yingyongbao".equals(channel) || "wandoujia".equals(channel) ) {
            final TermsModel termsModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.termsKey, TermsModel.class);
            // Shown when there is no cached TermsModel or its isAgree flag is false. Agreeing once
            // suppresses it on later launches.
            if (termsModel == null || !termsModel.isAgree) {
                final ViewGroup termsLayout = findViewById(R.id.terms_layout);
                termsLayout.setVisibility(View.VISIBLE);
                TextView termsCancelText = termsLayout.findViewById(R.id.tv_terms_cancel);
                TextView termsDoneText = termsLayout.findViewById(R.id.tv_terms_done);
                TextView termsText = termsLayout.findViewById(R.id.tv_terms_terms);

                termsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 阻断弹窗下面界面的点击事件
                    }
                });

                termsCancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes the screen without storing anything, so the prompt
                        // appears again on the next launch.
                        finish();
                    }
                });
                termsDoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TermsModel model = new TermsModel();
                        model.isAgree = true;
                        // Stored under termsKey, so the check above finds isAgree true on later
                        // launches.
                        CacheHelper.put(GarletorApplication.appContext, AppUtils.termsKey, model);
                        termsLayout.setVisibility(View.GONE);
                    }
                });

                SpannableStringBuilder spBuilder = new SpannableStringBuilder();
                String terms = "请你阅读《用户使用条款》与《隐私政策》了解更详细的信息。如你同意，请点击「同意」开始接受我们的服务。";
                spBuilder.append(terms);
                // Each ClickableSpan opens the terms page in WebViewActivity. updateDrawState
                // paints it in the paint's link color and drops the default underline.
                ClickableSpan clickableSpan1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String targetUrl = "http://terms.example/x.php/KrcBS2/10315";
                        WebViewActivity.openHideShare(InitialActivity.this, targetUrl, true);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };
                ClickableSpan clickableSpan2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String targetUrl = "http://terms.example/x.php/KrcBS2/10315";
                        WebViewActivity.openHideShare(InitialActivity.this, targetUrl, true);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };
                // Offsets are character indices into terms. Indices 4 to 12 cover the first
                // bracketed title, from the 《 at index 4 through the 》 at index 11. Indices 13 to
                // 19 cover the second title, from 13 through 18. Editing the sentence means
                // recounting these offsets.
                spBuilder.setSpan(clickableSpan1, 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spBuilder.setSpan(clickableSpan2, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Foreground color spans over the same two ranges tint both titles with mainColor.
                spBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainColor)), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainColor)), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A transparent highlight color removes the background flash that TextView draws
                // behind a tapped link.
                termsText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                // Without LinkMovementMethod, the TextView does not pass touches to the
                // ClickableSpans, so the titles would not respond to taps.
                termsText.setMovementMethod(LinkMovementMethod.getInstance());
                termsText.setText(spBuilder);
            }
        }


    }

    private void initViews() {
        fadianLayout = findViewById(R.id.rl_initial_fadian);
        loginText = findViewById(R.id.tv_initial_login);

        // In the test API environment, the login label gets a suffix that marks the test
        // environment.
        if (ApiEnvironmentModel.getIsTest()) {
            loginText.setText(loginText.getText() + "（测试环境）");
        }

        fadianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistActivity.start(InitialActivity.this);
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.start(InitialActivity.this);
            }
        });

        banner = findViewById(R.id.convenientBanner);

        // The \r\n splits each slogan over two lines within its banner page.
        bannerTexts.add("粉丝与创作者\r\n直接沟通");
        bannerTexts.add("创作粉丝\r\n专属内容回馈");
        bannerTexts.add("漫画小说游戏\r\n音乐视频全都有");

        // Each page inflates view_initial_text and is bound by a BannerTextHolder. The two
        // drawables are the unselected and selected indicator dots, and startTurning(5000L)
        // advances the pages every 5000 ms.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return createTextHolder(itemView);
            }
            public BannerTextHolder createTextHolder(View itemView) {
                return new BannerTextHolder(itemView);
            }
            @Override
            public int getLayoutId() {
                return R.layout.view_initial_text;
            }
        }, bannerTexts).setPageIndicator(new int[]{R.drawable.point_noselect_initial, R.drawable.point_select_initial}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).startTurning(5000L);

        // 给bannerview添加padding
        ViewGroup pointsView = (ViewGroup) banner.getChildAt(1);
        // The casts rely on the banner's second child being the dot container, with each of its
        // children an ImageView. Each dot gets 3 dp of padding on the left and right, so
        // neighbouring dots sit 6 dp apart.
        for (int i = 0; i < pointsView.getChildCount(); i ++) {
            ImageView imageView = (ImageView) pointsView.getChildAt(i);
            imageView.setPadding(DensityUtils.dp2px(this, 3.0F), 0, DensityUtils.dp2px(this, 3.0F), 0);
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only startToMain sets this extra. A plain startClearTask intent leaves it false, and the
        // screen stays put.
        if (intent.getBooleanExtra("isToMain", false)) {
            EventBus.getDefault().post(new LoginSuccessModel());
        }

    }

    /* Holder */
    public class BannerTextHolder extends Holder {
        private TextView contentText; //文字

        public BannerTextHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            contentText = itemView.findViewById(R.id.tv_initial_content);
        }

        @Override
        public void updateUI(Object data) {
            // Banner data comes from bannerTexts, so every item is a String and the cast holds for
            // this banner.
            String content = (String) data;
            setContent(content);
        }

        public void setContent(String content) {
            contentText.setText(content);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LoginSuccessModel success) {
        // Finishing after the launch removes this entry screen from the back stack, so Back from
        // MainActivity does not return here.
        MainActivity.launch(this);
        finish();
    }
}
