/*
 * Retrofit interface for the account endpoints. Each method other than getGankData builds a
 * form-encoded POST carrying the x-client: Android header and returns a Flowable that emits the
 * parsed LoginModel. The three configForMobile-style methods share one endpoint and differ only in
 * which form fields they fill. getGankData is a plain GET whose arguments are substituted into the
 * path.
 */
package com.eltetec.app.utils.net;

import com.eltetec.app.widget.model.GankResults;
import com.eltetec.app.widget.model.LoginModel;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginService {

    /**
     * The command travels in the query string, while id and password go as form fields in the
     * request body.
     */
    @POST("login.svc?cmd=mobileLogin")
    @FormUrlEncoded
    @Headers({"x-client: Android"})
    Flowable<LoginModel> login(@Field("id") String id, @Field("password") String password);



    /**
     * 第一次账号初始化
     * @param id
     * @param smsCode
     * @return
     */
    @POST("verify.svc?cmd=configForMobile")
    @FormUrlEncoded
    @Headers({"x-client: Android"})
    Flowable<LoginModel> firstConfigForMobile(@Field("id") String id, @Field("mobileCode") String smsCode);

    /**
     * 账号初始化配置
     * @param id
     * @param newPwd
     * @param conf
     * @return
     */
    @POST("verify.svc?cmd=configForMobile")
    @FormUrlEncoded
    @Headers({"x-client: Android"})
    Flowable<LoginModel> configForMobile(@Field("id") String id, @Field("password") String newPwd, @Field("rePassword") String conf);


    @POST("register.ext?cmd=checkMobile1")
    @FormUrlEncoded
    @Headers({"x-client: Android"})
    Flowable<LoginModel> checkMobile(@Field("mobile") String account);

    /**
     * 忘记密码 账号初始化配置
     * @param id
     * @param smsCode
     * @param newPwd
     * @param conf
     * @return
     */
    @POST("verify.svc?cmd=configForMobile")
    @FormUrlEncoded
    @Headers({"x-client: Android"})
    Flowable<LoginModel> configForMobile(@Field("id") String id, @Field("mobileCode") String smsCode, @Field("password") String newPwd, @Field("rePassword") String conf);


    /**
     * This request carries no x-client header, and its arguments fill the three path segments: for
     * example ("a", 10, 2) requests data/a/10/2 relative to the Retrofit base URL.
     */
    @GET("data/{type}/{number}/{page}")
    Flowable<GankResults> getGankData(@Path("type") String type, @Path("number") int number, @Path("page") int page);

}
