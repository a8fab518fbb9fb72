/*
 * Runs the login and password-reset network calls for the login screen. login sends the user id
 * and encoded password through Api's login service and reports the result to the bound
 * LoginActivity. The static helpers post form data directly over HttpURLConnection and block until
 * the server answers. A reset takes two calls in order. First, sendRandomCode asks the server to
 * send a code to the phone and returns the session id from the Set-Cookie header. Then
 * resetPassword must be given that session id together with the code.
 */
package com.eltetec.app.login.present;

import android.util.Log;

import cn.droidlover.xdroidmvp.mvp.XPresent;
import cn.droidlover.xdroidmvp.net.ApiSubscriber;
import cn.droidlover.xdroidmvp.net.NetError;
import cn.droidlover.xdroidmvp.net.XApi;

import com.eltetec.app.login.LoginActivity;
import com.eltetec.app.utils.net.Api;
import com.eltetec.app.utils.sys.Md5Encode;
import com.eltetec.app.utils.version.AbstractVersionCheck;
import com.eltetec.app.widget.model.LoginModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PLoginPager extends XPresent<LoginActivity> {
    private static final String TAG = "PLoginPager";

    /**
     * The password goes through Md5Encode.encode before sending. The chain applies XApi's response
     * transformer, then its scheduler, and then the view's bindToLifecycle, which ties the
     * subscription to the view.
     */
    public void login(String userId, String password) {
        String passwordEncode = Md5Encode.encode(password);
        Api.getLoginService()
                .login(userId, passwordEncode)
                .compose(XApi.<LoginModel>getApiTransformer())
                .compose(XApi.<LoginModel>getScheduler())
                .compose(getV().<LoginModel>bindToLifecycle())
                .subscribe(new ApiSubscriber<LoginModel>() {
                    @Override
                    protected void onFail(NetError error) {
                        getV().showError(error);
                    }

                    @Override
                    public void onNext(LoginModel loginResult) {
                        Log.i(TAG, "onNext: " + loginResult.toString());
                        // If a response arrives but reports failure, it becomes a NetError with
                        // code 5 that carries the server's message. The view then shows it through
                        // the same showError path used for network failures.
                        if (loginResult.isSuccess()) {
                            getV().loginRegSuccess(loginResult);
                        } else {
                            getV().showError(new NetError(loginResult.getErrorMsg(), 5));
                        }
                    }
                });
    }

    private void loginReg(String userId, String password) {

    }

    /**
     * Uses the same chain and result handling as login, but passes the code and both passwords to
     * configForMobile without encoding the passwords.
     */
    private void passwordValidate(String id, String mobileCode, String password, String rePassword) {
        Api.getLoginService()
                .configForMobile(id, mobileCode, password, rePassword)
                .compose(XApi.<LoginModel>getApiTransformer())
                .compose(XApi.<LoginModel>getScheduler())
                .compose(getV().<LoginModel>bindToLifecycle())
                .subscribe(new ApiSubscriber<LoginModel>() {
                    @Override
                    protected void onFail(NetError error) {
                        getV().showError(error);
                    }

                    @Override
                    public void onNext(LoginModel loginResult) {
                        if (loginResult.isSuccess()) {
                            getV().loginRegSuccess(loginResult);
                        } else {
                            getV().showError(new NetError(loginResult.getErrorMsg(), 5));
                        }
                    }
                });
    }

    /**
     * This call blocks on network I/O, so it must run off the main thread; Android rejects network
     * calls made on the main thread. It returns the JSESSIONID value from the response, or null
     * when none is set.
     */
    public static String sendRandomCode(String mobile)
            throws IOException {
        URL serverUrl = new URL(Api.API_BASE_URL + "rand.ext?cmd=sendMobileCode");
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();
            // The number is URL-encoded as UTF-8 so that characters such as + or & cannot break
            // the form body.
            sb.append("mobile=").append(URLEncoder.encode(mobile, "UTF-8"));
            byte[] buffer = sb.toString().getBytes("UTF-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            // Fixed-length streaming needs the exact byte count, which is why the body is encoded
            // to bytes before the request is configured.
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();
            // The response body is read and discarded; only the cookie header is used.
            AbstractVersionCheck.readFullString(in);
            // the session id is needed later for resetPassword
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie == null) {
                return null;
            }
            // For example, the header "JSESSIONID=abc123; Path=/" splits into two parts. The first
            // part, once trimmed, starts with JSESSIONID=, so abc123 is returned. getHeaderField
            // returns only the last Set-Cookie header.
            String[] arr = setCookie.split(";");
            for (String s : arr) {
                s = s.trim();
                if (s.startsWith("JSESSIONID=")) {
                    return s.substring("JSESSIONID=".length());
                }
            }

            return null;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This call also blocks. It returns the whole response body as a string and leaves its meaning
     * to the caller. Unlike sendRandomCode, it sends no x-requested-with header and reads no
     * cookie.
     */
    public static String checkMobile(String phone)
            throws IOException {
        URL serverUrl = new URL(Api.API_BASE_URL + "register.ext?cmd=checkMobile1");
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();
            sb.append("mobile=").append(URLEncoder.encode(phone, "UTF-8"));
            byte[] buffer = sb.toString().getBytes("UTF-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            return AbstractVersionCheck.readFullString(in);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Throws an IOException before any network use when sessionId is null or empty. The request
     * therefore always carries a session, which should be the value sendRandomCode returned.
     */
    public static void resetPassword(String mobile, String pwd, String rePwd, String mobileCode, String sessionId)
            throws IOException {
        if (sessionId == null || sessionId.length() == 0) {
            throw new IOException("No session id");
        }

        URL serverUrl = new URL(Api.API_BASE_URL + "reset.ext?cmd=setPasswordByMobile");
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();
            // Each field is URL-encoded so that a value containing & or = stays a single value;
            // for example, a password a&b is sent as a%26b.
            sb.append("mobile=").append(URLEncoder.encode(mobile, "UTF-8"));
            sb.append("&password=").append(URLEncoder.encode(pwd, "UTF-8"));
            sb.append("&rePassword=").append(URLEncoder.encode(rePwd, "UTF-8"));
            sb.append("&mobileCode=").append(URLEncoder.encode(mobileCode, "UTF-8"));

            byte[] buffer = sb.toString().getBytes("UTF-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // Sends the session id as a JSESSIONID cookie so that this request joins the session
            // begun by sendRandomCode.
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            // The response body is discarded, so a normal return means only that the server
            // answered with a non-error status. An error status makes getInputStream throw an
            // IOException.
            AbstractVersionCheck.readFullString(in);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
