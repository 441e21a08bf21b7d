/*
 * Builds fixed placement target strings by joining enum ids with a spaced "@@" separator, so a
 * target names a top-level navigation area, optionally a sub-level, then one or more item groups.
 * Every public constant is computed once during class initialization through createTargetPath,
 * which reads the mId field of the three nested enums. For example, TARGET_HOME_RECENTS becomes
 * "home @@ recents".
 */
package com.amazon.firecard.card;

/**
 * {@link CardTarget} defines constant values for well defined targets on a device.
 */
public final class CardTarget {
    /**
     * Resolves to "home @@ myAppsAndGames"; the CardTarget.ItemGroupId qualifier here and the bare
     * ItemGroupId used below refer to the same nested enum.
     */
    public static final String TARGET_HOME_MY_APPS_AND_GAMES = createTargetPath(
        TopLevelNavId.HOME.mId,
        CardTarget.ItemGroupId.MY_APPS_AND_GAMES.mId );
    public static final String TARGET_APPS_FEATURED_MY_APPS_AND_GAMES = createTargetPath(
        TopLevelNavId.APPS.mId,
        CardTarget.AppsSubLevelNavId.FEATURED.mId,
        CardTarget.ItemGroupId.MY_APPS_AND_GAMES.mId );
    public static final String TARGET_HOME_RECENTS = createTargetPath(
        TopLevelNavId.HOME.mId,
        CardTarget.ItemGroupId.RECENTS.mId );
    public static final String TARGET_HOME_ON_NOW = createTargetPath(
        TopLevelNavId.HOME.mId,
        ItemGroupId.ON_NOW.mId );
    public static final String TARGET_HOME_INPUTS = createTargetPath(
        TopLevelNavId.HOME.mId,
        ItemGroupId.INPUTS.mId );
    public static final String TARGET_LIVE_ON_NOW = createTargetPath( 
        TopLevelNavId.LIVE.mId, 
        ItemGroupId.ON_NOW.mId );
    public static final String TARGET_LIVE_SCHEDULED_ROW = createTargetPath(
        TopLevelNavId.LIVE.mId,
        ItemGroupId.SCHEDULED_RECORDING.mId);
    public static final String TARGET_LIVE_RECORDED_PROGRAMS_ROW = createTargetPath(
        TopLevelNavId.LIVE.mId,
        ItemGroupId.RECORDED_PROGRAMS.mId);
    public static final String TARGET_LIVE_MY_RECORDINGS_ROW = createTargetPath(
        TopLevelNavId.LIVE.mId,
        ItemGroupId.MY_RECORDINGS.mId);
    public static final String TARGET_LIVE_UTILITY_ROW = createTargetPath(
        TopLevelNavId.LIVE.mId,
        ItemGroupId.UTILITY.mId);
    public static final String TARGET_LIVE_PREVIEW = createTargetPath(
        TopLevelNavId.LIVE.mId,
        ItemGroupId.LIVE_PREVIEW.mId );
    /**
     * Has only two elements, so its value is "apps @@ featured", with no item group.
     */
    public static final String TARGET_ROWE_MY_APPS_AND_GAMES_ROW_ID = createTargetPath(
        TopLevelNavId.APPS.mId,
        AppsSubLevelNavId.FEATURED.mId );
    public static final String TARGET_HOME_MY_APPS_AND_GAMES_FUNCTION_CARD = createTargetPath(
        TopLevelNavId.HOME.mId,
        CardTarget.ItemGroupId.MY_APPS_AND_GAMES.mId,
        CardTarget.ItemGroupId.FUNCTION_CARD.mId );
    /**
     * Four elements give "apps @@ featured @@ myAppsAndGames @@ functionCard".
     */
    public static final String TARGET_APPS_FEATURED_MY_APPS_AND_GAMES_FUNCTION_CARD = 
        createTargetPath(
            TopLevelNavId.APPS.mId,
            AppsSubLevelNavId.FEATURED.mId,
            CardTarget.ItemGroupId.MY_APPS_AND_GAMES.mId,
            CardTarget.ItemGroupId.FUNCTION_CARD.mId );
    public static final String TARGET_LIVE_ON_NOW_FUNCTION_CARD = createTargetPath(
        TopLevelNavId.LIVE.mId,
        CardTarget.ItemGroupId.ON_NOW.mId,
        CardTarget.ItemGroupId.FUNCTION_CARD.mId );
    public static final String TARGET_HOME_ON_NOW_FUNCTION_CARD = createTargetPath(
        TopLevelNavId.HOME.mId,
        CardTarget.ItemGroupId.ON_NOW.mId,
        CardTarget.ItemGroupId.FUNCTION_CARD.mId );

