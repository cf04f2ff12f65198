/*
 * Hosts the app's four bottom tabs by swapping lazily created fragments inside one content frame,
 * and ties together login state, unread-message polling, sharing and a remote banner. onCreate
 * binds views, requests the profile (which chains into the dashboard request, the cache and an
 * EventBus post), shows the main tab, loads categories, starts a 30-second timer and queries the
 * banner endpoint. The timer posts to a main-thread handler that, while a login token is cached,
 * publishes a RequestCheckModel; its subscriber reloads the unread badge and refreshes the message
 * list. Banner data is filled by background tasks into shared lists and read on the main thread
 * after a fixed delay. logout clears the cache, the push alias and the cookies before returning to
 * InitialActivity.
 */
package net.garletor.garletor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.common.util.CacheHelper;
import com.common.util.ToastHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.adapter.ShareAdapter;
import net.garletor.garletor.api.ApiRequests;
import net.garletor.garletor.api.UpdateChecker;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.fragment.FindFragment;
import net.garletor.garletor.fragment.MainFragment;
import net.garletor.garletor.fragment.MessageFragment;
import net.garletor.garletor.fragment.UserFragment;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.RequestCheckModel;
import net.garletor.garletor.model.TokenErrorModel;
import net.garletor.garletor.model.UserModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the main, find and message tabs and the add button; the user tab
 * registers its own listener.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id given to the synthetic "所有" entry that loadCategories places at index 0, so it can be
     * told apart from server categories.
     */
    public static String allCategoryId = "findtypeall";
    /**
     * Static, so it outlives the instance; null until the category request succeeds, and when it
     * is non-empty its first element is the synthetic entry.
     */
    public static List<CategoryListModel.CategoryModel> categories;
    public TextView textView;
    public ShareAdapter shareAdapter;
    /**
     * Static so that the static cancelTimer can reach it; holds only the most recently started
     * timer.
     */
    private static Timer timer;
    private LinearLayout mainTab;
    private LinearLayout findTab;
    private LinearLayout messageTab;
    private LinearLayout userTab;

    private ImageView mainIcon;
    private ImageView findIcon;
    private ImageView messageIcon;
    private ImageView userIcon;

    private TextView mainLabel;
    private TextView findLabel;
    private TextView messageLabel;
    private TextView userLabel;

    private TextView messageCountView;
    /**
     * setUnreadCount keeps this at zero or above; reduceUnreadCount subtracts from it.
     */
    private int unreadCount = 0;

    private MainFragment mainFragment;
    private FindFragment findFragment;
    private MessageFragment messageFragment;
    private UserFragment userFragment;

    private ImageView addIcon;
    private View addView;

    /**
     * Tracks the visible tab's fragment so that a second tap on the message tab can be told apart
     * from switching to it.
     */
    private Fragment currentFragment;

    private FrameLayout contentLayout;
    private FrameLayout videoLayout;

    private RecyclerView shareList;
    private RelativeLayout sharePanel;

    private UserModel user;

    /**
     * Created on the first showUpdate call and reused afterwards.
     */
    private UpdateChecker updateManager;
    /**
     * Built on the first back press that is not consumed by the overlay, then reused.
     */
    private AlertDialog exitDialog;
    BannerLayout bannerLayout;
    Context context;
    View pop;
    PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The push SDK is set up before loadProfile can bind an alias; the registration ID
        // returned here is not kept.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.getRegistrationID(this);
        // Views must be bound before selectMainTab, which sets their icons and colors and passes
        // videoLayout to the main fragment.
        initViews();
        // The profile request chains into loadUser, so the dashboard is fetched only after a
        // profile arrives.
        loadProfile();
        // Creates mainFragment, which initShareList and showSharePanel later dereference.
        selectMainTab();
        loadCategories();

        // Repeats every 30 000 ms with no initial delay, so the first unread check is posted right
        // away.
        startTimer(1000 * 30);
        // At startup false is passed through to UpdateChecker.checkUpdate.
        showUpdate(false);
        // bannerLayout must be assigned before isShowBanner, because the tasks it chains into
        // later call methods on it.
        bannerLayout = findViewById(app.banner.module.res.R.id.bannerlayout111);
        isShowBanner();

    }

    /**
     * Binds the banner to the collected image URLs. A tap at position p opens down_urls.get(p)
     * through openUrlHandler, so both lists must have been filled in the same order and to the
     * same length.
     */
    public void initBanner() {
        bannerLayout.setImageLoader(new PicassoImageLoader());
        bannerLayout.setViewUrls(urls);
        bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Message message = openUrlHandler.obtainMessage();
                // The index matches the banner image only because getData appends banner_url and
                // down_url from the same array element together.
                message.obj = down_urls.get(position);
                openUrlHandler.sendMessage(message);
            }

        });

    }

    /**
     * Fetches a line-based response in a background task. Each line is Base64-decoded and parsed
     * as JSON, and when is_wap equals "1" its wap_url is opened in WebViewActivity.
     */
    public void getData1() {
        Log.d("Running", "2222");
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... addresses) {
                try {
                    Log.d("Running", "3333");
                    URL url = new URL(addresses[0]);
                    Log.d("Running", "4444");
                    URLConnection urlConnection = url.openConnection();
                    Log.d("Running", "5555");
                    InputStream inputStream = urlConnection.getInputStream();
                    Log.d("Running", "6666");
                    InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
                    Log.d("Running", "7777");
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    Log.d("Running", "8888");
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Log.d("Running", line);
                        // new String turns the decoded bytes back into text using the platform
                        // default charset.
                        String json = new String(Base64.decode(line.getBytes(), Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(json);

                        // getString throws JSONException when the key is absent, which leaves the
                        // loop through the catch below.
                        if (jsonObject.getString("is_wap")
                                .equals("1")) {
                            String wap_url = jsonObject.getString("wap_url");

                            Message message = openUrlHandler.obtainMessage();
                            message.obj = wap_url;
                            // URLs that contain ".apk" go through openUrlHandler and others start
                            // WebViewActivity directly; both paths pass the URL as the "url"
                            // extra.
                            if (wap_url.contains(".apk")) {
                                openUrlHandler.sendMessage(message);
                            } else {
                                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("url", wap_url);
                                MainActivity.this.startActivity(intent);
                            }
                        }
                    }
                    bufferedReader.close();
                    isr.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    Log.d("Running", "1e");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("Running", "2e");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Running", "3e");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute("https://download.example/back/api.php?app_id=YOUR_APP_ID");
    }

    /**
     * Starts this activity from the given context with no extra intent flags or data.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the share grid. Every listener delegates to mainFragment, so this needs selectMainTab
     * to have run first, and the adapter captures mainFragment.webView as it is at call time.
     */
    public void initShareList() {
        View.OnClickListener wechatListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.share(SHARE_MEDIA.WEIXIN);
            }
        };
        View.OnClickListener wechatCircleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        };
        View.OnClickListener qqListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.share(SHARE_MEDIA.QQ);
            }
        };
        View.OnClickListener browserListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.openInBrowser();
            }
        };
        View.OnClickListener copyLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.copyLink();
            }
        };
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragment.showMore();
            }
        };
        shareAdapter = new ShareAdapter(MainActivity.this, mainFragment.webView, sharePanel,
                wechatListener,
                wechatCircleListener,
                qqListener,
                browserListener,
                copyLinkListener,
                moreListener
        );
        // Lays the share items out four per row.
        shareList.setLayoutManager(new GridLayoutManager(this, 4));
        shareList.setAdapter(shareAdapter);
    }

    //获取banner数据
    private void getData() {
        // Reads banner JSON line by line. A line whose code is "200" sets code and appends each
        // images[i] banner_url and down_url; any other code sets showNorBanner.
        Log.d("Running", "2222");

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... addresses) {
                try {
                    Log.d("Running", "3333");
                    URL url = new URL(addresses[0]);
                    Log.d("Running", "4444");
                    URLConnection urlConnection = url.openConnection();
                    Log.d("Running", "5555");
                    InputStream inputStream = urlConnection.getInputStream();
                    Log.d("Running", "6666");
                    InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
                    Log.d("Running", "7777");
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    Log.d("Running", "8888");
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Log.println(Log.VERBOSE, "test", "233");
                        Log.println(Log.VERBOSE, "test", line);
                        // Each line must hold a complete JSON object; a line that fails to parse
                        // throws JSONException and abandons the rest of the response.
                        JSONObject jsonObject = new JSONObject(line);


                        if (jsonObject.getString("code").equals("200")) {
                            code = true;
                            // data arrives as a string and is parsed a second time into an object
                            // that holds the images array.
                            String data = jsonObject.getString("data");
                            Log.println(Log.VERBOSE, "test", data);
                            JSONObject dataJson = new JSONObject(data);
                            JSONArray array = dataJson.getJSONArray("images");
                            for (int i = 0; i < array.length(); i++) {
                                // banner_url and down_url are taken from the same element, so
                                // index i in urls matches index i in down_urls.
                                urls.add((String) array.getJSONObject(i).get("banner_url"));
                                Log.println(Log.VERBOSE, "test", (String) array.getJSONObject(i).get
                                        ("banner_url"));

                                down_urls.add((String) array.getJSONObject(i).get("down_url"));
                                Log.println(Log.VERBOSE, "test", (String) array.getJSONObject(i).get
                                        ("down_url"));

                            }


                        } else {
                            // Set at most once; the flag tells the delayed step to fall back to
                            // fixed images.
                            if (!showNorBanner) {

                                showNorBanner = true;
                            }

                        }
                    }
                    bufferedReader.close();
                    isr.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    Log.d("Running", "1e");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("Running", "2e");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Running", "3e");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Waits 4000 ms on the main thread before reading code, showNorBanner and urls,
                // which the background step fills.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // If the request failed outright, both flags stay false and the banner is
                        // left untouched.
                        if (code) {
                            Log.d("Running", "9999");
                            initBanner();
                        } else if (showNorBanner) {

                            // The fallback path sets only images; no click listener is set here,
                            // unlike initBanner.
                            urls.add("http://banner.example/xuexikl.png");

                            urls.add("http://banner.example/jueqidus.jpg");

                            bannerLayout.setImageLoader(new PicassoImageLoader());
                            bannerLayout.setViewUrls(urls);
                        }
                    }
                }, 4000);


            }
        }.execute("http://feed.example/ADMApp/123/");
    }

    //跳转的handle
    @SuppressLint("HandlerLeak")
    public Handler openUrlHandler = new Handler() {
        // The handler is created during construction on the main thread, so handleMessage runs
        // there even when a background task sends the message; msg.obj must be a String URL.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            Log.println(Log.VERBOSE, "test", url);
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            MainActivity.this.startActivity(intent);

        }
    };


    //更新
    public void showUpdate(boolean withToast) {
        // withToast passes straight to checkUpdate. The checker is bound to update_layout once and
        // reused on later calls.
        if (updateManager == null) {
            ViewGroup updateLayout = findViewById(R.id.update_layout);
            updateManager = new UpdateChecker(this, updateLayout);
        }
        updateManager.checkUpdate(withToast);
    }

    private void loadCategories() {
        // Replaces the static categories with the server list and inserts the "所有" entry at index
        // 0 only when the list is non-empty. For example, a response of [A, B] becomes [所有, A, B].
        // Server and network errors are ignored, so categories keeps its previous value.
        ApiRequests.getCategoryList(new BaseObserver<BaseModel<CategoryListModel>>() {
            @Override
            protected void onSuccess(BaseModel<CategoryListModel> baseModel) throws Exception {
                categories = baseModel.data.list;
                CategoryListModel.CategoryModel allCategory = new CategoryListModel.CategoryModel();
                allCategory.category_id = allCategoryId;
                allCategory.name = "所有";
                if (categories != null && categories.size() > 0) {
                    categories.add(0, allCategory);
                }
            }

            @Override
            protected void onServerError(int code, String message) throws Exception {

            }

            @Override
            protected void onException(Throwable e, boolean isNetworkError) throws Exception {

            }
        });
    }

    private void loadProfile() {
        // On success the push alias is bound to the profile's user_id and the profile is cached
        // under profileKey. loadUser then reads that cache entry, so the put must come first.
        // Errors are ignored.
        ApiRequests.getProfile(new BaseObserver<BaseModel<ProfileModel>>() {
            @Override
            protected void onSuccess(BaseModel<ProfileModel> baseModel) throws Exception {
                ProfileModel data = baseModel.data;

                JPushInterface.setAlias(MainActivity.this, 0, data.user.user_id);
                CacheHelper.put(MainActivity.this, AppUtils.profileKey, data);
                loadUser();
            }

            @Override
            protected void onServerError(int code, String message) throws Exception {

            }

            @Override
            protected void onException(Throwable e, boolean isNetworkError) throws Exception {

            }
        });
    }

    private void loadUser() {
        ProfileModel data = CacheHelper.get(this, AppUtils.profileKey, ProfileModel.class);
        // Returns early when no profile, user or user_id is cached, so no dashboard request is
        // made.
        if (data == null || data.user == null || TextUtils.isEmpty(data.user.user_id)) {
            return;
        }
        String userId = data.user.user_id;
        ApiRequests.getClientDashboard(userId, new BaseObserver<BaseModel<UserModel>>() {

            @Override
            protected void onSuccess(BaseModel<UserModel> baseModel) throws Exception {
                user = baseModel.data;
                if (user != null) {
                    // The user is cached before it is posted, because the UserModel subscriber
                    // reads the cache rather than the event argument.
                    CacheHelper.put(MainActivity.this, AppUtils.userModelKey, user);
                    EventBus.getDefault().post(user);
                }
            }

            @Override
            protected void onServerError(int code, String message) throws Exception {
                // Server errors show the server's message; network and other exceptions go through
                // ToastUtils below.
                ToastHelper.show(MainActivity.this, message);
            }

            @Override
            protected void onException(Throwable e, boolean isNetworkError) throws Exception {
                ToastUtils.showNetworkMessage(MainActivity.this, isNetworkError);
            }
        });

    }

    private void addFragment(Fragment fragment) {
        // Each fragment is added once, because every select method creates its fragment only while
        // the field is still null.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_main_content, fragment);
        ft.commit();
    }

    /**
     * getData's background task sets this to true when a banner response has code "200"; the
     * delayed main-thread step reads it.
     */
    boolean code = false;
    boolean showNorBanner = false;
    /**
     * urls and down_urls are filled in step with each other and only appended to here, never
     * cleared.
     */
    List<String> urls = new ArrayList<>();
    List<String> down_urls = new ArrayList<>();

    public void isShowBanner() {
        // First stage of the banner flow. Each response line is parsed as JSON, and status "1"
        // starts getData from inside this task's background thread.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... addresses) {
                try {
                    Log.d("Running", "3333");
                    URL url = new URL(addresses[0]);
                    Log.d("Running", "4444");
                    URLConnection urlConnection = url.openConnection();
                    Log.d("Running", "5555");
                    InputStream inputStream = urlConnection.getInputStream();
                    Log.d("Running", "6666");
                    InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
                    Log.d("Running", "7777");
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    Log.d("Running", "8888");
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {

                        JSONObject jsonObject = new JSONObject(line);
                        if (jsonObject.getString("status")
                                .equals("1")) {
                            // getData starts once for each matching line, so several status lines
                            // would fetch and append banners several times.
                            getData();

                        }
                    }
                    bufferedReader.close();
                    isr.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    Log.d("Running", "1e");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("Running", "2e");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Running", "3e");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute("http://banner.example/?appId=YOUR_APP_ID");
    }

    private void hideFragment(Fragment fragment) {
        // null means the tab was never opened, so there is nothing to hide; each call commits its
        // own transaction.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.commit();
        }
    }

    private void showFragment(Fragment fragment) {
        // Skips tabs that were never created; like hideFragment, it commits a separate
        // transaction.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(fragment);
            ft.commit();
        }
    }

    private void initViews() {
        shareList = findViewById(R.id.rv_share);
        videoLayout = findViewById(R.id.fl_video);
        addView = findViewById(R.id.view_main_add);
        addIcon = findViewById(R.id.iv_main_add);
        // Sets the add button's visibility from the cached user model before any network result
        // arrives.
        updateAddButton();

        contentLayout = findViewById(R.id.fl_main_content);

        mainTab = findViewById(R.id.ll_main_main);
        findTab = findViewById(R.id.ll_main_find);
        messageTab = findViewById(R.id.ll_main_message);
        userTab = findViewById(R.id.ll_main_user);

        mainIcon = findViewById(R.id.iv_main_main);
        findIcon = findViewById(R.id.iv_main_find);
        messageIcon = findViewById(R.id.iv_main_message);
        userIcon = findViewById(R.id.iv_main_user);

        mainLabel = findViewById(R.id.tv_main_main);
        findLabel = findViewById(R.id.tv_main_find);
        messageLabel = findViewById(R.id.tv_main_message);
        userLabel = findViewById(R.id.tv_main_user);

        messageCountView = findViewById(R.id.tv_item_message_count);

        addIcon.setOnClickListener(this);
        mainTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        // The user tab has its own listener instead of the shared onClick so that it can count
        // rapid taps.
        userTab.setOnClickListener(new View.OnClickListener() {
            final static long CLICK_WINDOW_MS = 5 * 1000;
            final static int CLICK_COUNT = 5;
            // A sliding window of the last five tap times, oldest first; every tap shifts the
            // array left and writes the current time last.
            long[] clickTimes = new long[CLICK_COUNT];

            @Override
            public void onClick(View v) {
                selectUserTab();

                // five taps within the window toggle the API environment
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Five taps fit in the window when the oldest of the last five is at most 5000 ms
                // old. For example, taps at t, t+1000, …, t+4000 give clickTimes[0] = t, and t ≥
                // t+4000−5000.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - CLICK_WINDOW_MS) {
                    // Reset so that a sixth tap cannot trigger the switch again straight away.
                    clickTimes = new long[CLICK_COUNT];
                    if (AppUtils.isWhitelistedUser()) {
                        // The message is chosen before the flag flips, so it names the environment
                        // being switched to.
                        ToastHelper.show(MainActivity.this, ApiEnvironmentModel.getIsTest() ? "切换为生产环境" : "切换为测试环境");
                        ApiEnvironmentModel.setIsTest(!ApiEnvironmentModel.getIsTest());
                        // The environment switch ends the session the same way a token error does.
                        logout();
                    }
                }
            }
        });

        sharePanel = findViewById(R.id.rl_share);
        // Tapping the panel background closes the panel.
        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs initShareList to have run so that shareAdapter exists. The main fragment's extra
     * buttons are used when its htmlModel has a non-empty list; otherwise null is passed.
     */
    public void showSharePanel() {
        HtmlModel htmlModel = mainFragment.htmlModel;
        if (htmlModel != null && htmlModel.extra_btns != null && htmlModel.extra_btns.size() > 0) {
            shareAdapter.setItems(htmlModel.extra_btns);
        } else {
            shareAdapter.setItems(null);
        }
        sharePanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles only main, find, message and add; the user tab is wired separately in initViews.
        switch (v.getId()) {
            case R.id.ll_main_main:
                selectMainTab();
                break;
            case R.id.ll_main_find:
                selectFindTab();
                break;
            case R.id.ll_main_message:
                // A tap on the already visible message tab calls onTabReselected instead of
                // reselecting, which would also reload the unread count.
                if (currentFragment != null && currentFragment == messageFragment) {
                    if (messageFragment != null) {
                        messageFragment.onTabReselected();
                    }
                } else {
                    selectMessageTab();
                }
                break;
            case R.id.iv_main_add:
                // The add button opens the compose URL with an empty title.
                WebViewActivity.openWithTitle(this, ApiUrls.composeUrl, "");
                break;
        }
    }

    /**
     * Highlights the main tab and greys the other three. On first use it creates the main
     * fragment, attaching the video layout before adding it, then hides the rest and shows the
     * main fragment.
     */
    private void selectMainTab() {
        mainIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_main_select));
        mainLabel.setTextColor(getResources().getColor(R.color.mainColor));
        findIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_find_noselect));
        findLabel.setTextColor(getResources().getColor(R.color.grey));
        messageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_message_noselect));
        messageLabel.setTextColor(getResources().getColor(R.color.grey));
        userIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_user_noselect));
        userLabel.setTextColor(getResources().getColor(R.color.grey));

        if (mainFragment == null) {
            mainFragment = new MainFragment();
            mainFragment.attachVideoLayout(videoLayout);
            addFragment(mainFragment);
        }
        hideFragment(findFragment);
        hideFragment(messageFragment);
        hideFragment(userFragment);
        showFragment(mainFragment);

        currentFragment = mainFragment;
    }

    /**
     * Same pattern as selectMainTab, but for the find tab, whose fragment needs no extra setup
     * before it is added.
     */
    private void selectFindTab() {
        mainIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_main_noselect));
        mainLabel.setTextColor(getResources().getColor(R.color.grey));
        findIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_find_select));
        findLabel.setTextColor(getResources().getColor(R.color.mainColor));
        messageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_message_noselect));
        messageLabel.setTextColor(getResources().getColor(R.color.grey));
        userIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_user_noselect));
        userLabel.setTextColor(getResources().getColor(R.color.grey));

        if (findFragment == null) {
            findFragment = new FindFragment();
            addFragment(findFragment);
        }
        hideFragment(mainFragment);
        hideFragment(messageFragment);
        hideFragment(userFragment);
        showFragment(findFragment);

        currentFragment = findFragment;
    }

    /**
     * Same pattern for the message tab, with an extra step that reloads the unread count from the
     * server on each switch.
     */
    private void selectMessageTab() {
        mainIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_main_noselect));
        mainLabel.setTextColor(getResources().getColor(R.color.grey));
        findIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_find_noselect));
        findLabel.setTextColor(getResources().getColor(R.color.grey));
        messageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_message_select));
        messageLabel.setTextColor(getResources().getColor(R.color.mainColor));
        userIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_user_noselect));
        userLabel.setTextColor(getResources().getColor(R.color.grey));

        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            addFragment(messageFragment);
        }
        hideFragment(findFragment);
        hideFragment(mainFragment);
        hideFragment(userFragment);
        showFragment(messageFragment);

        loadUnreadCount();

        currentFragment = messageFragment;
    }

    /**
     * Same pattern for the user tab; it is called on every user-tab tap, including the taps
     * counted toward the environment switch.
     */
    private void selectUserTab() {
        mainIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_main_noselect));
        mainLabel.setTextColor(getResources().getColor(R.color.grey));
        findIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_find_noselect));
        findLabel.setTextColor(getResources().getColor(R.color.grey));
        messageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_message_noselect));
        messageLabel.setTextColor(getResources().getColor(R.color.grey));
        userIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_user_select));
        userLabel.setTextColor(getResources().getColor(R.color.mainColor));

        if (userFragment == null) {
            userFragment = new UserFragment();
            addFragment(userFragment);
        }
        hideFragment(findFragment);
        hideFragment(messageFragment);
        hideFragment(mainFragment);
        showFragment(userFragment);

        currentFragment = userFragment;
    }

    /**
     * Shows the add button only for a cached user whose creator has a non-empty category_id. With
     * no cached model the current visibility is left as it is, and any exception is swallowed.
     */
    private void updateAddButton() {
        try {
            UserModel userModel = CacheHelper.get(this, AppUtils.userModelKey, UserModel.class);
            if (userModel != null) {
                if (userModel.user != null && userModel.user.creator != null && !TextUtils.isEmpty(userModel.user.creator.category_id)) {
                    addView.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                } else {
                    addView.setVisibility(View.GONE);
                    addIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Runs on the main thread for the UserModel that loadUser posts; the argument is ignored and
     * the cache is read instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(UserModel userModel) {
        updateAddButton();
    }

    /**
     * Posted by the timer handler and by reduceUnreadCount. It reloads the badge and, if the
     * message tab was ever opened, refreshes its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(RequestCheckModel requestCheckModel) {
        loadUnreadCount();
        if (messageFragment != null) {
            messageFragment.refresh(true);
        }
    }

    /**
     * A token failure shows a toast and then goes through the full logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(TokenErrorModel tokenErrorModel) {
        ToastHelper.show(this, "登录状态失效，请重新登录");
        logout();
    }

    /**
     * Applies the decrement locally so the badge changes at once, then posts RequestCheckModel so
     * the server count replaces it. For example, 3 unread reduced by 5 gives −2, which is clamped
     * to 0 and hidden.
     */
    public void reduceUnreadCount(int count) {
        setUnreadCount(unreadCount - count);
        EventBus.getDefault().post(new RequestCheckModel());
    }

    public void setUnreadCount(int unreadCount) {
        // Counts of zero or below store 0 and hide the badge; positive counts are shown as text.
        if (unreadCount > 0) {
            this.unreadCount = unreadCount;
            messageCountView.setText("" + this.unreadCount);
            messageCountView.setVisibility(View.VISIBLE);
        } else {
            this.unreadCount = 0;
            messageCountView.setText("");
            messageCountView.setVisibility(View.GONE);
        }
    }

    public void loadUnreadCount() {
        // Server and network errors leave the badge unchanged.
        ApiRequests.getCheck(new BaseObserver<BaseModel<CheckModel>>() {
            @Override
            protected void onSuccess(BaseModel<CheckModel> baseModel) throws Exception {
                setUnreadCount(baseModel.data.unread_message_num);
            }

            @Override
            protected void onServerError(int code, String message) throws Exception {

            }

            @Override
            protected void onException(Throwable e, boolean isNetworkError) throws Exception {

            }
        });
    }

    /**
     * The task runs on the Timer's own thread with no initial delay and then every interval ms. It
     * sends a what=1 message so that the check itself runs on the main-thread handler.
     */
    public Timer startTimer(long interval) {
        //新建定时器
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //发送消息
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        };
        // Overwrites the static field, so cancelTimer stops only the most recently started timer.
        timer = new Timer();
        timer.schedule(timerTask, 0, interval);
        return timer;
    }

    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A static nested class that reads the login cache through the application context. It posts
     * RequestCheckModel only while a non-empty auth_token is cached, so polling goes quiet once
     * logout removes the token.
     */
    public static class MessageHandler extends Handler {
        //处理消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                LoginModel loginInfo = CacheHelper.get(GarletorApplication.appContext, AppUtils.userInfoKey, LoginModel.class);
                String token = loginInfo != null ? loginInfo.auth_token : "";
                if (!TextUtils.isEmpty(token)) {
                    EventBus.getDefault().post(new RequestCheckModel());
                }
            }
        }
    }

    /**
     * Instance initializers run before onCreate, so this is non-null when the timer first sends to
     * it, and it binds to the looper of the constructing main thread.
     */
    private MessageHandler messageHandler = new MessageHandler();

    public void logout() {
        // The timer is stopped first so that no further checks are scheduled after the session
        // ends.
        cancelTimer();
        JPushInterface.deleteAlias(this, 0);

        CacheHelper.remove(this, AppUtils.userInfoKey);
        CacheHelper.remove(this, AppUtils.profileKey);
        CacheHelper.remove(this, AppUtils.userModelKey);

        // CookieSyncManager is created and then synced around removeAllCookie so that the removal
        // is flushed on platforms that still use it.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // The activity is finished and the initial screen is started with this still-valid
        // activity context.
        finish();
        InitialActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        // Stops polling before the activity is torn down.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so that UMeng share flows started by mainFragment.share can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A visible overlay in the main fragment consumes the back press and is hidden instead of
        // the exit prompt being shown.
        if (mainFragment != null && mainFragment.overlayLayout != null && mainFragment.overlayLayout.getVisibility() == View.VISIBLE) {
            mainFragment.overlayLayout.setVisibility(View.GONE);
            return;
        }
        if (exitDialog == null) {
            AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
            exitDialogBuilder.setMessage("确定退出");
            exitDialogBuilder.setPositiveButton("确定", exitListener);
            exitDialogBuilder.setNegativeButton("取消", exitListener);
            exitDialog = exitDialogBuilder.create();
        }
        exitDialog.show();
    }

    /**
     * Shared by both dialog buttons: positive finishes the activity and negative cancels the
     * dialog held in exitDialog.
     */
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    exitDialog.cancel();
                    break;
            }
        }
    };

}
