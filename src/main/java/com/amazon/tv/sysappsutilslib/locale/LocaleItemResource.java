/*
 * Holds the Android string resource ids that the locale page reads for one locale; Lombok supplies
 * a public all-args constructor, a builder and getters, and rejects null for every field marked
 * @NonNull.
 */
package com.amazon.tv.sysappsutilslib.locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder
@Getter
public final class LocaleItemResource {
    @NonNull
    private final Integer title;
    @NonNull
    private final Integer regionName;
    @NonNull
    private final Integer titleContentDescription;
    @NonNull
    private final Integer regionContentDescription;
    @NonNull
    private final Integer menusAndTextHeading;
    @NonNull
    private final Integer alexaVoiceHeading;
    /**
     * May be null; LocaleUtils treats null or zero as unset and falls back to alexaVoiceHeading.
     */
    public final Integer dlsAlexaVoiceHeader;
    @NonNull
    private final Integer localePairSeparator;
    public final Integer menusAndTextHeadingAccessibilityDescription;
    public final Integer alexaVoiceHeadingAccessibilityDescription;
    public final Integer localePairSeparatorAccessibilityDescription;
}
