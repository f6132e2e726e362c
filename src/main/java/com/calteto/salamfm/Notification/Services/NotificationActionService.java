/*
 * Turns taps on the notification's play/pause button into playback toggles. Each tap rebroadcasts
 * its action as TRACKS_TRACKS and refreshes the widgets. It then sends ACTION_STATE_CHANGED to a
 * running CreateNotification service, or starts that service in the foreground if it is not
 * running, so the start command begins playback. onTrackPlay and onTrackPause start the same
 * service with a numeric "stop" extra.
 */
package com.calteto.salamfm.Notification.Services;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calteto.salamfm.PlayPauseWidget;

import java.util.Iterator;
import java.util.List;

public class NotificationActionService extends BroadcastReceiver
{
    private static final String TAG = "NotificationActionServi";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "onReceive: ");

        // The received intent's action travels in "actionname"; the tap intent built by
        // CreateNotification has no action, so that extra is null for notification taps.
        context.sendBroadcast(new Intent("TRACKS_TRACKS").putExtra("actionname",intent.getAction()));

        updateWidget(context);
        Log.d(TAG, "onReceive: state change ");

        // A running service is toggled by broadcast, since its receiver flips the player; starting
        // a stopped service makes onStartCommand begin playback.
        if (isServiceRunning(CreateNotification.class.getName(), context)) {
            context.sendBroadcast(new Intent("ACTION_STATE_CHANGED"));
        } else {
            Intent serviceIntent = new Intent(context, CreateNotification.class);
            // startForegroundService exists only from API 26; ContextCompat uses a plain
            // startService on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        }

    }

    private void updateWidget(Context context) {
        Intent intent = new Intent(context, PlayPauseWidget.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PlayPauseWidget.class)));
        context.sendBroadcast(intent);
    }

    public void onTrackPlay(Context context)
    {
        Intent serviceIntent = new Intent(context, CreateNotification.class);
        // onStartCommand decides from isPlaying alone, so the values 2 here and 1 in onTrackPause
        // both lead to the same toggle.
        serviceIntent.putExtra("stop",2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            ContextCompat.startForegroundService(context, serviceIntent);
        }

    }

    public void onTrackPause(Context context)
    {
        Intent serviceIntent = new Intent(context, CreateNotification.class);
        serviceIntent.putExtra("stop",1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            ContextCompat.startForegroundService(context, serviceIntent);
        }

    }

    public boolean isServiceRunning(String serviceName, Context context) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 getRunningServices lists only the caller's own services, which is enough to
        // find CreateNotification.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // Compares fully qualified class names; the loop stops at the first match and the
            // method returns false when none matches.
            if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }
}
