package com.amazon.tv.settingslib;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.decoration.StickyHeaderAdapter;

import java.util.ArrayList;

/**
 * Shows the rows of a {@link Layout} (its mLayoutRows) in a grid: a header to enter, an action, a
 * status line, a switch, a switch shown as a checkmark, or one item of a selection group. A focused
 * row is reported to the focus listener, a clicked row to the click listener (see
 * {@link #isClickListenerSupported}) or straight to the host's settings fragment.
 */
public final class SettingsLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    public final Activity mActivity;
    public final LayoutInflater mInflater;
    public final Listener mListener;
    public final OnFocusListener mFocusListener;
    public final ClickEventListener mClickListener;
    public final ClickEventListener mRightIconClickListener;
    /** The rows shown; the fragment points this at its layout's rows after each rebuild. */
    public ArrayList<Layout.LayoutRow> mLayoutRows = new ArrayList<>();
    /** Where the details pane of the focused row goes. */
    public int mDetailsContainerViewId;
    /** Set for one rebind after an in-place rebuild: rows are bound without animating. */
    public boolean mNoAnimateMode;
    /** The holder of the sticky header last made for this list. */
    public HeaderViewHolder mHeaderViewHolder;

    public SettingsLayoutAdapter(Activity activity, Listener listener, OnFocusListener focusListener,
            ClickEventListener clickListener, ClickEventListener rightIconClickListener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mListener = listener;
        mFocusListener = focusListener;
        mClickListener = clickListener;
        mRightIconClickListener = rightIconClickListener;
    }

    /**
     * Whether a click on the row goes to the click listener. With the MM theme every row does (the
     * fragment confirms guarded switches and selections first); otherwise only actions that ask
     * for the raw click event do, and other rows go to the fragment directly.
     */
    public static boolean isClickListenerSupported(Layout.LayoutRow row, boolean isMMThemeSupported) {
        if (row == null || row.mNode == null) {
            return false;
        }
        if (isMMThemeSupported) {
            return true;
        }
        return row.mNode instanceof Layout.Action && ((Layout.Action) row.mNode).mShouldListenForClickEvent;
    }

    @Override
    public int getItemCount() {
        return mLayoutRows == null ? 0 : mLayoutRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mLayoutRows.get(position).mViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayoutRowViewHolder(mInflater.inflate(R.layout.settings_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayoutRowViewHolder rowHolder = (LayoutRowViewHolder) holder;
        rowHolder.bind(mLayoutRows.get(position));
        if (mNoAnimateMode && position == getItemCount() - 1) {
            mNoAnimateMode = false;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((LayoutRowViewHolder) holder).unbind();
    }

    void onRowClicked(Layout.LayoutRow row) {
        if (isClickListenerSupported(row, DeviceCapability.isMMThemeSupported(mActivity))) {
            if (mClickListener != null) {
                mClickListener.onActionClickEventReceived(row);
            }
            return;
        }
        // A status row is greyed unless enabled, but its screen still hears it pressed (onStatusClicked).
        if (!row.isEnabled() && !(row.mNode instanceof Layout.Status)) {
            return;
        }
        if (mActivity instanceof SettingsLayoutActivity) {
            SettingsLayoutFragment fragment = ((SettingsLayoutActivity) mActivity).mSettingsLayoutFragment;
            if (fragment != null) {
                fragment.onRowViewClicked(row);
            }
        }
    }

    /** The sticky header above the list: the title of the header being shown. */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView header;

        public HeaderViewHolder(View view) {
            super(view);
            header = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.sticky_header_text);
        }
    }

    /** One row; redrawn when a text or state getter of its node says it changed. */
    public final class LayoutRowViewHolder extends RecyclerView.ViewHolder
            implements Layout.ContentNodeRefreshListener {
        final TextView mTitle;
        final TextView mDescription;
        final CompoundButton mSwitch;
        final ImageView mCheckmark;
        final ImageView mRightIcon;
        final Button mButton;
        Layout.LayoutRow mRow;

        LayoutRowViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.action_title);
            mDescription = (TextView) view.findViewById(R.id.action_description);
            mSwitch = (CompoundButton) view.findViewById(R.id.action_switch);
            mCheckmark = (ImageView) view.findViewById(R.id.action_checkmark);
            mRightIcon = (ImageView) view.findViewById(R.id.right_icon);
            mButton = (Button) view.findViewById(R.id.action_button);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRow != null) {
                        onRowClicked(mRow);
                    }
                }
            });
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus || mRow == null) {
                        return;
                    }
                    Layout.Header parent = mRow.mNode.mParent;
                    int position = getAdapterPosition();
                    if (parent != null && position != RecyclerView.NO_POSITION) {
                        parent.mSelectedIndex = position;
                    }
                    if (mFocusListener != null) {
                        mFocusListener.onActionFocused(mRow);
                    }
                }
            });
            mRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRow != null && mRightIconClickListener != null) {
                        mRightIconClickListener.onActionClickEventReceived(mRow);
                    }
                }
            });
        }

        void bind(Layout.LayoutRow row) {
            unbind();
            mRow = row;
            Layout.Appearance appearance = row.mAppearance;
            if (appearance != null) {
                if (appearance.mDescriptionGetter != null) {
                    appearance.mDescriptionGetter.mListener = this;
                }
                if (appearance.mTittleGetter != null) {
                    appearance.mTittleGetter.mListener = this;
                }
            }
            if (row.mDescription != null) {
                row.mDescription.mListener = this;
            }
            onRefreshView();
        }

        void unbind() {
            if (mRow == null) {
                return;
            }
            Layout.Appearance appearance = mRow.mAppearance;
            if (appearance != null) {
                if (appearance.mDescriptionGetter != null && appearance.mDescriptionGetter.mListener == this) {
                    appearance.mDescriptionGetter.mListener = null;
                }
                if (appearance.mTittleGetter != null && appearance.mTittleGetter.mListener == this) {
                    appearance.mTittleGetter.mListener = null;
                }
            }
            if (mRow.mDescription != null && mRow.mDescription.mListener == this) {
                mRow.mDescription.mListener = null;
            }
            mRow = null;
        }

        /** Draws the row from its node's current texts and state. */
        @Override
        public void onRefreshView() {
            Layout.LayoutRow row = mRow;
            if (row == null) {
                return;
            }
            Layout.Appearance appearance = row.mAppearance;
            boolean enabled = row.isEnabled();
            itemView.setFocusable(enabled || appearance == null || appearance.mFocusableWhenDisabled);
            mTitle.setText(row.getTitle());
            mTitle.setEnabled(enabled);

            String description = row.getDescription();
            boolean showDescription = description != null && !description.isEmpty()
                    && (enabled || appearance == null || appearance.mShowDescriptionWhenDisabled);
            mDescription.setText(description);
            mDescription.setEnabled(enabled);
            mDescription.setVisibility(showDescription ? View.VISIBLE : View.GONE);

            boolean isSwitch = row.mViewType == Layout.VIEW_TYPE_SWITCH;
            mSwitch.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
            mSwitch.setEnabled(enabled);
            if (isSwitch) {
                mSwitch.setChecked(row.isChecked());
            }

            boolean showCheckmark = row.mViewType != Layout.VIEW_TYPE_SWITCH
                    && row.mViewType != Layout.VIEW_TYPE_HEADER && row.isChecked();
            mCheckmark.setVisibility(showCheckmark ? View.VISIBLE : View.GONE);

            if (appearance != null && appearance.mRightIcon != null) {
                mRightIcon.setImageDrawable(appearance.mRightIcon);
                mRightIcon.setContentDescription(appearance.mRightIconContentDescription);
                // Tagged icons keep their own colours in the colour transform.
                mRightIcon.setTag(Integer.MIN_VALUE, appearance.mMaskingDisabledForRightIcon);
                mRightIcon.setVisibility(View.VISIBLE);
            } else {
                mRightIcon.setImageDrawable(null);
                mRightIcon.setVisibility(View.GONE);
            }

            boolean showButton = row.mNode instanceof Layout.Action && ((Layout.Action) row.mNode).mShouldShowButton
                    && appearance != null && appearance.mButtonText != null;
            mButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
            if (showButton) {
                mButton.setText(appearance.mButtonText);
            }

            String contentDescription = appearance != null && appearance.mContentDescriptionGetter != null
                    ? appearance.mContentDescriptionGetter.get() : row.mContentDescription;
            itemView.setContentDescription(contentDescription);
            if (row.mNode instanceof Layout.Action) {
                Layout.BooleanGetter announce = ((Layout.Action) row.mNode).mAnnounceForAccessibility;
                if (announce != null && announce.get() && itemView.isAttachedToWindow()) {
                    itemView.announceForAccessibility(row.getTitle());
                }
            }
        }
    }

    /** Row clicks (the fragment's own handling goes through {@link ClickEventListener}). */
    public interface Listener {
    }

    public interface OnFocusListener {
        void onActionFocused(Layout.LayoutRow row);
    }

    public interface ClickEventListener {
        void onActionClickEventReceived(Layout.LayoutRow row);
    }
}
