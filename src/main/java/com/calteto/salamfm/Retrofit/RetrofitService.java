/*
 * Retrofit turns each method into a GET on its path resolved against the base URL, so the paths
 * carry no leading slash; only the version call adds query parameters, platform and version.
 */
package com.calteto.salamfm.Retrofit;

import com.calteto.salamfm.Retrofit.Models.CheckVersionResponse;
import com.calteto.salamfm.Retrofit.Models.GetLinkResponse;
import com.calteto.salamfm.Retrofit.Models.GetNotificationsResponse;
import com.calteto.salamfm.Retrofit.Models.GetSupportLinkResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The backend's calls, relative to RetrofitClient's base URL.
 */
public interface RetrofitService {

    @GET("link")
    Call<GetLinkResponse> GET_LINK_RESPONSE_CALL();

    @GET("version")
    Call<CheckVersionResponse> CHECK_VERSION_RESPONSE_CALL(@Query("platform") String platform, @Query("version") String version);

    @GET("notifications")
    Call<GetNotificationsResponse> NOTIFICATIONS_RESPONSE_CALL();

    @GET("support")
    Call<GetSupportLinkResponse> getSupportLink();
}
