/*
 * Animator listener for switching forward to a new page. When the switch animation starts, it adds
 * the new page's view to the service's container and pushes the page. When it ends, it hides the
 * previous top page with GONE, which popPageStack undoes when that page returns.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay.DiscoveryPage;

public final class PageSwitchListener extends AnimatorListenerAdapter {

    private final OverlayService overlayService;
    private final OverlayPage newPage, currentTopPage;

    public PageSwitchListener(final OverlayService overlaySvc, final DiscoveryPage newPg, final OverlayPage currentTopPg) {
        super();
        this.overlayService = overlaySvc;
        this.newPage = newPg;
        this.currentTopPage = currentTopPg;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Adding and pushing at start gives the new view a parent before it animates, and keeps
        // the stack top in step with what is shown.
        this.overlayService.mPageContainer.addView(newPage.mView);
        overlayService.mPageStack.push(newPage);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE rather than removal keeps the old view in the container so popPageStack can fade it
        // back in.
        currentTopPage.mView.setVisibility(View.GONE);
    }
}
