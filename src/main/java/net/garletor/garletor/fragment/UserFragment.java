/*
 * Shows the signed-in user's page as a header inside a ListView and keeps it in step with the
 * server. Any cached UserModel is bound at once, then loadUser asks the client dashboard endpoint
 * for fresh data. It does so on view creation, pull-to-refresh, resume and when the fragment is
 * shown again. A successful reply is cached, posted on the EventBus and bound to the views. Clicks
 * on the header rows open web pages through WebViewActivity, and the exit row opens a confirm
 * dialog that calls MainActivity.logout. The version row and the logout button cast the host
 * activity to MainActivity, so the fragment must sit in that activity.
 */
package net.garletor.garletor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.Glide;
import com.common.util.CacheHelper;
import com.common.util.ToastHelper;
import com.common.utils.DensityUtils;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.adapter.UserAdapter;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.CircleCropTransformation;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UserModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment页面 - User用户
 */

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private UserAdapter adapter;

    /**
     * Last user returned by the dashboard request. It is set in onSuccess even when the reply
     * carries no data.
     */
    private UserModel user;
    private ImageView avatarView;
    private TextView nameView;
    private TextView lookView;
    private TextView becomeCreatorView;
    private TextView fadianCountView;
    private LinearLayout fadianUserLayout;
    private TextView versionView;

    private TextView tipsView;
    private LinearLayout incomeLayout;
    private LinearLayout fadianMeLayout;
    private RelativeLayout moneyLayout;
    private TextView peopleCountView;
    private TextView moneyView;
    private TextView withdrawMoneyView;


    private LinearLayout exitLayout;
    private LinearLayout userLayout;
    private LinearLayout myFadianLayout;
    private LinearLayout settingLayout;
    private LinearLayout problemLayout;
    private LinearLayout createrTipsLayout;
    private LinearLayout feedbackLayout;

    /**
     * Built once in onCreateView and reused, so each exit click shows the same dialog instead of
     * creating a new one.
     */
    private AlertDialog exitDialog;

    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);

        // Views are looked up and listeners attached before the dialog is built. onClick checks
        // exitDialog for null, so a click can't fail even if the dialog is missing.
        initViews(rootView);
        initExitDialog();
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.srl_user);
        // The same colour is passed three times, so the spinner stays a single colour through its
        // whole animation.
        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture starts the same request as the other triggers. Every reply path
                // in loadUser turns the spinner off again.
                loadUser();
            }
        });
        listView = rootView.findViewById(R.id.lv_user);
        // The header is a separate layout added to the list, so every row below is a view inside
        // the header, not a list item.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_user, null);
        listView.addHeaderView(headerView);

        avatarView = headerView.findViewById(R.id.iv_user_avatar);
        nameView = headerView.findViewById(R.id.tv_user_name);
        lookView = headerView.findViewById(R.id.tv_user_look);
        becomeCreatorView = headerView.findViewById(R.id.tv_user_become_creater);
        fadianCountView = headerView.findViewById(R.id.tv_user_fadian_count);
        fadianUserLayout = headerView.findViewById(R.id.ll_user_fadian_user);
        versionView = headerView.findViewById(R.id.tv_version_name);
        // The label joins the version name from getVersionName, which may end with the
        // test-environment marker, so testers can tell the builds apart.
        versionView.setText("检查更新（当前版本: " + getVersionName(getActivity()) + "）");

        tipsView = headerView.findViewById(R.id.tv_user_tips);
        incomeLayout = headerView.findViewById(R.id.ll_user_income);
        fadianMeLayout = headerView.findViewById(R.id.ll_user_fadian_me);
        moneyLayout = headerView.findViewById(R.id.rl_user_money);
        peopleCountView = headerView.findViewById(R.id.tv_user_fadian_peoplecount);
        moneyView = headerView.findViewById(R.id.tv_user_fadian_money);
        withdrawMoneyView = headerView.findViewById(R.id.tv_user_withdraw_money);

        exitLayout = headerView.findViewById(R.id.ll_user_exit);
        userLayout = headerView.findViewById(R.id.ll_user_user);
        myFadianLayout = headerView.findViewById(R.id.ll_user_my_fadian);
        settingLayout = headerView.findViewById(R.id.ll_user_setting);
        problemLayout = headerView.findViewById(R.id.ll_user_problem);
        createrTipsLayout = headerView.findViewById(R.id.ll_user_creater_tips);
        feedbackLayout = headerView.findViewById(R.id.ll_user_feedback);


        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showUpdate(true);
            }
        });

        // All rows share this fragment as their listener, and onClick tells them apart by view id.
        // Any new row needs both a setOnClickListener here and a branch there.
        becomeCreatorView.setOnClickListener(this);

        userLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        myFadianLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        fadianMeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        createrTipsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        // The adapter is created once and attached to each new list view, so a view made anew
        // shows the header again.
        if (adapter == null) {
            adapter = new UserAdapter(getActivity());
        }
        listView.setAdapter(adapter);

        // Binding the cached model first fills the page straight away, before the network reply
        // comes in, and it also works offline.
        UserModel userModel = CacheHelper.get(getActivity(), AppUtils.userModelKey, UserModel.class);
        if(userModel!= null){
            bindUser(userModel);
        }
        loadUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the request each time the fragment resumes, so values changed in the web pages show
        // up when the user comes back.
        loadUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide/show don't go through onResume, so becoming visible also
        // has to reload.
        if (!hidden)
            loadUser();
    }

    private void loadUser() {
        // The request needs the user id from the cached profile. With no profile, no user or an
        // empty id, nothing is sent.
        ProfileModel profileModel = CacheHelper.get(getActivity(), AppUtils.profileKey, ProfileModel.class);
        if(profileModel != null && profileModel.user!= null && !TextUtils.isEmpty(profileModel.user.user_id)) {
            ApiRequests.getClientDashboard(profileModel.user.user_id, new BaseObserver<BaseModel<UserModel>>() {
                @Override
                protected void onSuccess(BaseModel<UserModel> baseModel) throws Exception {

                    user = baseModel.data;
                    // The spinner is stopped before the null check, so an empty reply still ends
                    // the refresh animation.
                    refreshLayout.setRefreshing(false);
                        if (user != null) {
                            // The fresh model replaces the cached copy that initViews reads on the
                            // next view creation.
                            CacheHelper.put(getActivity(), AppUtils.userModelKey, user);
                            // The UserModel is posted on the default EventBus, so any subscriber
                            // to that type gets the same update this page binds.
                            EventBus.getDefault().post(user);
                            bindUser(user);
                        }
                }

                @Override
                protected void onServerError(int code, String msg) throws Exception {
                    // The server's message is shown as it is, and the page keeps whatever was
                    // bound before.
                    ToastHelper.show(getActivity(), msg);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                protected void onException(Throwable e, boolean isNetworkError) throws Exception {
                    // The toast text depends on whether the failure was a network error or another
                    // exception.
                    ToastUtils.showNetworkMessage(getActivity(), isNetworkError);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void bindUser(UserModel userModel) {
        // Both the profile avatar and the sponsored-user avatars below use a circle crop with a
        // cross-fade.
        Glide.with(getActivity())
                .load(userModel.user.avatar)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(getActivity())})
                .crossFade()
                .into(avatarView);
        nameView.setText(userModel.user.name);


        ViewGroup.LayoutParams params = myFadianLayout.getLayoutParams();
        // The row is made taller (120 instead of 80 passed to DensityUtils.dp2px) only when there are sponsored
        // users, leaving room for the avatar row.
        if(userModel.sponsoring.size()>0){
            params.height = DensityUtils.dp2px(getContext(), 120.0F);}
        else {
            params.height = DensityUtils.dp2px(getContext(), 80.0F);
        }
        myFadianLayout.setLayoutParams(params);

        // The count shows every sponsored user, even though at most four avatars are drawn. For
        // example, 6 sponsored users show "6人" next to 4 avatars.
        fadianCountView.setText(userModel.sponsoring.size()+"人");
        // Old avatars are cleared first. Without this, every refresh (resume, pull, show) would
        // add another set of images to the row.
        fadianUserLayout.removeAllViews();
        for (int i = 0; i < userModel.sponsoring.size(); i++) {
            // Only indexes 0 to 3 are drawn. The loop still runs over the whole list but skips the
            // rest.
            if (i < 4) {
                ImageView imageView = new ImageView(getActivity());
                // Each avatar is a 32dp square with a 16dp gap on its right, sized in pixels
                // through DensityUtils for the screen's density.
                LinearLayout.LayoutParams avatarParams =
                        new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 32.0F), DensityUtils.dp2px(getActivity(), 32.0F));
                avatarParams.rightMargin = DensityUtils.dp2px(getActivity(), 16.0F);
                imageView.setLayoutParams(avatarParams);
                Glide.with(getActivity()).load(userModel.sponsoring.get(i).user.avatar)
                        .transform(new BitmapTransformation[]{new CircleCropTransformation(getActivity())})
                        .crossFade()
                        .into(imageView);
                fadianUserLayout.addView(imageView);

            }
        }

        // A user counts as a creator only if creator is set and its category_id is not empty. The
        // two branches flip the same five views, so the page never shows both layouts.
        if (userModel.user.creator != null && !TextUtils.isEmpty(userModel.user.creator.category_id)) {
            becomeCreatorView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
            incomeLayout.setVisibility(View.VISIBLE);
            fadianMeLayout.setVisibility(View.VISIBLE);

            tipsView.setText(userModel.user.creator.doing);
            // The empty string turns the number into text. setText with an int would treat it as a
            // string resource id.
            peopleCountView.setText(userModel.summary.month_sponsor_count + "");
            moneyView.setText(userModel.summary.month_amount + "元");
            withdrawMoneyView.setText("可提现 ￥" + userModel.summary.balance);
        } else {
            becomeCreatorView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
            incomeLayout.setVisibility(View.GONE);
            fadianMeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by the clicked view's id. Ids that match no branch, such as the version row,
        // which has its own listener, do nothing here.
        int id = view.getId();
        if (id == R.id.tv_user_become_creater) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.applyUrl, "");

        } else if (id == R.id.ll_user_income) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.dashboardIncomeUrl, "每月收入账单");


        } else if (id == R.id.rl_user_money) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.dashboardStatsUrl, "赞助数据");


        } else if (id == R.id.ll_user_fadian_me) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.dashboardSponsoredBillUrl, "谁赞助了我");


        } else if (id == R.id.ll_user_user) {
            // This row reads the user id from the cached profile instead of the bound UserModel,
            // and it builds the page URL from it.
            ProfileModel profileModel = CacheHelper.get(getActivity(), AppUtils.profileKey, ProfileModel.class);
            WebViewActivity.open(getActivity(), ApiUrls.buildUserUrl(profileModel.user.user_id));


        } else if (id == R.id.ll_user_my_fadian) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.dashboardSponsoringUrl, "我创作的");


        } else if (id == R.id.ll_user_setting) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.accountSettingUrl, "设置");


        } else if (id == R.id.ll_user_problem) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.pagePrimaryUrl, "常见问题");


        } else if (id == R.id.ll_user_creater_tips) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.pageSecondaryUrl, "创作者指南");


        } else if (id == R.id.ll_user_feedback) {
            WebViewActivity.openWithTitle(getActivity(), ApiUrls.messageDetailUrl, "关于");


        } else if (id == R.id.ll_user_exit) {
            // The isShowing check stops a second tap from calling show on a dialog that is already
            // open.
            if (exitDialog != null && !exitDialog.isShowing())
                exitDialog.show();


        }
    }

    public  void initExitDialog() {
        // The builder uses the host activity as its context, so this must be called after the
        // fragment is attached, as onCreateView does.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否真的要退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).logout();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and the same instance can be shown again later.
                exitDialog.cancel();
            }
        });
        exitDialog = builder.create();
    }

    /**
     * Static, so the version comes from whatever Context is passed in, not from the fragment's
     * state.
     */
    public static String getVersionName(Context context) {
        // If the package lookup fails, the exception is printed and the method goes on with this
        // empty string. The test marker may still be added to it.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // In the test environment a marker is appended, so the version text shows which backend
        // the build talks to.
        if(ApiEnvironmentModel.getIsTest()){
            versionName+="（测试环境）";
        }
        return versionName;
    }
}
