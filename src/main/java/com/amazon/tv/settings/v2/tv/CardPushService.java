/*
 * Publishes the settings tiles as Fire cards from a foreground service. Each start command adds
 * one to a pending counter and queues a full push on a single-thread executor. A second, scheduled
 * executor cancels that push if it is still waiting after 20 seconds. A push first deletes all of
 * this producer's cards, then builds each card the device and config allow through
 * createSettingsCard, which turns an intent action and a drawable into a compressed template
 * wrapped in a Card, and pushes the list in one call. A push that ends, throws a runtime or
 * interrupt exception, or is cancelled before it runs leads to one exitService call, which stops
 * the service once no push is pending.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;

import com.amazon.firecard.Card;
import com.amazon.firecard.FireCard;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.producer.ProducerClientCompatibilityWrapper;
import com.amazon.firecard.producer.context.BasicProducerContext;
import com.amazon.firecard.template.TvSettingsItemTemplate;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Compression;
import com.amazon.tahoe.ftv.api.contentprovider.FTSettingsGating;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SubscriptionManagementConfig;
import com.amazon.tv.settings.v2.remoteconfig.SubscriptionManagementConfigProvider;
import com.amazon.tv.settings.v2.tv.accessibility.AccessibilityActivity;
import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.ControllersAndBluetoothActivity;
import com.amazon.tv.settings.v2.tv.device.DeviceActivity;
import com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsActivity;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.tv.my_account.MyAccountActivity;
import com.amazon.tv.settings.v2.tv.network.NetworkActivity;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.UserLocationManager;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;
import com.amazon.tv.UnhandledException;

/**
 * Started-only service. Each instance owns its two executors and counters from onCreate until
 * onDestroy, and all pushes of that instance share the fields below.
 */
public class CardPushService extends Service {
    public static final String TAG = Utils.getSafeTag("CardPushService");
    /**
     * These target class names are filled in the static block from the canonical names of this
     * app's activities, so the card intents name those activities by their fully qualified class.
     */
    public static final String NETWORK_TARGET_CLASS;
    public static final String DISPLAY_AND_SOUNDS_TARGET_CLASS;
    public static final String APPLICATIONS_TARGET_CLASS;
    public static final String CONTROLLERS_AND_BLUETOOTH_DEVICES_TARGET_CLASS;
    public static final String ACCESSIBILITY_TARGET_CLASS;
    public static final String DEVICE_TARGET_CLASS;
    public static final String PREFERENCES_TARGET_CLASS;
    public static final String MY_ACCOUNT_TARGET_CLASS;
    /**
     * Set only on third-party smart TVs by the push task. Elsewhere it keeps its earlier value,
     * which is false on a fresh instance. It affects the account card title and whether the cancel
     * contracts card is offered.
     */
    public boolean mIsNonMemberMode;
    public final SerializationHelper mSerializationHelper = new SerializationHelper();
    public ExecutorService mSubmitRunnableExecutor;
    public ScheduledExecutorService mCancelRunnableExecutor;
    /**
     * Counts pushes that were started but have not yet called exitService. It goes up once per
     * onStartCommand and down once per exitService, and the service stops only when it returns to
     * zero.
     */
    public AtomicInteger mPendingCardPublishCount;
    /**
     * Holds the start id of the newest onStartCommand, or -1 before the first one. exitService
     * hands it to stopSelf, so an older push finishing cannot stop the service after a newer start
     * has arrived.
     */
    public AtomicInteger mLatestStartId;
    public Context mContext;
    public boolean mIsRegistered;
    /**
     * Producer ids whose parental-control flag createSettingsCard clears while store mode v2 is
     * on. The list is filled once in the static block.
     */
    public static final ArrayList<String> PCON_DISABLED_SETTING_IDS_IN_STORE_MODE_V2;
    /**
     * Written by the push task just before it builds cards, and read by createSettingsCard for
     * every card of that push.
     */
    public boolean mIsStoreModeV2;
    /**
     * Device capability flags read again on every start. The push uses them to decide which cards
     * appear.
     */
    public SystemConfig mSystemConfig;

