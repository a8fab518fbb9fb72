/*
 * Sends a mobile login request and turns the JSON reply into a LoginResult for the caller's
 * callback. login hashes the password, builds the JSON body and starts a RequestLogin task. That
 * task posts the body on a background thread through the client's post method and parses the reply
 * in onPostExecute. No reply, unparseable JSON and a missing messages object all end in onError
 * with a LoginException; a parsed messages object ends in onSuccess. The constructor is private,
 * so the class is reached only through getInstance.
 */
package com.eltetec.android.invoke;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.eltetec.android.exception.LoginException;
import com.eltetec.android.model.LoginResult;
import com.eltetec.base.utils.InvokeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录及注册
 */
public class HttpClient extends AbsHttpClient {
    /**
     * Relative request path, passed as the first task argument and handed to post unchanged.
     */
    private static String LOGIN_REG_URL = "login.svc?cmd=mobileLogin";


    private static HttpClient instance = null;

    private HttpClient() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void login(String userId, String pwd,InvokeCallback invokeCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            InvokeUtil.setString(jsonObject, "id", userId);

            // The password is sent as Base64 text of the MD5 digest of its UTF-8 bytes: MD5 gives
            // 16 bytes, which Base64 turns into 24 characters ending in two '=' pads, and NO_WRAP
            // keeps line breaks out of the JSON value.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = md.digest(pwd.getBytes("UTF-8"));
            String encode = new String(Base64.encode(buffer, Base64.NO_WRAP), "UTF-8");

            InvokeUtil.setString(jsonObject, "password", encode);
            // A new task is made on every call because an AsyncTask instance can be executed only
            // once; the argument order here must match doInBackground, path first and body second.
            RequestLogin requestLogin = new RequestLogin(invokeCallback);
            requestLogin.execute(LOGIN_REG_URL, jsonObject.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner (non-static) so that doInBackground can call the enclosing client's post.
     */
    class RequestLogin extends AsyncTask<String,Void,String>{

        private InvokeCallback invokeCallback;

        public RequestLogin(InvokeCallback invokeCallback) {
            this.invokeCallback = invokeCallback;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays null when post throws, and onPostExecute then reports that as an error.
            String result = null;
            try {
                String apiMethod = strings[0];
                String body = strings[1];
                result = post(apiMethod, body);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread with doInBackground's result; a null or empty string, for
         * example after an IOException, goes straight to onError.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject messages = InvokeUtil.getJSONObject(jsonObject, "messages");
                    if (messages != null) {
                        LoginResult loginResult = new LoginResult();
                        loginResult.setHost(InvokeUtil.getString(messages, "host"));
                        loginResult.setOrgId(InvokeUtil.getString(messages, "orgId"));
                        loginResult.setOrgUserId(InvokeUtil.getString(messages, "orgUserId"));
                        loginResult.setPort(InvokeUtil.getInt(messages, "port", 0));
                        loginResult.setTokenId(InvokeUtil.getString(messages, "tokenId"));
                        loginResult.setValidMobile(InvokeUtil.getBoolean(messages, "validMobile"));
                        loginResult.setValidPassword(InvokeUtil.getBoolean(messages, "validPassword"));

                        invokeCallback.onSuccess(loginResult);
                    } else {
                        invokeCallback.onError(new LoginException("null response"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    invokeCallback.onError(new LoginException("null response"));
                }
            } else {
                invokeCallback.onError(new LoginException("null response"));
            }
        }
    }

}
