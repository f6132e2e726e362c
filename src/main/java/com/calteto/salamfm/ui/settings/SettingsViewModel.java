/*
 * Keeps the support link response for the settings screen in LiveData, fetched in the background
 * through Retrofit. SettingsFragment gets this view model scoped to its activity, so the last
 * result outlives the fragment's view. Callbacks run on the main thread, which is why setValue is
 * used directly.
 */
package com.calteto.salamfm.ui.settings;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calteto.salamfm.Retrofit.Models.GetSupportLinkResponse;
import com.calteto.salamfm.Retrofit.RetrofitClient;
import com.calteto.salamfm.Retrofit.RetrofitService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsViewModel extends ViewModel {


    /**
     * A null value here means the last call failed. SettingsFragment takes null as the cue for its
     * no-connection toast.
     */
    private MutableLiveData<GetSupportLinkResponse> supportLinkResponseMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<GetSupportLinkResponse> getSupportLinkResponseMutableLiveData() {
        return supportLinkResponseMutableLiveData;
    }


    /**
     * Fetches the support link asynchronously. A successful response with a body is published, a
     * failed call publishes null, and an error response keeps the previous value.
     */
    public void getSupportLink(Context context) {
        RetrofitService retrofitService = RetrofitClient.getInstance().create(RetrofitService.class);
        Call<GetSupportLinkResponse> call = retrofitService.getSupportLink();
        call.enqueue(new Callback<GetSupportLinkResponse>() {
            @Override
            public void onResponse(Call<GetSupportLinkResponse> call, Response<GetSupportLinkResponse> response) {
                if (response.isSuccessful()&&response.body()!=null){
                    supportLinkResponseMutableLiveData.setValue(response.body());
                }else {
                    // Concatenating with "" makes a null HTTP reason phrase show as the text
                    // "null".
                    Toast.makeText(context,""+response.message(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetSupportLinkResponse> call, Throwable t) {
                // Publishing null replaces any link fetched before, so the fragment's observer
                // sees the failure.
                supportLinkResponseMutableLiveData.setValue(null);
            }
        });

    }

}
