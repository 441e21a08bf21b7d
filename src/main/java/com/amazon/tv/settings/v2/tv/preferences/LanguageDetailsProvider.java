/*
 * Builds the details pane for one language row as a LanguageItemDetailsFragment whose argument
 * bundle holds the row's headings, language texts and accessibility descriptions. It also holds a
 * flag and an optional warning text. The warning depends on two things: the candidate locale, and
 * the entry at the activity's current-locale index in the static list. So that list must already
 * be populated when createFragment runs.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.Fragment;
import android.os.Bundle;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;

import java.util.Locale;

/**
 * Details provider for language items.
 */
final class LanguageDetailsProvider implements Layout.DetailsProvider {
    private final LocaleInfo        locale;
    private final LanguageSelectActivity languageActivity;
    /**
     * Computed once per build of the selection group by the layout getter and copied unchanged
     * into the bundle.
     */
    private final boolean           shouldShowAlexaVoiceInfo;

    LanguageDetailsProvider(final LanguageSelectActivity languageActivity,
            final LocaleInfo locale,
            final boolean shouldShowAlexaVoiceInfo) {
        this.languageActivity = languageActivity;
        this.locale = locale;
        this.shouldShowAlexaVoiceInfo = shouldShowAlexaVoiceInfo;
    }

    @Override
    public Fragment createFragment(final Layout.LayoutTreeNode node, final int root) {

        final String menusAndTextHeading = locale.getMenusAndTextHeading();
        final String alexaVoiceHeading = locale.getAlexaVoiceHeading();
        final String menusAndTextLanguage = locale.getMenusAndTextLanguage();
        final String alexaVoiceLanguage = locale.getAlexaVoiceLanguage();

        // Stays the empty string when no warning applies, so the bundle never carries null under
        // this key.
        String alexaPlusWarning = "";
        // getCurrentLocaleIndex never returns a negative value, but the static list must already
        // contain the index it returns.
        LocaleInfo currentLanguage = LanguageSelectActivity.mLocaleInfoList.get(
                languageActivity.getCurrentLocaleIndex());

        // Check for English language in current and proposed locales
        boolean isCurrentLocaleEnglish =
                currentLanguage.getLocaleSetting().getPrimaryLocale().equals(Locale.US);
        // A null list of secondary codes and an empty one are treated alike. A US English primary
        // with either counts as plain US English.
        boolean hasNullOrEmptySecondaryLocaleCurrent =
                (currentLanguage.getLocaleSetting().getSecondaryLocalesCode() == null) ||
                        currentLanguage.getLocaleSetting().getSecondaryLocalesCode().isEmpty();
        // After the next block this is true only when the current setting is plain US English and
        // the candidate is not. For example, current en-US with no secondaries and candidate de-DE
        // gives true. The same current setting with candidate en-US and no secondaries gives
        // false. A current setting that is not en-US, or that has secondary codes, always gives
        // false.
        boolean isSwitchingFromEnglishToEnglish =
                isCurrentLocaleEnglish && hasNullOrEmptySecondaryLocaleCurrent;

        // The candidate is examined only when the current setting is plain US English; otherwise
        // the flag is already false and no warning is built.
        if (isSwitchingFromEnglishToEnglish) {
            boolean isNewLocaleEnglish = locale.getLocaleSetting()
                    .getPrimaryLocale().equals(Locale.US);
            boolean hasNullOrEmptySecondaryLocaleNew =
                    (locale.getLocaleSetting().getSecondaryLocalesCode() == null) ||
                            locale.getLocaleSetting().getSecondaryLocalesCode().isEmpty();
            isSwitchingFromEnglishToEnglish =
                    !(isNewLocaleEnglish &&  hasNullOrEmptySecondaryLocaleNew);
        }
        if (isSwitchingFromEnglishToEnglish) {
            // use primary locale to get the language specific warning
            Locale loc =
                    Locale.forLanguageTag(locale.getLocaleSetting().
                            getPrimaryLocale().getLanguage());

            // Only the language part of the primary locale is used, so regional variants share one
            // resource. A primary of de-DE becomes the tag "de" and the resource name ends in
            // "_de".
            String languageCode = "alexa_plus_language_change_warning_" + loc;
            // getIdentifier returns 0 when the package has no string resource with that name. In
            // that case the English warning below is used instead.
            int alexaWarningResource = languageActivity.mContext.
                    getResources().getIdentifier(languageCode, "string",
                    languageActivity.mContext.getPackageName());

            alexaPlusWarning = (alexaWarningResource != 0)
                    ? languageActivity.mContext.getString(alexaWarningResource)
                    : languageActivity.mContext.getString(R.string.alexa_plus_language_change_warning_en);
        }

        final String menusAndTextHeadingAccessibilityDescription =
                locale.getMenusAndTextHeadingAccessibilityDescription();
        final String alexaVoiceHeadingAccessibilityDescription =
                locale.getAlexaVoiceHeadingAccessibilityDescription();
        final String menusAndTextLanguageAccessibilityDescription =
                locale.getMenusAndTextLanguageAccessibilityDescription();
        final String alexaVoiceLanguageAccessibilityDescription =
                locale.getAlexaVoiceLanguageAccessibilityDescription();

        // Every value is read fresh from the LocaleInfo on each call. The pane therefore shows
        // text the activity set on the entry after the list was built, such as the Alexa voice
        // language filled in for dynamic locales.
        final LanguageItemDetailsFragment fragment = new LanguageItemDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("menusAndTextHeading", menusAndTextHeading);
        bundle.putString("alexaVoiceHeading", alexaVoiceHeading);
        bundle.putString("menusAndTextLanguage", menusAndTextLanguage);
        bundle.putString("alexaVoiceLanguage", alexaVoiceLanguage);
        bundle.putString("alexaPlusWarning", alexaPlusWarning);

        bundle.putString("menusAndTextHeadingAccessibilityDescription",
                menusAndTextHeadingAccessibilityDescription);
        bundle.putString("alexaVoiceHeadingAccessibilityDescription",
                alexaVoiceHeadingAccessibilityDescription);
        bundle.putString("menusAndTextLanguageAccessibilityDescription",
                menusAndTextLanguageAccessibilityDescription);
        bundle.putString("alexaVoiceLanguageAccessibilityDescription",
                alexaVoiceLanguageAccessibilityDescription);
        bundle.putBoolean("shouldShowAlexaVoiceInfo", shouldShowAlexaVoiceInfo);

        fragment.setArguments(bundle);
        return fragment;
    }
}
