/*
 * Shows the cookie-consent screen with Accept and Decline buttons and records the user's choice.
 * onCreate fills in a country-specific preference-page link, keeps the launching intent in mIntent
 * and derives from it whether the screen came from OOBE, then wires the buttons; onNewIntent
 * refreshes those two fields. Each button writes ACCEPT_ALL or REJECT_ALL through the cookie
 * preference setting handler, reports success to the profile manager when APS launched the screen,
 * emits a counter metric, returns the user to OOBE when launched from there, and finishes.
 * onResume closes the screen when no user location is loaded and otherwise swaps in UK- or
 * Turkish-specific texts.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.accessibility.AmazonAccessibilityDelegate;
import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CookiePreferenceSelectionActivity extends Activity {
    private final String TAG = "CookiePreferenceSelectionActivity";
    /**
     * Token for an OOBE launch; emitCookieConsentMetric strips the leading underscore, so the
     * metric's view tag becomes "oobe".
     */
    private static final String TOKEN = "_oobe";
    /**
     * Consent tag value recorded when the metric is emitted with an empty suffix, that is when the
     * screen is opened rather than answered.
     */
    public final String OPENED = "opened";
    private static final String COOKIE_CONSENT_KEY = "cookieConsentKey";
    private static final String VIEW_TOKEN = "token";
    private static final String METRIC_ID = "5f68roj5";
    /**
     * Set in onCreate and onNewIntent from startedFromOOBE; it decides back-button handling, the
     * metric's view tag and whether a click returns to OOBE.
     */
    public boolean mIsLaunchedFromOOBE;
    public AmazonProfileManager mAmazonProfileManager;
    /**
     * Launching intent, replaced by onNewIntent; read by the back handler, the launch-source
     * checks and restoreToOobe.
     */
    public Intent mIntent;
    public Context mContext;
    /**
     * Fetched again from the factory on every button click, just before the asynchronous update.
     */
    public SettingHandler<String> mSettingHandler;
    /**
     * Keys are lower-case, and the lookup lower-cases the stored country. Both "uk" and "gb" map to
     * the UK page, as the country list uses "GB".
     */
    public static final HashMap COR_TO_URL_RES_ID = new HashMap<String, Integer>();
    static {
        // Cookie Preference Management (CPM) webpages for Amazon locales.
        COR_TO_URL_RES_ID.put("uk", R.string.cookie_preference_mycd_url_cuk);
        COR_TO_URL_RES_ID.put("gb", R.string.cookie_preference_mycd_url_cuk);
        COR_TO_URL_RES_ID.put("de", R.string.cookie_preference_mycd_url_cde);
        COR_TO_URL_RES_ID.put("es", R.string.cookie_preference_mycd_url_ces);
        COR_TO_URL_RES_ID.put("it", R.string.cookie_preference_mycd_url_cit);
        COR_TO_URL_RES_ID.put("nl", R.string.cookie_preference_mycd_url_cnl);
        COR_TO_URL_RES_ID.put("pl", R.string.cookie_preference_mycd_url_cpl);
        COR_TO_URL_RES_ID.put("fr", R.string.cookie_preference_mycd_url_cfr);
        COR_TO_URL_RES_ID.put("se", R.string.cookie_preference_mycd_url_cse);
        COR_TO_URL_RES_ID.put("be", R.string.cookie_preference_mycd_url_cbe);
        COR_TO_URL_RES_ID.put("at", R.string.cookie_preference_mycd_url_cde);
        COR_TO_URL_RES_ID.put("tr", R.string.cookie_preference_mycd_url_ctr);
    }

    /**
     * Fills the format specifier in cpmText with the preference-page URL for the stored country of
     * residence, falling back to the generic URL when the country is unset or has no entry. For
     * example a stored "AT" is lower-cased to "at" and resolves to the same German-page string as
     * "de". It reads mContext, so it must run after onCreate assigns it.
     */
    public final String buildRegionSpecificUrl(String cpmText) {
        SharedPreferences prefs = SettingsApplication.sInstance.mPrefs;
        String cor = prefs != null ? prefs.getString("countryOfResidence", null) : null;
        Log.i(TAG, "cor: " + cor);

        Object[] arguments;
        // Locale.ENGLISH keeps the lower-casing independent of the device language, so stored
        // codes still match the map keys.
        if (cor != null && COR_TO_URL_RES_ID.containsKey(cor.toLowerCase(Locale.ENGLISH))) {
            int cpmUrlResId = (int) COR_TO_URL_RES_ID.get(cor.toLowerCase(Locale.ENGLISH));
            arguments = new Object[] {mContext.getString(cpmUrlResId)};
        } else {
            arguments = new Object[] {mContext.getString(R.string.cookie_preference_mycd_url)};
        }

        // If cpmText has no specifier for the argument, String.format ignores the extra argument
        // and the URL is not inserted.
        return String.format(cpmText, arguments);
    }

    @Override
    public final void onBackPressed() {
        // From OOBE, Back hands control back to the OOBE flow without moving forward, rather than
        // only closing.
        if (mIsLaunchedFromOOBE) {
            Log.i(TAG, "Back Button pressed. Restoring to OOBE.");
            restoreToOobe(false);
            finish();
        } else if (mIntent != null && mIntent.hasExtra("shouldBlockBackButton")
                && mIntent.getExtras().getBoolean("shouldBlockBackButton")) {
            // When the launcher set shouldBlockBackButton to true, as the reboot prompt in
            // CookieConsentUtils does, Back is swallowed so the user has to pick Accept or
            // Decline.
            Log.i(TAG, "Disabling back button in Cookie Preferences selection activity");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
      Log.i(TAG, "In onNewIntent method of Cookie content");
      // Only the stored intent and the OOBE flag are refreshed; the layout and texts built in
      // onCreate are not rebuilt.
      mIntent = intent;
      mIsLaunchedFromOOBE = startedFromOOBE();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Cookie consent screen shown on device");
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        ProfileManager pm = (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
        mAmazonProfileManager = pm.getAmazonProfileManager();
        // The lookups below are cast and used directly, so both layouts need the button and text
        // ids they name.
        setContentView(ThemeUtils.shouldSetBurtonTheme(mContext) ?
                R.layout.activity_cookie_preference_burton : R.layout.activity_cookie_preference);
        Button acceptButton = (Button) findViewById(R.id.accept_cookie_preference);
        Button declineButton = (Button) findViewById(R.id.decline_cookie_preference);

        // The detail-5 resource is a format string whose placeholder receives the region-specific
        // URL.
        String cpmDetailText =
                buildRegionSpecificUrl(mContext.getResources().getString(
                        R.string.cookie_preference_detail_5));

        TextView cpmDetailText5 = (TextView) findViewById(R.id.cookie_preference_detail_View_5);
        cpmDetailText5.setText(cpmDetailText);

        mIntent = getIntent();
        // The screen is kept on during OOBE; restoreToOobe clears this flag again.
        if (startedFromOOBE()) {
            mIsLaunchedFromOOBE = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Runs after the OOBE flag is set, so the "opened" metric carries the correct view tag.
        emitCookieConsentMetric("");

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Cookie Preference accept button clicked");
                Context context = mContext;
                SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
                // The setting is written asynchronously with no callback, so the activity finishes
                // without waiting for the result.
                mSettingHandler = settingHandlerFactory.getHandler(SettingKey.COOKIE_PREFERENCE);
                mSettingHandler.updateSettingAsync(context,
                  "ACCEPT_ALL", UpdateMode.GUI, null);
                // APS is told of completion only when the device has the APS cookie-consent
                // feature and the intent's invocationSource extra is "APS".
                if ((CookieConsentUtils.apsSupportsCookieConsent(mContext) && startedFromAps())) {
                    if(mAmazonProfileManager != null) {
                        Log.i(TAG,  "Notifying Cookie consent completion to APS");
                        mAmazonProfileManager.setStatus(AmazonProfileManager.SUCCESS);
                      } else {
                        Log.wtf(TAG,  "AmazonProfileManager is not available");
                      }
                }
                emitCookieConsentMetric("_accept");
                /* closing the activity when cookie consent is launched from OOBE and as setting
                 * activity when not being launched from OOBE */
                if (mIsLaunchedFromOOBE) {
                    Log.i(TAG,  "Cookie consent screen closed after clicking accept, restoring " +
                        "back to OOBE flow.");
                    // Passing true tells OOBE to move past the cookie-consent restore point,
                    // unlike Back, which passes false.
                    restoreToOobe(true);
                }
                // Finishes in both cases, after handing back to OOBE and when opened from
                // settings.
                finish();
                Log.i(TAG,  "Cookie consent screen closed after clicking accept, back to " +
                    "Preference.");
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as Accept, differing only in the REJECT_ALL value and the
                // "_reject" metric suffix.
                Log.i(TAG, "Cookie Preference decline button clicked");
                Context context = mContext;
                SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
                mSettingHandler = settingHandlerFactory.getHandler(SettingKey.COOKIE_PREFERENCE);
                mSettingHandler.updateSettingAsync(context,
                  "REJECT_ALL", UpdateMode.GUI, null);
                if ((CookieConsentUtils.apsSupportsCookieConsent(mContext) && startedFromAps())) {
                    if(mAmazonProfileManager != null) {
                        Log.i(TAG,  "Notifying Cookie consent completion to APS");
                        mAmazonProfileManager.setStatus(AmazonProfileManager.SUCCESS);
                      } else {
                        Log.wtf(TAG,  "AmazonProfileManager is not available");
                      }
                }
                emitCookieConsentMetric("_reject");
                /* closing the activity when cookie consent is launched from OOBE and as setting
                 * activity when not being launched from OOBE */
                if (mIsLaunchedFromOOBE) {
                    Log.i(TAG,  "Cookie consent screen closed after clicking decline, " +
                        "restoring back to OOBE flow.");
                    restoreToOobe(true);
                }
                finish();
                Log.i(TAG,  "Cookie consent screen closed after clicking decline, back to " +
                    "Preference.");
            }
        });

        acceptButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
          @Override
          public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Remote-control usage hint for a horizontal pair of buttons, given to both buttons.
            info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                getString(R.string.accessibility_remote_hint_for_horizontal_orientation));
            // Accept, row 0, column 0
            info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, 0, 2,
                false));
          }
        });
        declineButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
          @Override
          public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                getString(R.string.accessibility_remote_hint_for_horizontal_orientation));
            // Decline, row 0, column 1
            info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, 1, 2,
                false));
          }
        });
        // Let Accept also be described by the privacy notice text, keeping the delegate set
        // above as the original delegate.
        AmazonAccessibilityDelegate amazonAccessibilityDelegate = new AmazonAccessibilityDelegate();
        // Accept is described by the privacy-notice text view; the array is cloned into the
        // wrapper delegate below.
        int[] describedByIds = new int[] {
            R.id.cookie_preference_detail_View_6
        };
        View.AccessibilityDelegate originalVadDelegate = null;
        try {
          // Reads View's private delegate field by reflection to recover the delegate set just
          // above; if the field is missing or inaccessible, the wrapper is given a null original
          // delegate.
          Field f = View.class.getDeclaredField("mAccessibilityDelegate");
          f.setAccessible(true);
          originalVadDelegate = (View.AccessibilityDelegate) f.get(acceptButton);
        } catch (NoSuchFieldException e) {
          //Lets just ignore it and move on as Accessibility delegate will take care of itself.
        } catch (IllegalAccessException e) {
          //Lets just ignore it and move on as Accessibility delegate will take care of itself.
        }
        amazonAccessibilityDelegate.mDescribedByIds = describedByIds.clone();
        amazonAccessibilityDelegate.mOriginalDelegate = originalVadDelegate;
        // Replaces the earlier Accept delegate, which remains only as the wrapper's original
        // delegate.
        acceptButton.setAccessibilityDelegate(amazonAccessibilityDelegate);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the privacy notice on top, records the "privacy_notes" metric and still
            // passes the key on to the default handling.
            Intent intent = new Intent("com.amazon.device.settings.action.PRIVACY_NOTICE");
            startActivity(intent);
            emitCookieConsentMetric("_privacy_notes");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Resources res = mContext.getResources();
        String pfm = null;
        UserLocationManager userLocMan = UserLocationManager.sInstance;
        // Without a loaded user location the marketplace cannot be read, so the screen closes at
        // once and the early returns skip the text overrides.
        if (userLocMan == null) {
            finish();
            return;
        }
        UserLocation userLocation = userLocMan.mUserLocation;
        if (userLocation == null) {
            finish();
            return;
        }
        pfm = userLocation.mPreferredMarketplace;
        // English is compared by its ISO3 code, so any English variant such as en-GB or en-US
        // matches; the log names this marketplace id as UK.
        if ("A1F83G8C2ARO7P".equals(pfm) &&
            Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language())) {
            Log.i(TAG, "Overriding cookie preference strings for UK PFM and English locale.");
            String str = res.getString(R.string.cookie_preference_detail_2_uk);
            overrideTextIfPresent(R.id.cookie_preference_detail_view_2, str);
            str = buildRegionSpecificUrl(res.getString(R.string.cookie_preference_detail_5_uk));
            overrideTextIfPresent(R.id.cookie_preference_detail_View_5, str);
        }
        // Turkish is matched by its two-letter language code; texts 1 and 2 and the privacy notice
        // are replaced, while detail 5 keeps its link from onCreate.
        if ("A33AVAJ2PDY3EV".equals(pfm) &&
            Locale.getDefault().getLanguage().equals("tr")) {
            Log.i(TAG, "Overriding cookie preference strings for TR PFM and Turkish locale.");
           String str = res.getString(R.string.cookie_preference_detail_1_tr);
           overrideTextIfPresent(R.id.text_cookie_preference_detail_1, str);
           str = res.getString(R.string.cookie_preference_detail_2_tr);
           overrideTextIfPresent(R.id.cookie_preference_detail_view_2, str);
           str = res.getString(R.string.cookie_preference_privacy_notice_tr);
           overrideTextIfPresent(R.id.cookie_preference_detail_View_6, str);
        }
    }

    /**
     * Ids absent from the current layout are skipped, so the overrides work with either layout.
     */
    public final void overrideTextIfPresent(int id, String str) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void restoreToOobe(boolean moveForward) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // restoreAction comes from the launching intent and is used as the action of the return
        // intent.
        final String restoreAction = mIntent.getStringExtra("restoreAction");
        Intent intent = new Intent(restoreAction);
        // OOBE receives whether to advance and the restore point belonging to this screen.
        intent.putExtra("extra_restore_point_move_forward", moveForward);
        intent.putExtra("extra_restore_point", "restore_point_cookie_consent");
        startActivity(intent);
    }

    /* check if launched from aps */
    public final boolean startedFromAps() {
        // Requires the invocationSource extra to equal "APS"; a null intent or any other value
        // gives false.
        return mIntent != null && mIntent.hasExtra("invocationSource") &&
                "APS".equals(mIntent.getStringExtra("invocationSource"));
    }

    public final boolean startedFromOOBE() {
        // Only the OOBE cookie-consent action counts; extras play no part.
        boolean startedFromOobe = mIntent != null &&
                "com.amazon.tv.settings.oobe.action.COOKIE_CONSENT".equals(mIntent.getAction());
        Log.i(TAG, "Started from OOBE: " + startedFromOobe);
        return startedFromOobe ;
    }

    public final void emitCookieConsentMetric(String cookieConsentValue) {
      String activityName = "";
      // An OOBE launch takes precedence, so an APS subclass instance opened from OOBE is still
      // tagged "oobe".
      if (mIsLaunchedFromOOBE) {
        activityName = TOKEN;
      } else if (APSCookiePreferenceSelectionActivity.class.isInstance(this)) {
        activityName = "_aps";
      } else {
        activityName = "_settings";
      }
      ArrayList<Pair<String, String>> tags =
          new ArrayList<Pair<String, String>>();

      // Suffixes start with an underscore that substring(1) removes, so "_accept" becomes
      // "accept"; an empty suffix records "opened".
      tags.add(Pair.create(COOKIE_CONSENT_KEY, (cookieConsentValue.length() != 0) ?
                cookieConsentValue.substring(1) : OPENED));
      // After the underscore is stripped, the view tag is "oobe", "aps" or "settings".
      tags.add(Pair.create(VIEW_TOKEN, activityName.substring(1)));
      MinervaMetricHelper.recordCounterMetrics(mContext, METRIC_ID, "4td8/2/02330400",
          "cookieConsentCounter", tags);
    }
}
