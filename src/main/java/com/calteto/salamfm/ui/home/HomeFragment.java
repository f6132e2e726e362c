/*
 * Home screen of the radio player: it mirrors playback state from CreateNotification in a
 * play/pause button and an audio visualizer, shows a no-internet banner, and drives the music
 * stream volume with a seek bar. onViewCreated sets everything up: the notification topic
 * subscription, two broadcast receivers, the version check through HomeViewModel and the click
 * handlers; onDestroyView unregisters the receivers again. The play button does not start playback
 * itself but broadcasts a PLAY action to NotificationActionService, and the UI follows through the
 * "TRACKS_TRACKS" broadcast and the Playable callbacks. The banner is recomputed from
 * ConnectivityManager at resume, at setup and on each of those broadcasts.
 */
package com.calteto.salamfm.ui.home;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.salamfm.Notification.Playable;
import com.calteto.salamfm.Notification.Services.CreateNotification;
import com.calteto.salamfm.Notification.Services.NotificationActionService;
import com.calteto.salamfm.R;
import com.calteto.salamfm.Retrofit.Models.GetLinkResponse;
import com.calteto.salamfm.SharedPreferenceClass;
import com.calteto.salamfm.databinding.FragmentHomeBinding;

public class HomeFragment extends Fragment implements Playable {

    private static final String TAG = "HomeFragment";
    FragmentHomeBinding binding;
    /**
     * Last connectivity result; written by every check below, each of which treats the device as
     * online when the mobile network exists and is connected, or the Wi-Fi network is connected.
     */
    boolean connected = false;
    public Context context;
    private HomeViewModel homeViewModel;
    /**
     * Static and separate from HomeViewModel.liveUrl; within this class only the retry dialog's
     * observer writes it.
     */
    public static String liveUrl;
    public AudioManager audioManager = null;
    boolean isChecked = false;
    BroadcastReceiver broadcastReceiver;
    /**
     * Registered in onViewCreated for "com.salamfm.VOLUME"; on each broadcast it moves the seek
     * bar to the current music stream volume and refreshes the no-internet banner.
     */
    BroadcastReceiver volumeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            binding.volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // && binds tighter than ||, so this reads (mobile present and connected) or (Wi-Fi
            // connected).
            connected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            if (connected) {
                binding.noInternet.setVisibility(View.GONE);
            } else {
                binding.noInternet.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Cached for later use; the fragment is attached at this point, so getContext returns its
        // host.
        context = getContext();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the playback state on every resume so the icon and visualizer match it.
        if (CreateNotification.isPlaying()) {
            binding.ivPause2.setImageResource(R.drawable.ic_pause_specific);
            binding.visualizer.animate();
        } else {
            binding.ivPause2.setImageResource(R.drawable.ic_play_arrow);
            binding.visualizer.pause();
            // This hide is overridden by the connectivity check below, which sets the banner's
            // final visibility either way.
            binding.noInternet.setVisibility(View.GONE);
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        connected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        if (connected) {
            binding.noInternet.setVisibility(View.GONE);
        } else {
            binding.noInternet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The stored "notificationStatus" flag decides FCM topic membership on every view
        // creation: false unsubscribes from "salam-fm", true subscribes.
        isChecked = SharedPreferenceClass.getbooleanStoredKey(context, "notificationStatus");
        if (isChecked == false) {
            unSubscribeTopic("salam-fm");
        } else {
            subscribeTopic("salam-fm");
        }
        super.onViewCreated(view, savedInstanceState);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (context != null) {
                connected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
                if (connected) {
                    binding.noInternet.setVisibility(View.GONE);
                } else {
                    binding.noInternet.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must stay paired with the unregister in onDestroyView; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        context.registerReceiver(volumeChangeReceiver, new IntentFilter("com.salamfm.VOLUME"));
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(),
                    0
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is sent to the server, whose status code decides whether an update dialog
        // appears.
        String version = String.valueOf(info.versionName);
        homeViewModel.checkVersion(context, version);
        if (CreateNotification.isPlaying()) {
            binding.ivPause2.setImageResource(R.drawable.ic_pause_specific);
            binding.visualizer.animate();
        } else {
            binding.ivPause2.setImageResource(R.drawable.ic_play_arrow);
            binding.visualizer.pause();
        }
        // Receives "TRACKS_TRACKS" and sets the UI to the opposite of what
        // CreateNotification.isPlaying() reports at that moment: reported playing gives the play
        // icon and a paused visualizer, reported not playing gives the pause icon, a running
        // visualizer and a fresh banner check.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CreateNotification.isPlaying()) {
                    binding.visualizer.pause();
                    binding.ivPause2.setImageResource(R.drawable.ic_play_arrow);
                    binding.noInternet.setVisibility(View.GONE);
                } else {
                    binding.ivPause2.setImageResource(R.drawable.ic_pause_specific);
                    binding.visualizer.resume(true);
                    binding.visualizer.animate();
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    connected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
                    if (connected) {
                        binding.noInternet.setVisibility(View.GONE);
                    } else {
                        binding.noInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        context.registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));


        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range matches the device's music stream, e.g. a stream with 15 steps gives
        // 0..15, so progress maps one-to-one onto volume levels.
        binding.volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        binding.volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        binding.volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Flags 0 changes the volume without showing the system volume panel; this also
                // runs when setProgress is called from code, such as in volumeChangeReceiver.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        binding.ivPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is toggled by broadcasting "com.salamFM.PLAY" to
                // NotificationActionService; this handler leaves the icon alone, which is updated
                // by the receivers, onResume and the Playable callbacks.
                Intent intent = new Intent(context, NotificationActionService.class);
                intent.setAction("com.salamFM.PLAY");
                context.sendBroadcast(intent);
            }
        });

    }

