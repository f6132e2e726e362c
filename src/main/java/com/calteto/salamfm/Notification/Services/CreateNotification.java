/*
 * Runs the radio stream as a foreground service: an ExoPlayer plays the link stored in shared
 * preferences while a custom notification and the home-screen widget are kept in step. Playback is
 * driven three ways: a start command toggles it, an ACTION_STATE_CHANGED broadcast toggles it, and
 * ACTION_DATA_RECEIVED restarts a running stream. The player lives in a static field shared by
 * every instance, so the static isPlaying works without a service reference. When the stream
 * source fails, playback falls back to a shuffled queue of bundled raw tracks. Audio focus is
 * requested on each start and abandoned on each stop, and a focus loss stops playback.
 */
package com.calteto.salamfm.Notification.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calteto.salamfm.HomeActivity;
import com.calteto.salamfm.PlayPauseWidget;
import com.calteto.salamfm.R;
import com.calteto.salamfm.SharedPreferenceClass;
import com.calteto.salamfm.helper.LinkHelper;

import java.util.ArrayList;
import java.util.Collections;

public class CreateNotification extends Service implements AudioManager.OnAudioFocusChangeListener, Player.EventListener
{
    private static final String TAG = "RADIO_LINK";
    /**
     * Replaced rather than reused: each start builds a new player, and stopPlaying releases the
     * current one.
     */
    private static SimpleExoPlayer simpleExoPlayer;
    MediaSessionCompat mediaSessionCompat;
    /**
     * Set only in onStartCommand; stopPlaying and requestAudioFocus call through it, so a start
     * command must come before either.
     */
    public AudioManager audioManager;
    /**
     * Rebuilt by each createNotification call and shown under id 1 by both startForeground and the
     * notify in stopPlaying.
     */
    public Notification notification;
    AudioFocusRequest audioFocusRequest;
    /**
     * Serves as both the notification channel id and the notification title.
     */
    public static final String CHANNEL_ID = "SALAM FM";

