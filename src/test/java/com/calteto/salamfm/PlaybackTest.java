/*
 * Robolectric tests that drive playback through the home button, the notification's views, the
 * widget, media-button and volume broadcasts and the audio-focus listener. They then check
 * CreateNotification's static player, the posted notification, button icons and the seekbar. The
 * player field is cleared before each test so no player carries over; streaming tests serve a WAV
 * file throttled like a live stream and wait until its request arrives before asserting.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.ImageView;


import com.calteto.salamfm.Notification.Services.CreateNotification;
import com.calteto.salamfm.Notification.Services.NotificationActionService;
import com.calteto.salamfm.Notification.Services.VolumeChangesReciever;
import com.calteto.salamfm.ui.home.HomeFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** Playback: the home button, the media notification, the widget, the fallback tracks, volume and banner. */
public class PlaybackTest extends AppTestBase {

    /**
     * Its path /app/stream.wav is the key serveStream registers; without that, the dispatcher
     * answers the stream with 404.
     */
    static final String STREAM = "http://radio-station.example/app/stream.wav";

    @Before
    public void resetPlayer() throws Exception {
        setStatic(CreateNotification.class, "simpleExoPlayer", null);
    }

    /** The stand-in's stream, sent at about its own pace, as a live stream comes. */
    void serveStream() throws Exception {
        // At 16000 bytes per second, a 160000-byte file takes about 10 s to send; the file path is
        // relative, so tests must run from the project root.
        answers.put("/app/stream.wav", new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/backend/data/stream.wav"))))
                .throttleBody(16000, 1, TimeUnit.SECONDS));
    }

    static int imageOf(ImageView view) {
        // The resource id the drawable was created from, so icons compare by R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the private static player by reflection; resetPlayer has set it to null before each
     * test.
     */
    SimpleExoPlayer player() throws Exception {
        Field field = CreateNotification.class.getDeclaredField("simpleExoPlayer");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(null);
    }

    /**
     * The link is stored before the click so the click's handling finds it; idle and
     * runStartedServices then run the service the click started.
     */
    HomeActivity tapPlay(String storedLink) throws Exception {
        HomeActivity activity = startApp();
        SharedPreferenceClass.storeKey(activity, SharedPreferenceClass.LINK, storedLink);
        activity.findViewById(R.id.iv_pause2).performClick();
        idle(50);
        runStartedServices();
        return activity;
    }

    @Test
    public void homeButtonPlaysTheStoredLinkAndASecondTapStopsIt() throws Exception {
        serveStream();
        HomeActivity activity = tapPlay(STREAM);
        ImageView button = activity.findViewById(R.id.iv_pause2);
        // Waiting for the stream request shows the player opened the URL; notification 1 and the
        // pause icon then confirm the playing state.
        waitFor(() -> requests.contains("/app/stream.wav"));
        assertTrue(CreateNotification.isPlaying());
        assertNotNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1));
        assertEquals(R.drawable.ic_pause_specific, imageOf(button));

