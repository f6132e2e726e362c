/*
 * Callback pair for reacting when a track starts or pauses.
 */
package com.calteto.salamfm.Notification;

public interface Playable
{
    void onTrackPlay ();
    void onTrackPause ();
}
