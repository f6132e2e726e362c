/*
 * Relays any broadcast it receives as an APPWIDGET_UPDATE aimed at every placed PlayPauseWidget,
 * so those widgets refresh.
 */
package com.calteto.salamfm;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class UpdateWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent(context, PlayPauseWidget.class);

        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Ids are looked up when the broadcast arrives; with no widgets placed the array is empty.
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PlayPauseWidget .class)));
        context.sendBroadcast(intent1);
    }
}
