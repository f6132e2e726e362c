/*
 * Settings screen with a language picker dialog, a support link from SettingsViewModel, a widget
 * pin button, a link to the privacy page and a switch for topic notifications. The language choice
 * is saved in the "prefrenceLang" preferences under "Lang". It is applied on attach and on
 * confirm, after which the activity is recreated so the new locale takes effect. The notification
 * switch keeps its state in "notificationStatus" through SharedPreferenceClass and subscribes to
 * or unsubscribes from the "salam-fm" topic.
 */
package com.calteto.salamfm.ui.settings;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.salamfm.LocaleHelper;
import com.calteto.salamfm.PlayPauseWidget;
import com.calteto.salamfm.R;
import com.calteto.salamfm.Retrofit.Models.GetSupportLinkResponse;
import com.calteto.salamfm.SharedPreferenceClass;
import com.calteto.salamfm.databinding.FragmentSettingsBinding;

import java.util.Locale;

public class SettingsFragment extends Fragment {
    FragmentSettingsBinding binding;
    /**
     * This field is set in onViewCreated and read by the language dialog. onAttach uses a local
     * variable of the same name instead.
     */
    SharedPreferences myPrefrences;
    private SettingsViewModel settingsViewModel;
    private Context context;
    /**
     * Computed once when the view is created and not updated afterwards, so the toast reflects the
     * network state at that moment.
     */
    private boolean connected;
    /**
     * 0 means no language was picked in the dialog, 1 means Arabic and 2 means English. It is set
     * by the radio listener and never reset, so it keeps its value between openings of the dialog.
     */
    int selected;
    boolean switchStatus = true;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        settingsViewModel =
                new ViewModelProvider(getActivity()).get(SettingsViewModel.class);
        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        context = getContext();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SharedPreferences myPrefrences;
        myPrefrences = context.getSharedPreferences("prefrenceLang", Context.MODE_PRIVATE);
        // Applies the saved language to the context each time the fragment attaches. A saved value
        // other than "ar" or "en" is ignored.
        if (myPrefrences.contains("Lang")) {
            if (myPrefrences.getString("Lang", null).equals("ar")) {
                LocaleHelper.setLocale(context, "ar");
            } else if (myPrefrences.getString("Lang", null).equals("en")) {
                LocaleHelper.setLocale(context, "en");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Since && binds tighter than ||, this reads as (mobile present and connected) || wifi
        // connected.
        connected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;


        // The request starts before observing. If the activity-scoped view model already holds a
        // value, the observer gets that value at once.
        settingsViewModel.getSupportLink(context);
        settingsViewModel.getSupportLinkResponseMutableLiveData().observe(getViewLifecycleOwner(), new Observer<GetSupportLinkResponse>() {
            @Override
            public void onChanged(GetSupportLinkResponse getSupportLinkResponse) {
                // The view model publishes null when the call fails. In that case a toast is shown
                // only if there was no network when the view was created.
                if (getSupportLinkResponse != null) {
                    binding.tvSupportApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getSupportLinkResponse.getData().toString()));
                            // startActivity throws when no app can handle the URI, and that
                            // exception is caught and ignored here, so the tap does nothing.
                            try {
                                startActivity(intent);
                            }catch (Exception e){
                            }
                        }
                    });
                } else if (connected == false) {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myPrefrences = context.getSharedPreferences("prefrenceLang", Context.MODE_PRIVATE);


        binding.tvLangString.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        // Requesting a pinned widget needs API 26, so the button and its divider are hidden on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.pinWidget.setVisibility(View.GONE);
            binding.divider3.setVisibility(View.GONE);
        }

        SharedPreferences isAdded = context.getSharedPreferences("widget_data", Context.MODE_PRIVATE);
        // If the "widget" flag in "widget_data" is set, the pin button starts dimmed and disabled.
        if (isAdded.getBoolean("widget", false) == true) {
            binding.pinWidget.setAlpha(.5f);
            binding.pinWidget.setEnabled(false);
        }

