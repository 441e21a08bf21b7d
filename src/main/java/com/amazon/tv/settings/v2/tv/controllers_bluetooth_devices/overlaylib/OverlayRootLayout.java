/*
 * Root view of the overlay window that sees key events before its children. A released back key
 * goes to the top page of the service's stack, and the stack is popped if the page does not
 * consume it. Any other key restarts the service's dismiss timer while that timer is active. Both
 * listener fields are cast to OverlayService, so they must hold one.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

// Layout which is passed to the window manager. The overlay service listens to this root layout for back button events.
public class OverlayRootLayout extends FrameLayout {

    public BackPressedListener mBackPressedListener;

    public OverlayRootLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        mBackPressedListener = backPressedListener;
    }

    public IOverlayService mOverlayService;

    public void setOverlayService(IOverlayService overlayService) {
        mOverlayService = overlayService;
    }

    // Back button listener
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("OverlayRootLayout", "entering OverlayRootLayout.dispatchKeyEvent()");
        if(event != null) {
            int eventAction = event.getAction();
            // Only the release of back is handled, so one press acts once rather than on both key
            // down and key up.
            if((KeyEvent.KEYCODE_BACK == event.getKeyCode()) && (KeyEvent.ACTION_UP == eventAction)) {
                Log.i("OverlayRootLayout","back button released");
                if (mBackPressedListener != null) {
                    Log.i("OverlayRootLayout", "dispatching back press listener");
                    OverlayService overlayService = (OverlayService) mBackPressedListener;
                    OverlayPage topPage = overlayService.mPageStack.peek();
                    // The top page may consume the back press itself; otherwise it is popped
                    if (topPage == null || !topPage.onBackPressed()) {
                        overlayService.popPageStack();
                    }
                    // Returning here skips the timer reset below, so a back press neither extends
                    // the dismiss timeout nor reaches child views.
                    return true;
                } else {
                    Log.i("OverlayRootLayout", "no back press listener found");
                }
            }

            if(mOverlayService != null) {
                Log.i("OverlayRootLayout", "button pressed. Resetting overlay timeout");
                OverlayService overlayService = (OverlayService) mOverlayService;
                // Only an already active timer is restarted, so a key press never arms a timeout
                // that was not running.
                if (overlayService.mResetableTimer.mIsActive) {
                    overlayService.restartDismissTimeout();
                }
            }
        }

        // Non-back keys, and a back release with no listener, still reach the child views.
        return super.dispatchKeyEvent(event);
    }

    public interface BackPressedListener{
    }
}
