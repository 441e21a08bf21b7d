/*
 * Marks a view as focusable for accessibility unless a tag overrides this, and reports the view as
 * focused when it is activated.
 */
package com.amazon.tv.view;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.tv.settings.v2.R;

public final class MiniDetailsAccessibilityDelegate extends View.AccessibilityDelegate {
	
	public MiniDetailsAccessibilityDelegate(){
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(v, info);
		// accessibilityFocusable
		Boolean focusable = DynamicMiniDetailsView.VIEW_FOCUSABLE;
		if(v != null) {
			Object tag = v.getTag(R.id.mini_details_view_focusable_tag);
			if(tag != null) {
				// This compares references: only the Boolean.TRUE instance keeps the view
				// focusable, and Boolean.FALSE, new Boolean(true) or a string clear it.
				focusable = Boolean.valueOf(tag == DynamicMiniDetailsView.VIEW_FOCUSABLE);
			}
		}

		info.setFocusable(focusable);
		info.setFocused(v.isActivated());
	}
	
}