    /**
     * Creating target path with delimeters
     */
    private static String createTargetPath( String... targetElements ) {

        // Rejects an empty argument list. Every caller in this class is a static initializer, so a
        // throw here would surface as an ExceptionInInitializerError when the class loads; all
        // callers above pass at least two elements.
        if ( targetElements.length == 0 ) {
            throw new IllegalArgumentException( "Invalid targetElements parameter; it " +
                    "must be a list of one or more target element setings" );
        }

        final String delimiter = "@@";
        final String spacerInDelimiter = " ";

        // counter tracks how many elements remain and is decremented before the test, so the
        // separator is written after every element except the last. With three elements the checks
        // see 2, 1 and 0, giving "a @@ b @@ c". A null element is appended as the text "null".
        int counter = targetElements.length;
        final StringBuilder builder = new StringBuilder();
        for ( final String targetElement : targetElements ) {
            builder.append( targetElement );
            if ( --counter > 0 ) {
                builder.append( spacerInDelimiter )
                        .append( delimiter )
                        .append( spacerInDelimiter );
            }
        }
        return builder.toString();
    }

    /**
     * The Amazon top level navigation Ids.
     */
    public enum TopLevelNavId {
        /**
         * No constant in this class uses SETTINGS.
         */
        HOME( "home" ),
        LIVE( "live" ),
        APPS( "apps" ),
        SETTINGS( "settings" );

        /**
         * Public, unlike the mId fields of the other two enums, which are package-private and so
         * readable only inside com.amazon.firecard.card.
         */
        public final String mId;

        TopLevelNavId( final String id ) {
            mId = id;
        }
    }

    /**
     * These are the known item group Ids used to target a specific placement.
     */
    public enum ItemGroupId {
        /**
         * Each constant's string, not its name, is what appears in a target path; BLACKBIRD, for
         * instance, contributes "sponsored-blackbird".
         */
        MY_APPS_AND_GAMES( "myAppsAndGames" ),
        ON_NOW( "onNow" ),
        RECENTS( "recents" ),
        FEATURED_ROTATOR( "featuredRotator" ),
        SPONSORED( "sponsored" ),
        INPUTS( "inputs" ),
        RECOMMENDATION( "recommendation" ),
        ANDROID_TV_RECS_ROW( "androidTvRecs" ),
        SCHEDULED_RECORDING( "scheduledRecording" ),
        RECORDED_PROGRAMS( "recordedProgram" ),
        MY_RECORDINGS( "myRecordings" ),
        LIVE_PREVIEW( "livePreview" ),
        BLACKBIRD( "sponsored-blackbird" ),
        UTILITY( "utility" ),
        FUNCTION_CARD( "functionCard" );
        final String mId;

        ItemGroupId( final String id ) {
            mId = id;
        }
    }

    /**
     * This is the known secondary navigation Ids when the top level navigation is APPS.
     */
    public enum AppsSubLevelNavId {
        FEATURED( "featured" ),
        GAMES( "games" ),
        CATEGORIES( "categories" );
        final String mId;

        AppsSubLevelNavId( final String id ) {
            mId = id;
        }
    }
}
