/*
 * Inflates fragment_privacy, whose root must be a ScrollView, and keeps its one text view, found
 * by id, for callers to fill.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calteto.salamfm.R;

/**
 * View binding for fragment_privacy.xml, as the generator makes it, with the views that the code reads.
 */
public final class FragmentPrivacyBinding {

    private final ScrollView rootView;
    public final TextView text;

    private FragmentPrivacyBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.text = rootView.findViewById(R.id.text);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentPrivacyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params without attaching; only a true flag adds the view, which
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentPrivacyBinding((ScrollView) root);
    }
}
