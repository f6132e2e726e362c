/*
 * Fetches the current stream link from the server through Retrofit and publishes it to a single
 * static LiveData that every caller shares. A successful status-1 reply posts the link and, when
 * it differs from the copy kept in shared preferences under "URL_LINK", stores it and sends an
 * "ACTION_DATA_RECEIVED" broadcast; any other outcome posts null.
 */
package com.calteto.salamfm.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.calteto.salamfm.Retrofit.Models.GetLinkResponse;
import com.calteto.salamfm.Retrofit.RetrofitClient;
import com.calteto.salamfm.Retrofit.RetrofitService;
import com.calteto.salamfm.SharedPreferenceClass;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkHelper {

    private static final String TAG = "LinkHelper";
    /**
     * Static, so one holder serves the whole process; observers see null after any failed fetch.
     */
    private static MutableLiveData<String> link = new MutableLiveData<>();

    public static MutableLiveData<String> getLink() {
        return link;
    }

    public static void updateLink(Context context) {
        Call<GetLinkResponse> getLinkResponseCall = RetrofitClient.getInstance()
                .create(RetrofitService.class).GET_LINK_RESPONSE_CALL();
        getLinkResponseCall.enqueue(new Callback<GetLinkResponse>() {
            @Override
            public void onResponse(Call<GetLinkResponse> call, Response<GetLinkResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatus() == 1) {
                        // postValue may be called from any thread; if several posts land before
                        // the main thread runs, observers only see the last one.
                        link.postValue(response.body().getData());
                        // Case-insensitive compare, so a link that differs only in letter case
                        // counts as unchanged and sends no broadcast.
                        if (SharedPreferenceClass.getStoredKey(context, "URL_LINK").equalsIgnoreCase(response.body().getData())) {
                            Log.d(TAG, "onResponse: no updates");
                        } else {
                            SharedPreferenceClass.storeKey(context, "URL_LINK", response.body().getData());
                            Log.d(TAG, "onResponse: new link is " + SharedPreferenceClass.getStoredKey(context, "URL_LINK"));
                            Intent intent = new Intent("ACTION_DATA_RECEIVED");
                            context.sendBroadcast(intent);
                            Log.d(TAG, "onResponse: send update ");
                        }
                    } else {
                        // Prefixing with an empty string turns a null message into the text "null"
                        // rather than passing null to makeText.
                        Toast.makeText(context, "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onResponse: can't fetch ");
                        link.postValue(null);
                    }
                } else {
                    Log.d(TAG, "onResponse: " + response.message());
                    link.postValue(null);
                }

            }

            @Override
            public void onFailure(Call<GetLinkResponse> call, Throwable t) {
                link.postValue(null);
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });


    }
}
