/*
 * Every update builds one RemoteViews and applies it to all placed widget ids. The icon is chosen
 * from CreateNotification.isPlaying() at that moment, so it changes only when onUpdate runs again.
 * The stored flag turns true when the first widget is added and false when the last is removed.
 */
package com.calteto.salamfm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calteto.salamfm.Notification.Services.CreateNotification;
import com.calteto.salamfm.Notification.Services.NotificationActionService;

/**
 * Home-screen play/pause button. It shows the player's state, and a tap broadcasts to
 * NotificationActionService as the notification's button does. The "widget" flag in "widget_data"
 * tells SettingsFragment that a widget is placed.
 */
public class PlayPauseWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.play_pause_widget);
        views.setImageViewResource(R.id.play_pause, CreateNotification.isPlaying() ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single shared PendingIntent, refreshed
        // on each update.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationActionService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.play_pause, playPendingIntent);
        // Passing the whole id array gives each widget identical views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onEnabled(Context context) {
        context.getSharedPreferences("widget_data", Context.MODE_PRIVATE).edit().putBoolean("widget", true).apply();
    }

    @Override
    public void onDisabled(Context context) {
        context.getSharedPreferences("widget_data", Context.MODE_PRIVATE).edit().putBoolean("widget", false).apply();
    }
}
