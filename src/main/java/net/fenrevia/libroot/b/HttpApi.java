package net.fenrevia.libroot.b;

import d.a.d_2;

import g.MultipartBody;
import g.RequestBody;
import g.ResponseBody;

import j.Response;
import j.a0.Body;
import j.a0.GET;
import j.a0.HTTP;
import j.a0.HeaderMap;
import j.a0.Headers;
import j.a0.Multipart;
import j.a0.POST;
import j.a0.PUT;
import j.a0.Part;
import j.a0.PartMap;
import j.a0.QueryMap;
import j.a0.Url;

import java.util.Map;

interface HttpApi {

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST
    d_2<String> postJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT
    d_2<String> putJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @HTTP(method = "DELETE", hasBody = true)
    d_2<String> deleteJson(@Url String url, @HeaderMap Map<String, String> headers,@Body RequestBody body);

    @GET
    d_2<String> getWithParams(@Url String url, @HeaderMap Map<String, String> headers,@QueryMap Map<String, Object> body);

    @GET
    d_2<Response<ResponseBody>> getRaw(@Url String url);

    @Multipart
    @POST
    d_2<Response<String>> uploadMultipart(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);


}
