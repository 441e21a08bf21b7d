/*
 * Shows a text string in a details pane. newInstance puts the text in the arguments, and onCreate
 * reads it back together with an optional content description. onCreateView sets the text and
 * registers a one-shot layout listener. After the first layout, that listener measures the full
 * text height and, if the text is taller than the pane, shrinks the top margin of the wrapping
 * layout so more text fits.
 */
package com.amazon.tv.settingslib.details;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.util.ThemeUtils;

public final class TextDetailsFragment extends Fragment {

    /**
     * Passing the text through the arguments bundle lets the framework restore it when it
     * re-creates the fragment.
     */
    public static TextDetailsFragment newInstance(String details) {
        TextDetailsFragment detailsFragment = new TextDetailsFragment();
        Bundle args = new Bundle();
        args.putString("details", details);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    public Activity mContext;
    public String mDetails;
    public String mContentDescription;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public TextDetailsFragment() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept so the layout listener can resolve theme dimensions later.
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mDetails = args.getString("details");
            mContentDescription = args.getString("contentDescription");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_text_details, container, false);

        // Without details, the view stays as inflated and no listener is registered.
        if (mDetails != null) {
            final TextView detailsTV = (TextView) view.findViewById(R.id.details_text);
            final FrameLayout detailsLayout = (FrameLayout) view.findViewById(R.id.details_layout);
            detailsTV.setText(mDetails);

            if (mContentDescription != null) {
                detailsTV.setContentDescription(mContentDescription);
            }

            // Heights are only known after layout, so the comparison waits for the first global
            // layout pass.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                // The fragment may be detached before layout happens, and the theme lookups below
                // need the stored activity.
                if (isAdded()) {
                    // An AT_MOST width with an UNSPECIFIED height gives the text's full wrapped
                    // height regardless of the space available.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(),
                            View.MeasureSpec.AT_MOST);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    detailsTV.measure(widthSpec, heightSpec);

                    int viewContainerHeight = view.getHeight();
                    int detailsTextHeight = detailsTV.getMeasuredHeight();

                    if (detailsTextHeight > viewContainerHeight) {
                        int topMargin = ThemeUtils.getDimensionPixelSizeFromAttr(mContext,
                                R.attr.sl_right_pane_text_top_margin);
                        int leftMargin = ThemeUtils.getDimensionPixelSizeFromAttr(mContext,
                                R.attr.sl_right_pane_text_left_margin);
                        int rightMargin = ThemeUtils.getDimensionPixelSizeFromAttr(mContext,
                                R.attr.sl_right_pane_text_right_margin);
                        // For example, text 500 tall in a pane 450 tall with a left margin of 20
                        // gives an offset of 70. A top margin of 100 becomes 30, and a top margin
                        // of 60 would be -10, which is clamped to 0.
                        int verticalOverflow = detailsTextHeight - viewContainerHeight;
                        int offset = verticalOverflow + leftMargin;
                        int newTopMargin = topMargin - offset;

                        if (newTopMargin < 0) {
                            newTopMargin = 0;
                        }

                        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams)
                                detailsLayout.getLayoutParams();

                        // The bottom margin is fixed at 0, and the side margins come from the
                        // theme.
                        params.setMargins(leftMargin, newTopMargin, rightMargin, 0);
                        detailsLayout.setLayoutParams(params);
                    }
                }

                // The listener removes itself after its first callback even when the fragment is
                // not added, so the adjustment runs at most once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        return view;
    }
}
