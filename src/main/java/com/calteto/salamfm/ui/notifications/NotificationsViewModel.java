/*
 * Loads notifications from the server through Retrofit in the background. It publishes the whole
 * response and its data list through two LiveData fields. Retrofit on Android runs the callbacks
 * on the main thread, which is why setValue can be used there. Errors are shown only as toasts,
 * and the LiveData keep their earlier values.
 */
package com.calteto.salamfm.ui.notifications;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calteto.salamfm.Retrofit.Models.GetNotificationsResponse;
import com.calteto.salamfm.Retrofit.RetrofitClient;
import com.calteto.salamfm.Retrofit.RetrofitService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsViewModel extends ViewModel {
    public MutableLiveData<GetNotificationsResponse> notificationsResponseMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<List<GetNotificationsResponse.Datum>> notificationList = new MutableLiveData<>();

    public MutableLiveData<List<GetNotificationsResponse.Datum>> getNotificationList() {
        return notificationList;
    }

    /**
     * Each call starts its own request and does nothing to stop duplicate requests. The context is
     * used only to show the error toasts.
     */
    public void getNotifications(Context context) {
        RetrofitService retrofitService = RetrofitClient.getInstance().create(RetrofitService.class);
        Call<GetNotificationsResponse> call = retrofitService.NOTIFICATIONS_RESPONSE_CALL();
        call.enqueue(new Callback<GetNotificationsResponse>() {
            @Override
            public void onResponse(Call<GetNotificationsResponse> call, Response<GetNotificationsResponse> response) {

                // A response needs both a 2xx status and a non-null body to be published. Any
                // other response shows the HTTP reason phrase instead.
                if (response.body() != null && response.isSuccessful()) {

                    notificationsResponseMutableLiveData.setValue(response.body());
                    // The list is set after the full response, so an observer of the list can read
                    // a full response that already matches it.
                    notificationList.setValue(response.body().getData());


                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetNotificationsResponse> call, Throwable t) {
                // Concatenating with "" makes a null exception message show as the text "null".
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
