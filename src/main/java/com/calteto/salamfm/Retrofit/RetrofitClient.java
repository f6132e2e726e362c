/*
 * The first call to getInstance builds the Retrofit, and later calls return that same object;
 * synchronized stops two threads from both seeing null and building two.
 */
package com.calteto.salamfm.Retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the app's backend, with JSON through Gson.
 */
public class RetrofitClient {

    private static final String BASE_URL = "http://radio-station.example/app/api/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
