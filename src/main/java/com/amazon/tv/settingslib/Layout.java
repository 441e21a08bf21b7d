package com.amazon.tv.settingslib;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.settingslib.metrics.MetricsReporter;
import com.amazon.tv.settingslib.metrics.MetricsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tree a settings screen is built from: Headers (levels the user can enter) holding Actions,
 * Switches, Statuses and SelectionGroups, with LayoutGetters standing for children that are built
 * again on each refresh. The rows of the header being shown (the navigation cursor) are kept
 * flattened in mLayoutRows for the adapter.
 */
public class Layout {
    public static final String TAG = "Layout";

    /** Row view types: a header to enter, an action, a status line, a switch, a switch without toggle, a selection item. */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ACTION = 1;
    public static final int VIEW_TYPE_STATUS = 2;
    public static final int VIEW_TYPE_SWITCH = 3;
    public static final int VIEW_TYPE_HIDDEN_TOGGLE_SWITCH = 4;
    public static final int VIEW_TYPE_SELECTION = 5;

    public static final BooleanGetter TRUE_GETTER = new LiteralBooleanGetter(true);
    public static final BooleanGetter FALSE_GETTER = new LiteralBooleanGetter(false);

    public final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();
    public final ArrayList<LayoutRow> mLayoutRows = new ArrayList<>();
    /** The selection groups among the rows now shown. */
    public final ArrayList<SelectionGroup> mVisibleSelectionGroups = new ArrayList<>();
    public Header mNavigationCursor;
    public boolean mIsDeepLinkedToAction;
    public int mDeepLinkedActionPosition;
    /** Told when a getter or selection group of this layout asks for its rows to be shown again. */
    public LayoutNodeRefreshListener mRefreshListener;

    /** Row to focus when the layout is first shown; -1 keeps the header's own. */
    public int mInitialItemIndex = -1;

    public Layout() {
    }

    public Layout add(LayoutTreeNode node) {
        node.mParent = null;
        mChildren.add(node);
        return this;
    }

    /** Children of a getter, with nested getters opened up, in the order they show. */
    public static ArrayList<LayoutTreeNode> flattenLayoutGetter(LayoutGetter getter) {
        ArrayList<LayoutTreeNode> out = new ArrayList<>();
        Layout layout = getter.get();
        if (layout == null) {
            return out;
        }
        for (LayoutTreeNode node : layout.mChildren) {
            if (node instanceof LayoutGetter) {
                out.addAll(flattenLayoutGetter((LayoutGetter) node));
            } else {
                out.add(node);
            }
        }
        return out;
    }

    /** Shows the first header of the tree. */
    public void navigateToRoot() {
        mNavigationCursor = null;
        for (LayoutTreeNode node : mChildren) {
            if (node instanceof Header) {
                mNavigationCursor = (Header) node;
                break;
            }
        }
        updateLayoutRows();
    }

    /**
     * Opens the level a launching intent action points at: a header holding the action among its
     * intent actions is entered; any other node holding it is focused within its parent header.
     * Returns false when no node holds it.
     */
    public boolean navigateToIntentAction(String action) {
        mIsDeepLinkedToAction = false;
        if (action == null) {
            return false;
        }
        for (LayoutTreeNode node : mChildren) {
            if (node instanceof Header && openIntentAction((Header) node, action)) {
                return true;
            }
        }
        return false;
    }

