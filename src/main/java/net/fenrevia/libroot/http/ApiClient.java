/*
 * Wraps a Retrofit HttpApi behind a lazily created singleton and adds request signing to it. For
 * each JSON call, signParams builds token, sign and version headers from a fresh BnHttpRqstBase
 * plus the request data. The relative path is then prefixed with the base URL stored through
 * saveUrl, the headers are logged with the token masked, and the Observable is returned. Static
 * helpers keep the site and user info encrypted in CacheManager, and keep the company id, token
 * and base URL there as plain values. When signing fails, the request methods return null instead
 * of an Observable, so callers must check for null.
 */
package net.fenrevia.libroot.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.libroot.util.CryptoUtils;
import net.fenrevia.libroot.util.LogUtil;
import net.fenrevia.libroot.model.BnHttpRqstBase;
import net.fenrevia.libroot.model.BnInfoSite;
import net.fenrevia.libroot.model.BnInfoUser;

public class ApiClient {

    /**
     * Set once in the constructor and shared by all requests made through the singleton.
     */
    private HttpApi api;

    // 生成请求头所需的 token、sign、version
    private static String[] signParams(Object dataParm, BnHttpRqstBase baseParm) {
        // Returns null when the base is missing or the token or sign is empty. Callers treat any
        // null as "do not send".
        if (baseParm == null) return null;
        String[] sign = new String[3];

        // The token is the encoded JSON of the base object with four characters substituted. The
        // order of the replace calls matters only if a replacement produces a later target, and
        // none does here.
        String token = CryptoUtils.encode(JSON.toJSONString(baseParm));
        if (TextUtils.isEmpty(token)) return null;
        token = token.replace("a", "-").replace("c", "#").replace("x", "^").replace("M", "$");
        sign[0] = token;

        Map baseMap = (Map) JSON.toJSON(baseParm);
        // Puts version in explicitly, so the signed string contains it even if the JSON conversion
        // left it out.
        baseMap.put("version", baseParm.getVersion());

        Map dataMap = null;
        if (dataParm != null) {
            dataMap = (Map) JSON.toJSON(dataParm);
        }
        Map totalMap = new HashMap();
        if (dataMap != null) {
            totalMap.putAll(dataMap);
        }
        // Base entries are added after data entries, so a key present in both is signed with the
        // base value.
        totalMap.putAll(baseMap);
        Object[] objKeys = totalMap.keySet().toArray();
        // The keys are sorted so the signed string is stable regardless of HashMap order. Example:
        // data {b:2, a:1} with base {version:"1"} gives "&a=1&b=2&version=1". After substring(1)
        // this becomes "a=1&b=2&version=1", which is encoded, hashed and upper-cased.
        Arrays.sort(objKeys);
        StringBuilder signBuilder = new StringBuilder();
        for (Object key : objKeys) {
            Object value = totalMap.get(key);
            // Null values and values whose toString is empty are left out of the signed string
            // entirely.
            if (value == null) continue;
            String sValue = value.toString();
            if (sValue.length() > 0) {
                signBuilder.append("&").append(key).append("=").append(value);
            }
        }
        if (signBuilder.length() > 0) {
            String sign1 = signBuilder.toString();
            sign1 = CryptoUtils.hash(CryptoUtils.encode(sign1.substring(1))).toUpperCase();
            sign[1] = sign1;
            sign[2] = baseParm.getVersion();
        } else {
            return null;
        }
        return sign;
    }

    // 日志中不输出 token
    private static String headersForLog(Map<String, String> headers) {
        // Works on a copy so the real token still goes into the request headers. A token key is
        // added to the copy even if the map had none.
        Map<String, String> copy = new HashMap<>(headers);
        copy.put("token", "***");
        return JSON.toJSONString(copy);
    }

    /**
     * Returns null when nothing is stored under info_site or when decryption yields an empty
     * string. Otherwise it parses the decrypted JSON written by saveInfoSite.
     */
    public static BnInfoSite getInfoSite() {
        String site = CacheManager.getInstance().getString("info_site");
        if (TextUtils.isEmpty(site)) {
            return null;
        }
        site = CryptoUtils.decrypt(site);
        if (TextUtils.isEmpty(site)) {
            return null;
        }
        return JSON.parseObject(site, BnInfoSite.class);
    }

    /**
     * Mirrors getInfoSite for the info_user key written by saveInfoUser.
     */
    public static BnInfoUser getInfoUser() {
        String user = CacheManager.getInstance().getString("info_user");
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        user = CryptoUtils.decrypt(user);
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        return JSON.parseObject(user, BnInfoUser.class);
    }

    public static int getCompanyId() {
        return CacheManager.getInstance().getInt("sp_com");
    }

    public static String getToken() {
        return CacheManager.getInstance().getString("sp_token");
    }

    public static String getUrl() {
        return CacheManager.getInstance().getString("sp_url");
    }

    /**
     * If serialization or encryption yields an empty string, nothing is written, so an earlier
     * stored value stays in place.
     */
    public static void saveInfoSite(BnInfoSite site) {
        String site1 = JSON.toJSONString(site);
        if (TextUtils.isEmpty(site1)) return;
        site1 = CryptoUtils.encrypt(site1);
        if (TextUtils.isEmpty(site1)) return;
        CacheManager.getInstance().putString("info_site", site1);
    }

    public static void saveInfoUser(BnInfoUser user) {
        String user1 = JSON.toJSONString(user);
        if (TextUtils.isEmpty(user1)) return;
        user1 = CryptoUtils.encrypt(user1);
        if (TextUtils.isEmpty(user1)) return;
        CacheManager.getInstance().putString("info_user", user1);
    }

    public static void saveCompanyId(int cid) {
        CacheManager.getInstance().putInt("sp_com", cid);
    }


