/*
 * Wraps an optional existing accessibility delegate: each callback goes to mOriginalDelegate when
 * it is set and to the platform default otherwise, so the earlier behavior is kept. Node info also
 * gets the extras in mBundle, including a space-separated list of resource names built from
 * mDescribedByIds, and its enabled flag is copied from the host. Both send methods drop events
 * while the accessibility manager is missing or turned off. The public fields are read on every
 * call, so changes take effect on the next node-info request.
 */
package com.amazon.accessibility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Amazon accessibility delegate
 */
public final class AmazonAccessibilityDelegate extends View.AccessibilityDelegate {
  /**
   * Resource ids of the describing views; null skips the describedBy extra. Each id must resolve
   * to a resource name, or getResourceName throws.
   */
  public int[] mDescribedByIds = null;
  /**
   * Extras copied into each node info this delegate fills; a describedBy value written here stays
   * until overwritten, even if mDescribedByIds later becomes null.
   */
  public final Bundle mBundle = new Bundle();
  public View.AccessibilityDelegate mOriginalDelegate = null;

  @Override
  public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
    if (mOriginalDelegate != null) {
      return mOriginalDelegate.dispatchPopulateAccessibilityEvent(view, event);
    }
    return super.dispatchPopulateAccessibilityEvent(view, event);
  }

  @Override
  public final AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
    if (mOriginalDelegate != null) {
      return mOriginalDelegate.getAccessibilityNodeProvider(host);
    }
    return super.getAccessibilityNodeProvider(host);
  }

  @Override
  public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    if (mOriginalDelegate != null) {
      mOriginalDelegate.onInitializeAccessibilityEvent(host, event);
    } else {
      super.onInitializeAccessibilityEvent(host, event);
    }
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
    // The base info is filled first, so the extras and enabled flag set below override what the
    // wrapped delegate wrote.
    if (mOriginalDelegate != null) {
      mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info);
    } else {
      super.onInitializeAccessibilityNodeInfo(host, info);
    }

    Context context = host.getContext();
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        if (mDescribedByIds != null) {
          // Example: two ids named app:id/title and app:id/hint are stored as "app:id/title
          // app:id/hint".
          List<String> idList = new ArrayList<>(mDescribedByIds.length);

          for (final int id : mDescribedByIds) {
            idList.add(resources.getResourceName(id));
          }

          mBundle.putString("com.amazon.accessibility.describedBy", String.join(" ", idList));
        }
      }
    }

    // Merged into the node's existing extras, replacing any keys of the same name.
    info.getExtras().putAll(mBundle);

    info.setEnabled(host.isEnabled());
  }

  @Override
  public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
    if (mOriginalDelegate != null) {
      mOriginalDelegate.onPopulateAccessibilityEvent(host, event);
    } else {
      super.onPopulateAccessibilityEvent(host, event);
    }
  }

  @Override
  public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
    if (mOriginalDelegate != null) {
      return mOriginalDelegate.onRequestSendAccessibilityEvent(host, child, event);
    }
    return super.onRequestSendAccessibilityEvent(host, child, event);
  }

  @Override
  public final boolean performAccessibilityAction(View host, int action, Bundle args) {
    if (mOriginalDelegate != null) {
      return mOriginalDelegate.performAccessibilityAction(host, action, args);
    }
    return super.performAccessibilityAction(host, action, args);
  }

  @Override
  public final void sendAccessibilityEvent(View host, int eventType) {
    AccessibilityManager accessibilityManager =
            (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

    // A missing manager counts as disabled, so nothing is forwarded when no accessibility service
    // can receive the event.
    boolean isEnabled = accessibilityManager != null && accessibilityManager.isEnabled();
    if (!isEnabled) {
      return;
    }

    if (mOriginalDelegate != null) {
      mOriginalDelegate.sendAccessibilityEvent(host, eventType);
    } else {
      super.sendAccessibilityEvent(host, eventType);
    }
  }

  @Override
  public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
    AccessibilityManager accessibilityManager =
            (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

    // Same gate as sendAccessibilityEvent, applied to events that are already built.
    boolean isEnabled = accessibilityManager != null && accessibilityManager.isEnabled();
    if (!isEnabled) {
      return;
    }

    if (mOriginalDelegate != null) {
      mOriginalDelegate.sendAccessibilityEventUnchecked(host, event);
    } else {
      super.sendAccessibilityEventUnchecked(host, event);
    }
  }
}
