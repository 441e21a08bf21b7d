/*
 * Tests the connector that exposes live TV and accessibility settings as setting items. init
 * registers just the items the caller names and reports its status through a callback. Items then
 * read and write values and answer each write with a Response. Value listeners hear only real
 * changes. Some writes also update related items, such as the window background opacity.
 */
package com.amazon.tv.livetv.settingmanager.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SOLConnector;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sol.namespaces.LiveTv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live TV settings through the SOL connector: only the requested items are registered, then read and set. */
@RunWith(RobolectricTestRunner.class)
public class FosSOLConnectorImplTest {

    @Test
    public void registersTheRequestedItemAndSetsIt() {
        Context context = RuntimeEnvironment.getApplication();
        FosSOLConnectorImpl connector = new FosSOLConnectorImpl(context);
        List<SOLConnector.Status> statuses = new ArrayList<>();
        // The status callback is expected to be called once, with COMPLETED.
        connector.init(Collections.singletonList(LiveTv.HBBTV_ON_OFF), statuses::add);
        assertEquals(Collections.singletonList(SOLConnector.Status.COMPLETED), statuses);
        // The item exists but was not passed to init, so the connector is expected to hand back
        // null.
        assertNull("not requested", connector.getSetting(LiveTv.BACKGROUND_CHANNEL_SCAN));

        SettingItem<Boolean> hbbTv = connector.getSetting(LiveTv.HBBTV_ON_OFF);
        List<Boolean[]> changes = new ArrayList<>();
        ((AbstractSettingItem<Boolean>) hbbTv).addValueListener((before, after) -> changes.add(new Boolean[]{before, after}));
        List<Response> responses = new ArrayList<>();

        // The unset default reads as true.
        assertEquals(true, hbbTv.getCurrentValue());
        hbbTv.setCurrentValue(false, responses::add);
        assertFalse(hbbTv.getCurrentValue());
        // Writing the value the item already holds still answers DONE.
        hbbTv.setCurrentValue(false, responses::add);

        assertEquals(List.of(Response.DONE, Response.DONE), responses);
        assertEquals("an unchanged value tells no listener", 1, changes.size());
        hbbTv.resetToDefaultValue(responses::add);
        // assertSame also checks identity: the reset value is expected to be the Boolean.TRUE
        // instance.
        assertSame(Boolean.TRUE, hbbTv.getCurrentValue());
    }

    @Test
    public void aWindowColorChosenAfterNoneIsOpaque() {
        FosSOLConnectorImpl connector = new FosSOLConnectorImpl(RuntimeEnvironment.getApplication());
        // Opacity must be registered too. Otherwise getSetting returns null for it and the last
        // assertion cannot read it.
        connector.init(List.of(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR,
                Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY), status -> { });
        SettingItem<String> color = connector.getSetting(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);
        List<Response> responses = new ArrayList<>();
        color.setCurrentValue("NONE", responses::add);
        color.setCurrentValue("BLUE", responses::add);

        assertEquals(List.of(Response.DONE, Response.DONE), responses);
        assertEquals("BLUE", color.getCurrentValue());
        // The expected value has a full alpha byte and zero color bits. Choosing a real color
        // after NONE is expected to write this into the opacity item.
        assertEquals("fully opaque", Integer.valueOf(0xFF000000),
                connector.getSetting(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY).getCurrentValue());
    }
}
