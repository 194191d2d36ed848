/*
 * Declares the Retrofit endpoints that ApiClient drives, each taking a full URL through @Url. The
 * JSON methods accept caller-built headers and return the body as a String. Upload and raw
 * download return the full Response.
 */
package net.fenrevia.libroot.http;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

interface HttpApi {

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST
    Observable<String> postJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT
    Observable<String> putJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @HTTP(method = "DELETE", hasBody = true)
    Observable<String> deleteJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    /**
     * Each map entry is appended to the URL as a query parameter.
     */
    @GET
    Observable<String> getWithParams(@Url String url, @HeaderMap Map<String, String> headers,@QueryMap Map<String, Object> body);

    @GET
    Observable<Response<ResponseBody>> getRaw(@Url String url);

    /**
     * Sends the text parts from params and a single file part in one multipart POST.
     */
    @Multipart
    @POST
    Observable<Response<String>> uploadMultipart(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);


}
