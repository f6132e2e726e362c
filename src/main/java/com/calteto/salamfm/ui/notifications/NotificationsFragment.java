/*
 * Shows the list of notifications fetched from the server. When the view is created it asks the
 * activity-scoped NotificationsViewModel to fetch the list, then observes that list. A non-empty
 * list gets a new NotificationAdapter, and the placeholder logo and description are hidden.
 * Because the view model lives as long as the activity, the last list fetched is delivered to the
 * observer again whenever the fragment's view is recreated.
 */
package com.calteto.salamfm.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.salamfm.Adapters.NotificationAdapter;
import com.calteto.salamfm.Retrofit.Models.GetNotificationsResponse;
import com.calteto.salamfm.databinding.FragmentNotificationsBinding;

import java.util.List;

public class NotificationsFragment extends Fragment {
    FragmentNotificationsBinding binding;
    private NotificationsViewModel notificationsViewModel;
    private Context context;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Scoping the view model to the activity lets it outlive this fragment and be shared with
        // other fragments of the same activity.
        notificationsViewModel =
                new ViewModelProvider(getActivity()).get(NotificationsViewModel.class);
        binding = FragmentNotificationsBinding.inflate(inflater, container, false);
        // The context is kept in a field because it is passed to the fetch request and to the
        // adapter after the view exists.
        context = getContext();
        return binding.getRoot();
    }

    private void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    private void unSubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new request starts each time the view is created, and its result arrives later through
        // the LiveData observed below.
        notificationsViewModel.getNotifications(context);
        notificationsViewModel.getNotificationList().observe(getViewLifecycleOwner(), new Observer<List<GetNotificationsResponse.Datum>>() {
            @Override
            public void onChanged(List<GetNotificationsResponse.Datum> data) {
                // An empty list leaves the placeholder logo and text visible and does not replace
                // any adapter that is already set.
                if (data.size() > 0) {
                    NotificationAdapter notificationAdapter = new NotificationAdapter(data, context);
                    binding.recyclerNotification.setAdapter(notificationAdapter);
                    binding.ivLogo.setVisibility(View.GONE);
                    binding.tvNotificationDesc.setVisibility(View.GONE);
                }


            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
