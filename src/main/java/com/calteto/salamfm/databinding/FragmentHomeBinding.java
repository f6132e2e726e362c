/*
 * Inflates fragment_home and resolves four of its views by id once, holding them in final public
 * fields so callers skip repeated lookups; inflate casts the root to LinearLayout, so the layout's
 * root must be one.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calteto.salamfm.R;
import io.gresse.hugo.vumeterlibrary.VuMeterView;

/**
 * View binding for fragment_home.xml, as the generator makes it, with the views that the code reads.
 */
public final class FragmentHomeBinding {

    private final LinearLayout rootView;
    public final TextView noInternet;
    public final VuMeterView visualizer;
    public final ImageView ivPause2;
    public final SeekBar volumeSeekbar;

    /**
     * Private, so inflate is the only way to get a binding.
     */
    private FragmentHomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.noInternet = rootView.findViewById(R.id.no_internet);
        this.visualizer = rootView.findViewById(R.id.visualizer);
        this.ivPause2 = rootView.findViewById(R.id.iv_pause2);
        this.volumeSeekbar = rootView.findViewById(R.id.volume_seekbar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHomeBinding((LinearLayout) root);
    }
}
