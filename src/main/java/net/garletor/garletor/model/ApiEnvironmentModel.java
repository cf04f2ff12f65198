package net.garletor.garletor.model;

import com.d.a.h;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppUtils;

public class ApiEnvironmentModel {

    public boolean isTest = false;

    /**
     * Returns false when nothing is stored under apiEnvironmentKey.
     */
    public static boolean getIsTest() {
        ApiEnvironmentModel apiEnvironmentModel = h.a(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, ApiEnvironmentModel.class);
        return apiEnvironmentModel != null && apiEnvironmentModel.isTest;
    }

    /**
     * Loads the stored model, or a new one if none exists, then sets isTest and writes it back
     * under the same key.
     */
    public static void setIsTest(boolean isTest) {
        ApiEnvironmentModel apiEnvironmentModel = h.a(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, ApiEnvironmentModel.class);
        if (apiEnvironmentModel == null) {
            apiEnvironmentModel = new ApiEnvironmentModel();
        }
        apiEnvironmentModel.isTest = isTest;
        h.a(GarletorApplication.appContext, AppUtils.apiEnvironmentKey, apiEnvironmentModel);
    }
}
