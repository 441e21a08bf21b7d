/*
 * Shows one level of a Layout tree as a settings screen: a header, a left pane with icon and
 * title, a vertical list of rows and a details pane for the focused row. mLayout must be set
 * before onCreateView, which binds its rows to a new adapter wired to this fragment's focus and
 * click listeners. Focus reaches the details pane through a debouncer timer. Clicks may first pass
 * an alert dialog, then onRowViewClicked forwards them to the hosting activity's Listener and, for
 * headers, moves the layout's navigation cursor and redraws. Row rebuilds go through
 * refreshViewHandler so at most one is queued.
 */
package com.amazon.tv.settingslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.decoration.DividerItemDecoration;
import com.amazon.tv.settingslib.decoration.StickyHeaderDecoration;
import com.amazon.tv.settingslib.details.NoOpDetailsFragment;
import com.amazon.tv.settingslib.util.Debouncer;
import com.amazon.tv.settingslib.util.DebounceTimer;
import com.amazon.tv.settingslib.util.SettingsLayoutNodeColorTransform;
import com.amazon.tv.settingslib.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Layout.LayoutNodeRefreshListener gives layout nodes refreshView to request a row
 * rebuild; onRowViewClicked also casts a selection group's mListener to this class to post the
 * same rebuild.
 */
public final class SettingsLayoutFragment extends Fragment implements Layout.LayoutNodeRefreshListener {
    private static final String TAG = "SettingsLayoutFragment";

    /**
     * These keys are used both for the arguments bundle and for saved state: onSaveInstanceState
     * writes each of them and onCreate reads them back from whichever bundle it has.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_BREADCRUMB = "breadcrumb";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_ICON_URI = "iconUri";
    private static final String ARG_ICON_BITMAP = "iconBitmap";
    private static final String ARG_ICON_BACKGROUND = "iconBackground";
    private static final String ARG_SELECTED_INDEX = "selectedIndex";
    private static final String ARG_NAME = "name";

    public Uri mIconUri;
    public Bitmap mIconBitmap;
    /**
     * Applied as the icon view's background in onCreateView even when no image is shown; saved and
     * restored with the other arguments.
     */
    public int mIconBackgroundColor = Color.TRANSPARENT;
    public String mTitle;
    public String mBreadcrumb;
    public String mDescription;
    public String mName;
    /**
     * Takes precedence over mIconBitmap and mIconUri in onCreateView; unlike them it is not
     * written to saved state, so a recreated fragment falls back to the bitmap or URI.
     */
    public Drawable mIcon;

    /**
     * Source of the rows; it must be set before onCreateView, and the adapter is handed its
     * mLayoutRows list, which updateViews and the refresh runnable hand over again after each
     * rebuild.
     */
    public Layout mLayout;
    /**
     * Requested start row, -1 for none; onCreateView uses it only when it lies inside the row
     * list, otherwise the navigation cursor's own selected index.
     */
    public int mSelectedIndex = -1;

    /**
     * UI elements
     */
    public VerticalGridView mListView;
    public SettingsLayoutAdapter mAdapter;
    public Fragment mDetailsFragment;
    public Activity mContext;

    /**
     * Last loading state applied by showLoading while the cursor shows a reload button;
     * updateHeader passes it back to showLoading so a redrawn header keeps the same dots or
     * button.
     */
    public boolean mShowLoading;
    /**
     * Read once in onCreate. When true, clicks are handled here with alerts, rows get a divider
     * decoration and the details pane is never committed; when false, clicks go to the activity,
     * headers stick and a list found inside the action root gets a fixed offset.
     */
    public boolean mIsMMThemeSupported;
    /**
     * Created in onCreateView in both theme modes, although it is only added to the list without
     * the MM theme, because updateViews clears its header cache without a null check.
     */
    public StickyHeaderDecoration mStickyHeaderDecoration;

    /**
     * Handler used to defer view refresh operations to the UI thread
     */
    public final Handler refreshViewHandler = new Handler();

    /**
     * Notified once the fragment's view has been created
     */
    public SettingsLayoutViewCreatedListener mOnViewCreatedListener;

    /**
     * Debouncer utility for delaying details pane rendering on scroll
     */
    public final Debouncer mDetailsPaneDebouncer = new Debouncer();

    /**
     * Runnable to defer view refresh operations to the UI thread
     */
    public final RefreshViewRunnable mRefreshViewRunnable = new RefreshViewRunnable(this);

    /**
     * Listener for layout row clicks
     */
    public final SettingsLayoutAdapter.Listener mLayoutViewRowClicked = new SettingsLayoutAdapter.Listener() {};

