/*
 * Publishes the content URI, with authority com.amazon.tv.easyupgrade and path setting, for
 * setting entries.
 */
package com.amazon.tv.easyupgradelib.contract;

import android.net.Uri;

public final class EasyUpgradeContract
{
    public static abstract class SettingEntry
    {
        public static final Uri CONTENT_URI = Uri.parse("content://com.amazon.tv.easyupgrade/setting");
    }
}
