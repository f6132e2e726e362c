/*
 * Feeds an auto image slider from a list of SliderImages, setting each page's image from a
 * drawable resource id. The list can be passed at construction, replaced through renewItems or
 * setmSliderItems, or shrunk by deleteItem. Each change calls notifyDataSetChanged so the slider
 * recounts through getCount and redraws its pages.
 */
package com.calteto.salamfm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calteto.salamfm.Model.SliderImages;
import com.calteto.salamfm.databinding.SliderImageBinding;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * Starts empty so getCount returns zero with the one-argument constructor; the two-argument
     * constructor keeps the caller's list reference.
     */
    private List<SliderImages> mSliderItems = new ArrayList<>();


    private Context context;
    SliderImageBinding binding;

    public SliderAdapter(Context context) {
        this.context = context;
    }
    public SliderAdapter(Context context, List<SliderImages> mSliderItems) {
        this.context = context;
        this.mSliderItems = mSliderItems;
    }

    public void renewItems(List<SliderImages> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // Removes from the held list in place, so a list handed in by the caller shrinks too; an
        // index outside 0 to size-1 throws IndexOutOfBoundsException.
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        return new SliderAdapterVH(SliderImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final SliderImages sliderItem = mSliderItems.get(position);
        // getImage supplies a resource id, so every page shows a packaged drawable rather than a
        // downloaded image.
        viewHolder.binding.ivSliderImage.setImageResource(sliderItem.getImage());

    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }
    public void setmSliderItems(List<SliderImages> mSliderItems) {
        this.mSliderItems = mSliderItems;
        notifyDataSetChanged();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        SliderImageBinding binding;
        public SliderAdapterVH(SliderImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
