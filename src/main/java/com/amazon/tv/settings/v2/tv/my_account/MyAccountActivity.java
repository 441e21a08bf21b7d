/*
 * Builds and drives an account settings screen. createLayout supplies one header, and its children
 * come from mMyAccountLayoutGetter. That getter picks a loading item, a register item for
 * non-member mode, or the full account set, then appends kids, parental-control and profile
 * entries as device capabilities allow. Registration, non-member status, the account summary
 * string and the kids gating flag are gathered in onCreate, onResume and async callbacks, and the
 * callbacks call refreshView on the matching getter so the list is rebuilt. onActionClicked maps
 * each action id to its effect, and onPause and onResume together restore the selected item by
 * title.
 */
package com.amazon.tv.settings.v2.tv.my_account;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tahoe.ftv.api.contentprovider.FTSettingsGating;
import com.amazon.tahoe.ftv.api.intent.FTSettingsIntent;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.OOBEActivityInformationProvider;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.my_account.details.SyncAmazonContentDetailsFragment;
import com.amazon.tv.settings.v2.tv.preferences.ParentalControlsSettingLayout;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.SettingsLayoutAdapter;
import com.amazon.tv.settingslib.SettingsLayoutFragment;
import com.amazon.tv.util.UserLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyAccountActivity extends SettingsLayoutActivity
  implements NonMemberModeQueryCallback
{
  public static final String TAG = Utils.getSafeTag("MyAccountAct");
  /**
   * Launched with request code 1 in action case 4; onActivityResult only handles that code.
   */
  public static final Uri ACCOUNT_REGISTER_URI = new Uri.Builder().scheme("amzn").authority("com.amazon.tv.oobe").appendPath("account/promote").build();
  /**
   * Intent actions attached to the top header through intentActions in createLayout; wrapped
   * unmodifiable so this shared static list can't be changed.
   */
  public static final List<String> MY_ACCOUNT_INTENT_ACTIONS = Collections.unmodifiableList(new ArrayList<String>()
  {
    {
      add("com.amazon.device.settings.action.MY_ACCOUNT");
      add("android.settings.ADD_ACCOUNT_SETTINGS");
    }
  });
  public static final FTSettingsIntent KIDS_SETTINGS_INTENT = new FTSettingsIntent();
  /**
   * Shared static intent used as the profile picker entry's target; it carries a source extra of
   * settings.
   */
  public static final Intent INTENT_PROFILE_PICKER = new Intent("com.amazon.tv.action.LAUNCH_PROFILE_PICKER").putExtra("source", "settings");
  /**
   * Static, so the gating result from the background check in onCreate is shared by every instance
   * of this activity in the process; it stays false until that check completes, which hides the
   * kids entry.
   */
  public static boolean mIsKidsSettingsEnabled = false;
  public AlertDialog mDialogConfirm;
  /**
   * Volatile because the registered-case callback in getAccountName writes it, while the summary
   * string getter reads it on the UI thread after refreshView is posted.
   */
  public volatile String mAccountName;
  /**
   * Read by mSyncAmazonAccountDetailsProvider when it builds the sync fragment; action case 3 sets
   * it true only around a details-pane refresh.
   */
  public boolean mDoSync = false;
  public ParentalControlsSettingLayout mParentalControlSettingLayout;
  public PrimeVideoSettingLayout mPrimeVideoSettingLayout;
  public ProfilesSettingLayout mProfilesSettingLayout;
  /**
   * Title of the node selected at onPause; onResume rebuilds the list and scrolls back to it when
   * it is non-empty.
   */
  public String pauseTitle;
  public boolean mIsNonMemberMode;
  public boolean mIsRegistered;
  /**
   * Starts true so devices that are not 3P smart TVs skip the loading item; onCreate clears it on
   * 3P smart TVs until onNonMemberStatusAvailable sets it again.
   */
  public boolean mIsNonMemberModeStatusFetched = true;
  /**
   * Last fragment built by the details provider; action case 3 checks its mSyncing flag so a
   * second sync isn't requested while one runs.
   */
  public SyncAmazonContentDetailsFragment mSyncAmazonAccountFragment;

  public final Layout.LayoutGetter mMyAccountLayoutGetter = new Layout.LayoutGetter()
  {
    @Override
    public final Layout get()
    {
      // Rebuilt on each refresh, with three cases checked in order. If the status is not yet
      // fetched, only a disabled loading item is added and the method returns early. In non-member
      // mode a single action with id 4 is added. Otherwise the account header, an optional profile
      // picker, sync (registered only) and the PrimeVideoSettingLayout entries are added. For
      // example, a registered device with profiles support and kids gating off ends with header,
      // profile picker, sync, the optional video entry, parental controls and the profiles layout.
      Layout layout = new Layout();
      Resources resources = getResources();
      if (!mIsNonMemberModeStatusFetched) {
        Log.i(TAG, "Showing Loading layout");
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, 0, "amazon_account_loading_key");
        builder.title(R.string.account_loading_text);
        ((Layout.Action.Builder)builder.detailsPane(getString(R.string.account_loading_text))).enabled(loadingLayoutBooleanGetter, true, true);
        layout.add(builder.mAction);
        return layout;
      }
      if (mIsNonMemberMode)
      {
        // Action id 4 launches the account promotion flow for a result in onActionClicked.
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, 4, "amazon_account_register_key");
        builder.title(R.string.non_member_amazon_account_settings_title);
        layout.add(((Layout.Action.Builder)builder.detailsPane(R.string.unregistered_message)).mAction);
      }
      else
      {
        if (mIsRegistered)
        {
          // When registered, the left pane, the adapter's header view and the fragment layout's
          // header title are all set to the card title; the null checks cover an adapter or layout
          // that isn't built yet.
          String accountCardTitle = Utils.getAccountCardTitle(getApplicationContext(), mIsRegistered, mIsNonMemberMode);
          setLeftPaneTitle(accountCardTitle);
          SettingsLayoutFragment settingsLayoutFragment = mSettingsLayoutFragment;
          SettingsLayoutAdapter adapter = settingsLayoutFragment.mAdapter;
          if (adapter != null)
          {
            SettingsLayoutAdapter.HeaderViewHolder headerViewHolder = adapter.mHeaderViewHolder;
            if (headerViewHolder != null)
            {
              headerViewHolder.header.setText(accountCardTitle);
              adapter.notifyDataSetChanged();
            }
          }
          Layout fragmentLayout = settingsLayoutFragment.mLayout;
          if (fragmentLayout != null)
          {
            fragmentLayout.mNavigationCursor.mAppearance.mHeaderTitle = accountCardTitle;
            settingsLayoutFragment.updateHeader();
          }
        }
        Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, resources, "amazon_account_key");
        headerBuilder.title(R.string.bueller_amazon_account_settings_title);
        headerBuilder.description(mAmazonAccountSummaryStringGetter);
        ((Layout.Header.Builder)headerBuilder.enableCevicheEvents(true)).detailsPane(mIsRegistered ? R.string.bueller_as_amazon_account_details : R.string.unregistered_message);
        // The register or deregister action sits one level down, under this header, and is built
        // by mRegisterLayoutGetter.
        headerBuilder.mHeader.add(mRegisterLayoutGetter);
        headerBuilder.mHeader.mParent = null;
        layout.mChildren.add(headerBuilder.mHeader);
        if (DeviceCapability.isProfilesFeatureSupported() && !mIsNonMemberMode) {
          // The profile picker is only offered outside non-member mode, and the action carries
          // INTENT_PROFILE_PICKER.
          Layout.Action.Builder profilesBuilder = new Layout.Action.Builder(resources, -1, INTENT_PROFILE_PICKER, "profiles_key");
          profilesBuilder.title(R.string.profiles_setting_title);
          layout.add(((Layout.Action.Builder)profilesBuilder.detailsPane(R.string.profiles_setting_detail)).mAction);
        }
        if (mIsRegistered)
        {
          // Action id 3 triggers a sync; the details pane comes from
          // mSyncAmazonAccountDetailsProvider, so it reflects mDoSync at the moment it is built.
          Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, 3, "sync_amazon_account_key");
          builder.title(R.string.account_sync_title);
          layout.add(((Layout.Action.Builder)((Layout.Action.Builder)builder.enableCevicheEvents(true)).detailsPane(mSyncAmazonAccountDetailsProvider)).mAction);
        }
        if (mPrimeVideoSettingLayout.shouldShowLayout()) {
          layout.add(mPrimeVideoSettingLayout.mLayoutGetter);
        }
      }
      // Parental controls appear whenever profiles are supported, and otherwise only on build
      // version 34 or later; the kids entry also needs the static gating flag from onCreate.
      if (DeviceCapability.isProfilesFeatureSupported())
      {
        if (mIsKidsSettingsEnabled)
        {
          Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, KIDS_SETTINGS_INTENT, "kids_settings_key");
          builder.title(R.string.kids_settings_title);
          layout.add(((Layout.Action.Builder)builder.detailsPane(R.string.kids_settings_detail)).mAction);
        }
        layout.add(mParentalControlSettingLayout.mLayoutGetter);
      }
      else if (Utils.isBuildVersion34orLater())
      {
        layout.add(mParentalControlSettingLayout.mLayoutGetter);
      }
      // The profiles layout is appended last, and only when profiles are supported and the device
      // isn't in non-member mode.
      if (DeviceCapability.isProfilesFeatureSupported() && !mIsNonMemberMode)
      {
        mProfilesSettingLayout.getClass();
        if (DeviceCapability.isProfilesFeatureSupported()) {
          layout.add(mProfilesSettingLayout.mLayoutGetter);
        }
      }
      return layout;
    }
  };
  public final Layout.StringGetter mAmazonAccountSummaryStringGetter = new Layout.StringGetter()
  {
    @Override
    public final String get()
    {
      // Returns whatever getAccountName last stored; in the registered case that is the formatted
      // username once the async callback has run.
      return mAccountName;
    }
  };
  public final Layout.LayoutGetter mRegisterLayoutGetter = new Layout.LayoutGetter()
  {
    @Override
    public final Layout get()
    {
      Layout layout = new Layout();
      Resources resources = getResources();
      // The action id is 2 (deregister) when registered; otherwise it is 5 on a smart TV or 1
      // elsewhere. For example, an unregistered smart TV gets id 5, which starts the frozen-mode
      // transition, while other unregistered devices get 1 and start the registration flow.
      Layout.Action.Builder actionBuilder = new Layout.Action.Builder(resources, -1, mIsRegistered ? 2 : Utils.isSmartTv(getApplicationContext()) ? 5 : 1, mIsRegistered ? "amazon_account_deregister_key" : "amazon_account_register_key");
      actionBuilder.title(mIsRegistered ? getString(R.string.bueller_as_amazon_account_option_deregister) : getString(R.string.bueller_as_amazon_account_option_register));
      // Deregister gets a product-name-formatted description; register gets an empty details
      // string.
      actionBuilder.detailsPane(mIsRegistered ? ProductNameFormatAdapter.format(getApplicationContext().getPackageManager(), getResources(), R.string.bueller_as_amazon_account_option_deregister_desc, ProductNameFormatAdapter.Type.SHORT, new Object[0]) : "");
      layout.add(actionBuilder.mAction);
      return layout;
    }
  };
  public final Layout.DetailsProvider mSyncAmazonAccountDetailsProvider = new Layout.DetailsProvider()
  {
    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId)
    {
      // Copied into the fragment's doSync argument at creation, so only a fragment built while
      // action case 3 holds mDoSync true is told to sync.
      boolean doSync = mDoSync;
      SyncAmazonContentDetailsFragment fragment = new SyncAmazonContentDetailsFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("doSync", doSync);
      fragment.setArguments(bundle);
      // Kept so onActionClicked can check whether this fragment is already syncing.
      mSyncAmazonAccountFragment = fragment;
      return mSyncAmazonAccountFragment;
    }
  };
  public final Layout.BooleanGetter loadingLayoutBooleanGetter = new Layout.BooleanGetter()
  {
    @Override
    public final boolean get()
    {
      // Always false, which keeps the loading item disabled.
      return false;
    }
  };

  @Override
  public final Layout createLayout()
  {
    // The root holds a single header with the account icon and card title. Its children come from
    // mMyAccountLayoutGetter, so refreshView can rebuild the inner list without recreating the
    // root.
    Layout layout = new Layout();
    Resources resources = getResources();
    Layout.Header.Builder builder = new Layout.Header.Builder(-1, resources, "my_account_key");
    builder.icon(R.drawable.icon_account);
    builder.title(Utils.getAccountCardTitle(this, mIsRegistered, mIsNonMemberMode));
    Layout.Header.Builder detailsBuilder = (Layout.Header.Builder)builder.detailsPane("TBD");
    detailsBuilder.intentActions(MY_ACCOUNT_INTENT_ACTIONS);
    Layout.Header mHeader = ((Layout.Header.Builder)detailsBuilder.enableCevicheEvents(true)).mHeader;
    mHeader.add(mMyAccountLayoutGetter);
    mHeader.mParent = null;
    layout.mChildren.add(mHeader);
    return layout;
  }

  /**
   * Unregistered devices get the logged-out string at once. Registered devices start an async
   * lookup of the username attribute and return the previous mAccountName. The formatted logged-in
   * message is stored later, when the lookup returns, and the summary getter is then refreshed on
   * the UI thread.
   */
  public final String getAccountName()
  {
    if (mIsRegistered)
    {
      AccountHelpers.getCustomerAttribute(new AccountHelpers.CustomerAttributeCallback("com.amazon.dcp.sso.property.username", "")
      {
        @Override
        public final void onResult(final String accountName)
        {
          mAccountName = String.format(MyAccountActivity.this.getString(R.string.bueller_as_amazon_account_logged_in_message), accountName);
          MyAccountActivity.this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
              mAmazonAccountSummaryStringGetter.refreshView();
            }
          });
        }
      }, getApplication());
    }
    else
    {
      mAccountName = getString(R.string.bueller_as_amazon_account_logged_out_message);
    }
    return mAccountName;
  }

  @Override
  public final void onActionClicked(Layout.Action action)
  {
    // Each click first records a counter under the action's metric name, then dispatches on the
    // action id.
    super.onActionClicked(action);
    Context applicationContext = getApplicationContext();
    String metricName = action.mMetricName;
    MinervaMetricHelper.recordCounterMetrics(applicationContext, "e363k8q3", "fstx/2/03330400", "profileUserCounter", Collections.singletonList(Pair.create("profileUserKey", metricName)));
    switch (action.mActionId)
    {
      // Starts the action's intent; a missing target activity or a null intent is only logged, so
      // the click has no visible effect.
      case -2:
        Intent actionIntent = action.mIntent;
        if (actionIntent != null) {
          try
          {
            startActivity(actionIntent);
          }
          catch (ActivityNotFoundException e)
          {
            Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", e);
          }
          return;
        }
        Log.e(TAG, "null intent for: " + action.getTitle());
        return;
      case 1:
        // Registration flow: returns quietly when no OOBE intent is available. A PendingIntent for
        // the home activity of the package set below is passed as an extra, and both intents carry
        // FLAG_ACTIVITY_NEW_TASK.
        Intent oobeIntent = AccountHelpers.getOOBEIntent(this, "com.amazon.tv.oobe.RegistrationActivity");
        if (oobeIntent == null) {
          return;
        }
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.setPackage("com.amazon.tv.launcher");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        oobeIntent.putExtra("amazon.tv.oobe.extras.pending_intent", PendingIntent.getActivity(this, 0, homeIntent, 0));
        oobeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(oobeIntent);
        return;
      case 2:
        if (mDialogConfirm != null) {
          Log.e(TAG, "Deregister onClick: dialog is already up");
        }
        // Deregistration asks for confirmation first; mDialogConfirm holds the dialog until its
        // dismiss listener clears it.
        Resources resources = getResources();
        String title = resources.getString(R.string.bueller_as_amazon_account_option_deregister);
        String msg = resources.getString(R.string.bueller_as_amazon_account_option_deregister_confirmation);
        mDialogConfirm = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(title, new DialogInterface.OnClickListener(){
          @Override
          public final void onClick(DialogInterface dialog, int i) {
            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3", "fstx/2/03330400", "profileUserCounter", Collections.singletonList(Pair.create("profileUserKey", "amazon_account_deregister_confirm")));
            Layout.LayoutTreeNode header = (Layout.LayoutTreeNode) getHeader();
            mCevicheMetricsHelper.emitActionClickEvent("amazon_account_deregister_key", header.mMetricName);
            mCevicheMetricsHelper.emitScreenDisappearEvent("amazon_account_key");
            mCevicheMetricsHelper.emitScreenDisappearEvent("my_account_key");
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = OOBEActivityInformationProvider.getOOBEActivityComponentName(getApplicationContext());
            // 1 is the enabled component state. If the provider's component is not enabled, a
            // deregistration activity is taken from the first installed of two packages, checked
            // in order. It is enabled with flag 1 (don't kill the app) and started with a deep
            // factory-reset cause. If neither package is installed, an IllegalStateException is
            // thrown from the click handler.
            if (packageManager.getComponentEnabledSetting(componentName) != 1)
            {
              Context context = getApplicationContext();
              boolean fosOobeInstalled = false;
              try
              {
                context.getPackageManager().getPackageInfo("com.amazon.tv.oobe", 0);
                fosOobeInstalled = true;
              }
              catch (PackageManager.NameNotFoundException e)
              {
                // package not installed
              }
              if (fosOobeInstalled)
              {
                componentName = OOBEActivityInformationProvider.FOS_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME;
              }
              else
              {
                boolean costOobeInstalled = false;
                try
                {
                  context.getPackageManager().getPackageInfo("com.amazon.cost.androidtvoobe", 0);
                  costOobeInstalled = true;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                  // package not installed
                }
                if (!costOobeInstalled) {
                  throw new IllegalStateException("Unable to find OOBE de-registration activity component name");
                }
                componentName = OOBEActivityInformationProvider.COST_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME;
              }
              packageManager.setComponentEnabledSetting(componentName, 1, 1);
              Intent intent = new Intent("android.intent.action.MAIN");
              intent.putExtra("amazon.tv.oobe.extras.DEREGISTRATION_CAUSE", "FACTORY_RESET_DEEP");
              intent.setComponent(componentName);
              startActivity(intent);
            }
            // Dismissing clears mDialogConfirm through the listener, and the activity finishes
            // whether or not a deregistration activity was started.
            dialog.dismiss();
            finish();
          }
        }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener(){
      @Override
      public final void onClick(DialogInterface dialog, int i) {
        String metricName = "amazon_account_deregister_cancel";
        MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3", "fstx/2/03330400", "profileUserCounter", Collections.singletonList(Pair.create("profileUserKey", metricName)));
        // cancel leads to dismiss, so the dismiss listener clears mDialogConfirm on this path too.
        dialog.cancel();
      }
        }).setOnDismissListener(new DialogInterface.OnDismissListener(){
      @Override
      public final void onDismiss(DialogInterface dialog) {
        mDialogConfirm = null;
      }
        }).create();
        mDialogConfirm.show();
        // button2 is the dialog's negative button, so focus starts on Cancel rather than on the
        // destructive choice.
        TextView button = (TextView)mDialogConfirm.findViewById(android.R.id.button2);
        button.requestFocus();
        return;
      case 3:
        // A sync is requested only when a sync fragment exists and isn't already syncing. mDoSync
        // is true only around refreshDetailsPane, where the details provider reads it; resetting
        // it keeps details panes built afterwards from asking for a sync.
        if ((mSyncAmazonAccountFragment != null) && (!mSyncAmazonAccountFragment.mSyncing.get()))
        {
          mDoSync = true;
          refreshDetailsPane();
          mDoSync = false;
        }
        return;
      case 4:
        Log.i(TAG, "launching account promotion wizard");
        // Request code 1 is the only one onActivityResult accepts; the extra is a ref marker for
        // the promotion flow.
        Intent intent = new Intent("android.intent.action.VIEW", ACCOUNT_REGISTER_URI);
        intent.putExtra("cs_refmarker", "ftv_st");
        startActivityForResult(intent, 1);
        return;
      case 5:
        // mRegisterLayoutGetter gives id 5 to the register action on smart TVs.
        startActivity(new Intent("com.amazon.tv.oobe.action.TRANSITION_FROZEN_MODE"));
        return;
      case 6:
        // Id 6 is the one passed to the PrimeVideoSettingLayout constructor in onCreate; the deep
        // link opens the subscription section and records its own counter with the layout's
        // context.
        PrimeVideoSettingLayout mPrimeVideoSettingLayout = this.mPrimeVideoSettingLayout;
        mPrimeVideoSettingLayout.getClass();
        Log.i(PrimeVideoSettingLayout.TAG, "Launching PV Settings Manage Subscription page");
        mPrimeVideoSettingLayout.mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("amzn://pvde/settings?section=managesubscription")));
        MinervaMetricHelper.recordCounterMetrics(mPrimeVideoSettingLayout.mContext, "e363k8q3", "paff/2/03330400", "profileOpCounter", Collections.singletonList(Pair.create("profileOpKey", "pv_deep_link_key")));
        return;
      default:
        return;
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only request code 1, from action case 4, is handled. RESULT_OK (-1) leaves non-member mode
    // and rebuilds the list, RESULT_CANCELED (0) is only logged, and other result codes are
    // ignored.
    if (requestCode != 1)
    {
      Log.w(TAG, "Result for unexpected request code");
      return;
    }
    if (resultCode == -1)
    {
      Log.i(TAG, "Account registration succeeded");
      mIsNonMemberMode = false;
      mMyAccountLayoutGetter.refreshView();
      return;
    }
    if (resultCode == 0) {
      Log.i(TAG, "Account registration canceled");
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // Maps the request id to the account settings action before the parental-control check uses
    // that id.
    PCONPermissionsReceiver.sRequestIdToActionMap.put("pcon_request_account_settings", "com.amazon.tv.settings.action.ACCOUNT_SETTINGS");
    if (com.amazon.tv.parentalcontrols.sdk.Utils.checkParentalControls(getApplicationContext(), getIntent(), "pcon_request_account_settings")) {
      finish();
    }
    // Registration state and the initial account summary are read before the layout helpers are
    // built and before super.onCreate runs.
    mIsRegistered = Utils.isDeviceRegistered(getApplication());
    getAccountName();
    // The kids gating query runs on a one-off background thread; shutdown lets the queued task
    // finish and then ends the thread. The result goes into the static flag, and the list is
    // rebuilt on the UI thread.
    ExecutorService gatingExecutor = Executors.newSingleThreadExecutor();
    gatingExecutor.execute(new Runnable()
    {
      @Override
      public final void run() {
        mIsKidsSettingsEnabled = FTSettingsGating.isSettingsEnabled(getApplicationContext());
        runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            mMyAccountLayoutGetter.refreshView();
          }
        });
      }
    });
    gatingExecutor.shutdown();
    // On 3P smart TVs the screen starts in non-member mode with the status unfetched, so
    // mMyAccountLayoutGetter shows only the loading item until onNonMemberStatusAvailable reports
    // the real status.
    if (Utils.is3PSmartTV())
    {
      mIsNonMemberMode = true;
      mIsNonMemberModeStatusFetched = false;
    }
    mProfilesSettingLayout = new ProfilesSettingLayout(this);
    mParentalControlSettingLayout = new ParentalControlsSettingLayout(this);
    String preferredMarketplace = UserLocationManager.getPreferredMarketplace();
    // Passes the registration state and action id 6, which onActionClicked handles as the
    // subscription deep link.
    mPrimeVideoSettingLayout = new PrimeVideoSettingLayout(this, preferredMarketplace, mIsRegistered, 6);
    MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3", "fstx/2/03330400", "profileUserCounter", Collections.singletonList(Pair.create("profileUserKey", "my_account_key")));
    // super.onCreate is called last, after every field read by createLayout and the layout getters
    // has been set.
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onHeaderClicked(Layout.Header header)
  {
    super.onHeaderClicked(header);
    // The details pane is rebuilt on every header click, before the click counter is recorded.
    refreshDetailsPane();
    Context applicationContext = getApplicationContext();
    String metricName = header.mMetricName;
    MinervaMetricHelper.recordCounterMetrics(applicationContext, "e363k8q3", "fstx/2/03330400", "profileUserCounter", Collections.singletonList(Pair.create("profileUserKey", metricName)));
  }

  @Override
  public final void onNonMemberStatusAvailable(final boolean isNonMemberMode)
  {
    Log.i(TAG, "Is non-member mode? " + isNonMemberMode);
    // Marks the status as fetched so the next rebuild leaves the loading layout, then refreshes
    // the summary and the list.
    mIsNonMemberModeStatusFetched = true;
    mIsNonMemberMode = isNonMemberMode;
    getAccountName();
    mMyAccountLayoutGetter.refreshView();
    if ((DeviceConfig.isRseDevice(this)) && (!isNonMemberMode))
    {
      mSettingsLayoutFragment.mListView.setSelectedPositionSmooth(1);
      mSettingsLayoutFragment.mListView.setSelectedPositionSmooth(0);
    }
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    Layout.LayoutGetter layoutGetter = mMyAccountLayoutGetter;
    Layout.LayoutTreeNode node = layoutGetter.getSelectedNode();
    if (node != null) {
      pauseTitle = node.getTitle();
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    getAccountName();
    if (Utils.is3PSmartTV()) {
        // On 3P smart TVs the non-member status is requested again on each resume, with this
        // activity as the callback.
        Utils.checkNonMemberMode(getApplicationContext(), this);
    }
    // Compares the stored registration state with the current one before overwriting it; any
    // change calls onBackPressed.
    boolean registrationChange = mIsRegistered != Utils.isDeviceRegistered(getApplication());
    mIsRegistered = Utils.isDeviceRegistered(getApplication());
    if (registrationChange) {
      onBackPressed();
    }
    // After rebuilding the list, restores the selection saved in onPause by its title.
    if (!TextUtils.isEmpty(pauseTitle))
    {
      mMyAccountLayoutGetter.refreshView();
      scrollToItem(pauseTitle);
    }
  }
}
