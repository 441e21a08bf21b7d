/*
 * Tests whether an account counts as a non-member account. That holds only on devices with the TV
 * screen feature, and only when the registered account's "isAnonymous" attribute is "true".
 * Accounts are registered through the account manager against a local store singleton, which is
 * reset before and after each test. The check blocks, so the tests run it on a worker thread. On
 * the main thread it must throw.
 */
package com.amazon.tv.nonmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Non-member (anonymous account) mode on TVs, read from the account's "isAnonymous" attribute. */
@RunWith(RobolectricTestRunner.class)
public class NonMemberModeTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    private Context mContext;

    @Before
    public void setUp() {
        // Also cleared before each test, so a store left over from an earlier test class is not
        // reused.
        LocalDataStorageV3.sInstance = null;
        mContext = RuntimeEnvironment.getApplication();
    }

    private void signIn(String anonymous) throws Exception {
        Bundle attributes = new Bundle();
        // The attribute is stored as a string, and "true" is what marks the account as anonymous.
        attributes.putString("isAnonymous", anonymous);
        Bundle data = new Bundle();
        data.putString("login", "guest@example.com");
        data.putString("password", "pw");
        data.putBundle("attributes", attributes);
        // get() waits until registration has finished, so the account exists before the query
        // runs.
        new MAPAccountManager(mContext).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null).get();
    }

    private boolean askOffTheUiThread() throws Exception {
        // Robolectric runs the test on the main thread, which NonMemberMode rejects. A single
        // worker thread runs the query, and get() waits for its answer.
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            Callable<Boolean> ask = () -> new NonMemberMode(mContext).isNonMemberMode();
            return background.submit(ask).get();
        } finally {
            background.shutdown();
        }
    }

    @Test
    public void anonymousAccountOnATvIsNonMember() throws Exception {
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        signIn("true");
        assertTrue(askOffTheUiThread());
    }

    @Test
    public void onlyTvsHaveNonMemberModeAndNoAccountIsNotAnonymous() throws Exception {
        // Without the TV screen feature, the answer is expected to be false.
        assertFalse(askOffTheUiThread());
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        // With the feature set but no account registered, the answer is also expected to be false.
        assertFalse("no account signed in", askOffTheUiThread());
    }

    @Test
    public void refusedOnTheUiThread() {
        try {
            new NonMemberMode(mContext).isNonMemberMode();
            fail("must not block the UI thread");
        } catch (RuntimeException expected) {
            // The exact message is part of the expected behavior, so changing it fails this test.
            assertEquals("Cannot query for non-member on UI thread", expected.getMessage());
        }
    }
}
