/*
 * Robolectric tests of the account API against the local account store. They cover registration,
 * the current account, customer attributes, cookies, access tokens, deregistration and how storage
 * failures are handled. The register helper builds a credentials bundle with a country attribute
 * and blocks on the returned future for the new account ID. Each test starts with the store
 * singleton cleared, so accounts never carry over from one test to the next. Some tests reach into
 * LocalDataStorageV3 directly, either to add a database trigger or to call its lower-level
 * methods.
 */
package com.amazon.identity.auth.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        LocalDataStorageV3.sInstance = null;
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Blocks until registration finishes; a failure comes out of get() as
     * MAPCallbackErrorException, which wrongPasswordIsRefused relies on.
     */
    private String register(String login, String password, String country) throws Exception {
        Bundle attributes = new Bundle();
        // COR is the only entry in the nested attributes bundle, and tests read it back under the
        // same name.
        attributes.putString("COR", country);
        Bundle data = new Bundle();
        data.putString("login", login);
        data.putString("password", password);
        data.putBundle("attributes", attributes);
        return new MAPAccountManager(mContext).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null)
                .get().getString(MAPAccountManager.KEY_ACCOUNT_ID);
    }

    @Test
    public void registeredAccountIsCurrentWithItsAttributeAndCookies() throws Exception {
        MAPAccountManager accountManager = new MAPAccountManager(mContext);
        // Before any registration there is no current account and the account list is empty.
        assertNull(accountManager.getAccount());
        assertTrue(accountManager.getAccounts().isEmpty());

        String account = register("viewer@example.com", "secret", "DE");

        assertEquals(account, accountManager.getAccount());
        CustomerAttributeStore attributes = CustomerAttributeStore.getInstance(mContext);
        // peekAttribute yields null right after registration. The blocking getAttribute call below
        // returns DE, and after it peekAttribute returns DE as well.
        assertNull(CustomerAttributeStore.getValueOrAttributeDefault(attributes.peekAttribute(account, "COR")));
        assertEquals("DE", CustomerAttributeStore.getValueOrAttributeDefault(attributes.getAttribute(account, "COR", null).get()));
        assertEquals("DE", attributes.peekAttribute(account, "COR").getString("value_key"));

        String[] cookies = new TokenManagement(mContext).getCookies(account, "www.example.com", null, null).get()
                .getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
        assertTrue(cookies[0].contains("Domain=.www.example.com"));
        String[] again = new TokenManagement(mContext).getCookies(account, "www.example.com", null, null).get()
                .getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
        // A second request gives the same first cookie, so repeat calls for one account and host
        // return matching cookies.
        assertEquals(cookies[0], again[0]);
    }

    @Test
    public void secondAccountDoesNotReplaceThePrimaryOne() throws Exception {
        String first = register("a@example.com", "pw", "US");
        String second = register("b@example.com", "pw", "GB");
        assertNotEquals(first, second);
        // The first account stays current after a second registration, while both are listed.
        assertEquals(first, new MAPAccountManager(mContext).getAccount());
        assertEquals(2, new MAPAccountManager(mContext).getAccounts().size());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("a@example.com", "pw", "US");
        try {
            // The same login with a different password fails with REGISTER_FAILED; reaching fail()
            // would mean it was accepted.
            register("a@example.com", "other", "US");
            fail();
        } catch (MAPCallbackErrorException e) {
            assertEquals(MAPError.AccountError.REGISTER_FAILED.getErrorCode(), e.getError().getErrorCode());
        }
    }

    @Test
    public void accessTokenIsCachedUntilItsTtlPasses() throws Exception {
        String account = register("a@example.com", "pw", "US");
        TokenManagement tokens = new TokenManagement(mContext);
        String key = TokenKeys.getAccessTokenKeyForPackage(mContext.getPackageName());
        String token = tokens.getToken(account, key, null, null).get().getString("value_key");
        // A second request within the TTL returns the same token value.
        assertEquals(token, tokens.getToken(account, key, null, null).get().getString("value_key"));
        Bundle options = new Bundle();
        // With a TTL of 0 ms the earlier token is not reused, so the third call must return a
        // different value.
        options.putLong(TokenKeys.Options.OAuthAccessTokenTTLInMilliSec, 0L);
        assertNotEquals(token, tokens.getToken(account, key, options, null).get().getString("value_key"));
    }

    @Test
    public void deregisteredAccountGetsNoCookies() throws Exception {
        String account = register("a@example.com", "pw", "US");
        // get() waits for deregistration to finish before the checks below.
        new MAPAccountManager(mContext).deregisterAccount(account, null).get();
        assertNull(new MAPAccountManager(mContext).getAccount());
        final Bundle[] error = new Bundle[1];
        // The assertion reads error[0] straight after this call, so the test relies on the error
        // callback having run by the time getCookies returns.
        new TokenManagement(mContext).getCookies(account, "www.example.com", null, new Callback() {
            @Override
            public void onSuccess(Bundle result) {
                fail();
            }

            @Override
            public void onError(Bundle errorBundle) {
                error[0] = errorBundle;
            }
        });
        // The error code is read from the error bundle under the com.amazon.dcp.sso.ErrorCode key.
        assertEquals(MAPError.AccountError.ACCOUNT_NOT_FOUND.getErrorCode(), error[0].getInt("com.amazon.dcp.sso.ErrorCode"));
    }

    @Test
    public void accountWhoseDataCannotBeStoredIsNotRegistered() throws Exception {
        // the disk fills up while the new account's data rows are written
        LocalDataStorageV3.getInstance(mContext).dbHelper.getWritableDatabase().execSQL(
                "CREATE TRIGGER full BEFORE INSERT ON account_data BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        try {
            register("a@example.com", "pw", "US");
            fail();
        } catch (MAPCallbackErrorException e) {
            // The storage failure is reported as INTERNAL_ERROR, not as a registration error.
            assertEquals(MAPError.CommonError.INTERNAL_ERROR.getErrorCode(), e.getError().getErrorCode());
        }
        // No partly written account is left behind: the account list stays empty after the failed
        // write.
        assertTrue(new MAPAccountManager(mContext).getAccounts().isEmpty());
    }

    @Test
    public void accountsKeptWhenReplacingThemFails() throws Exception {
        String first = register("a@example.com", "pw", "US");
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        // One registered account means one key in the store.
        assertEquals(1, store.getAllKeys().size());
        // the second account to replace is not on the device: nothing is replaced
        assertFalse(store.addAccountWithTags("b@example.com", "amzn1.account.B", new HashMap<String, String>(),
                new ArrayList<>(Arrays.asList(first, "amzn1.account.GONE"))));
        // The failed replacement leaves the first account in place.
        assertTrue(store.getAllKeys().contains(first));
    }

    @Test
    public void deviceValueSetToNullReadsNull() {
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        // setScopedValue returns true on success, and the stored device value reads back as
        // written.
        assertTrue(store.setScopedValue("device", "name", "Living room"));
        assertEquals("Living room", store.getScopedValue("device", "name"));
        // Writing null is accepted, and reading the value afterwards gives null.
        assertTrue(store.setScopedValue("device", "name", null));
        assertNull(store.getScopedValue("device", "name"));
    }
}