        // A second click toggles: once its started service runs, playback stops and the play icon
        // is back.
        button.performClick();
        idle(200);
        runStartedServices();
        assertFalse(CreateNotification.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, imageOf(button));
    }

    @Test
    public void withNoStoredLinkTheFetchedLinkRestartsTheStream() throws Exception {
        serveStream();
        // With an empty stored link, this status 1 answer supplies the URL, which is expected both
        // stored under LINK and loaded into the player.
        answer("/app/api/link", 200, "{\"status\":1,\"data\":\"" + STREAM + "\"}");
        HomeActivity activity = tapPlay("");
        waitFor(() -> requests.contains("/app/stream.wav"));
        assertEquals(STREAM, SharedPreferenceClass.getStoredKey(activity, SharedPreferenceClass.LINK));
        assertEquals(STREAM, player().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void notificationButtonStopsPlayback() throws Exception {
        serveStream();
        HomeActivity activity = tapPlay(STREAM);
        waitFor(() -> requests.contains("/app/stream.wav"));
        android.app.Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        // Inflating the notification's contentView lets the test click its button's PendingIntent
        // as a user would.
        notification.contentView.apply(activity.getApplication(), null).findViewById(R.id.play_pause).performClick();
        idle(200);
        assertFalse(CreateNotification.isPlaying());
    }

    @Test
    public void widgetShowsTheStateAndItsTapReachesTheService() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget runs onUpdate; with no player created yet, the test expects the play icon.
        int id = shadowOf(manager).createWidget(PlayPauseWidget.class, R.layout.play_pause_widget);
        ImageView button = shadowOf(manager).getViewFor(id).findViewById(R.id.play_pause);
        assertEquals(R.drawable.ic_play_arrow_black, imageOf(button));
        button.performClick();
        idle(50);
        // The tap's broadcast reaches NotificationActionService, which is expected to start
        // CreateNotification as a service.
        assertEquals(CreateNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateWidgetReceiverRefreshesEveryPlacedWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = {shadowOf(manager).createWidget(PlayPauseWidget.class, R.layout.play_pause_widget),
                shadowOf(manager).createWidget(PlayPauseWidget.class, R.layout.play_pause_widget)};
        for (int id : ids) {
            // Giving every widget an unrelated layout means play_pause below is found only if the
            // receiver rebuilt each one.
            manager.updateAppWidget(id, new RemoteViews(app.getPackageName(), R.layout.slider_image));
        }
        app.sendBroadcast(new Intent(app, UpdateWidgetReceiver.class));
        idle(50);
        for (int id : ids) {
            assertNotNull(shadowOf(manager).getViewFor(id).findViewById(R.id.play_pause));
        }
    }

    @Test
    public void volumeKeysMoveTheSeekbarAndTheSeekbarSetsTheVolume() {
        HomeActivity activity = startApp();
        SeekBar seekbar = activity.findViewById(R.id.volume_seekbar);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Picks a volume unlike the current progress: progress 3 gives 4 and any other gives 3, so
        // the seekbar must move to pass.
        int volume = seekbar.getProgress() == 3 ? 4 : 3;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON, null, activity, VolumeChangesReciever.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle(50);
        // The seekbar must take the stream volume set above, not that volume plus one.
        assertEquals(volume, seekbar.getProgress());

        // The reverse path: setting progress changes STREAM_MUSIC at once, with no idling needed.
        seekbar.setProgress(volume + 2);
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aStreamAnswering404FallsBackToTheBundledTracks() throws Exception {
        // No serveStream here, so the stream answers 404 and the player is expected to switch to
        // 15 bundled tracks, the current one a rawresource URI.
        tapPlay(STREAM);
        waitFor(() -> {
            try {
                return player().getMediaItemCount() == 15;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("rawresource", player().getCurrentMediaItem().playbackProperties.uri.getScheme());
        assertTrue(CreateNotification.isPlaying());
    }

    @Test
    public void losingAudioFocusStopsPlayback() throws Exception {
        serveStream();
        HomeActivity activity = tapPlay(STREAM);
        waitFor(() -> requests.contains("/app/stream.wav"));
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A duck loss and then a gain leave playback on; only the full loss below stops it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(CreateNotification.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(CreateNotification.isPlaying());

        // a focus loss sent as com.salamfm.VOLUME "status" stops the next stream too
        activity.findViewById(R.id.iv_pause2).performClick();
        idle(200);
        assertTrue(CreateNotification.isPlaying());
        activity.sendBroadcast(new Intent("com.salamfm.VOLUME").putExtra("status", AudioManager.AUDIOFOCUS_LOSS));
        idle(50);
        assertFalse(CreateNotification.isPlaying());
    }

    @Test
    public void bannerShowsWithoutMobileOrWifiAndHidesOtherwise() {
        HomeActivity activity = startApp();
        View banner = activity.findViewById(R.id.no_internet);
        // With both networks down, the volume action broadcast makes home re-check and show the
        // banner.
        setConnected(activity, ConnectivityManager.TYPE_WIFI, false);
        setConnected(activity, ConnectivityManager.TYPE_MOBILE, false);
        activity.sendBroadcast(new Intent("com.salamfm.VOLUME"));
        idle(50);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Wi-Fi alone is enough to hide it.
        setConnected(activity, ConnectivityManager.TYPE_WIFI, true);
        activity.sendBroadcast(new Intent("com.salamfm.VOLUME"));
        idle(50);
        assertEquals(View.GONE, banner.getVisibility());

        // a device without a mobile radio has no mobile network info
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Forced visible so only the check on resume can hide it, this time with no mobile info at
        // all.
        banner.setVisibility(View.VISIBLE);
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        showScreen(activity, R.id.navigation_settings);
    }

    static void setConnected(HomeActivity activity, int type, boolean connected) {
        // Builds a NetworkInfo whose detailed state and state agree, marked available, with
        // subtype 0.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void trackCallsStartTheServiceAndHomeSeesItRunning() throws Exception {
        HomeActivity activity = startApp();
        Application app = activity.getApplication();
        // onTrackPlay's intent carries stop 2 and onTrackPause's stop 1; getNextStartedService
        // consumes the play intent, while peek leaves the pause intent queued for
        // runStartedServices below.
        new NotificationActionService().onTrackPlay(activity);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("stop", 0));
        new NotificationActionService().onTrackPause(activity);
        Intent pause = shadowOf(app).peekNextStartedService();
        assertEquals(1, pause.getIntExtra("stop", 0));

        HomeFragment home = (HomeFragment) AppTest.currentFragment(activity);
        // Nothing is in the running list yet; runStartedServices adds CreateNotification, and only
        // then does isServiceRunning report it.
        assertFalse(home.isServiceRunning(CreateNotification.class.getName()));
        runStartedServices();
        assertTrue(home.isServiceRunning(CreateNotification.class.getName()));
    }
}
