/*
 * Robolectric tests run the app's account-related jobs against the account API and the local
 * store. They cover a customer attribute lookup, the non-member mode check, a content provider
 * reporting library information, and a photos accessor token. The register helper stores one
 * account with a single named attribute. Several reads run on a worker thread through
 * offMainThread. Each test starts with the store singleton cleared and the TV screen feature
 * reported as present.
 */
package com.amazon.identity.auth.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.fossettingsphotosaccessor.auth.MAPInfoProvider;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.systemappuninstalllib.AccountManager;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.auth.BuellerSettingsMAPInformationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The app's account jobs, through the account API to the local store. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    private Context mContext;

    @Before
    public void setUp() {
        LocalDataStorageV3.sInstance = null;
        mContext = RuntimeEnvironment.getApplication();
        // Every test in this class runs with this system feature reported as present.
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
    }

    /**
     * Registers the same login each time, with only the given attribute in its attributes bundle,
     * and waits for the result.
     */
    private void register(String name, String value) throws Exception {
        Bundle attributes = new Bundle();
        attributes.putString(name, value);
        Bundle data = new Bundle();
        data.putString("login", "viewer@example.com");
        data.putString("password", "secret");
        data.putBundle("attributes", attributes);
        new MAPAccountManager(mContext).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null).get();
    }

    /**
     * Submits the job to a new single-thread executor and blocks for its result, so the job does
     * not run on the test thread; an exception the job throws comes back wrapped in
     * ExecutionException.
     */
    private static <T> T offMainThread(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void customerAttributeOfTheCurrentAccountReachesTheApp() throws Exception {
        register("COR", "JP");
        // The attribute stored at registration comes back for the current account: COR gives JP.
        // PFM was never stored, so it gives null.
        assertEquals("JP", offMainThread(() -> new AccountManager(mContext).getCustomerAttribute("COR")));
        assertNull(offMainThread(() -> new AccountManager(mContext).getCustomerAttribute("PFM")));
    }

    @Test
    public void anonymousAccountPutsTheDeviceInNonMemberMode() throws Exception {
        // With no account the device is not in non-member mode; registering an account whose
        // isAnonymous attribute is true turns it on.
        assertFalse(offMainThread(() -> new NonMemberMode(mContext).isNonMemberMode()));
        register("isAnonymous", "true");
        assertTrue(offMainThread(() -> new NonMemberMode(mContext).isNonMemberMode()));
    }

    @Test
    public void informationProviderAnswersThisAppsLibraryVersion() {
        // Registers the provider under this authority, so the query below reaches it through the
        // content resolver.
        Robolectric.setupContentProvider(BuellerSettingsMAPInformationProvider.class,
                "com.amazon.tv.settings.v2.MAPInformationProvider");
        Cursor cursor = mContext.getContentResolver().query(
                Uri.parse("content://com.amazon.tv.settings.v2.MAPInformationProvider/map_info"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(mContext.getPackageName(), cursor.getString(cursor.getColumnIndexOrThrow("package")));
        // The first row names this app's package and gives map_version as a fixed string.
        assertEquals("130050002", cursor.getString(cursor.getColumnIndexOrThrow("map_version")));
    }

    @Test
    public void accessTokenForThePhotosAccessor() throws Exception {
        // With no account the blocking token call returns null; once an account is registered it
        // returns a token starting with Atna|.
        assertNull(new MAPInfoProvider(mContext).getAccessTokenBlocking());
        register("COR", "US");
        String token = new MAPInfoProvider(mContext).getAccessTokenBlocking();
        assertTrue(token.startsWith("Atna|"));
    }
}