    /**
     * Matches on the fully qualified class name, for example "com.calteto.salamfm.X", not the simple
     * name.
     */
    public boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, so none are cut
        // off by the limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTrackPlay() {
        // Called through the Playable interface; sets the visualizer speed before starting its
        // animation.
        binding.visualizer.setSpeed(1000);
        binding.visualizer.animate();
        binding.visualizer.resume(true);
    }

    @Override
    public void onTrackPause() {
        binding.visualizer.pause();
    }

    @Override
    public void onDestroyView() {
        // Both receivers were registered on the same context in onViewCreated, so each view
        // lifetime registers and unregisters them once.
        context.unregisterReceiver(volumeChangeReceiver);
        context.unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Retry dialog. It cannot be cancelled by back press or an outside touch, only by its cancel
     * button.
     */
    public void showNotConnectedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialog));
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.not_connected_dialog);

        Button btn_try = dialog.findViewById(R.id.btn_retry);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView textView = dialog.findViewById(R.id.tv_msg);

        dialog.setCancelable(false);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new fetch and adds another observer tied to the view
                // lifecycle; the observer copies the reply's data into liveUrl.
                homeViewModel.getlink(context);
                homeViewModel.getLinkResponseMutableLiveData().observe(getViewLifecycleOwner(), new Observer<GetLinkResponse>() {
                    @Override
                    public void onChanged(GetLinkResponse getLinkResponse) {
                        liveUrl = getLinkResponse.getData();
                    }
                });
                Handler handler = new Handler(Looper.getMainLooper());
                // After 2000 ms, a null liveUrl opens a fresh copy of this dialog; otherwise the
                // already-dismissed dialog is dismissed again, which has no effect.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (liveUrl == null) {
                            showNotConnectedDialog();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }, 2000);
                // Runs right away, before the delayed check, so the dialog closes on every retry
                // click.
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // Any exception from show is discarded, so the method returns without a visible
            // dialog.
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void unSubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    private void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }


}
