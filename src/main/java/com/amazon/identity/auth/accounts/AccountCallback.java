/*
 * Finishes account registration on the device. registerAccount always invalidates the shared data
 * cache first. The remaining work runs only for a secondary account, or for a primary account when
 * notify is set. That work is split three ways. A pool task broadcasts the property change and
 * saves the device name and email. The calling thread then notifies each account record and
 * updates the account tracker. A second pool task, PostRegistrationTask, gets the extras,
 * broadcaster, cache, context, account id and forceRefresh flag. Context, cache, broadcaster and
 * account manager are all read from the shared AccountHandler, and none of them are held here.
 */
package com.amazon.identity.auth.accounts;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AccountBroadcaster;
import com.amazon.identity.auth.device.AccountDataCache;
import com.amazon.identity.auth.device.AccountTracker;
import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.DeviceAttributeStore;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.storage.BaseDataStorage;

import java.util.Iterator;
import java.util.List;

public final class AccountCallback implements BaseDataStorage.AccountListener
{
    public final boolean primary;
    public final String accountId;
    public final Bundle extras;
    public final Bundle deviceAttributes;
    public final boolean forceRefresh;
    public final boolean notify;
    /**
     * Raw list whose elements are cast to AccountHandler.AccountRecord when iterated. It must be
     * non-null; an empty list just means no change notifications.
     */
    public final List accountRecords;
    public final AccountHandler accountLogic;
    public final ActorCallback authContext;

    public AccountCallback(final AccountHandler accountLogic, final boolean primary,
            final boolean notify, final String accountId, final Bundle deviceAttributes,
            final ActorCallback authContext, final List accountRecords,
            final Bundle extras, final boolean forceRefresh) {
        this.accountLogic = accountLogic;
        this.primary = primary;
        this.notify = notify;
        this.accountId = accountId;
        this.deviceAttributes = deviceAttributes;
        this.authContext = authContext;
        this.accountRecords = accountRecords;
        this.extras = extras;
        this.forceRefresh = forceRefresh;
    }

    public final void registerAccount() {
        Logger.trace("AccountManagerLogic");
        // Runs on every call, including the primary-without-notify case where nothing else
        // happens.
        this.accountLogic.dataCache.invalidate();
        // Equivalent to !primary || notify. For example, primary=false runs the block whatever
        // notify is, primary=true with notify=true runs it, and primary=true with notify=false
        // skips it.
        if (!this.primary || (this.primary && this.notify)) {
            MainThreadRunner.executeOnPool(new Runnable() {
                @Override
                public final void run() {
                    final AccountHandler accountLogic = AccountCallback.this.accountLogic;
                    final String accountId = AccountCallback.this.accountId;
                    final AccountBroadcaster broadcaster = accountLogic.broadcaster;
                    Logger.trace("CorPfmLogic");
                    final Intent intent = new Intent();
                    intent.setFlags(32);
                    intent.setAction("com.amazon.dcp.sso.broadcast.CORPFMHasChanged");
                    // The changed account id is sent both as an intent extra and as the first
                    // argument of sendBroadcast. Delivery is limited to holders of the
                    // MANAGE_COR_PFM permission.
                    intent.putExtra("new.account.property.changed", accountId);
                    broadcaster.sendBroadcast(accountId, intent, "com.amazon.dcp.sso.permission.MANAGE_COR_PFM");
                    // deviceAttributes must be non-null, since getString is called on it directly
                    // inside the pool task.
                    final BaseBundle deviceAttributes = AccountCallback.this.deviceAttributes;
                    final String deviceName = deviceAttributes.getString("com.amazon.dcp.sso.property.devicename");
                    DeviceAttributeStore.saveDeviceName(accountLogic.context, accountId, deviceName);
                    // Boolean.valueOf(String) is true only for a case-insensitive "true". A
                    // missing or null attribute therefore counts as not anonymous.
                    final boolean isAnonymous = Boolean.valueOf(deviceAttributes.getString("isAnonymous"));
                    if (!accountLogic.accountManager.shouldSkipDeviceEmail(accountId) && !isAnonymous) {
                        final String deviceEmail = deviceAttributes.getString("com.amazon.dcp.sso.property.deviceemail");
                        final String deviceType = deviceAttributes.getString("com.amazon.dcp.sso.token.devicedevicetype");
                        // A missing email is logged with the device type and counted under
                        // "CentralDeviceEmailIsMissing:" plus that type, but registration still
                        // continues.
                        if (TextUtils.isEmpty(deviceEmail)) {
                            Logger.logError("AccountManagerLogic",
                                    "The central device email is missing. Please check that the capability EMAIL_ALIAS_SUPPORTED is defined for the following device type in DMS: "
                                    + deviceType);
                            AccountCallback.this.authContext.incrementCounter("CentralDeviceEmailIsMissing:" + deviceType, 1.0);
                        }
                        // Saved even when empty or null, so whatever the attributes held is stored
                        // as the device email.
                        DeviceAttributeStore.saveDeviceEmail(accountLogic.context, accountId, deviceEmail);
                    }
                }
            });
            final Bundle bundle = this.extras;
            // These notifications run on the calling thread, after the first pool task has been
            // submitted. Each one reuses the same extras bundle.
            final Iterator<AccountHandler.AccountRecord> iterator = this.accountRecords.iterator();
            while (iterator.hasNext()) {
                AccountHandler.AccountRecord accountRecord = iterator.next();
                AccountChangeNotifier.notifyAccountChange(this.accountLogic.context, accountRecord.accountId, accountRecord.key,
                        accountRecord.value, null, accountRecord.data, bundle);
            }
            final AppContext context = this.accountLogic.context;
            final AccountDataCache dataCache = this.accountLogic.dataCache;
            final AccountBroadcaster broadcaster = this.accountLogic.broadcaster;
            // Reports whatever account MAPAccountManager returns at this moment, which is not
            // necessarily accountId.
            AccountTracker.onAccountChanged(context, new MAPAccountManager(context).getAccount());
            MainThreadRunner.executeOnPool(new PostRegistrationTask(bundle, broadcaster, dataCache, context, this.accountId, this.forceRefresh));
        }
    }
}