    private boolean openIntentAction(Header header, String action) {
        if (header.hasIntentAction(action)) {
            mNavigationCursor = header;
            updateLayoutRows();
            return true;
        }
        ArrayList<LayoutTreeNode> children = header.flattenChildren();
        for (LayoutTreeNode child : children) {
            if (child.mParent == null) {
                child.mParent = header;
            }
            if (child instanceof Header) {
                if (openIntentAction((Header) child, action)) {
                    return true;
                }
            } else if (child.hasIntentAction(action)) {
                mNavigationCursor = header;
                updateLayoutRows();
                // The rows hold the nodes the getters built anew, so the row is found by the action.
                for (int i = 0; i < mLayoutRows.size(); i++) {
                    if (mLayoutRows.get(i).mNode.hasIntentAction(action)) {
                        mIsDeepLinkedToAction = true;
                        mDeepLinkedActionPosition = i;
                        header.mSelectedIndex = i;
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Goes back to the parent header; false when the cursor is already at the top. */
    public boolean goBack() {
        if (mNavigationCursor == null || mNavigationCursor.mParent == null) {
            return false;
        }
        mNavigationCursor = mNavigationCursor.mParent;
        updateLayoutRows();
        return true;
    }

    /** Builds the rows of the header under the cursor again, asking every getter for its children. */
    public void updateLayoutRows() {
        mLayoutRows.clear();
        mVisibleSelectionGroups.clear();
        if (mNavigationCursor == null) {
            return;
        }
        for (LayoutTreeNode node : mNavigationCursor.mChildren) {
            addRows(mNavigationCursor, node, null);
        }
    }

    private void addRows(Header parent, LayoutTreeNode node, ArrayList<LayoutGetter> getters) {
        if (node instanceof LayoutGetter) {
            LayoutGetter getter = (LayoutGetter) node;
            getter.mListener = mRefreshListener;
            getter.mOwner = this;
            ArrayList<LayoutGetter> inner = getters == null ? new ArrayList<LayoutGetter>() : new ArrayList<>(getters);
            inner.add(getter);
            Layout layout = getter.get();
            if (layout != null) {
                if (layout.mInitialItemIndex >= 0 && !parent.mInitialItemApplied) {
                    parent.mInitialItemApplied = true;
                    parent.mSelectedIndex = mLayoutRows.size() + layout.mInitialItemIndex;
                }
                for (LayoutTreeNode child : layout.mChildren) {
                    addRows(parent, child, inner);
                }
            }
            return;
        }
        int first = mLayoutRows.size();
        addNodeRows(parent, node);
        if (getters != null) {
            for (int i = first; i < mLayoutRows.size(); i++) {
                mLayoutRows.get(i).mGetters = getters;
            }
        }
    }

    private void addNodeRows(Header parent, LayoutTreeNode node) {
        node.mParent = parent;
        if (node instanceof SelectionGroup) {
            SelectionGroup group = (SelectionGroup) node;
            group.mListener = mRefreshListener;
            mVisibleSelectionGroups.add(group);
            for (int i = 0; i < group.size(); i++) {
                mLayoutRows.add(new LayoutRow(group, i));
            }
        } else {
            mLayoutRows.add(new LayoutRow(node));
        }
    }

    /** A node of the tree. */
    public abstract static class LayoutTreeNode {
        public Header mParent;
        public DetailsProvider mDetailsProvider;
        public boolean mCevicheEventsEnabled;
        public String mMetricName;
        public final ArrayList<String> mIntentActions = new ArrayList<>();
        /** One more intent action opening this node. */
        public String mDeeplinkAction;
        public int mNodeId = -1;

        public boolean hasIntentAction(String action) {
            return mIntentActions.contains(action) || action.equals(mDeeplinkAction);
        }

        public String getMetricName() {
            return mMetricName;
        }

        public int getNodeId() {
            return mNodeId;
        }

        public Appearance getAppearance() {
            return null;
        }

        public String getTitle() {
            Appearance appearance = getAppearance();
            return appearance != null ? appearance.getTitle() : null;
        }

        public int getId() {
            return -1;
        }
    }

    /** A node holding children. */
    public abstract static class LayoutTreeBranch extends LayoutTreeNode {
        public final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();

        /** Children with the getters opened up. */
        public ArrayList<LayoutTreeNode> flattenChildren() {
            ArrayList<LayoutTreeNode> out = new ArrayList<>();
            for (LayoutTreeNode node : mChildren) {
                if (node instanceof LayoutGetter) {
                    out.addAll(flattenLayoutGetter((LayoutGetter) node));
                } else {
                    out.add(node);
                }
            }
            return out;
        }
    }

    /** How a node shows: texts, icons and the getters for its state. */
    public static class Appearance {
        public String mTitle;
        public StringGetter mTittleGetter;
        public StringGetter mDescriptionGetter;
        public String mHeaderTitle;
        public Drawable mIcon;
        public int mIconResId;
        public Drawable mRightIcon;
        public int mRightIconResId;
        public StringGetter mContentDescriptionGetter;
        public boolean mFocusableWhenDisabled = true;
        public boolean mShowDescriptionWhenDisabled = true;
        /** The row's text colours follow the focus colour change. */
        public boolean shouldSwitchColor;
        public String mRightIconContentDescription;
        public boolean mMaskingDisabledForRightIcon;
        public BooleanGetter mChecked = FALSE_GETTER;
        public BooleanGetter mEnabled = TRUE_GETTER;
        public String mButtonText;

        public String getTitle() {
            if (mTittleGetter != null) {
                return mTittleGetter.get();
            }
            return mTitle;
        }

        public String getDescription() {
            return mDescriptionGetter != null ? mDescriptionGetter.get() : null;
        }

        public boolean isEnabled() {
            return mEnabled == null || mEnabled.get();
        }
    }

    /** Makes the details pane of a node. */
    public interface DetailsProvider {
        Fragment createFragment(LayoutTreeNode node, int id);
    }

    /** Shows a fixed text in the details pane. */
    public static final class TextDetailsProvider implements DetailsProvider {
        public final String mText;

        public TextDetailsProvider(String text) {
            mText = text;
        }

        @Override
        public Fragment createFragment(LayoutTreeNode node, int id) {
            return TextDetailsFragment.newInstance(mText);
        }
    }

    /** Implemented by the fragment showing the layout; told when rows must be built again. */
    public interface LayoutNodeRefreshListener {
        /** Builds the rows again, once, on the UI thread. */
        void refreshView();
    }

    /** Implemented by a shown row; told when one of its texts changed. */
    public interface ContentNodeRefreshListener {
        void onRefreshView();
    }

    /** Children built on demand: get() is asked again each time the rows are built. */
    public abstract static class LayoutGetter extends LayoutTreeNode {
        public LayoutNodeRefreshListener mListener;
        /** The layout whose rows this getter's children were last shown in. */
        Layout mOwner;

        /** The node of the focused row, when that row came from this getter; else null. */
        public LayoutTreeNode getSelectedNode() {
            if (mOwner == null || mOwner.mNavigationCursor == null) {
                return null;
            }
            int index = mOwner.mNavigationCursor.mSelectedIndex;
            if (index < 0 || index >= mOwner.mLayoutRows.size()) {
                return null;
            }
            LayoutRow row = mOwner.mLayoutRows.get(index);
            return row.mGetters != null && row.mGetters.contains(this) ? row.mNode : null;
        }

        public abstract Layout get();

        /** Builds the rows again, showing what get() now returns. */
        public void refreshView() {
            if (mListener != null) {
                mListener.refreshView();
            }
        }
    }

    /** A text read when shown. */
    public abstract static class StringGetter {
        public ContentNodeRefreshListener mListener;

        public abstract String get();

        public void refreshView() {
            if (mListener != null) {
                mListener.onRefreshView();
            }
        }
    }

    public static final class LiteralStringGetter extends StringGetter {
        public final String mValue;

        public LiteralStringGetter(String value) {
            mValue = value;
        }

        @Override
        public String get() {
            return mValue;
        }
    }

    public static final class ResourceStringGetter extends StringGetter {
        public final Resources mRes;
        public final int mResId;
        public final Object[] mArgs;

        public ResourceStringGetter(Resources res, int resId, Object... args) {
            mRes = res;
            mResId = resId;
            mArgs = args;
        }

        @Override
        public String get() {
            return mArgs == null || mArgs.length == 0 ? mRes.getString(mResId) : mRes.getString(mResId, mArgs);
        }
    }

    /** A state read when shown. */
    public abstract static class BooleanGetter {
        public ContentNodeRefreshListener mListener;

        public abstract boolean get();

        public void refreshView() {
            if (mListener != null) {
                mListener.onRefreshView();
            }
        }
    }

    public static final class LiteralBooleanGetter extends BooleanGetter {
        public final boolean mValue;

        public LiteralBooleanGetter(boolean value) {
            mValue = value;
        }

        @Override
        public boolean get() {
            return mValue;
        }
    }

    /** One shown row: a node, or one item of a selection group. */
    public static final class LayoutRow {
        public final LayoutTreeNode mNode;
        public final int mViewType;
        public final int mSelectionIndex;
        public String mTitle;
        public StringGetter mDescription;
        /** A selection item's own accessibility text, or null. */
        public String mContentDescription;
        public final Appearance mAppearance;
        /** The getters this row's node came from, innermost last; null for a fixed child. */
        ArrayList<LayoutGetter> mGetters;

        LayoutRow(LayoutTreeNode node) {
            mNode = node;
            mSelectionIndex = -1;
            mAppearance = node.getAppearance();
            if (node instanceof Header) {
                mViewType = VIEW_TYPE_HEADER;
            } else if (node instanceof Switch) {
                mViewType = VIEW_TYPE_SWITCH;
            } else if (node instanceof SwitchWithHiddenToggle) {
                mViewType = VIEW_TYPE_HIDDEN_TOGGLE_SWITCH;
            } else if (node instanceof Status) {
                mViewType = VIEW_TYPE_STATUS;
            } else {
                mViewType = VIEW_TYPE_ACTION;
            }
            mTitle = mAppearance != null ? mAppearance.getTitle() : null;
            mDescription = mAppearance != null ? mAppearance.mDescriptionGetter : null;
        }

        LayoutRow(SelectionGroup group, int index) {
            mNode = group;
            mSelectionIndex = index;
            mViewType = VIEW_TYPE_SELECTION;
            mAppearance = null;
            mTitle = group.mTitles[index];
            String description = group.mDescriptions[index];
            mDescription = description != null ? new LiteralStringGetter(description) : null;
            mContentDescription = group.mContentDescriptions[index];
        }

        public boolean isEnabled() {
            if (mNode instanceof SelectionGroup) {
                return ((SelectionGroup) mNode).mEnabled;
            }
            return mAppearance == null || mAppearance.isEnabled();
        }

        /** A switch row's state, or a selection item's being the selected one, or a checked action. */
        public boolean isChecked() {
            if (mNode instanceof SelectionGroup) {
                return ((SelectionGroup) mNode).mSelectedIndex == mSelectionIndex;
            }
            if (mNode instanceof Switch) {
                return ((Switch) mNode).getSwitchState();
            }
            if (mNode instanceof SwitchWithHiddenToggle) {
                return ((SwitchWithHiddenToggle) mNode).getSwitchState();
            }
            return mAppearance != null && mAppearance.mChecked != null && mAppearance.mChecked.get();
        }

        public String getTitle() {
            if (mAppearance != null && mAppearance.mTittleGetter != null) {
                return mAppearance.mTittleGetter.get();
            }
            return mTitle;
        }

        public String getDescription() {
            return mDescription != null ? mDescription.get() : null;
        }
    }

    /** What all node builders share. B is the builder's own type. */
    public abstract static class NodeBuilder<T extends LayoutTreeNode, B extends NodeBuilder<T, B>> {
        public final Resources mRes;
        public final Appearance mAppearance = new Appearance();

        NodeBuilder(Resources res) {
            mRes = res;
        }

        abstract T node();

        @SuppressWarnings("unchecked")
        final B self() {
            return (B) this;
        }

        public T build() {
            return node();
        }

        public NodeBuilder<T, B> detailsPane(int stringResId) {
            return detailsPane(mRes.getString(stringResId));
        }

        public NodeBuilder<T, B> detailsPane(String text) {
            node().mDetailsProvider = text != null ? new TextDetailsProvider(text) : null;
            return this;
        }

        public NodeBuilder<T, B> detailsPane(DetailsProvider provider) {
            node().mDetailsProvider = provider;
            return this;
        }

        public NodeBuilder<T, B> enableCevicheEvents(boolean enabled) {
            node().mCevicheEventsEnabled = enabled;
            return this;
        }

        public NodeBuilder<T, B> intentAction(String action) {
            node().mIntentActions.add(action);
            return this;
        }

        public NodeBuilder<T, B> intentActions(List<String> actions) {
            node().mIntentActions.addAll(actions);
            return this;
        }

        public B title(int resId) {
            mAppearance.mTitle = mRes.getString(resId);
            return self();
        }

        public B title(String title) {
            mAppearance.mTitle = title;
            return self();
        }

        /** A title read each time the row shows. */
        public B title(StringGetter title) {
            mAppearance.mTittleGetter = title;
            return self();
        }

        public B description(int resId) {
            return description(mRes.getString(resId));
        }

        public B description(String description) {
            mAppearance.mDescriptionGetter = description != null ? new LiteralStringGetter(description) : null;
            return self();
        }

        public B description(StringGetter description) {
            mAppearance.mDescriptionGetter = description;
            return self();
        }

        /** A description read each time the row shows, and the text read out for it (null: the description). */
        public B description(StringGetter description, StringGetter contentDescription) {
            mAppearance.mDescriptionGetter = description;
            mAppearance.mContentDescriptionGetter = contentDescription;
            return self();
        }

        public B icon(int resId) {
            mAppearance.mIconResId = resId;
            mAppearance.mIcon = resId != 0 ? mRes.getDrawable(resId, null) : null;
            return self();
        }

        public B icon(Drawable icon) {
            mAppearance.mIcon = icon;
            return self();
        }

        /** An icon at the row's right end, with the text read out for it. */
        public B rightIcon(int resId, String contentDescription) {
            mAppearance.mRightIconResId = resId;
            mAppearance.mRightIcon = resId != 0 ? mRes.getDrawable(resId, null) : null;
            mAppearance.mRightIconContentDescription = contentDescription;
            return self();
        }

        public B rightIcon(int resId) {
            return rightIcon(resId, null);
        }

        public B enabled() {
            return enabled(true);
        }

        public B enabled(boolean enabled) {
            mAppearance.mEnabled = enabled ? TRUE_GETTER : FALSE_GETTER;
            return self();
        }

        public B enabled(BooleanGetter enabled) {
            mAppearance.mEnabled = enabled;
            return self();
        }

        /**
         * Enabled state read each time the row shows; a disabled row stays focusable when
         * focusableWhenDisabled, and shows its description when showDescriptionWhenDisabled.
         */
        public B enabled(BooleanGetter enabled, boolean focusableWhenDisabled, boolean showDescriptionWhenDisabled) {
            mAppearance.mEnabled = enabled;
            mAppearance.mFocusableWhenDisabled = focusableWhenDisabled;
            mAppearance.mShowDescriptionWhenDisabled = showDescriptionWhenDisabled;
            return self();
        }

        /** Checkmark shown on the row. */
        public B checked(BooleanGetter checked) {
            mAppearance.mChecked = checked;
            return self();
        }
    }

    /** A level the user enters; its children are the rows shown there. */
    public static class Header extends LayoutTreeBranch {
        public Appearance mAppearance;
        public int mSelectedIndex;
        /** A getter's initial item index has already set mSelectedIndex. */
        boolean mInitialItemApplied;
        public boolean mShowReload;
        public View.OnClickListener mReloadListener;
        public SelectionGroup mSelectionGroup;
        /** Extra properties sent with this header's analytics events. */
        public HashMap<String, String> mCevicheProperties;

        @Override
        public Appearance getAppearance() {
            return mAppearance;
        }

        @Override
        public int getId() {
            return mNodeId;
        }

        public Header add(LayoutTreeNode node) {
            node.mParent = this;
            mChildren.add(node);
            return this;
        }

        /** The header shows the group's items as its rows. */
        public Header setSelectionGroup(SelectionGroup group) {
            mSelectionGroup = group;
            add(group);
            return this;
        }

        public void setDescriptionGetter(StringGetter getter) {
            mAppearance.mDescriptionGetter = getter;
        }

        public static class Builder extends NodeBuilder<Header, Builder> {
            public final Header mHeader = new Header();

            public Builder(int nodeId, Resources res, String metricName) {
                super(res);
                mHeader.mNodeId = nodeId;
                mHeader.mMetricName = metricName;
                mHeader.mAppearance = mAppearance;
            }

            public Builder(Resources res, String metricName) {
                this(-1, res, metricName);
            }

            public Builder(Resources res, String metricName, int nodeId) {
                this(nodeId, res, metricName);
            }

            /** A header with its title and the text of its details pane. */
            public Builder(int nodeId, Resources res, String metricName, int titleRes, int detailsRes) {
                this(nodeId, res, metricName);
                title(titleRes);
                detailsPane(detailsRes);
            }

            @Override
            Header node() {
                return mHeader;
            }

            public Builder titleRes(int resId) {
                return title(resId);
            }

            public Builder summary(int resId) {
                return description(resId);
            }
        }
    }

    /** A row that does something when clicked: starts its intent, or is handled by the activity by id. */
    public static class Action extends LayoutTreeNode {
        public Appearance mAppearance;
        public int mActionId;
        public Intent mIntent;
        public Bundle mActionData;
        /** The activity also gets the raw click event of this row. */
        public boolean mShouldListenForClickEvent;
        /** The row shows a button (text in the appearance's mButtonText). */
        public boolean mShouldShowButton;
        /** Read out the title when the row changes, while this is true. */
        public BooleanGetter mAnnounceForAccessibility;

        @Override
        public Appearance getAppearance() {
            return mAppearance;
        }

        @Override
        public int getId() {
            return mActionId;
        }

        public int getActionId() {
            return mActionId;
        }

        public static class Builder extends NodeBuilder<Action, Builder> {
            public final Action mAction = new Action();

            public Builder(Resources res, int nodeId, String metricName) {
                super(res);
                mAction.mNodeId = nodeId;
                mAction.mMetricName = metricName;
                mAction.mAppearance = mAppearance;
            }

            public Builder(Resources res, int nodeId, int actionId, String metricName) {
                this(res, nodeId, metricName);
                mAction.mActionId = actionId;
            }

            /** A row starting the intent; id -2 marks it. */
            public Builder(Resources res, int nodeId, Intent intent, String metricName) {
                this(res, nodeId, metricName);
                mAction.mActionId = -2;
                mAction.mIntent = intent;
            }

            public Builder(Resources res, Intent intent, String metricName) {
                this(res, -1, intent, metricName);
            }

            public Builder(int actionId, Resources res, String metricName) {
                this(res, -1, metricName);
                mAction.mActionId = actionId;
            }

            @Override
            Action node() {
                return mAction;
            }

            public Builder id(int actionId) {
                mAction.mActionId = actionId;
                return this;
            }

            public Builder data(Bundle data) {
                mAction.mActionData = data;
                return this;
            }
        }
    }

    /** A status line: a title with a value. Shown greyed unless enabled. */
    public static class Status extends LayoutTreeNode {
        public Appearance mAppearance;

        @Override
        public Appearance getAppearance() {
            return mAppearance;
        }

        @Override
        public int getId() {
            return mNodeId;
        }

        public static class Builder extends NodeBuilder<Status, Builder> {
            public final Status mStatus = new Status();

            public Builder(Resources res, String metricName) {
                super(res);
                mStatus.mMetricName = metricName;
                mStatus.mAppearance = mAppearance;
                mAppearance.mEnabled = FALSE_GETTER;
            }

            @Override
            Status node() {
                return mStatus;
            }
        }
    }

    /** An on/off row; its state is read from a BooleanGetter each time it shows. */
    public static class Switch extends LayoutTreeNode {
        public Appearance mAppearance;
        public BooleanGetter mSwitchState = FALSE_GETTER;
        public boolean mShowAlert;
        /** 1: confirm turning on, 2: confirm turning off. */
        public int mShowAlertOnState;
        public String mAlertDescription;
        public boolean mFocusAlertDialogNegatvieButton;

        @Override
        public Appearance getAppearance() {
            return mAppearance;
        }

        @Override
        public int getId() {
            return mNodeId;
        }

        public boolean getSwitchState() {
            return mSwitchState != null && mSwitchState.get();
        }

        /** Sends the change of this switch (its metric name, the new value) as a metric. */
        public void recordChangeMetric(Context context, String newValue) {
            MetricsReporter.logCounterMetric(context, MetricsUtil.cleanStringForMetricName(
                    mMetricName + "_" + newValue));
        }

        public static class Builder extends NodeBuilder<Switch, Builder> {
            public final Switch mSwitch = new Switch();

            public Builder(int switchId, Resources res, String metricName) {
                super(res);
                mSwitch.mNodeId = switchId;
                mSwitch.mMetricName = metricName;
                mSwitch.mAppearance = mAppearance;
            }

            public Builder(Resources res, int switchId, String metricName) {
                this(switchId, res, metricName);
            }

            @Override
            Switch node() {
                return mSwitch;
            }

            public Builder setTitle(int resId) {
                return title(resId);
            }

            public Builder switchState(BooleanGetter state) {
                mSwitch.mSwitchState = state;
                return this;
            }

            /** Asks the user to confirm before the switch is turned off. */
            public Builder showAlertOnStateOFF(String description, boolean focusNegativeButton) {
                mSwitch.mShowAlert = true;
                mSwitch.mShowAlertOnState = 2;
                mSwitch.mAlertDescription = description;
                mSwitch.mFocusAlertDialogNegatvieButton = focusNegativeButton;
                return this;
            }

            /** Asks the user to confirm before the switch is turned on. */
            public Builder showAlertOnStateON(String description, boolean focusNegativeButton) {
                mSwitch.mShowAlert = true;
                mSwitch.mShowAlertOnState = 1;
                mSwitch.mAlertDescription = description;
                mSwitch.mFocusAlertDialogNegatvieButton = focusNegativeButton;
                return this;
            }
        }
    }

    /** An on/off row whose toggle is not drawn; its state (the appearance's checked getter) shows as a checkmark. */
    public static class SwitchWithHiddenToggle extends LayoutTreeNode {
        public Appearance mAppearance;

        @Override
        public Appearance getAppearance() {
            return mAppearance;
        }

        @Override
        public int getId() {
            return mNodeId;
        }

        public boolean getSwitchState() {
            return mAppearance.mChecked != null && mAppearance.mChecked.get();
        }

        public boolean getChecked() {
            return getSwitchState();
        }

        public static class Builder extends NodeBuilder<SwitchWithHiddenToggle, Builder> {
            public final SwitchWithHiddenToggle mSwitch = new SwitchWithHiddenToggle();

            public Builder(Resources res, String metricName) {
                super(res);
                mSwitch.mMetricName = metricName;
                mSwitch.mAppearance = mAppearance;
            }

            @Override
            SwitchWithHiddenToggle node() {
                return mSwitch;
            }
        }
    }

    /** A list of items of which one is selected; each item is a row. */
    public static class SelectionGroup extends LayoutTreeNode {
        public int[] mId = new int[0];
        public String[] mTitles = new String[0];
        public String[] mDescriptions = new String[0];
        /** What accessibility reads for each item instead of its title (null: the title). */
        public String[] mContentDescriptions = new String[0];
        public String[] mMetricNames = new String[0];
        public DetailsProvider[] mDetailsProvider = new DetailsProvider[0];
        public int mSelectedIndex = -1;
        public boolean mEnabled = true;
        public LayoutNodeRefreshListener mListener;
        public boolean mShowAlert;
        public int mAlertItemId;
        public String mAlertTitle;
        public String mAlertDescription;
        public String mAlertPositiveButtonLabel;
        public String mAlertNegativeButtonLabel;
        public boolean mFocusAlertDialogNegativeButton;

        public int size() {
            return mId.length;
        }

        /** Index of the item with this id, or -1. */
        public int getItemIndex(int id) {
            for (int i = 0; i < mId.length; i++) {
                if (mId[i] == id) {
                    return i;
                }
            }
            return -1;
        }

        /** Selects the item with this id; an unknown id selects nothing. */
        public void setSelected(int id) {
            mSelectedIndex = getItemIndex(id);
        }

        /** Id of the selected item, or -1. */
        @Override
        public int getId() {
            return mSelectedIndex >= 0 && mSelectedIndex < mId.length ? mId[mSelectedIndex] : -1;
        }

        /** Title of the selected item. */
        @Override
        public String getTitle() {
            return mSelectedIndex >= 0 && mSelectedIndex < mTitles.length ? mTitles[mSelectedIndex] : null;
        }

        /** Metric name of the item with this id, or null. */
        public String getMetricNameById(int id) {
            int index = getItemIndex(id);
            return index >= 0 ? mMetricNames[index] : null;
        }

        public LayoutNodeRefreshListener getListener() {
            return mListener;
        }

        public void setListener(LayoutNodeRefreshListener listener) {
            mListener = listener;
        }

        /** Builds the rows again, showing the current selection. */
        public void refreshView() {
            if (mListener != null) {
                mListener.refreshView();
            }
        }

        public static class Builder {
            final ArrayList<Integer> mIds = new ArrayList<>();
            final ArrayList<String> mTitles = new ArrayList<>();
            final ArrayList<String> mDescriptions = new ArrayList<>();
            final ArrayList<String> mContentDescriptions = new ArrayList<>();
            final ArrayList<String> mMetricNames = new ArrayList<>();
            final ArrayList<DetailsProvider> mDetailsProviders = new ArrayList<>();
            final SelectionGroup mGroup = new SelectionGroup();
            public boolean mSetInitialId;
            public int mInitialId;
            public boolean mCevicheEnabledForSelectionGroup;

            public Builder() {
            }

            public Builder(int capacity) {
                mIds.ensureCapacity(capacity);
            }

            public Builder add(int id, String title, String description, String metricName) {
                return add(title, description, id, null, metricName);
            }

            public Builder add(String title, String description, int id, DetailsProvider provider, String metricName) {
                return add(title, null, description, id, provider, metricName, true);
            }

            public Builder add(String title, String contentDescription, String description, int id,
                    DetailsProvider provider, String metricName, boolean enabled) {
                // items are always selectable here; the caller's enabled flag has no row state to set
                mIds.add(id);
                mTitles.add(title);
                mContentDescriptions.add(contentDescription);
                mDescriptions.add(description);
                mDetailsProviders.add(provider);
                mMetricNames.add(metricName);
                return this;
            }

            public Builder add(String title, int id, DetailsProvider provider, String metricName, boolean enabled) {
                // items are always selectable here; the caller's enabled flag has no row state to set
                return add(title, null, id, provider, metricName);
            }

            public Builder select(int id) {
                return setInitialId(id);
            }

            public Builder setInitialId(int id) {
                mSetInitialId = true;
                mInitialId = id;
                return this;
            }

            public Builder enableCevicheEvents(boolean enabled) {
                mCevicheEnabledForSelectionGroup = enabled;
                return this;
            }

            public Builder showAlert(boolean showAlert) {
                mGroup.mShowAlert = showAlert;
                return this;
            }

            public Builder alertItemId(int id) {
                mGroup.mAlertItemId = id;
                return this;
            }

            public Builder alertTitle(String title) {
                mGroup.mAlertTitle = title;
                return this;
            }

            public Builder alertDescription(String description) {
                mGroup.mAlertDescription = description;
                return this;
            }

            public Builder alertPositiveButtonLabel(String label) {
                mGroup.mAlertPositiveButtonLabel = label;
                return this;
            }

            public Builder alertNegativeButtonLabel(String label) {
                mGroup.mAlertNegativeButtonLabel = label;
                return this;
            }

            public Builder focusAlertDialogNegativeButton(boolean focus) {
                mGroup.mFocusAlertDialogNegativeButton = focus;
                return this;
            }

            public SelectionGroup build() {
                SelectionGroup group = mGroup;
                int n = mIds.size();
                group.mId = new int[n];
                for (int i = 0; i < n; i++) {
                    group.mId[i] = mIds.get(i);
                }
                group.mTitles = mTitles.toArray(new String[0]);
                group.mDescriptions = mDescriptions.toArray(new String[0]);
                group.mContentDescriptions = mContentDescriptions.toArray(new String[0]);
                group.mMetricNames = mMetricNames.toArray(new String[0]);
                group.mDetailsProvider = mDetailsProviders.toArray(new DetailsProvider[0]);
                group.mCevicheEventsEnabled = mCevicheEnabledForSelectionGroup;
                if (mSetInitialId) {
                    group.setSelected(mInitialId);
                }
                return group;
            }
        }
    }
}
