/*
 * Carries the text shown for one locale option, built through the Lombok builder. It holds the
 * LocaleSetting, title and region strings, the headings and language names for menus/text and for
 * Alexa voice, accessibility descriptions, a metric name and ordering hints. The builder calls the
 * explicit constructor below.
 */
package com.amazon.tv.sysappsutilslib.locale;

import com.amazon.tv.sysappsutilslib.constants.Constants;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
public final class LocaleInfo {
  public LocaleSetting localeSetting;

  public String title;
  public String regionName;

  public String menusAndTextHeading;
  public String alexaVoiceHeading;
  public String menusAndTextLanguage;
  public String alexaVoiceLanguage;

  public String menusAndTextHeadingAccessibilityDescription;
  public String alexaVoiceHeadingAccessibilityDescription;
  public String menusAndTextLanguageAccessibilityDescription;
  public String alexaVoiceLanguageAccessibilityDescription;

  public String metricName;

  public String titleContentDescription;
  public String regionContentDescription;
  public boolean isRegionNameAccessibilityUnSupported;

  public String placeAfter;
  public boolean isRecommended;
  /**
   * A builder that never sets recommendedRank gets the constant default; explicitly setting null
   * stores null.
   */
  @Builder.Default public Integer recommendedRank = Constants.DEFAULT_RECOMMENDED_RANK;

  LocaleInfo(
      @NonNull LocaleSetting localeSetting,
      @NonNull String title,
      @NonNull String regionName,
      @NonNull String menusAndTextHeading,
      @NonNull String alexaVoiceHeading,
      @NonNull String menusAndTextLanguage,
      String alexaVoiceLanguage,
      String menusAndTextHeadingAccessibilityDescription,
      String alexaVoiceHeadingAccessibilityDescription,
      String menusAndTextLanguageAccessibilityDescription,
      String alexaVoiceLanguageAccessibilityDescription,
      String metricName,
      @NonNull String titleContentDescription,
      String regionContentDescription,
      boolean isRegionNameAccessibilityUnSupported,
      String placeAfter,
      boolean isRecommended,
      Integer recommendedRank) {

    this.localeSetting = localeSetting;

    this.title = title;
    this.regionName = regionName;

    this.menusAndTextHeading = menusAndTextHeading;
    this.alexaVoiceHeading = alexaVoiceHeading;
    this.menusAndTextLanguage = menusAndTextLanguage;
    this.alexaVoiceLanguage = alexaVoiceLanguage;

    this.menusAndTextHeadingAccessibilityDescription = menusAndTextHeadingAccessibilityDescription;
    this.alexaVoiceHeadingAccessibilityDescription = alexaVoiceHeadingAccessibilityDescription;
    this.menusAndTextLanguageAccessibilityDescription =
        menusAndTextLanguageAccessibilityDescription;
    this.alexaVoiceLanguageAccessibilityDescription = alexaVoiceLanguageAccessibilityDescription;

    this.metricName = metricName;

    this.titleContentDescription = titleContentDescription;
    this.regionContentDescription = regionContentDescription;
    this.isRegionNameAccessibilityUnSupported = isRegionNameAccessibilityUnSupported;

    this.placeAfter = placeAfter;
    this.isRecommended = isRecommended;
    this.recommendedRank = recommendedRank;
  }
}
