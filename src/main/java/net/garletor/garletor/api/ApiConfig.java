/*
 * Holds the request timeout and host addresses, and returns the staging or production base URL
 * according to the test flag from ApiEnvironmentModel.
 */
package net.garletor.garletor.api;

import net.garletor.garletor.model.ApiEnvironmentModel;

public class ApiConfig {
    /**
     * 超时时间
     */
    public static long TIMEOUT_SECONDS = 60;
    /**
     * 主机与路径之间的分隔符
     */
    public static String SEPARATOR = "/";
    public static String HOST = "https://portal.example";
    public static String TEST_HOST = "http://staging.portal.example";
    /**
     * Built once when the class loads, so later changes to HOST or SEPARATOR leave it unchanged.
     */
    public static String BASE_URL = HOST + SEPARATOR;
    public static String TEST_BASE_URL = TEST_HOST + SEPARATOR;
    public static String getApiUrl(){
        if(ApiEnvironmentModel.getIsTest()){
            return TEST_BASE_URL;
        }else{
            return BASE_URL;
        }
    }
}
