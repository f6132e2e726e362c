/*
 * Inflates one notification_item row with a LinearLayout root and keeps its image, title and
 * description views as fields, so data can be bound without searching the tree again.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteto.salamfm.R;

/**
 * View binding for notification_item.xml, as the generator makes it, with the views that the code reads.
 */
public final class NotificationItemBinding {

    private final LinearLayout rootView;
    public final ImageView ivNotificationImage;
    public final TextView tvNotificationTitle;
    public final TextView tvNotificationDesc;

    private NotificationItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ivNotificationImage = rootView.findViewById(R.id.iv_notification_image);
        this.tvNotificationTitle = rootView.findViewById(R.id.tv_notification_title);
        // Scoped to this row's root, so it finds the row's own view although
        // fragment_notifications uses the same id.
        this.tvNotificationDesc = rootView.findViewById(R.id.tv_notification_desc);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NotificationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Detached inflation with the parent's params; a true flag adds the row, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.notification_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new NotificationItemBinding((LinearLayout) root);
    }
}
