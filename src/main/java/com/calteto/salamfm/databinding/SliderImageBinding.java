/*
 * Inflates slider_image, whose root is itself an ImageView, and exposes that view both as the root
 * and as ivSliderImage.
 */
package com.calteto.salamfm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calteto.salamfm.R;

/**
 * View binding for slider_image.xml, as the generator makes it, with the views that the code reads.
 */
public final class SliderImageBinding {

    private final ImageView rootView;
    public final ImageView ivSliderImage;

    private SliderImageBinding(ImageView rootView) {
        this.rootView = rootView;
        // An ImageView has no children, so findViewById can match only the root itself, when its
        // id is iv_slider_image.
        this.ivSliderImage = rootView.findViewById(R.id.iv_slider_image);
    }

    public ImageView getRoot() {
        return rootView;
    }

    public static SliderImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.slider_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SliderImageBinding((ImageView) root);
    }
}
