/*
 * Shows a full-screen quick-settings overlay with a clock, the date, a row of shortcut tiles and
 * hearing-aid volume controls, and finishes itself whenever it is paused. onCreate finds the clock
 * views, registers for time changes, sets up optional hearing-aid and headphone-controller
 * support, and inflates the tile row off the main thread. HudInflateFinishedListener then fills
 * the control fields and calls setupHudButtons, which decides which tiles appear. Until that
 * listener runs, the slider, hearing-aid buttons and description views are null. The clock is
 * driven by two runnables on mHandler that refreshClock restarts each minute, and the sleep tile
 * needs the core settings service bound between onStart and onStop.
 */
package com.amazon.tv.settings.v2.hud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.accessibility.AmazonAccessibilityDelegate;
import com.amazon.ambient.service.AmbientManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.activity.ActivityBase;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.jarvisuilibrary.buttons.SecondaryButton;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.ASHAConnectivityManager;
import com.amazon.tv.settings.v2.tv.devices.ControllerManagerLoader;
import com.amazon.tv.settings.v2.tv.devices.Device;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarActivity;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.TextDelimiter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the focus listener for every tile and hearing-aid button, as the listener for
 * headphone-controller loads, and as the change listener for the hearing-aid volume slider.
 */
public class HudActivity extends ActivityBase implements View.OnFocusChangeListener,
        ControllerManagerLoader.ControllerManagerListener, SeekBar.OnSeekBarChangeListener,
        ASHAConnectivityManager.Callback {

    public static final String TAG = Utils.getSafeTag("HudActivity");
    /**
     * Opened by an intent that carries only this URI, with no action or component set.
     */
    public static final Uri APPS_LIBRARY_DEEPLINK_URI = Uri.parse("amzn://apps/android?a_lib");
    /**
     * Equals 60; refreshClock subtracts the current second from it to find the delay to the next
     * minute.
     */
    public static final long SECONDS_IN_A_MINUTE = TimeUnit.MINUTES.toSeconds(1);
    /**
     * A shared static intent, so the same object is reused for each launch; startActivityOnNewTask
     * sets its flags on every use.
     */
    public static final Intent INTENT_PROFILE_PICKER = new Intent("com.amazon.tv.action.LAUNCH_PROFILE_PICKER")
            .putExtra("source", "hud");
    /**
     * unflattenFromString expands the leading dot in the class name into a full name within the
     * same package.
     */
    public static final Intent HUD_DISPLAY_MIRRORING_INTENT = new Intent("android.intent.action.MAIN")
            .setComponent(ComponentName.unflattenFromString("com.amazon.cast.sink/.DisplayMirroringSinkActivity"));
    /**
     * Static, and set to the application context in each onCreate; setupHudButtons and
     * onAmbientButtonAction read strings and capabilities through it rather than through the
     * activity.
     */
    public static Context mContext;
    /**
     * Pattern a yields only the AM/PM marker; refreshClock formats it only when the 12-hour format
     * is active.
     */
    public final SimpleDateFormat mAmPmTimeFormat = new SimpleDateFormat("a");
    public AmbientManager mAmbientManager;
    public View mAmbExpButton;
    public String mAmbExpDescription;
    public View mAppsButton;
    public String mAppsLibraryDescription;
    public TextView mAppsLibraryDescriptionView;
    public AudioManager mAudioManager;
    public ControllerManagerLoader mControllerManagerLoader;
    public View mDebugButton;
    public String mDebugDescription;
    public TextView mDebugDescriptionView;
    public ImageView mDotsImageView;
    public TextView mHeadphoneVolumeDescription;
    public View mHearingAidConnectionButton;
    public View mHearingAidMuteButton;
    public SeekBar mHearingAidSlider;
    public String mHearingAidSliderDescription;
    public TextView mHearingAidSliderDescriptionView;
    public TextView mHoursTextView;
    /**
     * Created in onResume from a 12- or 24-hour pattern resource, so it stays null until the first
     * onResume.
     */
    public SimpleDateFormat mHoursTimeFormat;
    public TextView mHudAmbientExpDescriptionView;
    public View mHudSettingsButton;
    public View mHudSoundbarButton;
    /**
     * Read from the system setting on each resume; it decides the hours pattern and whether the
     * AM/PM label is shown.
     */
    public boolean mIs24HourFormat;
    /**
     * Read once in onCreate; it gates both the mirroring tile in setupHudButtons and its
     * description in onFocusChange.
     */
    public boolean mIsMirroringSupported;
    public TextView mMinutesTextView;
    public View mMirroringButton;
    public String mMirroringDescription;
    public TextView mMirroringDescriptionView;
    public View mProfilePickerButton;
    public String mProfilePickerDescription;
    public TextView mProfilePickerDescriptionView;
    public String mSettingsDescription;
    public TextView mSettingsDescriptionView;
    public View mSleepButton;
    public String mSleepDescription;
    public TextView mSleepDescriptionView;
    public String mSoundbarDescription;
    public TextView mSoundbarDescriptionView;
    /**
     * Non-null from onServiceConnected until onServiceDisconnected; onSleepButtonAction checks it
     * before use.
     */
    public ISettingsCoreService mSettingsCoreService;
    public TextView mTimeAmPmTextView;

    /**
     * Stays null unless the device is ASHA compatible, in which case mAudioManager is set as well.
     */
    public ASHAConnectivityManager mASHAManager;
    public IntentFilter mTimeIntentsFilter;
    public BroadcastReceiver mTimeIntentsReceiver;
    /**
     * Two-digit minutes for the minutes view.
     */
    public final SimpleDateFormat mMinutesTimeFormat = new SimpleDateFormat("mm");
    /**
     * Seconds without padding, parsed as an integer in refreshClock to time the next update.
     */
    public final SimpleDateFormat mSecondsTimeFormat = new SimpleDateFormat("s");
    /**
     * Runs both clock runnables; it is created with the activity, so it posts to the thread that
     * constructed the activity.
     */
    public final Handler mHandler = new Handler();
    /**
     * refreshClock posts this with a delay that ends at the next full minute, and each run calls
     * refreshClock, which schedules it again and keeps the chain going.
     */
    public final Runnable mClockUpdateRunnable = new Runnable() {
        @Override
        public final void run() {
            HudActivity.this.refreshClock();
        }
    };
    // Blinks the clock separator once per second
    public final Runnable mClockDotsUpdateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Any alpha other than exactly 1.0 becomes 1.0, and 1.0 becomes 0.5; the runnable then
            // reposts itself for one second later.
            HudActivity.this.mDotsImageView.setAlpha(HudActivity.this.mDotsImageView.getAlpha() == 1.0f ? 0.5f : 1.0f);
            HudActivity.this.mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Its onChange runs on the main looper and reads mHearingAidSlider, so it depends on the tile
     * row having been inflated.
     */
    public final HudVolumeObserver mVolumeObserver = new HudVolumeObserver(this, new Handler(Looper.getMainLooper()));
    /**
     * True when onCreate finds an ambient implementation; setupHudButtons then shows the ambient
     * tile in place of the apps tile.
     */
    public boolean mIsAmbientButtonToBeShown = false;
    /**
     * Message 0 is the 15-second hearing-aid connection timeout, which onPause clears.
     */
    public final HudHearingAidHandler mHearingAidHandler = new HudHearingAidHandler(this, Looper.myLooper());
    /**
     * Only tracks the binder; binding and unbinding happen in onStart and onStop.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            Log.i(HudActivity.TAG, "Connected to service");
            // Wraps the raw binder in the AIDL interface that the sleep action uses.
            HudActivity.this.mSettingsCoreService = ISettingsCoreService.Stub.asInterface(iBinder);
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            Log.i(HudActivity.TAG, "Disconnected from service");
            HudActivity.this.mSettingsCoreService = null;
        }
    };

    // View has no public getter for its accessibility delegate, so the hidden field is read
    private static View.AccessibilityDelegate getOriginalAccessibilityDelegateViaReflection(final View view) {
        // Returns null when the field is absent or cannot be read, so the caller goes on without
        // an original delegate.
        View.AccessibilityDelegate accessibilityDelegate;
        try {
            // The lookup is on View itself, so the field is found for any View subclass passed in.
            Field declaredField = View.class.getDeclaredField("mAccessibilityDelegate");
            declaredField.setAccessible(true);
            accessibilityDelegate = (View.AccessibilityDelegate) declaredField.get(view);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            accessibilityDelegate = null;
        }
        return accessibilityDelegate;
    }

    /**
     * setupHudButtons walks these in declaration order; each constant stands for one tile, and
     * whether that tile shows is decided per constant.
     */
    public enum HudButton {
        PROFILE_PICKER,
        AMBIENT_EXP,
        APPS,
        SETTINGS,
        SOUNDBAR,
        SLEEP,
        MIRRORING,
        DEBUG
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        getResources();
        // FLAG_FULLSCREEN hides the status bar while the overlay is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before the findViewById calls below, which look up the clock and volume views
        // in hud_view.
        setContentView(R.layout.hud_view);
        mContext = getApplicationContext();
        this.mDisableModeSwitchTransition = true;
        // Queried once here; the value is reused both for the tile and for its focus description.
        this.mIsMirroringSupported = DeviceInfo.getInstance().deviceSupportsDisplayMirroring();
        new SecureSettingsHelper(mContext);
        // There are three outcomes: the ambient-manager path, where the tile shows only if the
        // manager reports support; the RN path, which sets the flag to true; and no ambient at
        // all.
        if (RseCaps.isAmbientExperienceSupported(mContext)) {
            this.mAmbientManager = AmbientManager.getAmbientManager(mContext);
            this.mIsAmbientButtonToBeShown = this.mAmbientManager.isAmbientSupported();
            Log.i(TAG, "Using FTVAmbient, isSupported: " + this.mIsAmbientButtonToBeShown);
        } else if (Utils.isRNAmbientExperienceSupported(mContext)) {
            this.mIsAmbientButtonToBeShown = true;
            Log.i(TAG, "Using RN Ambient");
        } else {
            Log.i(TAG, "No Ambient detected");
        }
        Log.i(TAG, "mIsAmbientButtonToBeShown : " + this.mIsAmbientButtonToBeShown);
        // These views belong to hud_view and exist now; the tile row and its description views
        // arrive later from the async inflater.
        this.mHoursTextView = (TextView) findViewById(R.id.hud_clock_hours);
        this.mDotsImageView = (ImageView) findViewById(R.id.hud_clock_dots);
        this.mMinutesTextView = (TextView) findViewById(R.id.hud_clock_minutes);
        this.mTimeAmPmTextView = (TextView) findViewById(R.id.hud_clock_am_pm);
        this.mHeadphoneVolumeDescription = (TextView) findViewById(R.id.hud_volume_container);
        // INVISIBLE: the view keeps its layout space, so the layout does not shift when
        // onUpdateFinished shows it.
        this.mHeadphoneVolumeDescription.setVisibility(View.INVISIBLE);
        // Only ASHA-compatible devices get an AudioManager and a hearing-aid manager; elsewhere
        // both stay null, and the mute and slider handlers skip their audio work.
        if (ASHAConnectivityManager.isAshaCompatible(getApplicationContext())) {
            this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Set true here; onPause sets it false, but only when the ASHA manager exists.
            SettingsApplication.mIsBtSettingsActive = true;
            this.mASHAManager = new ASHAConnectivityManager(getApplicationContext(), this);
        }
        // Both manual clock changes and time-zone changes must redraw the clock.
        this.mTimeIntentsFilter = new IntentFilter();
        this.mTimeIntentsFilter.addAction("android.intent.action.TIME_SET");
        this.mTimeIntentsFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        // Applies the new default time zone to all four formatters before redrawing, because each
        // SimpleDateFormat keeps the zone it was created with.
        this.mTimeIntentsReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                TimeZone timeZone = TimeZone.getDefault();
                HudActivity.this.mHoursTimeFormat.setTimeZone(timeZone);
                HudActivity.this.mMinutesTimeFormat.setTimeZone(timeZone);
                HudActivity.this.mSecondsTimeFormat.setTimeZone(timeZone);
                HudActivity.this.mAmPmTimeFormat.setTimeZone(timeZone);
                HudActivity.this.refreshClock();
            }
        };
        // Registered here and unregistered in onDestroy; because onPause calls finish, the pair
        // spans the whole visible life of the HUD.
        registerReceiver(this.mTimeIntentsReceiver, this.mTimeIntentsFilter);
        // Only devices with headphone audio get a controller loader; onResume skips its refresh
        // when the loader is null.
        if (DeviceInfo.getInstance().deviceSupportsHeadphoneAudio()) {
            this.mControllerManagerLoader = new ControllerManagerLoader(this);
            // Registers this activity in the loader's listener map before the first load starts.
            this.mControllerManagerLoader.mListeners.put(this, null);
            ControllerManagerLoader loader = this.mControllerManagerLoader;
            // Clears the cached device list, notifies listeners that an update started, then
            // restarts loader 1 so that a fresh list is loaded; onUpdateFinished reads the result.
            loader.mPairedDevices.clear();
            loader.notifyListeners(loader.mListenerUpdateStarted, null);
            loader.mLoaderManager.restartLoader(1, null, loader);
        }
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hud_parent);
        int layoutId = R.layout.hud_buttons_layout;
        HudInflateFinishedListener hudInflateFinishedListener = new HudInflateFinishedListener(this, linearLayout);
        // The tile row is inflated off the main thread; when inflation ends,
        // HudInflateFinishedListener adds it to hud_parent and wires up the controls.
        new AsyncLayoutInflater(this).inflate(layoutId, linearLayout, hudInflateFinishedListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(this.mTimeIntentsReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Drops a pending connection timeout so the failure dialog is not raised after the HUD has
        // left the foreground.
        this.mHearingAidHandler.removeMessages(0);
        if (this.mASHAManager != null) {
            SettingsApplication.mIsBtSettingsActive = false;
        }
        // Stops both clock runnables; refreshClock in onResume restarts them.
        this.mHandler.removeCallbacks(this.mClockDotsUpdateRunnable);
        this.mHandler.removeCallbacks(this.mClockUpdateRunnable);
        // The HUD closes whenever it loses the foreground, so each launch builds it from scratch.
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-read on every resume, so a change to the 12/24-hour setting takes effect the next
        // time the HUD is shown.
        this.mIs24HourFormat = DateFormat.is24HourFormat(this);
        String timeFormat = getString(this.mIs24HourFormat ? R.string.twenty_four_hour_hud_time_format : R.string.twelve_hour_hud_time_format);
        this.mHoursTimeFormat = new SimpleDateFormat(timeFormat);
        // The AM/PM label is hidden in 24-hour mode.
        this.mTimeAmPmTextView.setVisibility(this.mIs24HourFormat ? View.GONE : View.VISIBLE);
        // Must run after mHoursTimeFormat is rebuilt, since refreshClock formats with it; the date
        // line below is set only here, not by the minute refresh.
        refreshClock();
        ((TextView) findViewById(R.id.hud_date)).setText(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        // Reloads the paired controller list on each resume, the same way onCreate started it.
        if (this.mControllerManagerLoader != null) {
            ControllerManagerLoader controllerManagerLoader = this.mControllerManagerLoader;
            controllerManagerLoader.mPairedDevices.clear();
            controllerManagerLoader.notifyListeners(controllerManagerLoader.mListenerUpdateStarted, null);
            controllerManagerLoader.mLoaderManager.restartLoader(1, null, controllerManagerLoader);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // mSettingsCoreService stays null until onServiceConnected, so
        // sleep does nothing if it is tapped before that.
        bindService(Utils.createCoreServiceIntent(), this.mServiceConnection, Context.BIND_AUTO_CREATE);
        // Counts each launch as a HudLaunched metric.
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudLaunched")));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with bindService in onStart.
        unbindService(this.mServiceConnection);
    }

    /**
     * The parent elevation change applies to every view that uses this listener; only the
     * description or highlight handling differs per id.
     */
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // Description views are GONE without focus and VISIBLE with focus. Raising the
        // parent's elevation brings the focused tile to the front.
        int descriptionVisibility = View.GONE;
        if (hasFocus) {
            ((View) view.getParent()).setElevation(1.0f);
            descriptionVisibility = View.VISIBLE;
        } else {
            ((View) view.getParent()).setElevation(0.0f);
        }
        // Ids not listed here get only the elevation change.
        switch (view.getId()) {
            case R.id.hud_ambient_exp_button:
                this.mHudAmbientExpDescriptionView.setText(this.mAmbExpDescription);
                this.mHudAmbientExpDescriptionView.setVisibility(descriptionVisibility);
                return;
            case R.id.hud_apps_library_button:
                this.mAppsLibraryDescriptionView.setText(this.mAppsLibraryDescription);
                this.mAppsLibraryDescriptionView.setVisibility(descriptionVisibility);
                return;
            case R.id.hud_debug_button:
                // The debug and mirroring descriptions are touched only under the same conditions
                // setupHudButtons used when it created their text.
                if (!com.amazon.tv.util.Utils.isUserBuild()) {
                    this.mDebugDescriptionView.setText(this.mDebugDescription);
                    this.mDebugDescriptionView.setVisibility(descriptionVisibility);
                    return;
                }
                return;
            // The hearing-aid buttons have no description view, so they toggle the button
            // highlight instead.
            case R.id.hud_hearing_aid_connection_button:
                if (hasFocus) {
                    ((SecondaryButton) this.mHearingAidConnectionButton).setHighlight();
                } else {
                    ((SecondaryButton) this.mHearingAidConnectionButton).clearHighlight();
                }
                return;
            case R.id.hud_hearing_aid_mute_button:
                if (hasFocus) {
                    ((SecondaryButton) this.mHearingAidMuteButton).setHighlight();
                } else {
                    ((SecondaryButton) this.mHearingAidMuteButton).clearHighlight();
                }
                return;
            case R.id.hud_mirroring_button:
                if (this.mIsMirroringSupported) {
                    this.mMirroringDescriptionView.setText(this.mMirroringDescription);
                    this.mMirroringDescriptionView.setVisibility(descriptionVisibility);
                    return;
                }
                return;
            case R.id.hud_profiles_button:
                this.mProfilePickerDescriptionView.setText(this.mProfilePickerDescription);
                this.mProfilePickerDescriptionView.setVisibility(descriptionVisibility);
                return;
            case R.id.hud_settings_button:
                this.mSettingsDescriptionView.setText(this.mSettingsDescription);
                this.mSettingsDescriptionView.setVisibility(descriptionVisibility);
                return;
            case R.id.hud_sleep_button:
                this.mSleepDescriptionView.setText(this.mSleepDescription);
                this.mSleepDescriptionView.setVisibility(descriptionVisibility);
                return;
            case R.id.hud_soundbar_button:
                this.mSoundbarDescriptionView.setText(this.mSoundbarDescription);
                this.mSoundbarDescriptionView.setVisibility(descriptionVisibility);
                return;
            default:
                return;
        }
    }

    /**
     * Prefers the ambient manager created in onCreate; otherwise it re-checks RN ambient support
     * and launches that activity directly.
     */
    public void onAmbientButtonAction(final View view) {
        try {
            if (this.mAmbientManager != null) {
                Log.i(TAG, "Starting Ambient Experience");
                this.mAmbientManager.startAmbient();
                // The metric is recorded only after the start call returns without throwing.
                MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudAmbientModeAction")));
            } else if (Utils.isRNAmbientExperienceSupported(mContext)) {
                Log.i(TAG, "Starting RN Ambient Experience");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.amazon.screensaver", "com.amazon.screensaver.MainActivity"));
                startActivityOnNewTask(intent);
                MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudAmbientModeAction")));
            } else {
                Log.e(TAG, "Unable to start Ambient. No Ambient implementation available");
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Ambient app not found: " + e);
        } catch (Exception e) {
            Log.wtf(TAG, "Cannot start ambient experience due to : " + e);
        }
    }

    /**
     * The metric is recorded before launching, so it counts attempts even if no activity handles
     * the link.
     */
    public void onAppsLibraryButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudAppsLibraryAction")));
        Intent intent = new Intent();
        intent.setData(APPS_LIBRARY_DEEPLINK_URI);
        startActivityOnNewTask(intent);
    }

    /**
     * Uses the shared static intent, whose flags are overwritten on each launch.
     */
    public void onProfilesButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudProfilesAction")));
        Log.i(TAG, "starting Profile Picker");
        startActivityOnNewTask(INTENT_PROFILE_PICKER);
    }

    public void onSettingsButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudSettingsAction")));
        // Targets an explicit launcher component while also carrying the main-settings action and
        // category.
        ComponentName componentName = new ComponentName("com.amazon.tv.launcher", "com.amazon.tv.launcher.ui.MainSettingsActivity");
        startActivityOnNewTask(new Intent("amazon.intent.action.MAINSETTINGS").addCategory("android.intent.category.MAINSETTINGS").setComponent(componentName));
    }

    public void onSoundbarButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudSoundbarAction")));
        startActivityOnNewTask(new Intent(this, SoundbarActivity.class));
    }

    /**
     * The metric is recorded even when the service is not yet bound and the sleep request is
     * skipped.
     */
    public void onSleepButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudSleepAction")));
        if (this.mSettingsCoreService == null) {
            Log.d(TAG, "Service is null; cannot put device to sleep");
            return;
        }
        com.amazon.tv.settings.v2.Utils.sleep(this, this.mSettingsCoreService);
    }

    /**
     * Launches the launcher's debug activity by explicit class name; unlike the other tiles, it
     * records no metric.
     */
    public void onDebugButtonAction(final View view) {
        Intent intent = new Intent();
        intent.setClassName("com.amazon.tv.launcher", "com.amazon.tv.launcher.ui.DebugActivity");
        intent.setAction("android.intent.action.MAIN");
        startActivityOnNewTask(intent);
    }

    public void onMirroringButtonAction(final View view) {
        MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "i7gs/2/02330400", "hudCounter", Collections.singletonList(Pair.create("hudKey", "HudMirroringAction")));
        startActivityOnNewTask(HUD_DISPLAY_MIRRORING_INTENT);
    }

    /**
     * The connection button either disconnects or connects, depending on the current hearing-aid
     * state.
     */
    public void onHearingAidConnectionButtonAction(final View view) {
        attemptHearingAidConnectOrDisconnect();
    }

    /**
     * Does nothing without an AudioManager, which only ASHA-compatible devices create.
     */
    public void onHearingAidMuteButtonAction(final View view) {
        if (this.mAudioManager == null) {
            Log.w(TAG, "onHearingAidMuteButtonAction null audio manager");
            return;
        }
        // Unmutes a muted stream and mutes an unmuted one, so this toggles the mute state.
        boolean isStreamMute = this.mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        // Example: with the stream unmuted, isStreamMute is false, so ADJUST_MUTE is sent and the
        // label becomes unmute; pressing again sends ADJUST_UNMUTE and the label returns to mute.
        this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, isStreamMute ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        ((TextView) this.mHearingAidMuteButton).setText(!isStreamMute ? getResources().getString(R.string.unmute) : getResources().getString(R.string.mute));
    }

    // Updates the clock and schedules the next refresh at the start of the next minute
    public final void refreshClock() {
        // A single Date snapshot feeds every field, so the hours, minutes and AM/PM all agree.
        Date date = new Date();
        this.mHoursTextView.setText(this.mHoursTimeFormat.format(date));
        this.mMinutesTextView.setText(this.mMinutesTimeFormat.format(date));
        if (!this.mIs24HourFormat) {
            this.mTimeAmPmTextView.setText(this.mAmPmTimeFormat.format(date));
        }
        // Example: at 10:42:17 the seconds format gives 17, so the delay is 60 - 17 = 43 s, or
        // 43000 ms, and the next refresh lands near 10:43:00.
        long seconds = SECONDS_IN_A_MINUTE - ((long) Integer.parseInt(this.mSecondsTimeFormat.format(date)));
        long millis = TimeUnit.SECONDS.toMillis(seconds);
        // Removing both runnables first keeps a single blink chain and a single pending refresh;
        // without it, each refresh would start another self-reposting blink chain.
        this.mHandler.removeCallbacks(this.mClockDotsUpdateRunnable);
        this.mHandler.removeCallbacks(this.mClockUpdateRunnable);
        // Restarts the blink at once, so the separator stays in step with the minute change.
        this.mHandler.post(this.mClockDotsUpdateRunnable);
        this.mHandler.postDelayed(this.mClockUpdateRunnable, millis);
    }

    // Disconnects connected hearing aids, or tries to connect the paired ones when none is connected
    public final void attemptHearingAidConnectOrDisconnect() {
        // When the hearing-aid service is not connected, the connected list is treated as empty,
        // which leads into the connect branch.
        ArrayList<RemoteDevice> connectedHearingAids;
        if (!this.mASHAManager.mIsServiceConnected) {
            connectedHearingAids = new ArrayList<>();
        } else {
            connectedHearingAids = ASHAConnectivityManager.pruneNonHearingAids(this.mASHAManager.mConnectivityManager.getConnectedDeviceList(0, this.mASHAManager.mCategories));
        }
        ArrayList<RemoteDevice> pairedHearingAids = this.mASHAManager.getPairedHearingAids();
        // With no connected hearing aid, a connect attempt starts; otherwise every connected aid
        // is disconnected.
        if (connectedHearingAids.isEmpty()) {
            // A pending timeout message means an attempt is already running, so a second press is
            // ignored.
            if (!this.mHearingAidHandler.hasMessages(0)) {
                ((TextView) this.mHearingAidConnectionButton).setText(getResources().getString(R.string.hud_hearing_aid_connecting));
                // If the attempt is still pending after 15000 ms, HudHearingAidHandler disconnects
                // the paired aids and shows the failure dialog.
                this.mHearingAidHandler.sendEmptyMessageDelayed(0, 15000);
                Iterator<RemoteDevice> it = pairedHearingAids.iterator();
                while (it.hasNext()) {
                    RemoteDevice next = it.next();
                    // Connect calls are skipped while the service is disconnected, but the timeout
                    // is still armed.
                    if (this.mASHAManager.mIsServiceConnected) {
                        this.mASHAManager.mConnectivityManager.connectDevice(next, null);
                    }
                }
                return;
            }
            return;
        }
        // Disconnects each connected hearing aid, checking the service state before every call.
        Iterator<RemoteDevice> connectedIterator = connectedHearingAids.iterator();
        while (connectedIterator.hasNext()) {
            RemoteDevice connected = connectedIterator.next();
            if (this.mASHAManager.mIsServiceConnected) {
                this.mASHAManager.mConnectivityManager.disconnectDevice(connected, null);
            }
        }
    }

    /**
     * Raised by HudHearingAidHandler on timeout; its Retry button repeats the connect attempt.
     */
    public final void displayHearingAidConnectionFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK has no listener, so it only dismisses the dialog; Retry calls
        // attemptHearingAidConnectOrDisconnect again.
        builder.setTitle(getString(R.string.hearing_aid_connection_failed_title)).setMessage(getString(R.string.hearing_aid_connection_failed_body)).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                HudActivity.this.attemptHearingAidConnectOrDisconnect();
            }
        });
        AlertDialog dialog = builder.create();
        // An overlay window, so the dialog appears above other windows.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // The dialog buttons exist only once the dialog is shown, so the focus request below must
        // come after show.
        dialog.show();
        // Focus starts on Retry.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    /**
     * setFlags replaces any flags already on the intent with only FLAG_ACTIVITY_NEW_TASK, rather
     * than adding to them.
     */
    public final void startActivityOnNewTask(final Intent intent) {
        // Setting FLAG_ACTIVITY_NEW_TASK also changes the caller's intent, including
        // the shared static intents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing target or a refused permission is logged together with the intent action, and
        // the HUD stays open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "error starting activity for intent action = " + intent.getAction() + ", e = " + e.getMessage());
        }
    }

    /**
     * Nothing happens when a load starts; the hint visibility is updated only when the load
     * finishes.
     */
    @Override
    public final void onUpdateStarted() {
    }

    // Shows the headphone volume hint when an online controller has headphones plugged in
    @Override
    public final void onUpdateFinished() {
        // Stops at the first device that is online, has type 32 and reports headphones connected;
        // an empty list, or one with no match, hides the hint.
        Iterator<Device> it = this.mControllerManagerLoader.mPairedDevices.iterator();
        boolean headphonesConnected = false;
        while (it.hasNext()) {
            Device next = it.next();
            if (next.online && next.type == 32 && next.headphonesConnected) {
                headphonesConnected = true;
                break;
            }
        }
        // INVISIBLE rather than GONE keeps the space reserved, matching the initial state set in
        // onCreate.
        this.mHeadphoneVolumeDescription.setVisibility(headphonesConnected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Newly added devices need no handling here.
     */
    @Override
    public final void onDeviceAdded() {
    }

    /**
     * Example: progress 7 sets the description to the slider text plus 7, and sets the music
     * stream to index 7 with the system volume UI shown.
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Every progress change, including changes made in code, writes the volume to STREAM_MUSIC
        // and unmutes it first, showing the volume UI.
        if (seekBar == this.mHearingAidSlider) {
            setHearingAidSliderDescriptionText(progress);
            if (this.mAudioManager != null) {
                // Unmuting before setting the volume makes the new level audible, and the mute
                // button label is reset to mute to match.
                if (this.mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    ((TextView) this.mHearingAidMuteButton).setText(getResources().getString(R.string.mute));
                }
                this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                // Plays a key click as feedback for each step.
                this.mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
        }
    }

    /**
     * Touch tracking needs no handling; each change is applied in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * Expects the description view fields to be set already, since each visible tile stores its
     * description view as its tag for the accessibility delegate.
     */
    public final void setupHudButtons(final List<HudButton> list) {
        boolean arcAudioConnected;
        // Reads the secure setting with a default of 0; any nonzero value counts as a connected
        // ARC audio device, which swaps the settings tile for the soundbar tile.
        if (new SecureSettingsHelper(mContext).readIntFromSettingsDb(0, "controllable_arc_connected_audio") != 0) {
            arcAudioConnected = true;
        } else {
            arcAudioConnected = false;
        }
        // Each case finds the tile, sets its focus listener and tag, makes its parent visible and
        // attaches the accessibility delegate; the tag must be set before
        // setAmznAccessibilityDelegateForButton, which reads it.
        for (HudButton hudButton : list) {
            switch (hudButton) {
                case AMBIENT_EXP:
                    // The ambient and apps tiles test the same flag in opposite ways, so they
                    // never both show.
                    if (this.mIsAmbientButtonToBeShown) {
                        this.mAmbExpDescription = mContext.getString(R.string.hud_ambient_exp_description);
                        this.mAmbExpButton = findViewById(R.id.hud_ambient_exp_button);
                        this.mAmbExpButton.setOnFocusChangeListener(this);
                        this.mAmbExpButton.setTag(this.mHudAmbientExpDescriptionView);
                        showButton(this.mAmbExpButton);
                        setAmznAccessibilityDelegateForButton(this.mAmbExpButton);
                    }
                    continue;
                case APPS:
                    if (!this.mIsAmbientButtonToBeShown) {
                        this.mAppsLibraryDescription = ProductNameFormatAdapter.format(mContext.getPackageManager(), getResources(), R.string.hud_apps_library_description, ProductNameFormatAdapter.Type.FULL, new Object[0]);
                        this.mAppsButton = findViewById(R.id.hud_apps_library_button);
                        this.mAppsButton.setOnFocusChangeListener(this);
                        this.mAppsButton.setTag(this.mAppsLibraryDescriptionView);
                        showButton(this.mAppsButton);
                        setAmznAccessibilityDelegateForButton(this.mAppsButton);
                    }
                    continue;
                case DEBUG:
                    // The debug tile appears only on builds that are not user builds.
                    if (!com.amazon.tv.util.Utils.isUserBuild()) {
                        this.mDebugDescription = TextDelimiter.performReplacements("Shortcut to the ${productName} Debug Menu").toString();
                        this.mDebugButton = findViewById(R.id.hud_debug_button);
                        this.mDebugButton.setOnFocusChangeListener(this);
                        this.mDebugButton.setTag(this.mDebugDescriptionView);
                        showButton(this.mDebugButton);
                        setAmznAccessibilityDelegateForButton(this.mDebugButton);
                    }
                    continue;
                case MIRRORING:
                    if (this.mIsMirroringSupported) {
                        this.mMirroringDescription = ProductNameFormatAdapter.format(mContext.getPackageManager(), getResources(), R.string.hud_mirroring_description, ProductNameFormatAdapter.Type.FULL, new Object[0]);
                        this.mMirroringButton = findViewById(R.id.hud_mirroring_button);
                        this.mMirroringButton.setOnFocusChangeListener(this);
                        this.mMirroringButton.setTag(this.mMirroringDescriptionView);
                        showButton(this.mMirroringButton);
                        setAmznAccessibilityDelegateForButton(this.mMirroringButton);
                    }
                    continue;
                case PROFILE_PICKER:
                    // When profiles are supported, the tile is shown and its avatar fetch starts
                    // in the background.
                    if (DeviceCapability.isProfilesFeatureSupported()) {
                        this.mProfilePickerDescription = getResources().getString(R.string.hud_profiles_description);
                        this.mProfilePickerButton = findViewById(R.id.hud_profiles_button);
                        this.mProfilePickerButton.setOnFocusChangeListener(this);
                        this.mProfilePickerButton.setTag(this.mProfilePickerDescriptionView);
                        showButton(this.mProfilePickerButton);
                        HudProfilesAvatarTask hudProfilesAvatarTask = new HudProfilesAvatarTask(this);
                        // A one-thread executor runs the avatar task off the main thread; shutdown
                        // lets the queued task finish and then ends the thread.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(hudProfilesAvatarTask);
                        executorService.shutdown();
                        setAmznAccessibilityDelegateForButton(this.mProfilePickerButton);
                    }
                    continue;
                case SLEEP:
                    // Sleep has no condition, so it is shown on every device.
                    this.mSleepDescription = ProductNameFormatAdapter.format(mContext.getPackageManager(), getResources(), R.string.hud_sleep_description, ProductNameFormatAdapter.Type.FULL, new Object[0]);
                    this.mSleepButton = findViewById(R.id.hud_sleep_button);
                    this.mSleepButton.setOnFocusChangeListener(this);
                    this.mSleepButton.setTag(this.mSleepDescriptionView);
                    showButton(this.mSleepButton);
                    setAmznAccessibilityDelegateForButton(this.mSleepButton);
                    continue;
                case SOUNDBAR:
                    // The soundbar and settings tiles test arcAudioConnected in opposite ways, so
                    // they never both show.
                    if (arcAudioConnected) {
                        this.mSoundbarDescription = mContext.getString(R.string.soundbar_description);
                        this.mHudSoundbarButton = findViewById(R.id.hud_soundbar_button);
                        this.mHudSoundbarButton.setOnFocusChangeListener(this);
                        this.mHudSoundbarButton.setTag(this.mSoundbarDescriptionView);
                        showButton(this.mHudSoundbarButton);
                        setAmznAccessibilityDelegateForButton(this.mHudSoundbarButton);
                    }
                    continue;
                case SETTINGS:
                    if (!arcAudioConnected) {
                        this.mSettingsDescription = ProductNameFormatAdapter.format(mContext.getPackageManager(), getResources(), R.string.hud_settings_description, ProductNameFormatAdapter.Type.FULL, new Object[0]);
                        this.mHudSettingsButton = findViewById(R.id.hud_settings_button);
                        this.mHudSettingsButton.setOnFocusChangeListener(this);
                        this.mHudSettingsButton.setTag(this.mSettingsDescriptionView);
                        showButton(this.mHudSettingsButton);
                        setAmznAccessibilityDelegateForButton(this.mHudSettingsButton);
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Example: volume 7 gives the description text followed by a space and 7, used both as the
     * visible label and as the slider's spoken description.
     */
    public final void setHearingAidSliderDescriptionText(final int volume) {
        this.mHearingAidSliderDescriptionView.setText(this.mHearingAidSliderDescription + " " + volume);
        this.mHearingAidSlider.setContentDescription(this.mHearingAidSliderDescription + " " + volume);
    }

    /**
     * Requires the view group's layout params to be margin params; only the top margin changes.
     */
    public final void setTopMargin(ViewGroup viewGroup, int topMarginDp) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        // For example, topMarginDp = 10 on a density of 2.0 gives a 20 px top
        // margin.
        int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp, getResources().getDisplayMetrics());
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, topMarginPx, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        // Requests a new layout so the changed margin takes effect.
        viewGroup.requestLayout();
    }

    // Links the button to its description view (held in the tag) while keeping any existing delegate
    public static void setAmznAccessibilityDelegateForButton(final View view) {
        // The tag must hold the description view set up in setupHudButtons; that view's id becomes
        // the single described-by id.
        View descriptionView = (View) view.getTag();
        AmazonAccessibilityDelegate amazonAccessibilityDelegate = new AmazonAccessibilityDelegate();
        amazonAccessibilityDelegate.mDescribedByIds = new int[]{descriptionView.getId()}.clone();
        // The existing delegate, if it can be read, is kept inside the new one; when reflection
        // fails it is null.
        amazonAccessibilityDelegate.mOriginalDelegate = getOriginalAccessibilityDelegateViaReflection(view);
        view.setAccessibilityDelegate(amazonAccessibilityDelegate);
    }

    /**
     * Makes the tile's parent visible, the same parent whose elevation onFocusChange changes.
     */
    public static void showButton(final View view) {
        ((View) view.getParent()).setVisibility(View.VISIBLE);
    }
}
