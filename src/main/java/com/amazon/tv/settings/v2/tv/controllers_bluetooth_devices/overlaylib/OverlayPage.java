/*
 * Base for overlay pages: holds the page's view plus no-op destroy and back handlers.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.view.View;

public abstract class OverlayPage {

    public View mView;

    public void onDestroyPage() { }

    public boolean onBackPressed() { return false; }

    public static final class PageAlreadyInflatedException extends Exception { }
}
