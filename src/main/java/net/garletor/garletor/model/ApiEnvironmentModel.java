/*
 * Stores whether the app uses the test API environment, kept in CacheHelper under
 * apiEnvironmentKey. Each static call reads the stored model fresh and does not keep a copy.
 */
package net.garletor.garletor.model;

import com.common.util.CacheHelper;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppUtils;

public class ApiEnvironmentModel {

    public boolean isTest = false;

    /**
     * Returns false when nothing has been stored yet.
     */
    public static boolean getIsTest() {
        ApiEnvironmentModel apiEnvironmentModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, ApiEnvironmentModel.class);
        return apiEnvironmentModel != null && apiEnvironmentModel.isTest;
    }

    /**
     * Creates a model if none is cached, sets the flag, then writes the model back under the same
     * key.
     */
    public static void setIsTest(boolean isTest) {
        ApiEnvironmentModel apiEnvironmentModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, ApiEnvironmentModel.class);
        if (apiEnvironmentModel == null) {
            apiEnvironmentModel = new ApiEnvironmentModel();
        }
        apiEnvironmentModel.isTest = isTest;
        CacheHelper.put(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, apiEnvironmentModel);
    }
}
