/*
 * Declares the server endpoints as a Retrofit interface; Retrofit generates the implementation and
 * every method returns an unstarted Call<String> that is sent by enqueue or execute. Fixed paths
 * resolve against the adapter's base URL, while methods taking an @Url argument let the caller
 * supply a full or relative address. Authentication travels in headers: either an Authorization
 * bearer value or a set of access-token, access-name, Cookie, loginid, password and deviceid
 * headers. ApiCalls calls getLogin, getPost, both getPostData overloads, getUserData and
 * postRequestWithoutHeader.
 */
package com.fensatec.del_e.server_api_manager;

import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Url;

public interface PostTo {


    /**
     * No path in the annotation, so the whole address comes from link; a relative link resolves
     * against the base URL.
     */
    @GET
    Call<String> getVerificationToken(
            @Url String link);

    @POST("Account/Login")
    Call<String> getLogin(
            @Body RequestBody property);

    /**
     * Retrofit leaves out any header whose argument is null rather than sending it empty.
     */
    @GET
    Call<String> getUserGetails(
            @Url String lnk,
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid);

    @GET
    Call<String> logoutApi(
            @Url String lnk,
            @Header("access-name") String accessName,
            @Header("src") String src,
            @Header("deviceid") String deviceid);

    /**
     * Same path as getLogin, but sends Password and LoginId as a form body instead of a
     * caller-built RequestBody.
     */
    @POST("Account/Login")
    @FormUrlEncoded
    Call<String> getLoginResult(
            @Field("Password") String password,
            @Field("LoginId") String loginid);

    @GET
    Call<String> getUserGetails1(
            @Url String lnk,
            @Header("access-token") String accessToken,
            @Header("Cookie") String cookie);


    /**
     * The empty path leaves the address wholly to extractUrl.
     */
    @POST("")
    Call<String> getPostData(
            @Url String extractUrl,
            @Body RequestBody property);

    /**
     * Overload of the method above that adds the Authorization header; ApiCalls passes "bearer "
     * plus the saved token.
     */
    @POST("")
    Call<String> getPostData(
            @Url String extractUrl,
            @Body RequestBody property,
            @Header("Authorization") String param);

    /**
     * A GET with no body, so only the address and the Authorization header are sent.
     */
    @GET("")
    Call<String> getUserData(
            @Url String extractUrl,
            @Header("Authorization") String param);

    @POST("")
    Call<String> getPost(
            @Url String link,
            @Body RequestBody property);


    @POST("Account/ForgotPasswordMobile")
    @FormUrlEncoded
    Call<String> callForgotPassword(
            @Field("email") String email);



    /**
     * Headers go on the request while the fields are form-encoded into the body as password, email
     * and Otp pairs.
     */
    @FormUrlEncoded
    @POST("Account/VerifyLoginOtp")
    Call<String> verifyOtp(
            @Header("access-name") String accessname,
            @Header("src") String src,
            @Header("deviceid") String deviceid,
            @Field("password") String password,
            @Field("email") String email,
            @Field("Otp") String otp);


    @FormUrlEncoded
    @POST("Account/GenerateLoginOtp")
    Call<String> getOTP(
            @Header("access-name") String accessname,
            @Field("password") String password,
            @Field("email") String email);

    /**
     * Image is a plain String form field, so any image must reach here already encoded as text.
     */
    @POST("OutdoorAttendanceGps")
    @FormUrlEncoded
    Call<String> submitAttendence(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid,
            @Field("EmployeeDeviceId") String employeeDeviceId,
            @Field("Latitude") String latitude,
            @Field("Longitude") String longitude,
            @Field("Address") String address,
            @Field("TimeZone") String timezone,
            @Field("Image") String image);


    @POST("OutdoorAttendanceGpsAuto")
    @FormUrlEncoded
    Call<String> autoAttendance(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid,
            @Field("EmployeeDeviceId") String employeeDeviceId,
            @Field("Latitude") String latitude,
            @Field("Longitude") String longitude,
            @Field("Address") String address,
            @Field("TimeZone") String timezone);

    /**
     * The Boolean fields are written as text, e.g. IsStart=true, and Retrofit omits any field
     * whose value is null.
     */
    @POST("Convence")
    @FormUrlEncoded
    Call<String> submitConveyance(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid,
            @Field("EmployeeDeviceId") String employeeDeviceId,
            @Field("Latitude") String latitude,
            @Field("Longitude") String longitude,
            @Field("Address") String address,
            @Field("TimeZone") String timezone,
            @Field("AttendanceDatetime") String AttendanceDatetime,
            @Field("Remark") String Remark,
            @Field("IsStart") Boolean IsStart,
            @Field("IsAuto") Boolean IsAuto);

    /**
     * Not form-encoded: the caller's RequestBody is sent as is, with its own content type.
     */
    @POST("Conveyance/Facilitation")
    Call<String> submitConveyanceTracking(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid,
            @Body RequestBody property);


    /**
     * Same path as sendCrashreport, but with the full header set and a raw body instead of Type
     * and Message form fields.
     */
    @POST("MobileLogger/AddLog")
    Call<String> submitLogger(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Header("Cookie") String cookie,
            @Header("src") String src,
            @Header("loginid") String loginid,
            @Header("password") String password,
            @Header("deviceid") String deviceid,
            @Body RequestBody property);

    /**
     * Same request shape as the two-argument getPostData; ApiCalls uses both for posts without an
     * Authorization header.
     */
    @POST("")
    Call<String> postRequestWithoutHeader(
            @Url String extractUrl,
            @Body RequestBody property);

    /**
     * Only access-token and access-name are sent as headers here, unlike the attendance calls.
     */
    @POST("fcm/register")
    @FormUrlEncoded
    Call<String> sendFcmtoken(
            @Header("access-token") String accessToken,
            @Header("access-name") String accessName,
            @Field("UserId") String userId,
            @Field("UserToken") String userToken);

    @POST("MobileLogger/AddLog")
    @FormUrlEncoded
    Call<String> sendCrashreport(
            @Field("Type") String crashType,
            @Field("Message") String crashReport);

}
