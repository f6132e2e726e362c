/*
 * Callback pair for key presses and releases, each returning whether the event was handled.
 */
package com.calteto.salamfm.Notification.Services;

import android.view.KeyEvent;

public interface MyKeyEventListener
{
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public boolean onKeyUp(int keyCode, KeyEvent event);
}
