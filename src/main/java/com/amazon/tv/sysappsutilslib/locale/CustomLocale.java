/*
 * Declares the Locale constants that AlexaLocaleInfoProvider and other locale code share. Most are
 * built from a language and a region with the two-argument constructor, and one uses
 * Locale.Builder to add a script. Sets, maps and tag lists match these values through
 * Locale.equals, so two constants with the same language and region act as the same key, whatever
 * their names.
 */
package com.amazon.tv.sysappsutilslib.locale;

import java.util.Locale;

/**
 * A collection of locales.
 */
public final class CustomLocale {

    /**
     * The constructor lower-cases the language and upper-cases the region, so this constant equals
     * any other "en"/"IN" locale, and toLanguageTag gives "en-IN".
     */
    public static final Locale ENGLISH_INDIA = new Locale("en", "IN");
    public static final Locale HINDI = new Locale("hi", "IN");

    /**
     * PORTUGUESE and BRAZIL below are both "pt-BR", so they are equal and can stand in for each
     * other as set members or map keys.
     */
    public static final Locale PORTUGUESE = new Locale("pt", "BR");
    public static final Locale ENGLISH_AUSTRALIA = new Locale("en", "AU");

    public static final Locale SPANISH_MEXICO = new Locale("es", "MX");
    public static final Locale SPANISH = new Locale("es", "ES");

    public static final Locale SPANISH_US = new Locale("es", "US");
    /**
     * GERMAN_AUSTRIA through PORTUGUESE_PORTUGAL, together with ENGLISH_IRELAND, are keys of
     * ALEXA_LOCALE_MAP, so changing their language or region changes which caller locales get
     * remapped.
     */
    public static final Locale GERMAN_AUSTRIA = new Locale("de", "AT");
    public static final Locale DUTCH = new Locale("nl", "NL");
    public static final Locale SWEDEN = new Locale("sv", "SE");
    public static final Locale POLISH = new Locale("pl", "PL");
    public static final Locale PORTUGUESE_PORTUGAL = new Locale("pt", "PT");

    /**
     * Several values below repeat: DANISH equals DENMARK ("da-DK"), FINNISH_FINLAND equals FINLAND
     * ("fi-FI"), and NORWEGIAN_NORWAY equals NORWAY ("nb-NO"); editing one leaves its twin
     * unchanged.
     */
    public static final Locale DANISH = new Locale("da", "DK");
    public static final Locale FINNISH_FINLAND = new Locale("fi", "FI");
    public static final Locale NORWEGIAN_NORWAY = new Locale("nb", "NO");
    public static final Locale KOREAN_SOUTH_KOREA = new Locale("ko", "KR");
    public static final Locale TURKEY = new Locale("tr", "TR");
    public static final Locale GREECE = new Locale("el", "GR");
    public static final Locale NORWAY = new Locale("nb", "NO");
    public static final Locale FINLAND = new Locale("fi", "FI");
    public static final Locale DENMARK = new Locale("da", "DK");
    public static final Locale LATVIA = new Locale("lv", "LV");
    public static final Locale LITHUANIA = new Locale("lt", "LT");
    public static final Locale ESTONIA = new Locale("et", "EE");
    public static final Locale CZECH = new Locale("cs", "CZ");
    public static final Locale SLOVAKIA = new Locale("sk", "SK");
    public static final Locale HUNGARY = new Locale("hu", "HU");
    public static final Locale ICELAND = new Locale("is", "IS");
    public static final Locale BULGARIA = new Locale("bg", "BG");
    public static final Locale ROMANIAN = new Locale("ro", "RO");
    /**
     * The builder sets a real script, while the three-argument constructor would set a variant.
     * The result's tag is "sr-Latn-RS", and it does not equal a plain "sr-RS" locale or
     * MONTENEGRO, which shares "sr" but has no script.
     */
    public static final Locale SERBIAN = new Locale.Builder().setLanguage("sr").setRegion("RS").setScript("Latn").build();
    public static final Locale MONTENEGRO = new Locale("sr", "ME");
    public static final Locale CROATIAN = new Locale("hr", "HR");
    public static final Locale SLOVENE = new Locale("sl", "SI");
    public static final Locale CATALAN = new Locale("ca", "AD");
    // Pseudo-locale
    public static final Locale PSEUDO = new Locale("cs", "XC");
    /**
     * These pair a language with a region other than the language's main one, such as "ro-MD" and
     * "da-GL", so each is a separate key from the main locale of its language.
     */
    public static final Locale ROMANIAN_MOLDOVA = new Locale("ro", "MD");
    public static final Locale DANISH_GREENLAND = new Locale("da", "GL");
    public static final Locale ENGLISH_GIBRALTAR = new Locale("en", "GI");
    public static final Locale DANISH_FAEROE_ISLANDS = new Locale("da", "FO");
    public static final Locale ITALIAN_SAN_MARINO = new Locale("it", "SM");
    public static final Locale CHINESE_HONG_KONG = new Locale("zh", "HK");
    public static final Locale CHINESE_TAIWAN    = new Locale("zh", "TW");
    public static final Locale ARMENIA = new Locale("hy", "AM");
    public static final Locale ENGLISH_NEW_ZEALAND = new Locale("en", "NZ");

    public static final Locale BOSNIA_HERZEGOVINA = new Locale("bs", "BA");
    public static final Locale ALBANIA = new Locale("sq", "AL");
    public static final Locale NORTH_MACEDONIA = new Locale("mk", "MK");
    public static final Locale GEORGIA = new Locale("ka", "GE");
    public static final Locale BRAZIL = new Locale("pt", "BR");
    public static final Locale ENGLISH_IRELAND = new Locale("en", "IE");
    /**
     * This value equals Locale.JAPAN, which is why SUPPORTED_ALEXA_LOCALES accepts it even though
     * the set stores Locale.JAPAN.
     */
    public static final Locale JAPANESE_JAPAN = new Locale("ja", "JP");

}
