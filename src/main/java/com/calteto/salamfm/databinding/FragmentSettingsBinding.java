/*
 * Inflates fragment_settings under a ScrollView root and resolves six views once: the language
 * label, the notification switch, the widget pin entry, a divider, and the support and privacy
 * entries. All are final and set in the private constructor, reached only through inflate.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.calteto.salamfm.R;

/**
 * View binding for fragment_settings.xml, as the generator makes it, with the views that the code reads.
 */
public final class FragmentSettingsBinding {

    private final ScrollView rootView;
    public final TextView tvLangString;
    public final Switch notificationSwitch;
    public final TextView pinWidget;
    /**
     * Typed as plain View, so callers get only View methods on the divider.
     */
    public final View divider3;
    public final TextView tvSupportApp;
    public final TextView tvPrivacyPolicy;

    private FragmentSettingsBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.tvLangString = rootView.findViewById(R.id.tv_lang_string);
        this.notificationSwitch = rootView.findViewById(R.id.notification_switch);
        this.pinWidget = rootView.findViewById(R.id.pin_widget);
        this.divider3 = rootView.findViewById(R.id.divider3);
        this.tvSupportApp = rootView.findViewById(R.id.tv_support_app);
        this.tvPrivacyPolicy = rootView.findViewById(R.id.tv_privacy_policy);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Detached inflation keeps the parent's layout params; the addView below honours a true
        // flag and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSettingsBinding((ScrollView) root);
    }
}