    @Override
    public final void onCreate() {
        Log.i(TAG, "creating new instance of CardPushService");
        // Notification channels exist only from API 26, so older releases post the notification
        // without a channel. The same channel id is passed to the builder below in both cases.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                Log.wtf(TAG, "Notification manager is null");
            } else {
                notificationManager.createNotificationChannel(new NotificationChannel("com.amazon.tv.settings.notifications.cardpush", this.getString(R.string.card_push_notification_content), 3));
            }
        }
        // The flag 134217728 is FLAG_UPDATE_CURRENT, so an existing PendingIntent keeps its
        // identity but takes these extras; FLAG_IMMUTABLE keeps the holder from filling in its
        // own target. Tapping the notification opens the home screen on the settings node.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").putExtra("navigate_node", "l_settings"), 134217728 | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.amazon.tv.settings.notifications.cardpush");
        builder.setContentTitle(this.getString(R.string.card_push_notification_content));
        builder.setSmallIcon(R.drawable.icon_preferences);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        Log.i(TAG, "starting service in foreground");
        // The service runs in the foreground with notification id 100 from creation until
        // exitService calls stopForeground on the last pending push.
        this.startForeground(100, notification);
        // Counters and executors are created here, not at field declaration, so each service
        // instance starts with zero pending pushes and new threads.
        this.mPendingCardPublishCount = new AtomicInteger(0);
        this.mLatestStartId = new AtomicInteger(-1);
        this.mSubmitRunnableExecutor = Executors.newSingleThreadExecutor();
        this.mCancelRunnableExecutor = Executors.newSingleThreadScheduledExecutor();
        this.mContext = this.getApplicationContext();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind of card push service called which is not intended");
        return null;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a push that is running and drops queued pushes and pending
        // timeouts. Their exitService calls then never happen, which does not matter because the
        // service is already being destroyed.
        this.mSubmitRunnableExecutor.shutdownNow();
        this.mCancelRunnableExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The push reads these fields later on the worker thread. A later start overwrites them,
        // so a push still waiting in the queue sees the newest values.
        this.mSystemConfig = DeviceConfig.getSystemConfig(this.mContext);
        this.mIsRegistered = Utils.isDeviceRegistered(this.getApplication());
        // Each increment here is matched by exactly one exitService call, made either by the task
        // or by its timeout.
        int pendingTaskCount = this.mPendingCardPublishCount.addAndGet(1);
        this.mLatestStartId.set(startId);
        String message = String.format("Starting CardPush service, numberOfPendingTasks: %d , mIsRegistered: %b, startId: %d", pendingTaskCount, this.mIsRegistered, startId);
        Log.i(TAG, message);
        // Claimed with compareAndSet by whichever side acts first: the task when it begins to run,
        // or the timeout when it cancels a task that never started. Only the winner goes on to
        // make the exitService call for this start.
        final AtomicBoolean started = new AtomicBoolean(false);
        final Future<?> future = this.mSubmitRunnableExecutor.submit(new Runnable(){

            @Override
            public final void run() {
                // The timeout already claimed this start and called exitService, so running now
                // would count the same start twice.
                if (!started.compareAndSet(false, true)) {
                    return;
                }
                try {
                    boolean is3PSmartTV = Utils.is3PSmartTV();
                    // The non-member check runs only on third-party smart TVs. A failure is logged
                    // and leaves the flag at its previous value, and the push still goes ahead.
                    if (is3PSmartTV) {
                        try {
                            CardPushService.this.mIsNonMemberMode = new NonMemberMode(CardPushService.this.getApplicationContext()).isNonMemberMode();
                        }
                        catch (Exception exception) {
                            Log.wtf(TAG, "Unable to check NonMember mode", exception);
                        }
                    }
                    // Stored before the push so every createSettingsCard call made during this
                    // push sees the same store-mode decision.
                    CardPushService.this.mIsStoreModeV2 = Utils.isStoreModeV2(SettingsApplication.sInstance);
                    CardPushService.pushSettingsCards(CardPushService.this);
                }
                catch (InterruptedException interruptedException) {
                    Log.e(TAG, "InterruptedException thrown", interruptedException);
                    CardPushService.this.exitService();
                }
                catch (RuntimeException runtimeException) {
                    Log.e(TAG, "Exception thrown while pushing cards", runtimeException);
                    CardPushService.this.exitService();
                }
            }
        });
        // Sets a 20 second limit on the push. cancel(true) returns true only if the task had not
        // finished yet. If the task had not started, it never runs and never reaches its own
        // exitService call, so this runnable makes it instead. A task that had started makes its
        // own call, so nothing is decremented twice.
        this.mCancelRunnableExecutor.schedule(new Runnable(){

            @Override
            public final void run() {
                // cancel(true) fails once the task has completed. A task that is running gets an
                // interrupt, but it already holds the started flag, so this branch does not exit
                // for it.
                boolean cancelled = future.cancel(true);
                if (cancelled && started.compareAndSet(false, true)) {
                    Log.i(TAG, "Task cancel status true, Trying to exit!");
                    CardPushService.this.exitService();
                }
            }
        }, 20L, TimeUnit.SECONDS);
        return 1;
    }

    /**
     * Builds the card list in a fixed order and pushes it in one call. Each card is added only if
     * its gate passes and its builder returns non-null, so a failing card is left out without
     * stopping the others. The method ends by calling exitService, so it must run exactly once per
     * start, as the executor task in onStartCommand does.
     */
    public static void pushSettingsCards(CardPushService service) throws InterruptedException {
        String packageName = service.getPackageName();
        boolean isSoundBar = DeviceInfo.getInstance().isSoundBar();
        boolean isSmartTV = DeviceInfo.getInstance().isSmartTV();
        long timestamp = System.currentTimeMillis();
        Context baseContext = service.getBaseContext();
        Objects.requireNonNull(baseContext);
        Context applicationContext = baseContext.getApplicationContext();
        BasicProducerContext basicProducerContext = new BasicProducerContext(applicationContext);
        String producerPackageName = applicationContext.getPackageName();
        ProducerClientCompatibilityWrapper producerClientCompatibilityWrapper = new ProducerClientCompatibilityWrapper(basicProducerContext, producerPackageName);
        // Old cards are removed before the new list is built, so cards whose gates have since
        // closed disappear. If the delete fails, it is logged and the push continues.
        try {
            producerClientCompatibilityWrapper.deleteAll();
            Log.i(TAG, "Deleted all cards");
        }
        catch (CardProducerClientException cardProducerClientException) {
            Log.e(TAG, "Error in deleting settings cards", cardProducerClientException);
        }
        // Cards are pushed in the order they are added here, and each one also carries the cardId
        // number passed to its builder.
        ArrayList<FireCard> arrayList = new ArrayList<>();
        // The inputs card appears only on smart TVs and sound bars whose config allows input
        // settings. A sound bar gets its own title string for the same target.
        if ((isSmartTV || isSoundBar) && service.mSystemConfig.showInputSettings) {
            FireCard inputsCard = service.createSettingsCard(service.getString(isSoundBar ? R.string.sound_bar_inputs_card : R.string.inputs_card), packageName, "com.amazon.tv.inputpreference.action.LAUNCH_INPUTS", "com.amazon.tv.inputpreference.service", "com.amazon.tv.inputpreference.inputtab.InputTabActivity", R.drawable.icon_inputs_card, false, packageName, "inputs", 25, timestamp);
            if (inputsCard != null) {
                arrayList.add(inputsCard);
            }
        }
        // The notification center card has no gate. It is dropped only if building it fails.
        FireCard notificationCenterCard = service.createSettingsCard(service.getString(R.string.notification_center_card), packageName, "com.amazon.tv.action.NOTIFICATION_CENTER", "com.amazon.tv.notificationcenter", "com.amazon.tv.notificationcenter.NotificationCenterActivity", R.drawable.icon_notifications_card, true, packageName, "notification_center", 500, timestamp);
        if (notificationCenterCard != null) {
            arrayList.add(notificationCenterCard);
        }
        if (service.mSystemConfig.showNetworkSettings) {
            FireCard networkCard = service.createNetworkCard(packageName, timestamp);
            if (networkCard != null) {
                arrayList.add(networkCard);
            }
        }
        // Sound bars get a separate display card with its own producer id, "displaySoundBar". It
        // is added in addition to the display card below.
        if (isSoundBar) {
            FireCard soundBarDisplayCard = service.createSettingsCard(service.getString(R.string.display_card), packageName, "android.settings.DISPLAY_SETTINGS", "com.amazon.tv.settings.v2", DISPLAY_AND_SOUNDS_TARGET_CLASS, R.drawable.icon_device_margo_card, true, packageName, "displaySoundBar", 850, timestamp);
            if (soundBarDisplayCard != null) {
                arrayList.add(soundBarDisplayCard);
            }
        }
        FireCard displayCard;
        // The display card target is chosen in order. A smart TV with the full-screen quick
        // settings UI activity gets that activity. Otherwise a smart TV with the older quick
        // settings display activity gets that one. Any other device opens this app's
        // DisplayAndSoundsActivity. All three use producer id "display", so store mode v2 treats
        // them alike.
        if (isSmartTV && Utils.isTargetActivityAvailable(service.mContext, "com.amazon.tv.quicksettings.ui", "com.amazon.tv.quicksettings.ui.view.FullScreenSettingsActivity")) {
            displayCard = service.createQuickSettingsUiCard(service.getString(R.string.display_and_sounds_card), packageName, "com.amazon.tv.quicksettings.ui.action.FULL_SCREEN", "ds_main", "com.amazon.tv.quicksettings.ui.view.FullScreenSettingsActivity", R.drawable.icon_display_and_sound_card, true, packageName, "display", 200, timestamp);
        } else if (isSmartTV && Utils.isTargetActivityAvailable(service.mContext, "com.amazon.tv.quicksettings", "com.amazon.tv.settings.DisplayAndSoundsActivity")) {
            displayCard = service.createSettingsCard(service.getString(R.string.display_and_sounds_card), packageName, "com.amazon.device.settings.action.DISPLAY_AND_SOUNDS", "com.amazon.tv.quicksettings", "com.amazon.tv.settings.DisplayAndSoundsActivity", R.drawable.icon_display_and_sound_card, true, packageName, "display", 200, timestamp);
        } else {
            displayCard = service.createSettingsCard(service.getString(R.string.display_and_sounds_card), packageName, "com.amazon.device.settings.action.DISPLAY_AND_SOUNDS", "com.amazon.tv.settings.v2", DISPLAY_AND_SOUNDS_TARGET_CLASS, R.drawable.icon_display_and_sound_card, true, packageName, "display", 200, timestamp);
        }
        if (displayCard != null) {
            arrayList.add(displayCard);
        }
        // The applications card requires a registered device, using the value read in
        // onStartCommand.
        if (service.mIsRegistered) {
            FireCard applicationsCard = service.createApplicationsCard(packageName, timestamp);
            if (applicationsCard != null) {
                arrayList.add(applicationsCard);
            }
        }
        // Whether to show the live TV card is decided entirely by Utils from the context and the
        // system config.
        if (Utils.shouldShowLiveTVCard(service.getApplicationContext(), service.mSystemConfig)) {
            FireCard liveCard = service.createSettingsCard(service.getString(R.string.live_card), packageName, "com.amazon.tv.livetv.action.LIVE_SETTINGS", "com.amazon.tv.livetv", "com.amazon.tv.livetv.settings.LiveTvSettings", R.drawable.icon_live_tv_card, true, packageName, "live", 400, timestamp);
            if (liveCard != null) {
                arrayList.add(liveCard);
            }
        }
        // The controllers card is built by hand instead of through the string overload, so it
        // carries parental_control_validated and skips the parent_screen_name extra and the flags
        // that the string overload adds.
        if (service.mSystemConfig.showControllersSettings) {
            String controllersTitle = service.getString(R.string.controllers_and_bluetooth_devices_card);
            FireCard controllersCard;
            try {
                AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.device.settings.action.CONTROLLERS", controllersTitle);
                builder.putExtra(Boolean.TRUE, "parental_control_validated");
                builder.componentPackage = "com.amazon.tv.settings.v2";
                builder.componentClass = CONTROLLERS_AND_BLUETOOTH_DEVICES_TARGET_CLASS;
                AndroidIntentAction androidIntentAction = builder.build();
                controllersCard = service.createSettingsCard(controllersTitle, packageName, androidIntentAction, R.drawable.icon_controllers_card, true, packageName, "controllers", 300, timestamp);
            }
            catch (ValidationException validationException) {
                UnhandledException.onException(TAG, validationException);
                controllersCard = null;
            }
            if (controllersCard != null) {
                arrayList.add(controllersCard);
            }
        }
        boolean isDeviceControlPresent = service.getPackageManager().hasSystemFeature("amazon.software.device_control");
        int shouldShowDc = Settings.Global.getInt(service.getContentResolver(), "show_dc_settings", 0);
        Log.i(TAG, "DC Service is Present on device :: " + isDeviceControlPresent + " and shouldShowDc :: " + shouldShowDc);
        boolean hasIrExtender = service.getPackageManager().hasSystemFeature("amazon.hardware.ir.extender.support");
        // Example: device control feature present, show_dc_settings 0, no IR extender, but
        // st_show_device_control_card 1 and config allowing equipment control gives true. Without
        // the config flag, the result is always false.
        boolean showDeviceControlCard = (isDeviceControlPresent && (shouldShowDc == 1 || hasIrExtender)
                || Settings.Secure.getInt(service.getContentResolver(), "st_show_device_control_card", 0) == 1)
                && service.mSystemConfig.showEquipmentControlSettings.booleanValue();
        if (showDeviceControlCard) {
            FireCard deviceControlCard = service.createSettingsCard(service.getString(R.string.device_control_settings_card), packageName, "com.amazon.tv.oobe.settings.ACTION.DEVICE_CONTROL", "com.amazon.tv.devicecontrolsettings", "com.amazon.tv.devicecontrolsettings.screens.main_menu.OzOobeSettingsActivity", R.drawable.icon_device_control_card, true, packageName, "oz_oobe_settings", 350, timestamp);
            if (deviceControlCard != null) {
                arrayList.add(deviceControlCard);
            }
        }
        // Registration is read again here through Utils instead of from mIsRegistered. The Alexa
        // card also needs Alexa support for the preferred marketplace.
        if (Utils.isDeviceRegistered(service.getApplication()) && Utils.isAlexaSupported(service.getApplicationContext(), UserLocationManager.getPreferredMarketplace())) {
            FireCard alexaCard = service.createSettingsCard(service.getString(R.string.alexa_card), packageName, "amazon.intent.action.ALEXA_SETTING", "com.amazon.vizzini", "com.amazon.vizzini.setting.AlexaSettingActivity", R.drawable.icon_alexa_card, false, packageName, "alexa", 600, timestamp);
            if (alexaCard != null) {
                arrayList.add(alexaCard);
            }
        }
        // The preferences card has no device gate.
        FireCard preferencesCard = service.createPreferencesCard(packageName, timestamp);
        if (preferencesCard != null) {
            arrayList.add(preferencesCard);
        }
        // The sleep timer card needs a smart TV, the config flag, and store mode v2 off. It
        // targets the newer quick settings UI when its launcher activity exists, and the older
        // quick settings app otherwise.
        if (DeviceInfo.getInstance().isSmartTV() && service.mSystemConfig.showSleepTimeSettings.booleanValue() && !Utils.isStoreModeV2(service.mContext)) {
            FireCard sleepTimerCard;
            if (Utils.isTargetActivityAvailable(service.mContext, "com.amazon.tv.quicksettings.ui", "com.amazon.tv.quicksettings.ui.StartQSUIActivity")) {
                sleepTimerCard = service.createQuickSettingsUiCard(service.getString(R.string.sleep_timer_card), packageName, "com.amazon.tv.quicksettings.ui.action.SETTING_ID_QS", "qs_sleep_timer", "com.amazon.tv.quicksettings.ui.StartQSUIActivity", R.drawable.icon_sleep_timer_card, false, packageName, "sleep_timer", 650, timestamp);
            } else {
                sleepTimerCard = service.createSettingsCard(service.getString(R.string.sleep_timer_card), packageName, "com.amazon.tv.quicksettings.action.SLEEP_VIEW", "com.amazon.tv.quicksettings", "com.amazon.tv.quicksettings.StartQSActivity", R.drawable.icon_sleep_timer_card, false, packageName, "sleep_timer", 650, timestamp);
            }
            if (sleepTimerCard != null) {
                arrayList.add(sleepTimerCard);
            }
        }
        FireCard fireCard;
        // The device card takes its title and image from Utils, so both can differ by device type.
        if ((fireCard = service.createSettingsCard(Utils.getDeviceCardTitle(service.mContext), packageName, "com.amazon.device.settings.action.DEVICE", "com.amazon.tv.settings.v2", DEVICE_TARGET_CLASS, Utils.getDeviceImageId(), true, packageName, "device", 50, timestamp)) != null) {
            arrayList.add(fireCard);
        }
        // The accessibility and help cards have no gate. The help card opens an activity in
        // another package.
        if ((fireCard = service.createSettingsCard(service.getString(R.string.accessibility_card), packageName, "com.amazon.device.settings.action.ACCESSIBILITY", "com.amazon.tv.settings.v2", ACCESSIBILITY_TARGET_CLASS, R.drawable.icon_accessibility_card, false, packageName, "accessibility", 700, timestamp)) != null) {
            arrayList.add(fireCard);
        }
        if ((fireCard = service.createSettingsCard(service.getString(R.string.help_card), packageName, "com.amazon.device.settings.action.HELP", "com.amazon.tv.csapp", "com.amazon.tv.csapp.CSAppActivity", R.drawable.icon_help_card, false, packageName, "help", 800, timestamp)) != null) {
            arrayList.add(fireCard);
        }
        // Kids settings card gating; the outcome is only logged, no card is added for it
        Context gatingContext = service.getBaseContext();
        // The resolveActivity result is not used, and the log line below always reports false
        // whatever the setting holds.
        PackageManager packageManager = gatingContext.getPackageManager();
        ContentResolver contentResolver = gatingContext.getContentResolver();
        if (Settings.Secure.getInt(contentResolver, "st_show_kids_card", 0) == 1) {
            FTSettingsGating.LEGACY_KIDS_SETTINGS_INTENT.resolveActivity(packageManager);
        }
        FTSettingsGating.LOGGER.log(Level.INFO, "isSettingsCardEnabled returned: false");
        // The account title depends on registration and non-member mode. The intent below carries
        // parental_control_validated, as the preferences, applications and controllers cards do.
        String accountCardTitle = Utils.getAccountCardTitle(service, service.mIsRegistered, service.mIsNonMemberMode);
        FireCard accountCard;
        try {
            AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.device.settings.action.MY_ACCOUNT", accountCardTitle);
            builder.putExtra(Boolean.TRUE, "parental_control_validated");
            builder.componentPackage = "com.amazon.tv.settings.v2";
            builder.componentClass = MY_ACCOUNT_TARGET_CLASS;
            AndroidIntentAction androidIntentAction = builder.build();
            accountCard = service.createSettingsCard(accountCardTitle, packageName, androidIntentAction, R.drawable.icon_account_card, true, packageName, "account", 55, timestamp);
        }
        catch (ValidationException validationException) {
            UnhandledException.onException(TAG, validationException);
            accountCard = null;
        }
        if (accountCard != null) {
            arrayList.add(accountCard);
        }
        // Subscription management is considered only under this experiment treatment. A null
        // ingress list means disabled. Otherwise the list must contain the device's
        // ro.product.config.type system property.
        if (Utils.isWeblabTreatmentSetToT1(service.mContext, "FTV_SETTINGS_TIGRIS_MANAGEMENT_V2_1194963")) {
            SubscriptionManagementConfig config = (SubscriptionManagementConfig) new SubscriptionManagementConfigProvider(service.getApplicationContext()).getConfig();
            boolean isSubscriptionManagementEnabled;
            if (config.getFtvSettingsIngress() == null) {
                isSubscriptionManagementEnabled = false;
            } else {
                List<String> ftvSettingsIngress = config.getFtvSettingsIngress();
                isSubscriptionManagementEnabled = ftvSettingsIngress.contains(SystemPropertyUtil.getProperty("ro.product.config.type"));
            }
            // A counter is recorded on every push that reaches this branch, with an event name
            // saying whether the feature is enabled and a fixed ingress type.
            MinervaMetricHelper.recordCounterMetrics(service.mContext, "ky62wsiw", "f9la/2/02330473", "count",
                    Arrays.asList(new Pair[]{Pair.create("eventName",
                    isSubscriptionManagementEnabled ? "SubscriptionMmgtFeatureEnabled" : "SubscriptionMmgtFeatureDisabled"),
                    Pair.create("ingressType", "fireTVSettings")}));
            if (isSubscriptionManagementEnabled) {
                Log.i(TAG, "Trying to push subscription central card.");
                String subscriptionTitle = service.getString(R.string.subscription_central_card_title);
                FireCard subscriptionCard;
                try {
                    AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.tigris.HOME", subscriptionTitle);
                    // Three string extras tell the subscription activity which ingress, widget and
                    // upstream component opened it.
                    builder.putExtra("FTV_SETTINGS", "ingressType");
                    builder.putExtra("SUBS_MANAGEMENT", "widgetName");
                    builder.putExtra("FTVSettings", "upstreamComponentId");
                    builder.componentPackage = "com.amazon.tigris";
                    builder.componentClass = "com.amazon.tigris.HomeActivity";
                    AndroidIntentAction androidIntentAction = builder.build();
                    subscriptionCard = service.createSettingsCard(subscriptionTitle, packageName, androidIntentAction, R.drawable.ic_subscription_default, true, packageName, "subscription_central", 900, timestamp);
                }
                catch (ValidationException validationException) {
                    UnhandledException.onException(TAG, validationException);
                    subscriptionCard = null;
                }
                if (subscriptionCard != null) {
                    arrayList.add(subscriptionCard);
                } else {
                    Log.e(TAG, "Failed to push subscription central card.");
                }
            }
        }
        // Gated by remote config and marketplace in createCancelContractsCard, which returns null
        // when the card is not offered.
        if ((fireCard = service.createCancelContractsCard(timestamp)) != null) {
            arrayList.add(fireCard);
        }
        // The sneak peek card appears only when this secure setting reads 1. The default passed is
        // 0, so the card stays hidden while the setting is absent.
        if (new SecureSettingsHelper(service.mContext).readIntFromSettingsDb(0, "st_show_sneak_peek_card") == 1) {
            String sneakPeekTitle = service.getString(R.string.sneak_peek_beta_card);
            FireCard sneakPeekCard;
            try {
                AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.sneakpeek.LAUNCH_BETA_EXP", sneakPeekTitle);
                builder.componentPackage = "com.amazon.sneakpeek";
                builder.componentClass = "com.amazon.sneakpeek.MainActivity";
                AndroidIntentAction androidIntentAction = builder.build();
                sneakPeekCard = service.createSettingsCard(sneakPeekTitle, packageName, androidIntentAction, R.drawable.icon_issues_and_feedback, true, packageName, "sneak_peek_beta", 1200, timestamp);
            }
            catch (ValidationException validationException) {
                UnhandledException.onException(TAG, validationException);
                sneakPeekCard = null;
            }
            if (sneakPeekCard != null) {
                arrayList.add(sneakPeekCard);
            }
        }
        // With an empty list nothing is pushed and no broadcast is sent. The earlier deleteAll has
        // already removed the old cards, so the consumer is left with none.
        if (!arrayList.isEmpty()) {
            try {
                producerClientCompatibilityWrapper.push(arrayList);
            }
            catch (CardProducerClientException cardProducerClientException) {
                Log.e(TAG, "Error in pushing settings cards", cardProducerClientException);
            }
            Log.i(TAG, "pushing settings cards to CDA");
            // The broadcast reaches only receivers holding the card consumer permission, telling
            // them to reload cards. It is sent even when the push call above failed.
            service.getBaseContext().sendBroadcast(new Intent("com.amazon.tv.launcher.intent.action.CARDS_UPDATED"), "com.amazon.firecard.permission.CARD_CONSUMER");
        }
        // This is the normal exit for a push that finished. It balances the increment made in
        // onStartCommand.
        service.exitService();
    }

    /**
     * Turns one intent action into a card. It reads the drawable's bytes, hashes them, finds the
     * file extension, fills a TvSettingsItemTemplate, serializes it to JSON, compresses it, and
     * wraps the result in a Card. Any failure along the way is reported and returns null, which
     * callers treat as "skip this card".
     */
    public final FireCard createSettingsCard(String displayName, String packageName, AndroidIntentAction androidIntentAction, int imageResourceId, boolean isParentalControlProtected, String sharedElementId, String producerId, int cardId, long target) {
        // Example: with store mode v2 on, producer id "display" passed as protected becomes
        // unprotected, while "preferences" is not in the list and stays protected.
        if (this.mIsStoreModeV2 && PCON_DISABLED_SETTING_IDS_IN_STORE_MODE_V2.contains(producerId)) {
            Log.i(TAG, "Disabling PCON protection as store mode v2 is enabled, cardId = " + producerId);
            isParentalControlProtected = false;
        }
        byte[] cardData;
        try {
            byte[] imageBytes = this.getImageBytes(imageResourceId);
            // If MD5 is unavailable, this placeholder text stays as the hash.
            String imageMD5 = "MD5";
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(imageBytes);
                byte[] digest = messageDigest.digest();
                // Uses a positive BigInteger in base 16, so leading zero bytes produce no digits.
                // A digest beginning 00 0a gives a string beginning "a", shorter than 32
                // characters.
                imageMD5 = new BigInteger(1, digest).toString(16);
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                Log.wtf(TAG, "failed to calculate MD5. Shouldn't happen!!", noSuchAlgorithmException);
            }
            String drawableExtension = this.getDrawableExtension(imageResourceId);
            TvSettingsItemTemplate.Builder templateBuilder = new TvSettingsItemTemplate.Builder();
            templateBuilder.displayName = displayName;
            templateBuilder.packageName = packageName;
            templateBuilder.primary = androidIntentAction;
            // The template always gets the fixed value "element". The sharedElementId argument is
            // used only for the Card built further down.
            templateBuilder.sharedElementId = "element";
            templateBuilder.imageBytes = imageBytes;
            templateBuilder.isParentalControlProtected = isParentalControlProtected;
            templateBuilder.imageMD5 = imageMD5;
            templateBuilder.imageExtension = drawableExtension;
            TvSettingsItemTemplate template = (TvSettingsItemTemplate) templateBuilder.build();
            String serializedTemplate;
            try {
                // A serialization error is rethrown as ProcessingException, which the outer catch
                // turns into a null card.
                serializedTemplate = SerializationHelper.getMapper().writeValueAsString(template);
            }
            catch (JsonProcessingException jsonProcessingException) {
                throw new ProcessingException(jsonProcessingException);
            }
            // Only compressed bytes go into the card. A null here also skips the card through the
            // check below.
            cardData = Compression.compress(serializedTemplate);
        }
        catch (Exception exception) {
            UnhandledException.onException(TAG, exception);
            cardData = null;
        }
        if (cardData != null) {
            try {
                Card.Builder cardBuilder = new Card.Builder(sharedElementId, producerId, cardData, cardId);
                // The push timestamp becomes the instanceId, so every card from one push shares
                // the same instanceId.
                cardBuilder.instanceId = target;
                cardBuilder.presentationVersion = 0;
                // The extras map is created only if the builder does not already have one, then
                // tagged with card_type "Item".
                if (cardBuilder.extras == null) {
                    cardBuilder.extras = new LinkedHashMap<>();
                }
                cardBuilder.extras.put("card_type", "Item");
                return new FireCard(cardBuilder);
            }
            catch (Throwable throwable) {
                UnhandledException.onException(TAG, throwable);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the drawable file's extension from the resource's resolved file path, for example
     * "png". A resource with no string value gives an empty string.
     */
    public final String getDrawableExtension(int drawableId) {
        String extension;
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so an alias resource gives the path of the file it
        // points to.
        this.getResources().getValue(drawableId, typedValue, true);
        CharSequence charSequence = typedValue.string;
        if (charSequence == null) {
            Log.e(TAG, "getDrawableExtension - drawableId is not of a drawable. Drawable resource id is required");
            return "";
        }
        String fileName = charSequence.toString();
        if (fileName == null) {
            extension = null;
        } else {
            // This separator check runs only where the system separator is a backslash. It rejects
            // a ':' after the last separator by throwing IllegalArgumentException, which
            // createSettingsCard turns into a null card.
            final char systemSeparator = java.io.File.separatorChar;
            boolean isWindowsSeparator = systemSeparator == '\\';
            if (isWindowsSeparator) {
                int nameStart = 0;
                final int lastSystemSeparator = fileName.lastIndexOf(systemSeparator);
                final int lastOtherSeparator = fileName.lastIndexOf('/');
                if (lastSystemSeparator == -1) {
                    if (lastOtherSeparator != -1) {
                        nameStart = lastOtherSeparator + 1;
                    }
                } else {
                    nameStart = lastOtherSeparator != -1 ? Math.max(lastSystemSeparator, lastOtherSeparator) : lastSystemSeparator;
                    nameStart += 1;
                }
                if (fileName.indexOf(58, nameStart) != -1) {
                    throw new IllegalArgumentException("NTFS ADS separator (':') in file name is forbidden.");
                }
            }
            // Example: "res/drawable-xhdpi/icon.png" has its last '.' after the last '/', giving
            // "png". "res/drawable.v21/icon" has its dot before the last '/', so the index becomes
            // -1 and the result is "".
            int extensionIndex = fileName.lastIndexOf(46);
            final int lastSeparator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            extensionIndex = lastSeparator > extensionIndex ? -1 : extensionIndex;
            extension = "";
            if (extensionIndex != -1) {
                extension = fileName.substring(extensionIndex + 1);
            }
        }
        return extension;
    }

    /**
     * Copies the raw resource in 1024-byte chunks. For example, a 2500-byte file is read as 1024,
     * 1024 and 452 bytes. An I/O failure gives an empty array, and the card is still built with
     * that empty image and its hash.
     */
    public final byte[] getImageBytes(int imageId) {
        try (InputStream inputStream = this.getResources().openRawResource(imageId);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException iOException) {
            Log.wtf(TAG, "Failed to convert drawable resource to byte array! Shouldn't happen!!", iOException);
            return new byte[0];
        }
    }

    /**
     * Called once per start, by the push or by its timeout. Only the call that brings the count to
     * zero stops the service, and stopSelf with the newest start id does nothing if another start
     * has arrived since.
     */
    public final void exitService() {
        int startId;
        int pendingTaskCount = this.mPendingCardPublishCount.decrementAndGet();
        String message = "PendingTaskCount = " + pendingTaskCount;
        Log.d(TAG, message);
        if (pendingTaskCount == 0) {
            startId = this.mLatestStartId.get();
            message = "Exiting Cardpush service with startId: " + startId;
            Log.i(TAG, message);
            this.stopForeground(true);
            this.stopSelf(startId);
        }
    }

    /**
     * Builds the intent for a target activity named by package and class. Every card made this way
     * carries the parent_screen_name extra "SettingsHomeScreen" and the same flag value that
     * createQuickSettingsUiCard sets. An invalid action yields null.
     */
    public final FireCard createSettingsCard(String displayName, String packageName, String intentAction, String targetPackage, String targetClass, int imageResourceId, boolean isParentalControlProtected, String sharedElementId, String producerId, int cardId, long target) {
        try {
            AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder(intentAction, displayName);
            builder.componentPackage = targetPackage;
            builder.componentClass = targetClass;
            builder.putExtra("SettingsHomeScreen", "parent_screen_name");
            builder.flags = 268468224;
            return this.createSettingsCard(displayName, packageName, builder.build(), imageResourceId, isParentalControlProtected, sharedElementId, producerId, cardId, target);
        }
        catch (ValidationException validationException) {
            UnhandledException.onException(TAG, validationException);
            return null;
        }
    }

    /**
     * Builds a card that opens an activity of the quick settings UI package, passing the given setting id as extra.
     */
    public final FireCard createQuickSettingsUiCard(String displayName, String packageName, String intentAction, String settingId, String targetClass, int imageResourceId, boolean isParentalControlProtected, String sharedElementId, String producerId, int cardId, long target) {
        // The target package is fixed to the quick settings UI app, and the caller chooses only
        // the activity class. Unlike the string overload, no parent_screen_name extra is added.
        try {
            AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder(intentAction, displayName);
            builder.componentPackage = "com.amazon.tv.quicksettings.ui";
            builder.componentClass = targetClass;
            builder.flags = 268468224;
            builder.putExtra(settingId, "SETTING_ID");
            return this.createSettingsCard(displayName, packageName, builder.build(), imageResourceId, isParentalControlProtected, sharedElementId, producerId, cardId, target);
        }
        catch (ValidationException validationException) {
            UnhandledException.onException(TAG, validationException);
            return null;
        }
    }

    /**
     * Preferences opens this app's PreferencesActivity with parental_control_validated set. It is
     * always passed as protected, and its producer id is not in the store-mode list, so it stays
     * protected.
     */
    private FireCard createPreferencesCard(String packageName, long timestamp) {
        String title = this.getString(R.string.preferences_card);
        try {
            AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.device.settings.action.PREFERENCES", title);
            builder.putExtra(Boolean.TRUE, "parental_control_validated");
            builder.componentPackage = "com.amazon.tv.settings.v2";
            builder.componentClass = PREFERENCES_TARGET_CLASS;
            AndroidIntentAction androidIntentAction = builder.build();
            return this.createSettingsCard(title, packageName, androidIntentAction, R.drawable.icon_preferences_card, true, packageName, "preferences", 325, timestamp);
        }
        catch (ValidationException validationException) {
            UnhandledException.onException(TAG, validationException);
            return null;
        }
    }

    private FireCard createNetworkCard(String packageName, long timestamp) {
        String countryOfPurchase = com.amazon.tv.featureinfolib.Utils.getCountryOfPurchase(this.getApplicationContext());
        // Purging applies only to first-party smart TVs bought in Canada or the United States.
        boolean shouldPurgeInternet = (countryOfPurchase.equals("CA") || countryOfPurchase.equals("US")) && DeviceInfo.is1PSmartTV();
        boolean isFrozenModeTransitionPending = Settings.Global.getInt(this.getApplicationContext().getContentResolver(), Utils.SETTING_PENDING_TRANSITION, 0) == Utils.PENDING_TRANSITION_TRUE;
        Log.i(TAG, "Should purge internet in unregistered mode: " + shouldPurgeInternet + "; mIsRegistered: " + this.mIsRegistered + "; isFrozenModeTransitionPending: " + isFrozenModeTransitionPending);
        // Without the partner network feature, the network card opens the OOBE frozen-mode
        // transition when a transition is pending, or when purging applies to an unregistered
        // device. Example: a US first-party smart TV that is not registered and lacks the feature
        // gets the transition card. Otherwise it opens this app's NetworkActivity.
        if (!this.getApplicationContext().getPackageManager().hasSystemFeature("com.amazon.partner_network_setting.supported")
                && (isFrozenModeTransitionPending || shouldPurgeInternet && !this.mIsRegistered)) {
            String title = this.getString(R.string.network_card);
            // The target package comes from OOBEActivityInformationProvider, while the class is
            // chosen below by checking which OOBE package is installed. The two lookups are
            // independent.
            String oobePackageName = OOBEActivityInformationProvider.getOOBEPackageName(this.mContext);
            boolean hasOobe;
            try {
                this.mContext.getPackageManager().getPackageInfo("com.amazon.tv.oobe", 0);
                hasOobe = true;
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                hasOobe = false;
            }
            String transitionActivityClass;
            // The main OOBE package is checked first. The Android TV OOBE package is used only
            // when the main one is missing.
            if (hasOobe) {
                transitionActivityClass = "com.amazon.tv.oobe.FrozenModeTransitionActivity";
            } else {
                boolean hasAndroidTvOobe;
                try {
                    this.mContext.getPackageManager().getPackageInfo("com.amazon.cost.androidtvoobe", 0);
                    hasAndroidTvOobe = true;
                }
                catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    hasAndroidTvOobe = false;
                }
                if (!hasAndroidTvOobe) {
                    // If neither OOBE package is installed, this exception propagates through
                    // pushSettingsCards. That method then stops before exitService, and the push
                    // task makes the call instead.
                    throw new IllegalStateException("Unable to find OOBE frozen mode transition activity class");
                }
                transitionActivityClass = "com.amazon.cost.androidtvoobe.FrozenModeTransitionActivity";
            }
            return this.createSettingsCard(title, packageName, "com.amazon.tv.oobe.action.TRANSITION_FROZEN_MODE", oobePackageName, transitionActivityClass, R.drawable.icon_network_card, false, packageName, "network", 40, timestamp);
        }
        return this.createSettingsCard(this.getString(R.string.network_card), packageName, "com.amazon.device.settings.action.ADD_NETWORK", "com.amazon.tv.settings.v2", NETWORK_TARGET_CLASS, R.drawable.icon_network_card, false, packageName, "network", 40, timestamp);
    }

    /**
     * Applications opens this app's ApplicationsActivity, carrying both parental_control_validated
     * and the parent_screen_name extra. It is passed as protected, and its producer id is not in
     * the store-mode list.
     */
    private FireCard createApplicationsCard(String packageName, long timestamp) {
        String title = this.getString(R.string.applications_card);
        try {
            AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("com.amazon.device.settings.action.APPLICATIONS", title);
            builder.putExtra(Boolean.TRUE, "parental_control_validated");
            builder.putExtra("SettingsHomeScreen", "parent_screen_name");
            builder.componentPackage = "com.amazon.tv.settings.v2";
            builder.componentClass = APPLICATIONS_TARGET_CLASS;
            AndroidIntentAction androidIntentAction = builder.build();
            return this.createSettingsCard(title, packageName, androidIntentAction, R.drawable.icon_applications_card, true, packageName, "applications", 100, timestamp);
        }
        catch (ValidationException validationException) {
            UnhandledException.onException(TAG, validationException);
            return null;
        }
    }

    /**
     * Offers a card that opens the marketplace's contract URL with a VIEW intent, and has no
     * component, so the URL decides which app handles it. When the config does not support it,
     * this returns null without logging an error.
     */
    private FireCard createCancelContractsCard(long timestamp) {
        Config.ManageContracts manageContracts = new SettingsConfigProvider(this.mContext).getConfig().getManageContracts();
        String packageName = this.getPackageName();
        FireCard fireCard = null;
        if (this.manageContractSupported(manageContracts)) {
            // manageContractSupported has already confirmed a non-null URL for this marketplace,
            // so the lookup here succeeds.
            String url = manageContracts.getUrlMapping().get(UserLocationManager.getPreferredMarketplace());
            String title = this.getString(R.string.cancel_contracts_card);
            try {
                AndroidIntentAction.Builder builder = new AndroidIntentAction.Builder("android.intent.action.VIEW", title);
                builder.uri = url;
                builder.putExtra("SettingsHomeScreen", "parent_screen_name");
                AndroidIntentAction androidIntentAction = builder.build();
                fireCard = this.createSettingsCard(title, packageName, androidIntentAction, R.drawable.icon_cancel_contracts, true, packageName, "cancel_contracts", 1100, timestamp);
            }
            catch (ValidationException validationException) {
                UnhandledException.onException(TAG, validationException);
                return null;
            }
        } else {
            Log.i(TAG, "cancel contracts card not supported");
        }
        return fireCard;
    }

    /**
     * Supported only when all of these hold: the config exists, its URL map exists, it is marked
     * supported, the preferred marketplace maps to a non-null URL, the user is not in non-member
     * mode, and the device is registered. For example, a registered device in a marketplace
     * missing from the map returns false.
     */
    private boolean manageContractSupported(Config.ManageContracts manageContracts) {
        boolean supported = false;
        if (manageContracts == null) {
            return false;
        }
        Context context = this.mContext;
        Map<String, String> urlMapping = manageContracts.getUrlMapping();
        if (urlMapping == null) {
            Log.e(TAG, "Manage contract url mapping is null, manage contract is not supported");
            return false;
        }
        String preferredMarketplace = UserLocationManager.getPreferredMarketplace();
        boolean isAvailable = manageContracts.isSupported() && urlMapping.containsKey(preferredMarketplace) && urlMapping.get(preferredMarketplace) != null && !this.mIsNonMemberMode && Utils.isDeviceRegistered(context);
        if (isAvailable) {
            supported = true;
        }
        return supported;
    }

    static {
        // Canonical names give the fully qualified class names that the card intents put in their
        // component.
        DISPLAY_AND_SOUNDS_TARGET_CLASS = DisplayAndSoundsActivity.class.getCanonicalName();
        NETWORK_TARGET_CLASS = NetworkActivity.class.getCanonicalName();
        APPLICATIONS_TARGET_CLASS = ApplicationsActivity.class.getCanonicalName();
        ACCESSIBILITY_TARGET_CLASS = AccessibilityActivity.class.getCanonicalName();
        DEVICE_TARGET_CLASS = DeviceActivity.class.getCanonicalName();
        PREFERENCES_TARGET_CLASS = PreferencesActivity.class.getCanonicalName();
        CONTROLLERS_AND_BLUETOOTH_DEVICES_TARGET_CLASS = ControllersAndBluetoothActivity.class.getCanonicalName();
        MY_ACCOUNT_TARGET_CLASS = MyAccountActivity.class.getCanonicalName();
        // An anonymous ArrayList subclass fills the list in its instance initializer. These ids
        // match the producer ids passed for inputs, network, display, live TV, controllers, device
        // and accessibility.
        PCON_DISABLED_SETTING_IDS_IN_STORE_MODE_V2 = new ArrayList<String>(){

            {
                this.add("inputs");
                this.add("network");
                this.add("display");
                this.add("live");
                this.add("controllers");
                this.add("device");
                this.add("accessibility");
            }
        };
    }
}
