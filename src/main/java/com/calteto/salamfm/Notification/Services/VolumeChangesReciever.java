/*
 * Turns media-button broadcasts that carry volume key events into app-wide "com.salamfm.VOLUME"
 * broadcasts for other receivers.
 */
package com.calteto.salamfm.Notification.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Volume up and down both rebroadcast as "com.salamfm.VOLUME", carrying the original action in "volumeAction".
 * Other keys are dropped.
 */
public class VolumeChangesReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The key event comes from the standard EXTRA_KEY_EVENT extra; intents without one end at
        // the null check.
        KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

        if (event == null) {

            return;

        }

        // The key event's down or up action is not checked, so one press can send two broadcasts.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            context.sendBroadcast(new Intent("com.salamfm.VOLUME").putExtra("volumeAction",intent.getAction()));
        }

        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            context.sendBroadcast(new Intent("com.salamfm.VOLUME").putExtra("volumeAction",intent.getAction()));
        }


    }
}
