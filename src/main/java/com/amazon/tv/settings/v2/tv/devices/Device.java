/*
 * Immutable snapshot of one controller row, read from a provider cursor by fixed column index. It
 * also holds display names built from the type bit field and localized fallback strings. Identity
 * is the address alone.
 */
package com.amazon.tv.settings.v2.tv.devices;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.TextDelimiter;

public final class Device {
    public final String address;
    public final String detailName;
    public final boolean headphonesConnected;
    public final String inputDescriptor;
    public final String name;
    public final boolean online;
    public final String serial;
    public final int type;
    public final boolean update;
    public final String version;
    public final int battery;
    public final boolean versionSynced;

    /**
     * The cursor must already be positioned on a row and use the provider's column order; this
     * constructor never moves it.
     */
    public Device(final Context context, final Cursor cursor) {
        this.address = cursor.getString(2);
        this.type = cursor.getInt(1);
        this.version = cursor.getString(3);
        this.battery = cursor.getInt(4);
        this.serial = cursor.getString(6);
        // Integer flag columns become booleans by treating nonzero as true, while the headphone
        // column must hold exactly the string "true".
        this.update = cursor.getInt(7) != 0;
        this.online = cursor.getInt(5) != 0;
        this.versionSynced = cursor.getInt(8) != 0;
        cursor.getString(10);
        cursor.getInt(9);
        cursor.getInt(11);
        this.inputDescriptor = cursor.getString(12);
        "true".equals(cursor.getString(13));
        this.headphonesConnected = "true".equals(cursor.getString(14));
        // Generic name for the device type, used when the provider has no name or for typed devices
        final CharSequence performReplacements = TextDelimiter.performReplacements(context.getString((this.type & 0x4) == 0x0 ? ((this.type & 0x1FFBF) != 0x0) ? ((this.type & 0x40000822) != 0x0) ? R.string.pair_searching_amazon_game_controller_no_name : (Utils.isSmartTv(context) ? R.string.pair_searching_amazon_remote_no_name_smart_tv : R.string.pair_searching_amazon_remote_no_name) : (((this.type & 0x40000822) != 0x0) ? R.string.pair_searching_gamepad_no_name : R.string.pair_searching_input_device_no_name) : R.string.pair_searching_amazon_remote_app_no_name));
        // Worked case for the fallback string: type 0x2 has bit 0x4 clear and matches both 0x1FFBF
        // and 0x40000822, so it gets the game controller no-name string. Type 0x4 takes the
        // remote-app string, and type 0x40 matches neither mask, so it gets the input-device
        // string.
        final CharSequence cursorName = cursor.getString(0);
        // detailName uses the provider name unless that name is null or empty, in which case it
        // takes the generic string.
        this.detailName = (TextUtils.isEmpty(cursorName) ? performReplacements : cursorName).toString();
        // When the type matches 0x1FFBF, name is always the generic string even if the provider
        // supplied one. For example, type 0x2 ignores the provider name, while type 0x40 keeps
        // detailName.
        this.name = (((this.type & 0x1FFBF) != 0x0) ? performReplacements.toString() : this.detailName);
    }

    @Override
    public boolean equals(final Object o) {
        // Only the address is compared, so two rows with the same address are equal whatever their
        // other columns hold; a null argument yields false.
        return o instanceof Device && ((Device)o).address.equals(this.address);
    }

    @Override
    public String toString() {
        // The address goes through maskMACAddress before being put into the log-friendly string.
        return "Device[\"" + this.name + "\" " + com.amazon.tv.settings.v2.Utils.maskMACAddress(this.address) + " type:0x" + Integer.toHexString(this.type) + " serial:" + this.serial + " ver:" + this.version + " " + (this.online ? "online" : "offline") + " " + (this.versionSynced ? "synced" : "not-synced") + "]";
    }
}
