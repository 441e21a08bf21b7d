// Stand-in for com.amazon.tv.karma.Karma (the routing service client that tells which Alexa experience
// the device offers; the service is another app on the device). It reads the experience the routing
// service published in Settings.Global "karma_alexa_experience"; with nothing published the routing
// app is taken as absent.
package com.amazon.tv.karma;

import android.content.Context;
import android.provider.Settings;

public final class Karma {
    public static final String ALEXA_EXPERIENCE_SETTING = "karma_alexa_experience";

    private final Context mContext;

    private Karma(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Karma getInstance(Context context) {
        return new Karma(context);
    }

    public Contract.AlexaExperience getAlexaExperience()
            throws UnsupportedAlexaExperienceException, RoutingAppException {
        String value = Settings.Global.getString(mContext.getContentResolver(), ALEXA_EXPERIENCE_SETTING);
        if (value == null) {
            throw new RoutingAppException("No routing app answered");
        }
        try {
            return Contract.AlexaExperience.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedAlexaExperienceException("Unsupported Alexa experience: " + value);
        }
    }
}