        binding.pinWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version check is repeated inside the listener because the pinning calls
                // exist only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
                    ComponentName myWidget = new ComponentName(context, PlayPauseWidget.class);
                    Bundle extras = new Bundle();
                    if (appWidgetManager.isRequestPinAppWidgetSupported()) {

                        Intent pinnedWidgetCallbackIntent = new Intent(context, PlayPauseWidget.class);

                        // This broadcast to PlayPauseWidget is the callback sent when pinning
                        // succeeds.
                        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                                pinnedWidgetCallbackIntent, 0);

                        appWidgetManager.requestPinAppWidget(myWidget, extras,
                                successCallback);

                    }
                    // The button is disabled after any click on API 26 or later, even when pinning
                    // is not supported or the user declines. It is only enabled again after the
                    // view is recreated.
                    binding.pinWidget.setAlpha(.5f);
                    binding.pinWidget.setEnabled(false);
                }
            }
        });

        binding.tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).navigate(R.id.navigation_privacy);
            }
        });

        //save SWITCH STATE: on until a choice is saved
        if (!context.getSharedPreferences(SharedPreferenceClass.MY_PREFS_NAME, Context.MODE_PRIVATE).contains("notificationStatus")) {
            SharedPreferenceClass.storeKey(context, "notificationStatus", true);
        }

        switchStatus = SharedPreferenceClass.getbooleanStoredKey(context, "notificationStatus");


        // The switch is set before its listener is attached, so restoring the saved state does not
        // subscribe or unsubscribe.
        if (switchStatus) {
            binding.notificationSwitch.setChecked(true);
        } else {
            binding.notificationSwitch.setChecked(false);

        }

        // Set an OnCheckedChangeListener
        binding.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Firebase topic calls run in the background and their results are not
                // checked. The new state is saved either way.
                if (!isChecked) {
                    unSubscribeTopic("salam-fm");
                } else if (isChecked) {
                    subscribeTopic("salam-fm");
                }
                SharedPreferenceClass.storeKey(context, "notificationStatus", isChecked);

            }
        });


    }

    private void showAlertDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_language_dialog);
        final Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        final Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group_lang);
        RadioButton arRadioButton = dialog.findViewById(R.id.radio_arabic);
        RadioButton enRadioButton = dialog.findViewById(R.id.radio_english);


        // The language alone is compared, so regional forms such as "en-US" preselect too.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            arRadioButton.setChecked(true);
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            enRadioButton.setChecked(true);
        }

        // The saved choice is checked after the system-language preselection, so it overrides that
        // preselection. Both happen before the listener is attached, so neither one writes to the
        // preferences.
        if (myPrefrences.contains("Lang")) {
            if (myPrefrences.getString("Lang", null).equals("ar")) {

                arRadioButton.setChecked(true);
            } else if (myPrefrences.getString("Lang", null).equals("en")) {
                enRadioButton.setChecked(true);
            }

        }


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is saved and the label changes as soon as a radio button is picked,
                // before Confirm. Cancel only closes the dialog, so the saved "Lang" still
                // changes, and it is applied on the next attach.
                if (checkedId == R.id.radio_arabic) {
                    myPrefrences.edit().putString("Lang", "ar").apply();
                    binding.tvLangString.setText("العربية");
                    selected = 1;
                } else if (checkedId == R.id.radio_english) {
                    myPrefrences.edit().putString("Lang", "en").apply();
                    binding.tvLangString.setText("English");
                    selected = 2;
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If selected is still 0, no locale is set, but the activity is still recreated.
                if (selected == 1) {
                    LocaleHelper.setLocale(context, "ar");
                } else if (selected == 2) {
                    LocaleHelper.setLocale(context, "en");
                }
                dialog.dismiss();
                // getActivity returns null once the fragment is detached, so the activity is
                // recreated only while it is attached.
                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any exception from show, for example when the window is already gone, is ignored and the
        // dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception ignored) {

        }
    }


    private void unSubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    private void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }


}
