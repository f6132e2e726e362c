/*
 * Shows the privacy policy text, read from an app asset chosen by the device's default language.
 * The file is read line by line into a StringBuilder on the main thread, and the result is set on
 * the text view in one step. A failure to open or read the file is only logged, and the text view
 * keeps whatever text its layout gave it.
 */
package com.calteto.salamfm.ui.privacy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calteto.salamfm.databinding.FragmentPrivacyBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class PrivacyFragment extends Fragment {

    private static final String TAG = "PrivacyFragment";
    private Context context;

    private FragmentPrivacyBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentPrivacyBinding.inflate(inflater, container, false);
        // The context is kept in a field because it is used for asset access in onViewCreated.
        context=getContext();

        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BufferedReader reader = null;
        try {
            // An English default locale, of any region, selects the English file; any other
            // language falls back to "privacy_ar".
            reader =
                    new BufferedReader(
                            new InputStreamReader(context.getAssets().open(Locale.getDefault().getLanguage().equals("en")?"privacy_en":"privacy_ar")));
            // do reading, usually loop until end of file reading
            String mLine;
            StringBuilder content = new StringBuilder();
            // readLine removes line endings, so a "\n" is added back to each line. The text
            // therefore always ends with a newline, and CRLF line endings become LF.
            while ((mLine = reader.readLine()) != null) {
                content.append(mLine + "\n");
            }
            Log.d(TAG, "onViewCreated:w " +content.toString());
            // The text is set only after the whole file has been read, so a read error part-way
            // through shows nothing from the file.
            binding.text.setText(content.toString());
        } catch (IOException e) {
            //log the exception
            Log.d(TAG, "onViewCreated:q " + e.getLocalizedMessage() );
        } finally {
            // The reader is still null if opening the asset threw, so close is called only on a
            // reader that was opened. An error from close is logged and ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    Log.d(TAG, "onViewCreated:3 " + e.getLocalizedMessage() );
                }
            }
        }


    }


}
