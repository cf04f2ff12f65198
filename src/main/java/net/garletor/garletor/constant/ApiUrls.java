/*
 * Builds the app's server URLs by appending fixed paths to ApiConfig.getApiUrl(). Each field is
 * computed once, when the class is first initialised. A later change in what getApiUrl returns is
 * therefore not reflected unless a field is reassigned. The three build methods join a stored
 * prefix and an id by plain concatenation, with no separator added.
 */
package net.garletor.garletor.constant;

import net.garletor.garletor.api.ApiConfig;

public class ApiUrls {

    public static String feedUrl = ApiConfig.getApiUrl() + "feed";

    public static String composeUrl = ApiConfig.getApiUrl() + "compose";

    public static String searchUrl = ApiConfig.getApiUrl() + "search";

    /**
     * The same "u/" path as userPathPrefix, so buildProfileUrl and buildUserUrl return identical
     * strings for the same argument.
     */
    private static String profilePathPrefix = ApiConfig.getApiUrl() + "u/";

    public static String noticeCommentUrl = ApiConfig.getApiUrl() + "notice/comment";

    public static String blankUrl = "";

    private static String messagePathPrefix = ApiConfig.getApiUrl() + "message/";

    public static String applyUrl = ApiConfig.getApiUrl() + "apply";

    private static String userPathPrefix = ApiConfig.getApiUrl() + "u/";

    public static String dashboardStatsUrl = ApiConfig.getApiUrl() + "dashboard/stats";

    public static String dashboardSponsoringUrl = ApiConfig.getApiUrl() + "dashboard/sponsoring";

    public static String dashboardIncomeUrl = ApiConfig.getApiUrl() + "dashboard/income";

    public static String dashboardSponsoredBillUrl = ApiConfig.getApiUrl() + "dashboard/sponsored-bill";

    public static String accountSettingUrl = ApiConfig.getApiUrl() + "setting/account";

    /**
     * The two page URLs and the message detail URL are fixed paths that end in a hard-coded id.
     */
    public static String pagePrimaryUrl = ApiConfig.getApiUrl() + "p/92aa33b68b4a11e8aa6952540025c377";

    public static String pageSecondaryUrl = ApiConfig.getApiUrl() + "p/2da755247a8911e8ad6d52540025c377";

    public static String messageDetailUrl = ApiConfig.getApiUrl() + "message/27f7cea2370d11e8ae8852540025c377";

    public static String forgotPasswordUrl = ApiConfig.getApiUrl() + "forgot";

    /**
     * For example, an id of "abc" gives the base URL followed by "message/abc".
     */
    public static String buildMessageUrl(String channelMessageId) {
        return messagePathPrefix + channelMessageId;
    }

    public static String buildUserUrl(String userId) {
        return userPathPrefix + userId;
    }

    public static String buildProfileUrl(String urlSlug) {
        return profilePathPrefix + urlSlug;
    }

}