    public static void saveToken(String token) {
        CacheManager.getInstance().putString("sp_token", token);
    }

    public static void saveUrl(String url) {
        CacheManager.getInstance().putString("sp_url", url);
    }

    /**
     * The holder class is initialised on the first getInstance call, so the client is built once
     * and lazily, under the JVM's class-initialisation locking.
     */
    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        OkHttpClient client = builder.build();

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl("http://127.0.0.1/");
        // The scalars converter is what lets the interface declare String request and response
        // bodies.
        retrofit.addConverterFactory(ScalarsConverterFactory.create());
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit.client(client);

        Retrofit build = retrofit.build();
        api = build.create(HttpApi.class);
        if (api == null) {//断言
            throw new UnsupportedOperationException("utHttp instantiate fail!");
        }
    }

    /**
     * Wraps one form value as a text/plain multipart part.
     */
    private RequestBody textBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * With null data, the request is sent with an empty JSON body. The body is serialized with
     * Gson, while the sign is computed from fastjson's map of the same object, so both must
     * produce matching fields.
     */
    public Observable<String> deleteJson(String url, Object data) {
        String[] signStr = signParams(data, new BnHttpRqstBase());
        if (signStr == null || signStr.length != 3) return null;
        Map<String, String> headers = new HashMap<>();
        headers.put("token", signStr[0]);
        headers.put("sign", signStr[1]);
        headers.put("version", signStr[2]);
        headers.put("locale", Locale.getDefault().getLanguage());
        String url1 = ApiClient.getUrl() + url;
        RequestBody body = null;
        if (data == null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            LogUtil.debug(url1 + "；请求对象：" + data + "；请求头：" + headersForLog(headers));
        } else {
            String json = new Gson().toJson(data);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            LogUtil.debug(url1 + "；请求对象：" + json + "；请求头：" + headersForLog(headers));
        }
        return api.deleteJson(url1, headers, body);
    }

    /**
     * Unlike the JSON methods, this one uses the URL exactly as given, without the stored base
     * URL, and adds no sign headers. Each map entry becomes a text/plain part next to the file
     * part.
     */
    public Observable<Response<String>> uploadMultipart(String url, HashMap<String, String> mapParam, MultipartBody.Part file) {
        Map<String, RequestBody> params = new HashMap<>();
        for (String key : mapParam.keySet()) {
            params.put(key, textBody(mapParam.get(key)));
        }
        String json = JSON.toJSONString(mapParam);
        Map maps = JSON.parseObject(json, Map.class);
        LogUtil.debug(url + "；请求对象：" + json);
        return api.uploadMultipart(url, params, file);
    }

    /**
     * Same flow as deleteJson, sent as POST.
     */
    public Observable<String> postJson(String url, Object data) {
        String[] signStr = signParams(data, new BnHttpRqstBase());
        if (signStr == null || signStr.length != 3) return null;
        Map<String, String> headers = new HashMap<>();
        headers.put("token", signStr[0]);
        headers.put("sign", signStr[1]);
        headers.put("version", signStr[2]);
        headers.put("locale", Locale.getDefault().getLanguage());
        String url1 = ApiClient.getUrl() + url;
        RequestBody body = null;
        if (data == null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            LogUtil.debug(url1 + "；请求对象：" + data + "；请求头：" + headersForLog(headers));
        } else {
            String json = new Gson().toJson(data);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            LogUtil.debug(url1 + "；请求对象：" + json + "；请求头：" + headersForLog(headers));
        }
        return api.postJson(url1, headers, body);
    }

    /**
     * Sends no body. The data is turned into a map through fastjson and sent as query parameters,
     * and null data sends none.
     */
    public Observable<String> getJson(String url, Object data) {
        String[] signStr = signParams(data, new BnHttpRqstBase());
        if (signStr == null || signStr.length != 3) return null;
        Map<String, String> headers = new HashMap<>();
        headers.put("token", signStr[0]);
        headers.put("sign", signStr[1]);
        headers.put("version", signStr[2]);
        headers.put("locale", Locale.getDefault().getLanguage());
        String rawUrl = ApiClient.getUrl() + url;
        Map maps = null;
        if (data == null) {
            maps = new HashMap();
            LogUtil.debug(rawUrl + "；请求对象：null；请求头：" + headersForLog(headers));
        } else {
            String json = JSON.toJSONString(data);
            maps = JSON.parseObject(json, Map.class);
            LogUtil.debug(rawUrl + "；请求对象：" + json + "；请求头：" + headersForLog(headers));
        }
        return api.getWithParams(rawUrl, headers, maps);
    }

    /**
     * Same flow as postJson, sent as PUT.
     */
    public Observable<String> putJson(String url, Object data) {
        String[] signStr = signParams(data, new BnHttpRqstBase());
        if (signStr == null || signStr.length != 3) return null;
        Map<String, String> headers = new HashMap<>();
        headers.put("token", signStr[0]);
        headers.put("sign", signStr[1]);
        headers.put("version", signStr[2]);
        headers.put("locale", Locale.getDefault().getLanguage());
        String url1 = ApiClient.getUrl() + url;
        RequestBody body = null;
        if (data == null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            LogUtil.debug(url1 + "；请求对象：" + data + "；请求头：" + headersForLog(headers));
        } else {
            String json = new Gson().toJson(data);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            LogUtil.debug(url1 + "；请求对象：" + json + "；请求头：" + headersForLog(headers));
        }
        return api.putJson(url1, headers, body);
    }

    /**
     * The URL is used as-is, unsigned. The full Response with the raw body is returned, so the
     * caller can read status and bytes directly.
     */
    public Observable<Response<ResponseBody>> getRaw(String url) {
        LogUtil.debug(url);
        return api.getRaw(url);
    }
}
