/*
 * Adapter that renders each DetailsTabInfo as a GradientTextView row. The colors, typeface and
 * icon padding are static, loaded once from the resources of the first activity that builds an
 * adapter, and then shared by every later adapter in the process. getView styles only newly
 * inflated rows, then clears each row's text and icons and disables it.
 */
package com.amazon.tv.details;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.GradientTextView;

import java.util.ArrayList;

public final class DetailsTabAdapter extends ArrayAdapter<DetailsTabInfo> {
    /**
     * Set after the static styling fields are loaded, so later constructors skip loading them
     * again.
     */
    public static boolean sOnce;
    public static ColorStateList sColorStateList = null;
    public static ColorStateList sBottomStateList = null;
    public static Typeface sTypeface = null;
    public static int sIconPadding = 0;

    public DetailsTabAdapter(Activity activity, ArrayList arrayList) {
        super(activity, 0, arrayList);
        // The first adapter's activity resources win; an adapter built later from another activity
        // reuses these values.
        if (!sOnce) {
            Resources resources = activity.getResources();
            sColorStateList = resources.getColorStateList(R.color.details_page_menu_top_colors);
            sBottomStateList = resources.getColorStateList(R.color.details_page_menu_bottom_colors);
            sTypeface = FontUtils.FontType.HelveticaNeueLight.mTypeface;
            sIconPadding = activity.getResources().getDimensionPixelSize(R.dimen.detail_menu_icon_offset);
            sOnce = true;
        }
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        GradientTextView gradientTextView;
        // A recycled row is reused as is, keeping the styling and activated state it got when it
        // was inflated.
        if (convertView != null) {
            gradientTextView = (GradientTextView) convertView;
        } else {
            GradientTextView gradientTextView2 = (GradientTextView) View.inflate(getContext(), R.layout.details_action_view, null);
            gradientTextView2.setGradientStyle(3);
            gradientTextView2.setCompoundDrawablePadding(sIconPadding);
            gradientTextView2.setTypeface(sTypeface);
            gradientTextView2.setTextColor(sColorStateList);
            gradientTextView2.setBottomColor(sBottomStateList);
            // Activated state is copied only at inflation and does not follow later focus changes
            // of the parent.
            gradientTextView2.setActivated(parent.isActivated());
            gradientTextView = gradientTextView2;
        }
        // getClass throws NullPointerException if the item at this position is null.
        getItem(position).getClass();
        // Every row gets null text, no compound drawables and the disabled state, whatever its
        // item holds.
        gradientTextView.setText((CharSequence) null);
        getItem(position).getClass();
        gradientTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        gradientTextView.setEnabled(false);
        return gradientTextView;
    }
}
