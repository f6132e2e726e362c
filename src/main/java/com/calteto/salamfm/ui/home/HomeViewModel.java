/*
 * Holds the home screen's network work: a version check gated by a Firebase Realtime Database
 * flag, a fetch of the stream link, and a retry dialog for when no link is available. checkVersion
 * reads the "check" node once and, only if it holds "true", asks the server about the given
 * version and may show a blocking update dialog. getlink publishes a successful reply both through
 * LiveData and the static liveUrl, which showNotConnectedDialog polls 2000 ms after each retry.
 */
package com.calteto.salamfm.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calteto.salamfm.R;
import com.calteto.salamfm.Retrofit.Models.CheckVersionResponse;
import com.calteto.salamfm.Retrofit.Models.GetLinkResponse;
import com.calteto.salamfm.Retrofit.RetrofitClient;
import com.calteto.salamfm.Retrofit.RetrofitService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeViewModel extends ViewModel {

    private static final String TAG = "HomeViewModel";

    /**
     * Set only when the server reports status 2, with the update details.
     */
    private MutableLiveData<CheckVersionResponse.Data> dataMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<GetLinkResponse> linkResponseMutableLiveData = new MutableLiveData<>();
    /**
     * Static, so it outlives any single ViewModel and keeps its last value; within this class only
     * a successful getlink reply assigns it.
     */
    public static String liveUrl;

    public MutableLiveData<GetLinkResponse> getLinkResponseMutableLiveData() {
        return linkResponseMutableLiveData;
    }


    public void checkVersion(Context context, String version) {
        // addListenerForSingleValueEvent reads the node once and detaches, so later changes to
        // "check" do not re-trigger the check.
        FirebaseDatabase.getInstance().getReference("check").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getValue() != null) {
                    String isUpdate = snapshot.getValue(String.class);
                    // Any stored text other than "true" (in any letter case) skips the server
                    // call, so the flag turns the whole check on or off.
                    if (isUpdate.equalsIgnoreCase("true")) {

                        Call<CheckVersionResponse> checkVersionResponseCall = RetrofitClient
                                .getInstance()
                                .create(RetrofitService.class)
                                .CHECK_VERSION_RESPONSE_CALL("android", version);
                        checkVersionResponseCall.enqueue(new Callback<CheckVersionResponse>() {
                            @Override
                            public void onResponse(Call<CheckVersionResponse> call, Response<CheckVersionResponse> response) {
                                if (response.isSuccessful()) {
                                    // Status 2 shows the update dialog and status 1 only logs;
                                    // other statuses, unsuccessful replies and network failures
                                    // are ignored.
                                    if (response.body().getStatus() == 2) {
                                        dataMutableLiveData.setValue(response.body().getData());

                                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialog));
                                        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_update);

                                        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                                        TextView textView = dialog.findViewById(R.id.tv_msg);
                                        textView.setText(response.body().getData().getMsg());
                                        // Not cancelable, so back press and outside touches leave
                                        // it open; only the confirm button closes it.
                                        dialog.setCancelable(false);
                                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // ACTION_VIEW with the reply's link lets the system
                                                // pick an app, such as a browser or store, to open
                                                // it.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                        response.body().getData().getLink()
                                                ));
                                                context.startActivity(intent);
                                                dialog.cancel();
                                            }
                                        });
                                        try {
                                            // Exceptions from show are discarded, so the dialog
                                            // just fails to appear.
                                            dialog.show();
                                        } catch (Exception e) {
                                        }
                                    } else if (response.body().getStatus() == 1) {
                                        Log.d(TAG, "onResponse: u r updated");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CheckVersionResponse> call, Throwable t) {

                            }
                        });

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    public void getlink(Context context) {
        Call<GetLinkResponse> getLinkResponseCall = RetrofitClient.getInstance()
                .create(RetrofitService.class).GET_LINK_RESPONSE_CALL();
        getLinkResponseCall.enqueue(new Callback<GetLinkResponse>() {
            @Override
            public void onResponse(Call<GetLinkResponse> call, Response<GetLinkResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Both the LiveData and liveUrl hold the same reply data; HomeFragment's retry
                    // dialog reads the LiveData, this class's own retry dialog reads liveUrl.
                    linkResponseMutableLiveData.setValue(response.body());
                    liveUrl = response.body().getData();
                }
                // Checked separately from success, so an HTTP 500 always toasts even though
                // nothing is published; a network failure in onFailure leaves both holders
                // unchanged.
                if (response.code() == 500) {
                    Toast.makeText(context, "Radio is Not connected ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetLinkResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The given context themes the dialog and is kept by its click handlers for the next fetch and
     * the next dialog.
     */
    public void showNotConnectedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialog));
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.not_connected_dialog);

        Button btn_try = dialog.findViewById(R.id.btn_retry);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView textView = dialog.findViewById(R.id.tv_msg);

        dialog.setCancelable(false);
        // Each retry dismisses this dialog, and a new one opens if liveUrl is still null 2000 ms
        // later, once the fetch has had time to answer.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getlink(context);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Because liveUrl keeps any earlier value, a link from a previous fetch
                        // stops the retry loop even if this fetch failed.
                        if (liveUrl == null) {
                            showNotConnectedDialog(context);
                        }
                    }
                }, 2000);
                try {
                    // Dismissal happens immediately, before the delayed check runs.
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }


}
