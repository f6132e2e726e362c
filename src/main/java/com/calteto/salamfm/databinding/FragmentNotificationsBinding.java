/*
 * Inflates fragment_notifications and keeps its logo, description text and notification list as
 * final fields found once by id; the root must be a LinearLayout for the cast in inflate to
 * succeed.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calteto.salamfm.R;

/**
 * View binding for fragment_notifications.xml, as the generator makes it, with the views that the code reads.
 */
public final class FragmentNotificationsBinding {

    private final LinearLayout rootView;
    public final ImageView ivLogo;
    public final TextView tvNotificationDesc;
    public final RecyclerView recyclerNotification;

    /**
     * findViewById searches the whole tree under the root, so views nested in inner layouts are
     * found too.
     */
    private FragmentNotificationsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ivLogo = rootView.findViewById(R.id.iv_logo);
        this.tvNotificationDesc = rootView.findViewById(R.id.tv_notification_desc);
        this.recyclerNotification = rootView.findViewById(R.id.recycler_notification);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentNotificationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached with the parent's layout params; a true flag then adds it, and with a
        // null parent addView would fail.
        View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentNotificationsBinding((LinearLayout) root);
    }
}