    /**
     * Listener for layout row focus, leveraging {@link Debouncer} to delay rendering in
     * scroll scenarios
     */
    public final SettingsLayoutAdapter.OnFocusListener mLayoutViewOnFocus = new SettingsLayoutAdapter.OnFocusListener() {
        // Each focus change restarts the debounce timer with a new runnable, so after a burst of
        // focus moves such as a fast scroll only the last row's runnable is left pending.
        @Override
        public void onActionFocused(final Layout.LayoutRow action) {
            Debouncer debouncer = mDetailsPaneDebouncer;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the fragment has paused or stopped, so resumed
                    // state is checked when it runs rather than when focus moved; the activity
                    // hears of the focus only if it implements OnFocusListener.
                    if (isResumed()) {
                        setLayoutRowDetailsPane(action);
                        if (getActivity() instanceof SettingsLayoutAdapter.OnFocusListener) {
                            ((SettingsLayoutAdapter.OnFocusListener) getActivity()).onActionFocused(action);
                        }
                    }
                }
            };
            // The old timer is cancelled and cleared before pendingRunnable is replaced, the same
            // reset onStop performs; the new DebounceTimer is built from the debouncer after its
            // runnable is set.
            CountDownTimer countDownTimer = debouncer.debounceTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                debouncer.debounceTimer = null;
            }
            debouncer.pendingRunnable = r;
            debouncer.debounceTimer = new DebounceTimer(debouncer);
            debouncer.debounceTimer.start();
        }
    };

    /**
     * Handles row clicks. With the MM theme the click is processed here, showing an alert
     * where one is required; otherwise it is forwarded to the activity.
     */
    public final SettingsLayoutAdapter.ClickEventListener mOnClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        // Checks run in order: disabled rows and rows the adapter does not accept for clicks are
        // dropped; without the MM theme the activity gets the click; otherwise a selection group's
        // alert item or an alerting switch opens a confirm dialog, and anything else goes straight
        // to onRowViewClicked.
        @Override
        public void onActionClickEventReceived(final Layout.LayoutRow action) {

            // If the action is disabled, don't bother providing a callback
            if (!action.isEnabled()) {
                return;
            }

            // If there was no click listener, do nothing
            if (!SettingsLayoutAdapter.isClickListenerSupported(action, mIsMMThemeSupported)) {
                return;
            }

            if (!mIsMMThemeSupported) { // Without the MM theme the activity handles the click.
                if (getActivity() instanceof SettingsLayoutAdapter.ClickEventListener) {
                    ((SettingsLayoutAdapter.ClickEventListener) getActivity()).onActionClickEventReceived(action);
                }
                return;
            }

            // Selection group with an alert item
            if (action.mNode instanceof Layout.SelectionGroup) {

                final Layout.SelectionGroup sg = (Layout.SelectionGroup) action.mNode;
                // mSelectionIndex picks which item of the group this row stands for; its id is
                // compared with mAlertItemId, so only that item asks for confirmation. For
                // example, with mId {4, 7} and mSelectionIndex 1 the id is 7, and the alert shows
                // only if mAlertItemId is 7.
                final int itemId = sg.mId[action.mSelectionIndex];

                if (sg.mShowAlert && sg.mAlertItemId == itemId) {
                    // Only the positive button applies the click through onRowViewClicked; the
                    // negative button cancels, so the group's selection stays as it was.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(sg.mAlertTitle).setMessage(sg.mAlertDescription)
                            .setPositiveButton(sg.mAlertPositiveButtonLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRowViewClicked(action);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(sg.mAlertNegativeButtonLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .create();
                    alertDialog.show();
                    // getButton is called after show because the dialog's buttons exist only once
                    // it has been shown; when the group asks for it, focus starts on the negative
                    // button.
                    if (sg.mFocusAlertDialogNegativeButton) {
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                    }
                    return;
                }
            }

            // Switch click handling with an alert message
            if (action.mViewType == 3) {

                Layout.Switch s = (Layout.Switch) action.mNode;
                if (s.mShowAlert) {
                    final boolean switchState = s.getSwitchState();
                    // The current state and mShowAlertOnState decide the alert: on with 2, or off
                    // with 1. A switch that is on with mShowAlertOnState 1 skips the dialog and is
                    // clicked directly below.
                    if ((switchState && s.mShowAlertOnState == 2) ||
                        (!switchState && s.mShowAlertOnState == 1)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(action.mTitle)
                                .setMessage(s.mAlertDescription)
                                .setPositiveButton(switchState ? getString(R.string.turn_off) : getString(R.string.turn_on), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onRowViewClicked(action);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Layout.Switch s1 = (Layout.Switch) action.mNode;
                            }
                        });
                        alertDialog.show();
                        if (s.mFocusAlertDialogNegatvieButton) {
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                        }
                        return;
                    }
                }
            }

            // Default click handling
            onRowViewClicked(action);
        }
    };

    /**
     * Handles the click of the icon on the right hand side of the action row.
     * The activity's {@link Listener#onRightIconClicked(Layout.LayoutRow)} is asked first;
     * if it does not consume the click, the row click is handled here.
     */
    public final SettingsLayoutAdapter.ClickEventListener mRightIconClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        @Override
        public void onActionClickEventReceived(final Layout.LayoutRow action) {
            // Unlike the row click listener, this one skips the enabled, click-support and MM
            // theme checks; the activity must be a Listener and return false from
            // onRightIconClicked for any handling to happen here.
            final Activity activity = getActivity();
            // Pass the click of the right hand side icon to the callback
            if (!(activity instanceof Listener) || ((Listener) activity).onRightIconClicked(action)) {
                return;
            } else {
                // Selection group with an alert item
                if (action.mNode instanceof Layout.SelectionGroup) {
                    final Layout.SelectionGroup sg = (Layout.SelectionGroup) action.mNode;
                    // Same confirmation rule as a row click: the dialog opens only when the group
                    // shows alerts and the row's item id equals the group's alert item id.
                    final int itemId = sg.mId[action.mSelectionIndex];
                    if (sg.mShowAlert && sg.mAlertItemId == itemId) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(sg.mAlertTitle).setMessage(sg.mAlertDescription)
                                .setPositiveButton(sg.mAlertPositiveButtonLabel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onRowViewClicked(action);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(sg.mAlertNegativeButtonLabel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        alertDialog.show();
                        if (sg.mFocusAlertDialogNegativeButton) {
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                        }
                        return;
                    }
                }
                // Switch click handling with an alert message
                if (action.mViewType == 3) {
                    final Layout.Switch s = (Layout.Switch) action.mNode;
                    if (s.mShowAlert) {
                        final boolean switchState = s.getSwitchState();
                        // As for row clicks, the alert shows for an on switch with
                        // mShowAlertOnState 2 or an off switch with 1; every other case falls
                        // through to onRowViewClicked.
                        if ((switchState && s.mShowAlertOnState == 2) ||
                            (!switchState && s.mShowAlertOnState == 1)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(action.mTitle)
                                    .setMessage(s.mAlertDescription)
                                    .setPositiveButton(switchState ? getString(R.string.turn_off) : getString(R.string.turn_on), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            onRowViewClicked(action);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create();
                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Layout.Switch s1 = (Layout.Switch) action.mNode;
                                }
                            });
                            alertDialog.show();
                            if (s.mFocusAlertDialogNegatvieButton) {
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                            }
                            return;
                        }
                    }
                }
                // Default click handling
                onRowViewClicked(action);
            }
        }
    };

    /**
     * Fragments are recreated through a public no-argument constructor, so all state comes in
     * through arguments or saved state, which onCreate reads.
     */
    public SettingsLayoutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView uses it for theme lookups and the adapter, and
        // DeviceCapability is queried once with it.
        mContext = getActivity();
        mIsMMThemeSupported = DeviceCapability.isMMThemeSupported(mContext);
        // Saved state takes priority over the arguments since both use the same keys, so a
        // recreated fragment restores the list position saved in onSaveInstanceState; arguments
        // must be set when there is no saved state, as the reads below need a bundle.
        Bundle fragmentInstanceState = savedInstanceState != null ? savedInstanceState : getArguments();
        mTitle = fragmentInstanceState.getString(ARG_TITLE);
        mBreadcrumb = fragmentInstanceState.getString(ARG_BREADCRUMB);
        mDescription = fragmentInstanceState.getString(ARG_DESCRIPTION);
        mIconUri = fragmentInstanceState.getParcelable(ARG_ICON_URI);
        mIconBitmap = fragmentInstanceState.getParcelable(ARG_ICON_BITMAP);
        mIconBackgroundColor = fragmentInstanceState.getInt(ARG_ICON_BACKGROUND, Color.TRANSPARENT);
        mName = fragmentInstanceState.getString(ARG_NAME);
        mSelectedIndex = fragmentInstanceState.getInt(ARG_SELECTED_INDEX, -1);
    }

    /**
     * Finds the icon through the content view that onCreateView stored as a tag on the root, and
     * returns null with an error log before the view exists or if either lookup fails.
     */
    public ImageView getIconImageView() {
        View root = getView();
        if (root == null) {
            Log.e(TAG, "setIcon - getView() returned null");
            return null;
        }

        View contentViewLayout = (View) root.getTag(R.id.content_fragment);
        if (contentViewLayout == null) {
            Log.e(TAG, "setIcon - getTag(R.id.content_fragment) returned null");
            return null;
        }

        ImageView iconView = (ImageView) contentViewLayout.findViewById(R.id.icon);
        if (iconView == null) {
            Log.e(TAG, "setIcon - findViewById(R.id.icon) returned null");
            return null;
        }
        return iconView;
    }

    /**
     * Looks up the title the same way as getIconImageView, returning null with an error log when
     * any step is missing.
     */
    public TextView getLeftPaneTitleTextView() {
        View root = getView();
        if (root == null) {
            Log.e(TAG, "setLeftPaneTitle - getView() returned null");
            return null;
        }

        View contentViewLayout = (View) root.getTag(R.id.content_fragment);
        if (contentViewLayout == null) {
            Log.e(TAG, "setLeftPaneTitle - getTag(R.id.content_fragment) returned null");
            return null;
        }

        TextView leftPaneTitle = (TextView) contentViewLayout.findViewById(R.id.left_pane_title);
        if (leftPaneTitle == null) {
            Log.e(TAG, "setLeftPaneTitle - findViewById(R.id.left_pane_title) returned null");
            return null;
        }
        return leftPaneTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout resource comes from the fragment_settings theme attribute, so each theme can
        // supply its own screen layout carrying the ids looked up below.
        int settingsV2FragmentResId = ThemeUtils.getResourceFromAttr(mContext,
                R.attr.fragment_settings);
        View root = inflater.inflate(settingsV2FragmentResId, container, false);

        View header = root.findViewById(R.id.header_layout);
        // The header is kept as a tag, possibly null, for showLoading and updateHeader, which both
        // return early when it is missing.
        root.setTag(R.id.header_layout, header);
        if(header != null) {
            ImageButton leftNavIcon = (ImageButton) header.findViewById(R.id.sl_header_layout_icon);

            // The header's navigation icon acts as back; it does nothing once the fragment has
            // been detached from its activity.
            leftNavIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.onBackPressed();
                }
            });
        }

        View contentRoot = root.findViewById(R.id.content_fragment);

        // Icon source order: drawable, then bitmap; a URI alone leaves the view INVISIBLE so it
        // keeps its space, and with no source the view is GONE. Nothing here loads the URI.
        ImageView icon = (ImageView) contentRoot.findViewById(R.id.icon);
        icon.setBackgroundColor(mIconBackgroundColor);
        if (mIcon != null) {
            icon.setImageDrawable(mIcon);
        } else if (mIconBitmap != null) {
            icon.setImageBitmap(mIconBitmap);
        } else if (mIconUri != null) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        contentRoot.setTag(R.id.icon, icon);
        TextView leftPaneTitle = (TextView) contentRoot.findViewById(R.id.left_pane_title);
        leftPaneTitle.setText(mTitle);
        contentRoot.setTag(R.id.left_pane_title, leftPaneTitle);

        // The content view is stored as a tag for getIconImageView and getLeftPaneTitleTextView.
        root.setTag(R.id.content_fragment, contentRoot);

        View actionFragmentRoot = root.findViewById(R.id.action_fragment);
        // The adapter gets all four listeners and shares mLayout's current row list until a
        // rebuild hands it a new one.
        mAdapter = new SettingsLayoutAdapter(mContext, mLayoutViewRowClicked,
                mLayoutViewOnFocus, mOnClickListener, mRightIconClickListener);
        mAdapter.mDetailsContainerViewId = R.id.detail_fragment;
        mAdapter.mLayoutRows = mLayout.mLayoutRows;

        if (actionFragmentRoot instanceof VerticalGridView) {
            // If the user's theme specified his own root for the action section
            // The root IS the list view
            mListView = (VerticalGridView) actionFragmentRoot;
        } else {
            // otherwise try to search for one
            mListView = (VerticalGridView) actionFragmentRoot.findViewById(R.id.list);
            // A non-grid action root must contain a VerticalGridView with the list id; without it
            // the view cannot be built.
            if (mListView == null) {
                throw new IllegalArgumentException("No ListView exists.");
            }
            if (!mIsMMThemeSupported) {
                // 128 dp is converted to pixels for the current display density, for example 256
                // px at density 2.0, and used as the list's window alignment offset.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128,
                        getResources().getDisplayMetrics());
                mListView.setWindowAlignmentOffset(margin);
                mListView.setWindowAlignmentOffsetPercent(-1f);
                mListView.setWindowAlignment(0);
                mListView.setItemAlignmentOffsetPercent(-1f);
            }
            // The user might have specified a new id for the selector index
            if (actionFragmentRoot.findViewById(R.id.selector) != null) {
                // a different selector exists, scroll listener does the hit-box testing to see if
                // selection moved
                mListView.addOnScrollListener(new SelectorScrollListener(this, mListView));
            }
        }
        mListView.requestFocusFromTouch();
        mListView.setAdapter(mAdapter);

        Resources resources = getResources();
        TypedValue textColorValue = new TypedValue();
        // The raw data of each resolved attribute is used as a color, so these theme attributes
        // are expected to resolve to color values.
        mContext.getTheme().resolveAttribute(R.attr.sl_text_color, textColorValue, true);
        int textColor = textColorValue.data;
        TypedValue selectionColorValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.sl_selection_color, selectionColorValue, true);
        int selectionColor = selectionColorValue.data;
        // The transform receives the text and selection colors with the title, description and
        // switch ids, and the unfocused and focused image colors with the right icon and checkmark
        // ids.
        mListView.setLayoutTransform(new SettingsLayoutNodeColorTransform(textColor, selectionColor,
                new int[] {
                        R.id.action_title,
                        R.id.action_description,
                        R.id.action_switch
                },
                resources.getColor(R.color.sl_unfocused_list_image_color),
                resources.getColor(R.color.sl_focused_list_image_color),
                new int[] { R.id.right_icon, R.id.action_checkmark }));

        mStickyHeaderDecoration = new StickyHeaderDecoration(mAdapter);
        // With the MM theme rows are separated by the themed divider; otherwise section headers
        // are drawn by the sticky header decoration.
        if (mIsMMThemeSupported) {
            int dividerResId = ThemeUtils.getResourceFromAttr(mContext, R.attr.list_divider);
            mListView.addItemDecoration(new DividerItemDecoration(mContext, dividerResId));
        } else {
            mListView.addItemDecoration(mStickyHeaderDecoration);
        }

        // A restored or requested index wins only when in range; for example mSelectedIndex 5 with
        // three rows falls back to the navigation cursor's selected index, as does the default -1.
        int selectedPosition = mSelectedIndex >= 0 && mSelectedIndex < mLayout.mLayoutRows.size() ?
                mSelectedIndex : mLayout.mNavigationCursor.mSelectedIndex;
        mListView.setSelectedPositionSmooth(selectedPosition);

        // For accessibility the list adds a remote usage hint to the node extras, describes itself
        // with the cursor's header title or, if that is null, its title, and reports the adapter's
        // item count as a single-column collection.
        mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                final Context hostContext = host.getContext();
                if (hostContext != null) {
                    final Resources containerResources = hostContext.getResources();
                    if (containerResources != null) {
                        info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                                containerResources.getString(R.string.settings_vertical_list_usage_hint_remote_text));
                    }
                }
                Layout.Header navigationCursor = mLayout.mNavigationCursor;
                String headerTitle = navigationCursor.mAppearance.mHeaderTitle;
                info.setContentDescription((headerTitle != null) ? headerTitle : navigationCursor.getTitle());
                // set collection info (number of items in the list) so the user knows how many items are available
                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(mAdapter.getItemCount(),
                        /* columnCount */ 1,
                        /* hierarchical */ false));
            }
        });

        // set the recyclerView and selectionRing as tag in actionFrameLayout
        actionFragmentRoot.setTag(R.id.list, mListView);
        // The list and the selector view, which may be null, are stored as tags on the action
        // root, which in turn is stored on the root view.
        actionFragmentRoot.setTag(R.id.selector, actionFragmentRoot.findViewById(R.id.selector));
        root.setTag(R.id.action_fragment, actionFragmentRoot);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the list drop its bound row views with the view hierarchy; a
        // later onCreateView builds a new adapter.
        mListView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDetailsPane();
    }

    /**
     * The activity is cast to Listener without a type check, so a host that is not a Listener
     * throws here; a null activity gives a null callback, which every branch tolerates by skipping
     * the notification.
     */
    public void onRowViewClicked(Layout.LayoutRow row) {
        Listener callback = (Listener) getActivity();

        if (row.mNode instanceof Layout.Header) {
            processHeaderClick(callback, row);
        } else if (row.mNode instanceof Layout.SelectionGroup) {
            Layout.SelectionGroup selectionGroup = (Layout.SelectionGroup) row.mNode;
            int itemId = ((Layout.SelectionGroup) row.mNode).mId[row.mSelectionIndex];
            // Clicking the item that is already selected does nothing: no callback and no refresh.
            boolean isItemAlreadySelected = selectionGroup.mSelectedIndex == row.mSelectionIndex;
            if (!isItemAlreadySelected && callback != null) {
                callback.onSelectionItemClicked(selectionGroup, itemId);
                // After the callback, the selection moves to the clicked item unless the callback
                // already moved it or the index is past the end of mId; for example with three ids
                // and mSelectionIndex 1, mSelectedIndex becomes 1.
                if (selectionGroup.mSelectedIndex != row.mSelectionIndex &&
                        row.mSelectionIndex < selectionGroup.mId.length) {
                    selectionGroup.mSelectedIndex = row.mSelectionIndex;
                }
                Layout.LayoutNodeRefreshListener listener = selectionGroup.mListener;
                if (listener != null) {
                    // The group's listener must be a SettingsLayoutFragment, which may be a
                    // different fragment than this one; its pending rebuild is removed before
                    // posting so repeated clicks queue only one.
                    SettingsLayoutFragment fragment = (SettingsLayoutFragment) listener;
                    Handler handler = fragment.refreshViewHandler;
                    Runnable runnable = fragment.mRefreshViewRunnable;
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                }
            }
        } else if (row.mNode instanceof Layout.Switch || row.mNode instanceof Layout.SwitchWithHiddenToggle) {
            // Handle switch clicks
            if (row.mViewType == 3) {
                Layout.Switch sw = (Layout.Switch) row.mNode;
                if (callback != null) {
                    callback.onSwitchClicked(sw);
                }
            }

            // Handle hidden toggle switch clicks
            if (row.mViewType == 4) {
                Layout.SwitchWithHiddenToggle sw = (Layout.SwitchWithHiddenToggle) row.mNode;
                if (callback != null) {
                    callback.onSwitchClicked(sw);
                }
            }
        } else if (row.mNode instanceof Layout.Status) {
            Layout.Status status = (Layout.Status) row.mNode;
            if (callback != null) {
                callback.onStatusClicked(status);
            }
        } else {
            // Only Action nodes with an action id other than -1 reach onActionClicked; other nodes
            // and actions with id -1 are ignored.
            Layout.Action action = row.mNode instanceof Layout.Action ? (Layout.Action) row.mNode : null;
            action = (action != null && action.mActionId != -1) ? action : null;
            if (action != null && callback != null) {
                callback.onActionClicked(action);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_TITLE, mTitle);
        outState.putString(ARG_BREADCRUMB, mBreadcrumb);
        outState.putString(ARG_DESCRIPTION, mDescription);
        outState.putParcelable(ARG_ICON_URI, mIconUri);
        outState.putParcelable(ARG_ICON_BITMAP, mIconBitmap);
        outState.putInt(ARG_ICON_BACKGROUND, mIconBackgroundColor);

        // The list's current position is saved rather than mSelectedIndex, so recreation returns
        // to the row the user was on; -1 is saved when no view was created.
        outState.putInt(ARG_SELECTED_INDEX,
                mListView != null ? mListView.getSelectedPosition() : -1);
        outState.putString(ARG_NAME, mName);
    }

    @Override
    public void onStop() {
        super.onStop();
        /*
         * Reset the debouncer when the fragment is not visible, so that no pending
         * details pane callback runs afterwards
         */
        Debouncer debouncer = mDetailsPaneDebouncer;
        // Stopping cancels the running timer and drops the pending runnable, so no focus runnable
        // stays pending after stop.
        CountDownTimer countDownTimer = debouncer.debounceTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            debouncer.debounceTimer = null;
        }
        debouncer.pendingRunnable = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mOnViewCreatedListener must be set before the view is created, since its activity and
        // layout are read without null checks. A scrollTo intent extra is handled 800 ms later
        // through SettingsLayoutScrollToItem; otherwise a layout deep-linked to an action selects
        // that position on the activity's fragment.
        updateHeader();
        SettingsLayoutViewCreatedListener listener = mOnViewCreatedListener;
        SettingsLayoutActivity activity = listener.activity;
        String scrollTo = activity.getIntent().getStringExtra("scrollTo");
        if (scrollTo != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsLayoutScrollToItem(activity, scrollTo), 800L);
        } else {
            Layout layout = listener.layout;
            if (layout.mIsDeepLinkedToAction) {
                activity.mSettingsLayoutFragment.mListView.setSelectedPositionSmooth(layout.mDeepLinkedActionPosition);
            }
        }
    }

    /**
     * onHeaderClick is sent before the layout moves and onHeaderClicked after the views are
     * redrawn, so a Listener can act on either the old or the new level. A null row, layout or
     * list logs an error and returns before any callback.
     */
    public void processHeaderClick(Listener callback, Layout.LayoutRow row) {
        if (row == null) {
            Log.e(TAG, "processHeaderClick: layoutRow is null, cannot process header click");
            return;
        }
        Layout.Header headerNode = (Layout.Header) row.mNode;

        if (mLayout == null) {
            Log.e(TAG, "processHeaderClick: mLayout is null, cannot process header click");
            return;
        }

        if (mListView == null) {
            Log.e(TAG, "processHeaderClick: mListView is null, cannot process header click");
            return;
        }

        // Notify the callback before navigating
        if (callback != null) {
            callback.onHeaderClick(headerNode);
        }

        // Navigate the layout into the clicked header, remembering the current selection
        if (row.mNode instanceof Layout.Header) {
            // The clicked row's index is stored on the current cursor before it moves, so
            // returning to this level can restore the row; indexOf gives -1 if the row is not in
            // the list.
            mLayout.mNavigationCursor.mSelectedIndex = mLayout.mLayoutRows.indexOf(row);
            mLayout.mNavigationCursor = headerNode;
            mLayout.updateLayoutRows();
        }
        // Before updateViews the list still shows the old level, so its selected position is
        // written to the new cursor's parent, replacing any value set above; a cursor with no
        // parent skips this.
        int selectedPosition = mListView.getSelectedPosition();
        Layout.Header parent = mLayout.mNavigationCursor.mParent;
        if (parent != null) {
            parent.mSelectedIndex = selectedPosition;
        }

        // Refresh the views for the new position
        updateViews();

        // Notify the callback after navigating
        if (callback != null) {
            callback.onHeaderClicked(headerNode);
        }
    }

    /**
     * Refreshes the details pane
     */
    public void refreshDetailsPane() {
        // Returns quietly unless resumed and the list's selected position indexes a row; for
        // example an empty row list or position -1 leaves the details pane as it is.
        if (!isResumed()) {
            Log.w(TAG, "not in resumed state; ignoring details pane refresh");
            return;
        }
        int selectedPosition = mListView.getSelectedPosition();
        ArrayList<Layout.LayoutRow> mLayoutRows = mLayout.mLayoutRows;
        if (selectedPosition < 0 || selectedPosition >= mLayoutRows.size()) {
            // No op. Return early
            return;
        }
        Layout.LayoutRow row = mLayoutRows.get(selectedPosition);
        if (row != null) {
            setLayoutRowDetailsPane(row);
        }
    }

    /**
     * Scroll to an item if it exists.
     *
     * @param itemName The name of the item to scroll to. Should be the full name of the item.
     *                 Case-insensitive
     */
    public void scrollToItem(String itemName) {
        // Only the children of the current navigation cursor are searched. Each LayoutGetter is
        // flattened and each of its elements takes one index: with children A, a getter yielding B
        // and C, then D, a search for d selects index 3. Titles must match in full, ignoring case.
        if (mLayout == null) {
            return;
        }
        // itemName must not be null, as it is lowercased before any search.
        final String item = itemName.toLowerCase();
        // Get to starting point
        Layout.Header current = mLayout.mNavigationCursor;
        List<Layout.LayoutTreeNode> children = current.mChildren;

        int index = -1;
        int absoluteIndex = -1;

        search:
        for (Layout.LayoutTreeNode each : children) {

            // each could be LayoutGetter and we need to flatten the getter
            if (each instanceof Layout.LayoutGetter) {

                // Iterate over flattened
                for (Layout.LayoutTreeNode element :
                        Layout.flattenLayoutGetter((Layout.LayoutGetter) each)) {
                    absoluteIndex++;
                    // Flattened elements are matched by their appearance title only; plain
                    // children below also fall back to their node title when the appearance title
                    // is missing.
                    Layout.Appearance app = element.getAppearance();
                    if (app != null && app.getTitle() != null) {
                        if (item.equals(app.getTitle().toLowerCase())) {
                            index = absoluteIndex;
                            break search;
                        }
                    }
                }
            } else {
                absoluteIndex++;
                Layout.Appearance appearance = each.getAppearance();
                if (appearance != null && appearance.getTitle() != null) {
                    if (item.equals(appearance.getTitle().toLowerCase())) {
                        index = absoluteIndex;
                        break;
                    }
                } else if (each.getTitle() != null) {
                    if (item.equals(each.getTitle().toLowerCase())) {
                        index = absoluteIndex;
                        break;
                    }
                }
            }
        }
        // No match leaves the selection unchanged.
        if (index >= 0) {
            mListView.setSelectedPositionSmooth(index);
        }
    }

    /**
     * Create a fragment to be in the details pane corresponding to the layoutRow passed in.
     *
     * @param row The {@link Layout.LayoutRow} to create a fragment for.
     */
    public void setLayoutRowDetailsPane(Layout.LayoutRow row) {
        Fragment fragment;
        // A selection group keeps one details provider per item, indexed by the row's
        // mSelectionIndex and given that item's id; other nodes use their own provider and id. A
        // missing provider or null fragment becomes a NoOpDetailsFragment.
        if (row.mNode instanceof Layout.SelectionGroup) {
            Layout.SelectionGroup sg = (Layout.SelectionGroup) row.mNode;
            Layout.DetailsProvider dp = sg.mDetailsProvider[row.mSelectionIndex];
            fragment = dp != null ? dp.createFragment(sg, sg.mId[row.mSelectionIndex]) : null;
        } else {
            Layout.DetailsProvider dp = row.mNode.mDetailsProvider;
            fragment = dp != null ? dp.createFragment(row.mNode, row.mNode.getId()) : null;
        }
        mDetailsFragment = fragment;
        if (mDetailsFragment == null) {
            mDetailsFragment = new NoOpDetailsFragment();
        }

        // mDetailsFragment is still set with the MM theme; only the transaction is skipped.
        if (mIsMMThemeSupported) {
            // With the MM theme the details pane is not shown by this fragment.
            return;
        }
        Fragment fragment1 = mDetailsFragment;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The new pane enters with the details_pane_in animator and the outgoing one gets no exit
        // animation (0).
        ft.setCustomAnimations(R.animator.details_pane_in, 0 /* exit */);
        ft.replace(R.id.detail_fragment, fragment1).commit();
    }

    /*
     * Show or hide loading progress.
     * Loading layout is only shown when reload is enabled from settings
     *
     */
    /** Lets the rows take focus again after disableNavigation. */
    public void enableNavigation() {
        if (mListView != null) {
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /** Keeps the rows from taking focus or clicks while an operation on a row runs. */
    public void disableNavigation() {
        if (mListView != null) {
            mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Does nothing without a layout, view or header. When the current cursor hides reload, both
     * the dots and the button are hidden and mShowLoading keeps its old value; otherwise loading
     * shows the dots and hides the reload button, and not loading does the opposite.
     */
    public void showLoading(boolean isLoading) {
        // If the mLayout is null, we can't load anything
        if (mLayout == null) {
            return;
        }

        final View root = getView();
        if (root == null) {
            return;
        }

        final View header = (View) root.getTag(R.id.header_layout);
        if (header == null) {
            return;
        }

        final View loadingDots = header.findViewById(R.id.sl_header_loading_dots);
        final View reloadButton = header.findViewById(R.id.sl_header_reload_btn);

        // Only to show the loading view when we activate reload from settings
        if (!mLayout.mNavigationCursor.mShowReload) {
            loadingDots.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            return;
        }

        mShowLoading = isLoading;

        loadingDots.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates header's view and its relevant contents
     */
    public void updateHeader() {
        // Get UI elements
        final View root = getView();
        if (root == null) {
            return;
        }
        final View header = (View) root.getTag(R.id.header_layout);
        if (header == null) {
            return;
        }

        // The header shows the cursor's header title or, if that is null, its node title.
        Layout.Header navigationCursor = mLayout.mNavigationCursor;

        // Show the header title, falling back to the node title
        TextView textView = (TextView) header.findViewById(R.id.sl_header_layout_text);
        String headerTitle = navigationCursor.mAppearance.mHeaderTitle;
        textView.setText(headerTitle != null ? headerTitle : navigationCursor.getTitle());

        // Set the associated DetailsPane fragment if it exists
        View detailsPane = header.findViewById(R.id.header_details_pane_fragment);

        // Get detail fragment, potentially from DetailsProvider if set on this Node
        Fragment detailFragment = null;
        // The header's details fragment comes from the cursor's own provider with its node id;
        // without one the container's parent view is hidden so the empty pane takes no space.
        Layout.DetailsProvider provider = navigationCursor.mDetailsProvider;
        if (provider != null) {
            detailFragment =
                provider.createFragment(navigationCursor, navigationCursor.mNodeId);
        }

        // If there's no details fragment, don't bother with the rendering logic of replacing an
        // existing fragment. No need to waste effort.
        if (detailFragment == null) {
            // Make sure placeholder is not taking unnecessary space
            // Cast to view as this id is on the fragment container view
            ((View) detailsPane.getParent()).setVisibility(View.GONE);
        } else {
            // Render the details pane with the provided fragment.
            ((View) detailsPane.getParent()).setVisibility(View.VISIBLE);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.details_pane_in, 0 /* exit */);
            ft.replace(R.id.header_details_pane_fragment, detailFragment).commit();
        }

        // Set the click listener for the loading/reloading icon
        View.OnClickListener reloadListener = navigationCursor.mReloadListener;
        View reloadButton = header.findViewById(R.id.sl_header_reload_btn);
        // The reload button takes the cursor's listener, which may be null; the stored loading
        // state is then applied again for this cursor.
        reloadButton.setOnClickListener(reloadListener);

        // Switch previously configured loading status
        showLoading(mShowLoading);
    }

    /** Posts one rebuild of the rows; a rebuild still queued is dropped first. */
    @Override
    public void refreshView() {
        refreshViewHandler.removeCallbacks(mRefreshViewRunnable);
        refreshViewHandler.post(mRefreshViewRunnable);
    }

    public void updateViews() {
        // Clear the header view cache since we are going to update header views below
        // and we don't want to display obsolete title.
        mStickyHeaderDecoration.mHeaderCache.clear();

        updateHeader();
        mAdapter.mLayoutRows = mLayout.mLayoutRows;
        mAdapter.notifyDataSetChanged();
        // Selection comes from the new cursor's stored index and moves without smooth scrolling;
        // the window state event tells accessibility services that the screen content changed.
        mListView.setSelectedPosition(mLayout.mNavigationCursor.mSelectedIndex);
        mListView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Scroll listener that manages the selection changes on scrolls where selection doesn't move.
     * This is for the case where a custom selection-ring is being used.
     */
    public static final class SelectorScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Held weakly so this listener, kept by the list, does not keep the fragment reachable;
         * refreshDetailsPane is skipped once the fragment is gone.
         */
        private final WeakReference<SettingsLayoutFragment> mSettingsLayoutFragmentRef;
        private final ViewGroup mParentView;

        public SelectorScrollListener(SettingsLayoutFragment fragment, VerticalGridView parent) {
            mSettingsLayoutFragmentRef = new WeakReference<>(fragment);
            mParentView = parent;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!recyclerView.isInTouchMode() || !recyclerView.isShown() ||
                newState != RecyclerView.SCROLL_STATE_IDLE) {
                // Only act once a touch scroll has come to rest
                return;
            }
            // Test hitboxes to see if current selection should move
            VerticalGridView verticalGridView = (VerticalGridView) mParentView;
            // The probe point is the list's x position with its window alignment offset as y;
            // children are tested from last to first with their translations, and the first one
            // containing the point is taken.
            float px = verticalGridView.getX();
            float py = verticalGridView.getWindowAlignmentOffset();
            View child = null;
            for (int i = verticalGridView.mChildHelper.getChildCount() - 1; i >= 0; i--) {
                View eachChild = verticalGridView.mChildHelper.getChildAt(i);
                if (px >= (eachChild.getLeft() + eachChild.getTranslationX()) &&
                    px <= (eachChild.getRight() + eachChild.getTranslationX()) &&
                    py >= (eachChild.getTop() + eachChild.getTranslationY()) &&
                    py <= (eachChild.getBottom() + eachChild.getTranslationY())) {
                    child = eachChild;
                    break;
                }
            }

            if (child != null) {
                // The hit child's adapter position becomes the selection and the details pane is
                // redrawn for it; if no child contains the point nothing changes.
                verticalGridView.setSelectedPositionSmooth(
                    verticalGridView.getChildAdapterPosition(child));
                SettingsLayoutFragment fragment = mSettingsLayoutFragmentRef.get();
                if (fragment != null) {
                    fragment.refreshDetailsPane();
                }
            }
        }
    }

    public static final class Builder {
        public Drawable mIcon;
        public String mContentTitle;
    }

    /**
     * Implemented by the hosting activity; onRowViewClicked casts the activity to it and calls one
     * method per clicked node type.
     */
    public interface Listener {
        void onHeaderClicked(Layout.Header node);

        /**
         * Invoked when an {@link Layout.Action} node is clicked on.
         *
         * @param action The action that was clicked on
         */
        void onActionClicked(Layout.Action action);

        void onStatusClicked(Layout.Status status);

        /**
         * Invoked when a {@link Layout.Switch} is clicked on.
         *
         * @param sw The switch that was clicked on
         */
        void onSwitchClicked(Layout.Switch sw);

        /**
         * Invoked when a {@link Layout.SwitchWithHiddenToggle} is clicked on.
         *
         * @param sw The switch that was clicked on
         */
        void onSwitchClicked(Layout.SwitchWithHiddenToggle sw);

        /**
         * itemId is the clicked item's entry in the group's mId; this is called only when that
         * item was not already selected, before mSelectedIndex is updated.
         */
        void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int itemId);

        /**
         * Called before the layout moves into the clicked header, while onHeaderClicked follows
         * the redraw.
         */
        void onHeaderClick(Layout.Header header);

        /**
         * Callback to notify the icon on the right hand side of the row was clicked.
         * @param row the view row object
         * @return true if a callback is consumed, false, otherwise
         */
        boolean onRightIconClicked(Layout.LayoutRow row);
    }
}
