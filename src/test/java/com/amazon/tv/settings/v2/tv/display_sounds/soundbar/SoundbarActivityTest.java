package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SoundbarActivityTest {

    /** The device-control app's soundbar provider as the test plays it: two settings, writes recorded. */
    public static final class FakeSoundbarProvider extends ContentProvider {
        static final List<String> updates = new ArrayList<>();
        static boolean sTreble;
        /** When set, a query answers only once it is counted down. */
        static CountDownLatch sAnswer;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            try {
                if (sAnswer != null) sAnswer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            MatrixCursor c = new MatrixCursor(new String[]{"settingId", "title", "description", "value", "type", "options"});
            c.addRow(new Object[]{"night_mode", "Night mode", "Softens loud sounds", "false", "BOOLEAN", ""});
            c.addRow(new Object[]{"bass", "Bass", "Bass level", "5", "NUMBER", "0,1,10"});
            if (sTreble) {
                c.addRow(new Object[]{"treble", "Treble", "Treble level", "3", "NUMBER", "0,1,10"});
            }
            return c;
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            updates.add(uri.getLastPathSegment() + "=" + v.getAsString("value"));
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    private SoundbarActivity mActivity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(app);
        Settings.Secure.putString(app.getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.bindCore();
        FakeSoundbarProvider.updates.clear();
        FakeSoundbarProvider.sTreble = false;
        FakeSoundbarProvider.sAnswer = null;
        Robolectric.buildContentProvider(FakeSoundbarProvider.class).create("com.amazon.tv.devicecontrol.settings");
        // the sample audio is a raw resource: Robolectric plays any source for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opened as the HUD opens it, the screen lists the provider's settings; a switch and the right key write back. */
    @Test
    public void listsProviderSettingsAndWritesChangesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(SoundbarActivity.class, new Intent(app, SoundbarActivity.class))
                .setup().get();
        assertEquals(List.of("Night mode off", "Bass 5"), awaitRows(2));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // the details pane follows focus after a short debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("night_mode=true", "bass=6"), FakeSoundbarProvider.updates);
        assertEquals(List.of("Night mode on", "Bass 6"), rows());
    }

    /**
     * A soundbar event fetches the settings again. The clock moves on once the soundbar has answered, so the focused
     * number row's details are drawn before the new list: they still find its value, and the new setting shows.
     */
    @Test
    public void soundbarEventListsANewSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(SoundbarActivity.class, new Intent(app, SoundbarActivity.class))
                .setup().get();
        awaitRows(2);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        FakeSoundbarProvider.sTreble = true;
        FakeSoundbarProvider.sAnswer = new CountDownLatch(1);
        app.sendBroadcast(new Intent("com.amazon.device.settings.SOUNDBAR_EVENT"));
        shadowOf(Looper.getMainLooper()).idle();
        FakeSoundbarProvider.sAnswer.countDown();
        Thread.sleep(200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(List.of("Night mode off", "Bass 5", "Treble 3"), awaitRows(3));
    }

    /** The settings are fetched on a background thread and handed to the UI thread. */
    private List<String> awaitRows(int count) throws InterruptedException {
        for (int i = 0; i < 100 && rows().size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows();
    }

    /** Each row as its title and what it shows: the switch state or the description. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ViewGroup list = mActivity.mSettingsLayoutFragment.mListView;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.action_title);
            CompoundButton toggle = row.findViewById(R.id.action_switch);
            if (title != null) {
                rows.add(title.getText() + " " + (toggle != null && toggle.getVisibility() == View.VISIBLE
                        ? (toggle.isChecked() ? "on" : "off")
                        : ((TextView) row.findViewById(R.id.action_description)).getText()));
            }
        }
        return rows;
    }

    private void press(int... keyCodes) {
        ScreenHost.key(mActivity, keyCodes);
    }
}
