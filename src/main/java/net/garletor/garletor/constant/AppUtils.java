/*
 * Holds storage keys and two helpers. One helper checks whether the cached profile's user id is in
 * a fixed set. The other reads the installed version name through PackageManager.
 */
package net.garletor.garletor.constant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.common.util.CacheHelper;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.model.ProfileModel;

/**
 * Shared storage keys and small app helpers. The keys are passed as the second argument of CacheHelper.get and CacheHelper.put to
 * read and write stored models.
 */
public class AppUtils {

    /**
     * Only builds a path string, made when the class loads: the external storage root, then the
     * Downloads folder, then a named subfolder. Nothing is created on disk here.
     */
    public static String appDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + Environment.DIRECTORY_DOWNLOADS + File.separator + "憶创坊";

    public static String userInfoKey = "UserInfo";
    public static String profileKey = "Profile";
    public static String userModelKey = "UserModel";
    public static String apiEnvironmentKey = "ApiEnvironmentModel";
    public static String cancelCheckVersionKey = "CancelCheckVersionModel";
    public static String termsKey = "TermsModel";



    /**
     * Reads the ProfileModel cached under profileKey through the application context. It returns
     * false when there is no profile, no user or an empty user_id. Otherwise it returns true only
     * if the id equals one of six fixed ids.
     */
    public static boolean isWhitelistedUser() {
        ProfileModel profileModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.profileKey, ProfileModel.class);
        if (profileModel != null && profileModel.user != null && !TextUtils.isEmpty(profileModel.user.user_id)) {
            return profileModel.user.user_id.equals("09e247d62e6f11e8b3d652540025c377")
                    || profileModel.user.user_id.equals("179f19102e7111e8bf4d52540025c377")
                    || profileModel.user.user_id.equals("eba477c82e8511e8b1f452540025c377")
                    || profileModel.user.user_id.equals("cda94af02e8511e8a87c52540025c377")
                    || profileModel.user.user_id.equals("27f7cea2370d11e8ae8852540025c377")
                    || profileModel.user.user_id.equals("efe23e54eca511e8a81f52540025c377");
        } else {
            return false;
        }
    }


    /**
     * The passed context only supplies the PackageManager; the package looked up is the one
     * ContextUtil.getPackageName() names. If that lookup throws NameNotFoundException, the stack
     * trace is printed and an empty string is returned instead of failing.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(ContextUtil.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