    // A com.salamfm.VOLUME broadcast with a "status" extra is fed to onAudioFocusChange, which
    // stops playback on a focus loss. Broadcasts without it are ignored.
    BroadcastReceiver volumeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("status")) {
                Log.d("TAG", "onReceive: " + intent.getIntExtra("status", 0));
                onAudioFocusChange(intent.getIntExtra("status", 0));
            }
        }
    };

    // Restarts the stream when new data arrives while playing
    private BroadcastReceiver dataSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a live stream is restarted; an idle service stays idle.
            if (!isPlaying()) return;
            // Stopping then starting builds a fresh player, so the link is read from preferences
            // again.
            stopPlaying(context);
            startPlaying(context);
        }
    };

    private BroadcastReceiver playStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no player built yet this toggle does nothing, so the first start has to come
            // through onStartCommand.
            if (simpleExoPlayer != null) {
                if (isPlaying()) {
                    stopPlaying(context);
                } else {
                    // START stream
                    startPlaying(getApplicationContext());
                }
            }
        }
    };

    public static boolean isPlaying() {
        // Buffering counts as playing, so a toggle during buffering stops the player instead of
        // building a second one.
        return simpleExoPlayer != null && (simpleExoPlayer.isPlaying() || simpleExoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * Registers the receivers once for the service's life; onDestroy releases them and the media
     * session.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext().registerReceiver(dataSentReceiver,
                new IntentFilter("ACTION_DATA_RECEIVED"));

        getApplicationContext().registerReceiver(playStatus,
                new IntentFilter("ACTION_STATE_CHANGED"));
        getApplicationContext().registerReceiver(volumeChangeReceiver,
                new IntentFilter("com.salamfm.VOLUME"));
        // Created once per service life and released only in onDestroy.
        mediaSessionCompat = new MediaSessionCompat(this,"tag");
    }

    @Override
    public void onDestroy() {
        // Each unregister matches a registration made on the same application context in onCreate;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        getApplicationContext().unregisterReceiver(dataSentReceiver);
        getApplicationContext().unregisterReceiver(playStatus);
        getApplicationContext().unregisterReceiver(volumeChangeReceiver);
        mediaSessionCompat.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched on every start command before any stop, because stopPlaying abandons focus
        // through this field.
        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        Context context = getApplicationContext();
        // Each start command flips the state: a playing stream stops, an idle one starts.
        if (isPlaying()) {
            Log.d(TAG, "onStartCommand: stop ");

            stopPlaying(context);
        } else
        {
            Log.d(TAG, "onStartCommand: start ");

            createNotification(context);
            startPlaying(context);
            // Keeps the service in the foreground after a startForegroundService request, reusing
            // id 1 so the notification is replaced, not duplicated.
            startForeground(1, notification);
        }
        // The system does not restart the service by itself if it is killed.
        return START_NOT_STICKY;
    }

    public void createNotification(final Context context)
    {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo10);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.norification_ui);
        // The button image follows isPlaying at build time, so the notification has to be rebuilt
        // after each state change to show the right icon.
        if (isPlaying()) {
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_black);

        }
        else {
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_play_arrow_black);
        }

        Intent playIntent = new Intent(context, NotificationActionService.class);
        // A tap broadcasts to NotificationActionService, which toggles playback; request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_pause, playPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.drawable.logo10)
                .setContent(remoteViews)
                ;
        Intent resumeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing HomeActivity forward instead of stacking
        // another copy.
        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingResumeIntent = PendingIntent.getActivity(getApplicationContext(), 0, resumeIntent, 0);



         // Stored in the shared field rather than returned, so callers read notification after
         // this call.
         notification =builder.setSmallIcon(R.drawable.logo10)
                .setContentTitle(CHANNEL_ID)
                .setLargeIcon(icon)
                .setShowWhen(false).setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingResumeIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; low importance with no sound keeps each rebuild of the
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "default app notifications",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null,null);
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    public void stopPlaying(Context context) {
        // With no player ever built, nothing is stopped and the notification is left alone.
        if (simpleExoPlayer != null) {
         // stop(true) also clears the media source; release frees the decoders and network, and
         // the audio focus goes back.
         simpleExoPlayer.stop(true);
         simpleExoPlayer.release();
         // Uses the audioManager set in onStartCommand to give up focus.
         audioManager.abandonAudioFocus(this);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // false keeps the notification on screen while the service leaves the foreground.
        stopForeground(false);

        // Reposts the last built notification under id 1 so it stays visible after leaving the
        // foreground.
        nm.notify(1, notification);
    }

}



    public void startPlaying(Context context) {

        // getStoredKey gives an empty string rather than null when no link is stored.
        String link = SharedPreferenceClass.getStoredKey(context, SharedPreferenceClass.LINK);

        Log.d(TAG, "startPlaying: " + link);
        // An empty link triggers LinkHelper.updateLink; the value read above is still the one used
        // below.
        if(link == null || link.isEmpty())
        {
            Log.d(TAG, "startPlaying: updating link is empty");
            LinkHelper.updateLink(context);
        }

        // Called directly so the widget, notification and foreground state update before the
        // player is built.
        onIsPlayingChanged(true);
        updateWidget();
        createNotification(getApplicationContext());



       requestAudioFocus();
        // Build a DefaultHttpDataSourceFactory instance

        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(
                // User agent, which identifies your application.
                Util.getUserAgent(this, this.getApplicationInfo().loadLabel(this.getPackageManager()).toString())
        );

        // All four durations are 1000 ms: minimum buffer, maximum buffer, buffer before playback
        // and buffer after a rebuffer, so audio starts once about one second is loaded.
        LoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        1000,
                        1000,
                        1000,
                        1000)
                .createDefaultLoadControl();

        // PREFER picks extension decoders ahead of the built-in ones when both are present.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        if (link != null) {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(Uri.parse(link));
            // The old player is released before the static field is overwritten, so only one
            // player holds decoders and network at a time.
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
            }
            simpleExoPlayer = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setLoadControl(loadControl)
                    .build();
            // resetPosition and resetState both true make the player start the source from
            // scratch.
            simpleExoPlayer.prepare(mediaSource, true, true);
            // Audio starts as soon as enough is buffered; the listener added next sends errors to
            // onPlayerError and play-state changes to onIsPlayingChanged.
            simpleExoPlayer.setPlayWhenReady(true);
            // Set a Player.EventListener to detect buffering state, errors, etc.
            simpleExoPlayer.addListener(this);
        }
    }



    @Override
        public IBinder onBind(Intent intent)
        {
            // Start-only service: returning null refuses binding.
            return null;
        }

        @Override
        public void onAudioFocusChange(int focusChange)
        {
            Log.d("TAG", "onAudioFocusChange: "+focusChange);

            // Regaining focus or ducking keeps playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                stopPlaying(getApplicationContext());
            }

        }


        public void requestAudioFocus()
        {

                // Legacy request for permanent focus on the music stream; the returned result is
                // not checked before playback goes on.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

        }

        public void releaseAudioFocus()
        {
            // Two paths for the two request styles: from API 26 the stored AudioFocusRequest is
            // abandoned and cleared, below it the legacy call is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    audioFocusRequest = null;
                }
            } else {
                audioManager.abandonAudioFocus(null);
            }
        }


    private void updateWidget() {
        Intent intent = new Intent(CreateNotification.this, PlayPauseWidget.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Targets every placed PlayPauseWidget id; with none placed the array is empty.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), PlayPauseWidget.class)));
        sendBroadcast(intent);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError: error " + error.type);
        // Only source errors switch to the bundled tracks; every other error type is just logged.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {


            stopPlaying(this);
            // Fifteen bundled raw tracks form the fallback playlist.
            ArrayList<Integer> tracks = new ArrayList<>();
            tracks.add(R.raw.s1);
            tracks.add(R.raw.s053);
            tracks.add(R.raw.s054);
            tracks.add(R.raw.s089);
            tracks.add(R.raw.s090);
            tracks.add(R.raw.s091);
            tracks.add(R.raw.s093);
            tracks.add(R.raw.s094);
            tracks.add(R.raw.s100);
            tracks.add(R.raw.s108);
            tracks.add(R.raw.s110);
            tracks.add(R.raw.s111);
            tracks.add(R.raw.s112);
            tracks.add(R.raw.s114);
            tracks.add(R.raw.y114);
            // Same order as startPlaying: widget and notification first, then focus, then a new
            // player that replaces the one stopPlaying released.
            onIsPlayingChanged(true);
            updateWidget();
            createNotification(getApplicationContext());

            requestAudioFocus();

            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(1000, 1000, 1000, 1000)
                    .createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);


            // One raw data source is opened on the first track so its resource URI can be read
            // back through the factory.
            RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
            try {

                simpleExoPlayer = new SimpleExoPlayer.Builder(this, renderersFactory)
                        .setLoadControl(loadControl)
                        .build();
                // Shuffling before picking makes a random track play first, with the rest queued
                // in shuffled order.
                Collections.shuffle(tracks);
                DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(tracks.get(0)));
                // open must come before getUri, which reports the opened resource; the source is
                // closed once the media source has been built.
                rawResourceDataSource.open(dataSpec);

                DataSource.Factory factory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return rawResourceDataSource;
                    }
                };
                MediaSource audioSource = new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(factory.createDataSource().getUri());
                rawResourceDataSource.close();
                simpleExoPlayer.prepare(audioSource, true, true);

                // Starts at 1 because index 0 was already prepared as the first source.
                for (int i = 1; i < tracks.size(); i++) {

                    dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(tracks.get(i)));


                    factory = new DataSource.Factory() {

                        @Override
                        public DataSource createDataSource() {

                            return rawResourceDataSource;
                        }
                    };
                    audioSource = new ProgressiveMediaSource.Factory(factory)
                            .createMediaSource(dataSpec.uri);
                    // Only the media item describing each raw URI is added to the player's
                    // playlist.
                    simpleExoPlayer.addMediaItem(audioSource.getMediaItem());

                }

                simpleExoPlayer.setPlayWhenReady(true);
                simpleExoPlayer.addListener(this);

            } catch (Exception e) {
                // Any failure while building the fallback is only printed; no retry follows.
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Both branches rebuild the notification so the play/pause icon follows the player; focus
        // is requested only when playback starts.
        updateWidget();
        if (isPlaying)
        {
            requestAudioFocus();
            createNotification(getApplicationContext());
        } else {
            createNotification(getApplicationContext());

        }

        // Goes back to the foreground on every change under the same id, replacing the
        // notification shown.
        startForeground(1, notification);
    }
}
