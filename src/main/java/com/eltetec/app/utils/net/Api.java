/*
 * Holds the base URL and a lazily created Retrofit LoginService. init compares the saved address
 * with the cached URL and drops the service when the address has changed, so that getLoginService
 * rebuilds it against the new address.
 */
package com.eltetec.app.utils.net;

import cn.droidlover.xdroidmvp.net.XApi;

import com.eltetec.app.EltetecOptions;

/**
 * Entry to the registration server's HTTP API. The base URL is the saved registration address,
 * always ending with "/" as Retrofit requires.
 */
public class Api {

    /**
     * Computed once when the class loads; later changes to the saved address take effect only
     * through init.
     */
    public static String API_BASE_URL = baseUrl();

    private static LoginService loginService;

    /**
     * Re-reads the registration address, so a changed address is used by the next request.
     */
    public static void init() {
        String url = baseUrl();
        if (!url.equals(API_BASE_URL)) {
            API_BASE_URL = url;
            loginService = null;
        }
    }

    public static LoginService getLoginService() {
        if (loginService == null) {
            loginService = XApi.getInstance().getRetrofit(API_BASE_URL, true).create(LoginService.class);
        }
        return loginService;
    }

    /**
     * The saved registration address, ending with "/".
     */
    public static String baseUrl() {
        String url = EltetecOptions.REG_ADDRESS;
        return url.endsWith("/") ? url : url + "/";
    }
}
