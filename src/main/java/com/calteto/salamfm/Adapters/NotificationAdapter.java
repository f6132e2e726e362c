/*
 * Shows a list of notification records in a RecyclerView, one row per record. Each holder inflates
 * a view-binding layout, and each bind fills the row's image, title and body text. The list
 * reference is held as given and can be swapped through setnotificationArray, which redraws every
 * row.
 */
package com.calteto.salamfm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.salamfm.Retrofit.Models.GetNotificationsResponse;
import com.calteto.salamfm.databinding.NotificationItemBinding;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
{
    private static final String TAG = "NotificationAdapter";
    /**
     * Held by reference, not copied; a null list counts as zero rows in getItemCount.
     */
    List<GetNotificationsResponse.Datum> notificationArray;
    Context context;
    /**
     * Never assigned in the shown code, so no click reaches a listener through it.
     */
    private onClickItemListener itemListener;

    public NotificationAdapter(List<GetNotificationsResponse.Datum> listArray, Context context) {
        this.notificationArray = listArray;
        this.context = context;
    }

    public interface onClickItemListener{
        void onClickItemListener(int type, int position);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(NotificationItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }


    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // RecyclerView passes positions below getItemCount, so get stays inside the current list.
        GetNotificationsResponse.Datum data = notificationArray.get(position);
        // The record's image field is appended to a fixed server prefix to form the URL Glide
        // loads; Glide is tied to the adapter's context, not the row's view.
        Glide.with(context).load("http://radio-station.example/app/" + data.getImage()).into(holder.binding.ivNotificationImage);
        holder.binding.tvNotificationTitle.setText(data.getTitle());
        holder.binding.tvNotificationDesc.setText(data.getContent());
    }
    public void setnotificationArray(List<GetNotificationsResponse.Datum> notificationList) {
        this.notificationArray = notificationList;
        // Reports a full data change, so every visible row is rebound rather than only the rows
        // that differ.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An adapter built with a null list shows nothing until setnotificationArray supplies one.
        return notificationArray == null ? 0 : notificationArray.size();
    }
    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        NotificationItemBinding binding;
        /**
         * This constructor leaves binding null; onCreateViewHolder uses only the binding
         * constructor, so onBindViewHolder can rely on binding being set.
         */
        public NotificationViewHolder(View itemView, onClickItemListener itemListener) {

            super(itemView);

        }

        public NotificationViewHolder(NotificationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
