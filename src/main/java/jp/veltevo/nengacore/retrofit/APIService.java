/*
 * Retrofit declaration of the app's web API, one method per server endpoint. Relative paths
 * resolve against the client's base URL, while methods taking an @Url string hit that full address
 * instead. Most endpoints send a form-encoded field map, a few send a raw RequestBody, and
 * parameterless ones use GET. Each method returns the decoded reply type itself rather than a Call
 * and reports failures as IOException, so the Retrofit instance behind it must supply a call
 * adapter for that.
 */
package jp.veltevo.nengacore.retrofit;

import java.io.IOException;
import java.util.Map;

import jp.veltevo.nengacore.retrofit.response.BasicStatefulResponse;
import jp.veltevo.nengacore.retrofit.response.CategoryListResponse;
import jp.veltevo.nengacore.retrofit.response.CheckAppVersionAndResponse;
import jp.veltevo.nengacore.retrofit.response.CheckVersionAndResponse;
import jp.veltevo.nengacore.retrofit.response.DeleteUserHandprintResponse;
import jp.veltevo.nengacore.retrofit.response.DeleteUserStampResponse;
import jp.veltevo.nengacore.retrofit.response.FavoriteResponse;
import jp.veltevo.nengacore.retrofit.response.FirebaseServiceStatusResponse;
import jp.veltevo.nengacore.retrofit.response.LoginCheckResponse;
import jp.veltevo.nengacore.retrofit.response.NetprintServiceResponse;
import jp.veltevo.nengacore.retrofit.response.NewsListResponse;
import jp.veltevo.nengacore.retrofit.response.PhraseListResponse;
import jp.veltevo.nengacore.retrofit.response.PostcodeResponse;
import jp.veltevo.nengacore.retrofit.response.SendUserDesignResponse;
import jp.veltevo.nengacore.retrofit.response.ServiceCheckResponse;
import jp.veltevo.nengacore.retrofit.response.SetDeviceIdResponse;
import jp.veltevo.nengacore.retrofit.response.StampListResponse;
import jp.veltevo.nengacore.retrofit.response.TasteListResponse;
import jp.veltevo.nengacore.retrofit.response.TemplateListResponse;
import jp.veltevo.nengacore.retrofit.response.TemplateRecommendListResponse;
import jp.veltevo.nengacore.retrofit.response.TemplateResponse;
import jp.veltevo.nengacore.retrofit.response.UploadDesignS3CompleteResponse;
import jp.veltevo.nengacore.retrofit.response.UploadDesignS3Response;
import jp.veltevo.nengacore.retrofit.response.UserHandprintListResponse;
import jp.veltevo.nengacore.retrofit.response.UserHandprintResponse;
import jp.veltevo.nengacore.retrofit.response.UserStampListResponse;
import jp.veltevo.nengacore.retrofit.response.UserStampResponse;
import jp.veltevo.nengacore.retrofit.response.UserTemplateListResponse;
import jp.veltevo.nengacore.retrofit.response.UserTemplateResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface APIService {
    
    /**
     * Form-encoded: each map entry becomes one form field; Retrofit rejects a map with a null key
     * or value.
     */
    @FormUrlEncoded
    @POST("login_check.php")
    LoginCheckResponse loginCheck(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("set_deviceid.php")
    SetDeviceIdResponse setDeviceId(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("netprintservice.php")
    NetprintServiceResponse netprintService(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("keep_alive.php")
    BasicStatefulResponse keepAlive(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("user_regist.php")
    BasicStatefulResponse userRegist(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("user_withdrawal.php")
    BasicStatefulResponse userWithdrawal(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("logout.php")
    BasicStatefulResponse logout(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("user_forgot_password_notify.php")
    BasicStatefulResponse userForgotPasswordNotify(@FieldMap Map<String,String> body) throws IOException;
    
    /**
     * GET with no parameters; the whole request is the fixed path.
     */
    @GET("check_version_and.php")
    CheckVersionAndResponse checkVersionAnd() throws IOException;
    
    @FormUrlEncoded
    @POST("postcode.php")
    PostcodeResponse postcode(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("user_template.php")
    UserTemplateResponse userTemplate(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("favorite.php")
    FavoriteResponse favorite(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("user_template_list.php")
    UserTemplateListResponse userTemplateList(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("delete_user_template.php")
    BasicStatefulResponse deleteUserTemplate(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("template_list.php")
    TemplateListResponse templateList(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("template_recommend_list.php")
    TemplateRecommendListResponse templateRecommendList(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("template.php")
    TemplateResponse template(@FieldMap Map<String,String> body) throws IOException;
    
    @GET("category_list.php")
    CategoryListResponse categoryList() throws IOException;

    @FormUrlEncoded
    @POST("taste_list.php")
    TasteListResponse tasteList(@FieldMap Map<String,String> body) throws IOException;
 
    /**
     * The Content-Type header fixes the body as JSON whatever media type the RequestBody carries.
     */
    @Headers("Content-Type: application/json")
    @POST("user_handprint.php")
    UserHandprintResponse userHandprint(@Body RequestBody requestBody) throws IOException;

    @FormUrlEncoded
    @POST("user_handprint_list.php")
    UserHandprintListResponse userHandprintList(@FieldMap Map<String,String> body) throws IOException;
    
    @FormUrlEncoded
    @POST("delete_user_handprint.php")
    DeleteUserHandprintResponse deleteUserHandprint(@FieldMap Map<String,String> body) throws IOException;

    @Headers("Content-Type: application/json")
    @POST("user_stamp.php")
    UserStampResponse userStamp(@Body RequestBody requestBody) throws IOException;
    
    /**
     * Parameterless GET, like categoryList, newsList and serviceCheck.
     */
    @GET("stamp_list.php")
    StampListResponse stampList() throws IOException;

    @FormUrlEncoded
    @POST("user_stamp_list.php")
    UserStampListResponse userStampList(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("delete_user_stamp.php")
    DeleteUserStampResponse deleteUserStamp(@FieldMap Map<String,String> body) throws IOException;

    /**
     * No Content-Type header is declared here, so the request type comes from the RequestBody's
     * own media type.
     */
    @POST("upload_design_s3.php")
    UploadDesignS3Response uploadDesignS3(@Body RequestBody requestBody) throws IOException;

    @FormUrlEncoded
    @POST("upload_design_s3_complete.php")
    UploadDesignS3CompleteResponse uploadDesignS3Complete(@FieldMap Map<String,String> body) throws IOException;

    @FormUrlEncoded
    @POST("send_user_design.php")
    SendUserDesignResponse sendUserDesign(@FieldMap Map<String,String> body) throws IOException;

    @GET("check_app_version_and.php")
    CheckAppVersionAndResponse checkAppVersionAnd() throws IOException;

    @GET("news_list.php")
    NewsListResponse newsList() throws IOException;

    @GET("servicecheck.php")
    ServiceCheckResponse serviceCheck() throws IOException;

    @FormUrlEncoded
    @POST("phrase_list.php")
    PhraseListResponse phraseList(@FieldMap Map<String,String> body) throws IOException;

    /**
     * Fetches any absolute URL and hands back the raw body undecoded.
     */
    @GET
    ResponseBody get(@Url() String url) throws IOException;

    /**
     * PUTs a body to a full URL with the given Content-Type; the Void return discards the reply
     * body.
     */
    @PUT
    Void putS3(@Url() String url, @Header("Content-Type") String contentType, @Body RequestBody requestBody) throws IOException;

    /**
     * GETs from a full URL and decodes the reply into FirebaseServiceStatusResponse, not from the
     * base URL.
     */
    @GET
    FirebaseServiceStatusResponse firebaseServiceStatus(@Url() String url) throws IOException;

    /**
     * Form POST to a full URL, for callers that read the reply themselves. The caller owns the
     * returned ResponseBody and must close it.
     */
    @FormUrlEncoded
    @POST
    ResponseBody postForm(@Url() String url, @FieldMap Map<String,String> body) throws IOException;

    /**
     * POST of a ready-made body (such as a JSON file) to a full URL; the caller closes the reply.
     */
    @POST
    ResponseBody postBody(@Url() String url, @Body RequestBody requestBody) throws IOException;
}
