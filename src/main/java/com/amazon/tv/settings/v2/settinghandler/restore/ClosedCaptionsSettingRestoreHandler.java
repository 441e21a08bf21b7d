/*
 * Restores closed-caption settings from saved profile values. Callers queue RestoreSettingInfo
 * entries with addSetting, then restore walks the queue, fetches each stored value through the
 * inherited getRestoreSettingValue, converts the string to the type the matching caption handler
 * takes, and starts an asynchronous update. Entries with no stored value are logged and skipped. A
 * failure on one entry is caught and logged, so the rest still run. After the loop, the inherited
 * restoreProfileSettingsToProfilesDb is called once. The
 * CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV key takes an extra path: on 3P smart TVs it blocks
 * for up to two seconds on a non-member-mode query before deciding whether to apply the value.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionsSettingHandlers;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextBackgroundColorSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextColorSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextEdgeStyleSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextSizeSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcWindowBackgroundColorSettingHandler;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public final class ClosedCaptionsSettingRestoreHandler extends BaseSettingRestoreHandler
        implements SettingRestoreHandler.ISettingRestoreHandler  {
    public static final String TAG = Utils.getSafeTag(ClosedCaptionsSettingRestoreHandler.class.getSimpleName());
    public final Context mContext;
    public final ClosedCaptionsSettingHandlers mClosedCaptionsSettingHandlers;
    public final ArrayList<RestoreSettingInfo> mRestoreSettingInfoList;
    /**
     * Written by the query callback, possibly from another thread, and read after the latch. It
     * keeps its value between calls, so on devices where the query is skipped it holds false on
     * first use, or whatever the last query left.
     */
    public boolean mIsNonMemberMode;

    public ClosedCaptionsSettingRestoreHandler() {
        super();
        mContext = SettingsApplication.sInstance.getApplicationContext();
        mClosedCaptionsSettingHandlers = ClosedCaptionsSettingHandlers.getInstance();
        mRestoreSettingInfoList = new ArrayList<>();
        LiveSettingManagerUtil.init(mContext, null);
    }

    @Override
    public void addSetting(RestoreSettingInfo restoreSettingInfo) {
        // Entries are only queued here and nothing is applied until restore runs; duplicates are
        // kept and applied in queue order.
        mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public void restore() {
        for (RestoreSettingInfo restoreSettingInfo : mRestoreSettingInfoList) {
            final SettingKey settingKey = restoreSettingInfo.getSettingKey();
            final UpdateMode updateMode = restoreSettingInfo.getUpdateMode();
            // A null result means the profile holds no value for this key, so it is logged as
            // NOT_FOUND and skipped.
            final DimensionSettingValue profileSettingValue = getRestoreSettingValue(restoreSettingInfo);

            if (profileSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
                continue;
            }

            final String settingValue = profileSettingValue.getSettingValue();
            // The try wraps the whole switch, so a parse failure or handler exception for one key
            // is logged with its value and the loop moves on to the next entry.
            try {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + settingValue);
                switch (settingKey) {
                case CLOSED_CAPTIONS_TOGGLE:
                    // Values that fail the check are dropped without a log entry;
                    // Boolean.parseBoolean then yields true only for "true" in any letter case.
                    if (Utils.isValidBoolean(settingValue)) {
                        mClosedCaptionsSettingHandlers.getToggleSettingHandler()
                                .updateSettingAsync(mContext, Boolean.parseBoolean(settingValue),
                                        updateMode, null);
                    }
                    break;
                case CLOSED_CAPTIONS_TEXT_SIZE:
                    // A NumberFormatException from parseCachedVal gets its own message here, while
                    // any other exception falls through to the outer catch.
                    try{
                        mClosedCaptionsSettingHandlers.getTextSizeSettingHandler()
                                .updateSettingAsync(mContext, CcTextSizeSettingHandler.parseCachedVal(settingValue), updateMode, null);
                    }catch (NumberFormatException exception){
                        Log.e(TAG, settingValue + " is not a valid float number.");
                    }
                    break;
                case CLOSED_CAPTIONS_TEXT_FONT:
                    // The font is passed on as the raw stored string, with no conversion.
                    mClosedCaptionsSettingHandlers.getTextFontSettingHandler()
                            .updateSettingAsync(mContext, settingValue, updateMode, null);
                    break;
                case CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR:
                    // Colour values go straight to each handler's own parseCachedVal with no
                    // pre-check, so anything it throws lands in the outer catch.
                    mClosedCaptionsSettingHandlers.getWindowBackgroundColorSettingHandler()
                            .updateSettingAsync(mContext, CcWindowBackgroundColorSettingHandler.parseCachedVal(settingValue), updateMode, null);
                    break;
                case CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR:
                    mClosedCaptionsSettingHandlers.getTextBackgroundColorSettingHandler()
                            .updateSettingAsync(mContext, CcTextBackgroundColorSettingHandler.parseCachedVal(settingValue), updateMode, null);
                    break;
                case CLOSED_CAPTIONS_TEXT_COLOR:
                    mClosedCaptionsSettingHandlers.getTextColorSettingHandler()
                            .updateSettingAsync(mContext, CcTextColorSettingHandler.parseCachedVal(settingValue), updateMode, null);
                    break;
                case CLOSED_CAPTIONS_TEXT_EDGE_STYLE:
                    // StringUtils.isNumeric accepts only digits, so "2" is applied while "-1",
                    // "1.5" or an empty string is skipped without a log entry.
                    if (StringUtils.isNumeric(settingValue)) {
                        mClosedCaptionsSettingHandlers.getTextEdgeStyleSettingHandler()
                                .updateSettingAsync(mContext,
                                        CcTextEdgeStyleSettingHandler.parseCachedVal(settingValue), updateMode, null);
                    }
                    break;
                case CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV:
                    if (StringUtils.isNumeric(settingValue)) {
                        // Integer.parseInt can still throw for a digit string too long for an int,
                        // such as "99999999999"; the outer catch logs that case.
                        updateUseAmazonWebSettingsForPvSetting(Integer.parseInt(settingValue), updateMode);
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception exception) {
                Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name()
                        + " value : " + settingValue, exception);
            }
        }
        // Runs once after every queued entry has been dispatched, including entries that were
        // skipped or failed.
        restoreProfileSettingsToProfilesDb();
    }

    /**
     * On 3P smart TVs this blocks the calling thread for up to 2000 ms while the non-member status
     * is queried, and it returns without updating if the query times out or the thread is
     * interrupted. On other devices it goes straight to the flag check.
     */
    public void updateUseAmazonWebSettingsForPvSetting(int settingValue, UpdateMode updateMode) {
        final CountDownLatch countDownLatch =  new CountDownLatch(1);

        final NonMemberModeQueryCallback nonMemberModeCallback = new NonMemberModeQueryCallback() {
            @Override
            public void onNonMemberStatusAvailable(boolean nonMemberMode) {
                mIsNonMemberMode = nonMemberMode;
                // Counting down after the write lets the waiting thread see the flag the callback
                // set.
                countDownLatch.countDown();
            }
        };

        if (Utils.is3PSmartTV()) {
            // Assume non-member mode until the query reports otherwise
            mIsNonMemberMode = true;
            Utils.checkNonMemberMode(mContext, nonMemberModeCallback);

            try {
                if (!countDownLatch.await(2000L, TimeUnit.MILLISECONDS)) {
                    SLog.e(TAG, "Latch timed out. Aborting...");
                    return;
                }
            } catch (InterruptedException exception) {
                SLog.e(TAG, "Exception occurred in the latch", exception);
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return;
            }
        }

        SLog.i(TAG, "NonMember mode : " + mIsNonMemberMode);
        // Only a false flag leads to the update, so a callback that reports true leaves the
        // setting untouched.
        if (!mIsNonMemberMode) {
            mClosedCaptionsSettingHandlers.getUseAmazonWebSettingsForAivCaptionsSettingHandler()
                    .updateSettingAsync(mContext, settingValue, updateMode, null);
        }
    }
}
