package net.fenrevia.libroot.rx;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.fenrevia.libroot.model.BnHttpRspsBase;

/**
 * Transformers for the replies of {@link net.fenrevia.libroot.http.ApiClient}: the reply text is the envelope
 * {@link BnHttpRspsBase} {code, msg, data}, code "0" meaning success.
 */
public final class RxTransformers {

    /**
     * The code is compared as text. "00", an empty code or a null code all count as failure.
     */
    private static final String CODE_SUCCESS = "0";

    private RxTransformers() {
    }

    /**
     * Subscribe on the IO threads, observe on the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reply text → envelope, data kept as JSON text; any code is handed on (the observer checks it).
     */
    public static ObservableTransformer<String, BnHttpRspsBase<String>> toBaseResponse() {
        return upstream -> upstream.map(RxTransformers::parseEnvelope);
    }

    /**
     * {@link #ioToMain()} and {@link #toBaseResponse()} in one.
     */
    public static ObservableTransformer<String, BnHttpRspsBase<String>> ioToMainBase() {
        // The map sits before observeOn, so parsing runs on an IO thread and not on the main
        // thread.
        return upstream -> upstream.map(RxTransformers::parseEnvelope)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reply text → data parsed as a bean of the class; a code other than "0" is an error with the server's msg.
     * A success without data completes without a value.
     */
    public static <T> ObservableTransformer<String, T> parseObject(final Class<T> clazz) {
        // flatMap is used because an RxJava 2 map cannot emit "nothing". Empty data or a null bean
        // completes without onNext.
        return upstream -> upstream.flatMap(json -> {
            String body = successBody(json);
            if (TextUtils.isEmpty(body)) {
                return Observable.<T>empty();
            }
            // For String, the data text is passed on as it is, without JSON parsing.
            T bean = String.class == clazz ? clazz.cast(body) : JSON.parseObject(body, clazz);
            return null == bean ? Observable.<T>empty() : Observable.just(bean);
        });
    }

    /**
     * Reply text → data parsed as a list of the class (empty when there is no data); a code other than "0"
     * is an error with the server's msg.
     */
    public static <T> ObservableTransformer<String, List<T>> parseList(final Class<T> clazz) {
        return upstream -> upstream.map(json -> {
            String body = successBody(json);
            List<T> list = TextUtils.isEmpty(body) ? null : JSON.parseArray(body, clazz);
            // RxJava 2 map must not return null, so missing data becomes an empty list.
            return null == list ? new ArrayList<T>() : list;
        });
    }

    private static BnHttpRspsBase<String> parseEnvelope(String json) {
        BnHttpRspsBase<String> rsps = JSON.parseObject(json, new TypeReference<BnHttpRspsBase<String>>() {
        });
        // An empty or unparseable reply gives null here. It is turned into an error instead of a
        // null emission.
        if (null == rsps) {
            throw new IllegalStateException("服务器无响应数据");
        }
        return rsps;
    }

    private static String successBody(String json) {
        BnHttpRspsBase<String> rsps = parseEnvelope(json);
        if (!CODE_SUCCESS.equals(rsps.getIntCode())) {
            String msg = rsps.getStrMsg();
            // When the server sends no msg, the error text carries the code instead.
            throw new IllegalStateException(TextUtils.isEmpty(msg) ? "请求失败（" + rsps.getIntCode() + "）" : msg);
        }
        return rsps.getObjBody();
    }
}
