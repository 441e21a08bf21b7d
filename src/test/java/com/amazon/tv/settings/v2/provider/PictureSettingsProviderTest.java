/*
 * Talks to PictureSettingsProvider through the raw binder returned by onBind, writing parcels by
 * hand in the layout a client proxy would use, so the service's own unmarshalling is what gets
 * tested. setUp installs the device system services the provider relies on and binds once per
 * test. call frames a request, transacts, checks the reply status and returns the reply positioned
 * after it. get and the set test then read typed lists of outputs from there, and the last test
 * checks ListWidget's parcel round trip on its own.
 */
package com.amazon.tv.settings.v2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.models.GetSettingOutput;
import com.amazon.tv.settingsframework.models.InfoBarRow;
import com.amazon.tv.settingsframework.models.ListWidget;
import com.amazon.tv.settingsframework.models.SetSettingOutput;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Another app (quick settings) binds the picture provider and reads and sets the video resolution over the binder. */
@RunWith(RobolectricTestRunner.class)
public class PictureSettingsProviderTest {
    /**
     * Every transaction opens with this interface token, and the service's stub checks it against
     * its own.
     */
    private static final String DESCRIPTOR = "com.amazon.tv.settingsframework.provider.ISettingsProviderService";
    private IBinder mBinder;

    @Before
    public void setUp() {
        DeviceSystemServices.install(ScreenHost.app()); // the device's HDMI service
        Intent intent = new Intent().setClassName(ScreenHost.app(), PictureSettingsProvider.class.getName());
        mBinder = Robolectric.buildService(PictureSettingsProvider.class, intent).create().get().onBind(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls code 1 (get) with the ids, or code 3 (set) with id/option pairs, as a client's proxy writes them. */
    private Parcel call(int code, String... fields) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(1);
        // For get, each id is one item. For set, each id/option pair is one item, so 4 fields give
        // 2 items.
        int step = code == 1 ? 1 : 2;
        data.writeInt(fields.length / step);
        for (int i = 0; i < fields.length; i += step) {
            // Each item is written as 1 followed by its fields in versioned form, at version 1.
            data.writeInt(1);
            // A get item pairs the id with an empty typed list, and a set item pairs the id with
            // the chosen option string.
            List<DataField<?>> f = code == 1
                    ? Arrays.asList(new DataField<>(DataType.STRING, fields[i]), new DataField<>(DataType.TYPED_LIST, Collections.emptyList()))
                    : Arrays.asList(new DataField<>(DataType.STRING, fields[i]), new DataField<>(DataType.STRING, fields[i + 1]));
            ParcelVersioningUtil.writeVersionedFields(data, 1, f, 0);
        }
        // Rewinds so the service reads from the start. The reply is rewound for the same reason
        // below.
        data.setDataPosition(0);
        mBinder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        // readException rethrows any failure the service wrote back, so a service-side error fails
        // the test here.
        reply.readException();
        // The reply's leading int must be 1. Returning the parcel at this position lets the caller
        // read the list directly.
        assertEquals(1, reply.readInt());
        return reply;
    }

    private List<GetSettingOutput> get(String... ids) throws Exception {
        return call(1, ids).createTypedArrayList(GetSettingOutput.CREATOR);
    }

    @Test
    public void readsTheCommittedResolutionAndSkipsUnknownIds() throws Exception {
        // Only the known id returns an entry; the unknown one is dropped and not reported.
        List<GetSettingOutput> out = get("pq_video_resolution", "pq_no_such_setting");
        assertEquals(1, out.size());
        assertEquals("pq_video_resolution", out.get(0).mSettingId);
        // The expected value comes from VideoResolutionHandler itself: the key it gives for auto
        // resolution.
        assertEquals(new VideoResolutionHandler(ScreenHost.app()).getAutoResolutionKey(), out.get(0).mValue);
        assertNotNull("the options come with it", out.get(0).mWidget);
    }

    @Test
    public void setsAResolutionAndRefusesAnUnknownOne() throws Exception {
        // Two pairs in one call give two outputs, in order: the 720p key succeeds and
        // "resolution_none" fails. The first output's mSettingId holds the chosen option key, not
        // the setting id.
        ArrayList<SetSettingOutput> set = call(3, "pq_video_resolution", "resolution_720p_60hz_key",
                "pq_video_resolution", "resolution_none").createTypedArrayList(SetSettingOutput.CREATOR);
        assertEquals(Status.SUCCESS, set.get(0).mStatus);
        assertEquals("resolution_720p_60hz_key", set.get(0).mSettingId);
        assertEquals(Status.FAILURE, set.get(1).mStatus);
        shadowOf(Looper.getMainLooper()).idle(); // the HDMI service applies it

        // Reading the value back confirms the change took effect, not just that it was accepted.
        assertEquals("resolution_720p_60hz_key", get("pq_video_resolution").get(0).mValue);
    }

    @Test
    public void aListWidgetKeepsItsInfoBarRowsAcrossAParcel() {
        ListWidget widget = new ListWidget("pq_video_resolution", "Video resolution", 1.0, new ArrayList<>(),
                new ArrayList<>(Arrays.asList(new InfoBarRow())), null);
        Parcel parcel = Parcel.obtain();
        widget.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A row list lost or altered in the parcel would fail this comparison.
        assertEquals(widget.mInfoBarData, ListWidget.CREATOR.createFromParcel(parcel).mInfoBarData);
    }
}
