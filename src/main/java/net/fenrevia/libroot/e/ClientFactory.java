package net.fenrevia.libroot.e;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit converter for {@link net.fenrevia.libroot.b.HttpApi}: reply bodies are handed over as the raw
 * text (the JSON envelope is parsed later by the Rx transformers). The work is done by Retrofit's
 * scalars converter.
 */
public final class ClientFactory extends Converter.Factory {

    private final Converter.Factory scalars = ScalarsConverterFactory.create();

    private ClientFactory() {
    }

    public static ClientFactory create() {
        return new ClientFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return scalars.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
