/*
 * Shows a details pane with two heading and language pairs, one for menus and text and one for
 * voice, plus a warning line. onCreate copies every value from the argument bundle into fields,
 * and onCreateView later writes those fields into the inflated text views. The voice pair is shown
 * only when the flag from the arguments is true.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**
 * Fragment to show the supported details of current Language.
 * Details like current setting for Speech language and supported
 * languages for Menu and Texts
 */
public final class LanguageItemDetailsFragment extends Fragment {

    /**
     * Each field holds one argument value; the accessibility descriptions replace what a screen
     * reader announces for the matching text view.
     */
    public String mMenusAndTextHeading;
    public String mAlexaVoiceHeading;
    public String mMenusAndTextLanguage;
    public String mAlexaVoiceLanguage;
    public String mAlexaPlusWarning;
    public String mMenusAndTextLanguageAccessibilityDescription;
    public String mAlexaVoiceLanguageAccessibilityDescription;
    public String mMenusAndTextHeadingAccessibilityDescription;
    public String mAlexaVoiceHeadingAccessibilityDescription;
    public boolean mShouldShowAlexaVoiceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every string stays null and mShouldShowAlexaVoiceInfo stays false, so
        // the voice heading and language are hidden later.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMenusAndTextHeading = bundle.getString("menusAndTextHeading");
            mAlexaVoiceHeading = bundle.getString("alexaVoiceHeading");
            mMenusAndTextLanguage = bundle.getString("menusAndTextLanguage");
            mAlexaVoiceLanguage = bundle.getString("alexaVoiceLanguage");
            mAlexaPlusWarning = bundle.getString("alexaPlusWarning");
            mMenusAndTextLanguageAccessibilityDescription = bundle
                    .getString("menusAndTextLanguageAccessibilityDescription");
            mAlexaVoiceLanguageAccessibilityDescription = bundle
                    .getString("alexaVoiceLanguageAccessibilityDescription");
            mMenusAndTextHeadingAccessibilityDescription = bundle
                    .getString("menusAndTextHeadingAccessibilityDescription");
            mAlexaVoiceHeadingAccessibilityDescription = bundle
                    .getString("alexaVoiceHeadingAccessibilityDescription");
            // A missing flag reads as false, which also hides the voice rows.
            mShouldShowAlexaVoiceInfo = bundle
                    .getBoolean("shouldShowAlexaVoiceInfo");
        }

    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the framework
        // attaches the returned view itself.
        View rootView =
                        inflater.inflate(
                                R.layout.language_item_details_fragment, container, false);
         TextView menusAndTextHeading = rootView.findViewById(R.id.menus_and_text_heading);
         menusAndTextHeading.setText(mMenusAndTextHeading);
         // A content description is set only when one was provided; otherwise the description from
         // the layout is left untouched.
         if (mMenusAndTextHeadingAccessibilityDescription != null) {
             menusAndTextHeading.setContentDescription(mMenusAndTextHeadingAccessibilityDescription);
         }

         TextView menusAndTextLanguage = rootView.findViewById(R.id.menus_and_text_language);
         menusAndTextLanguage.setText(mMenusAndTextLanguage);
         if (mMenusAndTextLanguageAccessibilityDescription != null) {
             menusAndTextLanguage.setContentDescription(mMenusAndTextLanguageAccessibilityDescription);
         }

         TextView alexaVoiceHeading = rootView.findViewById(R.id.alexa_voice_heading);
         alexaVoiceHeading.setText(mAlexaVoiceHeading);
         if (mAlexaVoiceHeadingAccessibilityDescription != null) {
             alexaVoiceHeading.setContentDescription(mAlexaVoiceHeadingAccessibilityDescription);
         }

         TextView alexaVoiceLanguage = rootView.findViewById(R.id.alexa_voice_language);
         alexaVoiceLanguage.setText(mAlexaVoiceLanguage);
         if (mAlexaVoiceLanguageAccessibilityDescription != null) {
             alexaVoiceLanguage.setContentDescription(mAlexaVoiceLanguageAccessibilityDescription);
         }

        // The warning text is set whatever the voice flag says, and this view is not hidden here.
        TextView voiceWarning = rootView.findViewById(R.id.alexa_plus_warning);
        voiceWarning.setText(mAlexaPlusWarning);

        // Only the voice heading and language are hidden; GONE removes them from the layout, so
        // they leave no blank space.
        if (!mShouldShowAlexaVoiceInfo) {
            alexaVoiceHeading.setVisibility(View.GONE);
            alexaVoiceLanguage.setVisibility(View.GONE);
        }
        return rootView;
    }
}
