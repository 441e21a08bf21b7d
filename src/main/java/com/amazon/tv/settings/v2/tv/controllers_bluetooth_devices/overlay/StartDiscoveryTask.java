/*
 * Opens a DiscoveryPage over the device list when no discovery is running. It sets the owner's
 * discovery flag and page, inflates the new page with the overlay service's inflater and page
 * container, and then builds one transition. That transition fades out the page on top of the
 * service's page stack while the discovery page fades and slides in. An OverlayPage listener,
 * PageSwitchListener, is attached to the transition and given the service, the new page and the
 * outgoing page. EndDiscoveryTask reverses the flag and the page reference.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayAnimations;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayPage;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.PageSwitchListener;

/**
 * Shows the discovery overlay.
 */
public final class StartDiscoveryTask implements Runnable {
    public final DeviceListPage owner;

    public StartDiscoveryTask(final DeviceListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posts that arrive while a discovery page is already open are ignored here.
        if (!owner.mDiscoveryInProgress) {
            // The flag is set before inflation, so a second post made in the meantime is already
            // rejected.
            owner.mDiscoveryInProgress = true;
            Log.d(DeviceListPage.TAG, "launching discovery");
            DiscoveryPage discoveryPage = new DiscoveryPage(owner.mConnectivityManager, owner);
            owner.mDiscoveryPage = discoveryPage;
            OverlayService overlayService = (OverlayService)owner.mOverlayService;

            // Inflate the discovery page, unless it already has a view
            try {
                LayoutInflater layoutInflater = overlayService.mLayoutInflater;
                FrameLayout pageContainer = overlayService.mPageContainer;
                // Guards against inflating a page twice. On that path the task returns early, with
                // mDiscoveryInProgress still true and mDiscoveryPage still set.
                if (discoveryPage.mView != null) {
                    throw new OverlayPage.PageAlreadyInflatedException();
                }
                discoveryPage.mView = discoveryPage.createView(layoutInflater, overlayService, pageContainer);
            } catch (OverlayPage.PageAlreadyInflatedException e) {
                e.printStackTrace();
                Log.i("OverlayService", "Cannot add page to overlay. page already inflated");
                return;
            }

            // Fade out the current page while the discovery page slides in
            if (overlayService.mPageStack.size() == 0) {
                Log.wtf("OverlayService", "On page stack push - Overlay page stack empty");
            } else {
                // peek leaves the current page on the stack; the new page is not pushed here, only
                // handed to the PageSwitchListener.
                OverlayPage currentPage = overlayService.mPageStack.peek();
                OverlayAnimations animations = new OverlayAnimations(0);
                View currentView = currentPage.mView;
                View discoveryView = discoveryPage.mView;
                ObjectAnimator fadeOut = animations.fadeOutAnimator(currentView);
                AnimatorSet slideIn = animations.fadeAndSlideInAnimator(discoveryView);
                AnimatorSet transition = new AnimatorSet();
                // Both animators start at the same time, so the outgoing fade and the incoming
                // slide overlap.
                transition.playTogether(fadeOut, slideIn);
                transition.addListener(new PageSwitchListener(overlayService, discoveryPage, currentPage));
                transition.start();
            }
        }
    }
}
