package com.calteto.salamfm.Model;

/**
 * One slider page: a drawable resource id.
 */
public class SliderImages {

    private int image;

    public SliderImages(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
