package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundbarActivityTest {

    /** The device-control app's soundbar provider as the test plays it. */
    public static final class FakeSoundbarProvider extends ContentProvider {
        static final List<String> updates = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"settingId", "title", "description", "value", "type", "options"});
            c.addRow(new Object[]{"night_mode", "Night mode", "Softens loud sounds", "false", "BOOLEAN", ""});
            c.addRow(new Object[]{"bass", "Bass", "Bass level", "5", "NUMBER", "0,1,10"});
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

    @Before
    public void setUp() {
        FakeSoundbarProvider.updates.clear();
        Robolectric.buildContentProvider(FakeSoundbarProvider.class).create("com.amazon.tv.devicecontrol.settings");
        // the sample audio is a raw resource: Robolectric plays any source for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The screen lists the soundbar's settings from the provider and writes a toggled switch back. */
    @Test
    public void loadsSettingsAndWritesSwitch() throws Exception {
        SoundbarActivity activity = Robolectric.buildActivity(SoundbarActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.mSettingDataMap == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.mSettingDataMap.size());
        Layout layout = activity.mLayoutGetter.get();
        Layout.Switch nightMode = (Layout.Switch) layout.mChildren.get(0);
        assertEquals(false, nightMode.getSwitchState());

        activity.onSwitchClicked(nightMode);

        assertTrue(nightMode.getSwitchState());
        assertEquals(List.of("night_mode=true"), FakeSoundbarProvider.updates);
    }
}
