/*
 * Builds one shared Retrofit instance whose services return RxJava observables and parse bodies
 * with Gson, and makes service proxies from it.
 */
package com.bradavan.jingshuiqipz.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * The cloud.url system property can override the base URL. Retrofit requires a base URL that
     * ends with a slash, as the default does.
     */
    public static final String API_BASE_URL = System.getProperty("cloud.url", "http://api.cloud.example/index.php/");

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
