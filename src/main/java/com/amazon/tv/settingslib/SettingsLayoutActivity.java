package com.amazon.tv.settingslib;

import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**
 * A settings screen: the subclass builds its tree in {@link #createLayout()}; this activity opens
 * the header the launching intent's action names (or the first header), shows the tree in a
 * {@link SettingsLayoutFragment}, goes back up the tree on BACK, and gets the fragment's clicks
 * through the callbacks below, which subclasses extend.
 */
public abstract class SettingsLayoutActivity extends Activity implements SettingsLayoutFragment.Listener,
        SettingsLayoutAdapter.OnFocusListener, SettingsLayoutAdapter.ClickEventListener {
    private static final String TAG = "SettingsLayoutActivity";
    private static final String FRAGMENT_TAG = "settings_layout_fragment";

    public SettingsLayoutFragment mSettingsLayoutFragment;
    public Layout mLayout;
    public final CevicheMetricsHelper mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());

    /** The tree this screen shows; called once in onCreate. */
    public abstract Layout createLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen's look comes from theme attributes; a theme without them gets the framework's.
        TypedValue value = new TypedValue();
        if (!getTheme().resolveAttribute(R.attr.fragment_settings, value, true)) {
            setTheme(R.style.Theme_SettingsLayout);
        }
        super.onCreate(savedInstanceState);
        // A screen that finished in its own onCreate (no package, parental controls) is left alone.
        if (isFinishing()) {
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.settings_layout_container);
        setContentView(container);

        FragmentManager fragmentManager = getFragmentManager();
        SettingsLayoutFragment fragment = (SettingsLayoutFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        boolean added = fragment != null;
        if (fragment == null) {
            fragment = new SettingsLayoutFragment();
        }
        // The getters may read the fragment and refresh through it, so both are known before any row is built.
        mSettingsLayoutFragment = fragment;
        Layout layout = createLayout();
        mLayout = layout;
        fragment.mLayout = layout;
        layout.mRefreshListener = fragment;
        layout.navigateToRoot();
        Layout.Header root = layout.mNavigationCursor;
        if (!added) {
            Bundle args = new Bundle();
            args.putString("title", root != null ? root.getTitle() : null);
            fragment.setArguments(args);
        }
        if (root != null && root.mAppearance != null) {
            fragment.mIcon = root.mAppearance.mIcon;
        }
        fragment.mOnViewCreatedListener = new SettingsLayoutViewCreatedListener(this, layout);
        if (!added) {
            fragmentManager.beginTransaction().replace(R.id.settings_layout_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * Opens the level the launching intent's action names once the screen has started: the rows
     * there may read what the screen sets up in its onStart.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (mLayout == null || action == null) {
            return;
        }
        if (!mLayout.navigateToIntentAction(action)) {
            Log.i(TAG, "No node for action " + action + ", showing the top of the screen");
        } else if (mSettingsLayoutFragment.mListView != null) {
            mSettingsLayoutFragment.updateViews();
        }
    }

    /** The header whose rows are shown. */
    public void enableNavigation() {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.enableNavigation();
        }
    }

    public void disableNavigation() {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.disableNavigation();
        }
    }

    public Layout.Header getHeader() {
        return mLayout != null ? mLayout.mNavigationCursor : null;
    }

    public void setLeftPaneTitle(int resId) {
        setLeftPaneTitle(getString(resId));
    }

    public void setLeftPaneTitle(String title) {
        if (mSettingsLayoutFragment == null) {
            return;
        }
        mSettingsLayoutFragment.mTitle = title;
        TextView view = mSettingsLayoutFragment.getLeftPaneTitleTextView();
        if (view != null) {
            view.setText(title);
        }
    }

    public void setIcon(Drawable icon) {
        if (mSettingsLayoutFragment == null) {
            return;
        }
        mSettingsLayoutFragment.mIcon = icon;
        ImageView view = mSettingsLayoutFragment.getIconImageView();
        if (view != null) {
            view.setImageDrawable(icon);
            view.setVisibility(icon != null ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    public void refreshDetailsPane() {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.refreshDetailsPane();
        }
    }

    /** Tells the screen an intent opens which screen it was opened from. */
    public void populateParentScreeDetails(Intent intent) {
        Layout.Header header = getHeader();
        if (header != null) {
            intent.putExtra("parent_screen_name", header.getMetricName());
        }
    }

    /** Goes back up the tree to the header with this title (or to the top) and shows it. */
    public void goBackToTitle(String title) {
        Layout layout = mLayout;
        if (layout == null) {
            return;
        }
        while (layout.mNavigationCursor != null && !title.equals(layout.mNavigationCursor.getTitle())
                && layout.goBack()) {
        }
        if (mSettingsLayoutFragment != null && mSettingsLayoutFragment.mListView != null) {
            mSettingsLayoutFragment.updateViews();
        }
    }

    /** Focuses the row with this title in the header being shown. */
    public void scrollToItem(String itemName) {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.scrollToItem(itemName);
        }
    }

    /** BACK goes up one level of the tree, and leaves the screen at the top. */
    @Override
    public void onBackPressed() {
        Layout layout = mLayout;
        SettingsLayoutFragment fragment = mSettingsLayoutFragment;
        if (layout != null && fragment != null && fragment.mListView != null && layout.goBack()) {
            fragment.updateViews();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onHeaderClick(Layout.Header header) {
    }

    @Override
    public void onHeaderClicked(Layout.Header header) {
    }

    @Override
    public void onActionClicked(Layout.Action action) {
    }

    @Override
    public void onStatusClicked(Layout.Status status) {
    }

    /** The switch shows its new state once the subclass has handled the click. */
    @Override
    public void onSwitchClicked(Layout.Switch sw) {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.refreshView();
        }
    }

    @Override
    public void onSwitchClicked(Layout.SwitchWithHiddenToggle sw) {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.refreshView();
        }
    }

    @Override
    public void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int itemId) {
    }

    /** A click on a row's right icon counts as a click on the row. */
    @Override
    public boolean onRightIconClicked(Layout.LayoutRow row) {
        return false;
    }

    @Override
    public void onActionFocused(Layout.LayoutRow row) {
    }

    /** A row click that reaches the activity unhandled is handled as a plain row click. */
    @Override
    public void onActionClickEventReceived(Layout.LayoutRow row) {
        if (mSettingsLayoutFragment != null) {
            mSettingsLayoutFragment.onRowViewClicked(row);
        }
    }
}
