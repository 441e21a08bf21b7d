/*
 * Shows a progress screen with a title and a description. The description is either a fixed string
 * or a string array whose entries rotate one at a time on a main-thread handler. Setters store
 * their values in fields and write them to views only while attached; onResume writes the stored
 * values again, so values set before the view existed still appear. Rotation starts in
 * startDescriptionSwitching(), repeats every mDescriptionDurationMS, and stops in onPause or
 * setDescription(). An optional add-remote mode replaces the description with an image and a
 * remote title.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.util.DefaultInterpolator;
import com.amazon.tv.util.TextDelimiter;

public final class SimpleProgressFragment extends Fragment
{
    public String mDescriptionString;
    /**
     * A value of 0 or less means there is no rotating array. onResume starts rotation only when
     * this is positive and no fixed content description is set.
     */
    public int mDescriptionStringArrayResId;
    public String mDescriptionContentDescString;
    /**
     * This array is read at the same index as the description array, so it must be at least as
     * long. A value of 0 or less means no content descriptions.
     */
    public int mDescriptionContentDescArrayResId;
    /**
     * Loaded from resources in onCreateView, so it is 0 until a view has been created.
     */
    public long mDescriptionDurationMS;
    public Runnable mSwitchDescriptions;
    public CharSequence mTitleString;
    public int mTitleStringResId;
    public int mRemoteTitleResId;
    /**
     * When true, onResume shows the image and remote title and hides the description.
     */
    public boolean mDisplayAddRemoteHelpViews = false;
    public ImageView mAddRemoteImageView;
    public int mAddRemoteImageSource;
    public TextView mRemoteTitle;
    public TextView mTitle;
    public IDevice mDevice;
    /**
     * Bound to the main looper so that the rotation runnable touches views on the UI thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public int mDescriptionIndex;
    /**
     * Tracks whether a callback may be queued, so removal happens only after rotation has started.
     */
    public boolean mDescriptionSwitchingStarted = false;
    public TextView mDescription;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.text_image_fragment, container, false);
        mDescription = view.findViewById(android.R.id.text1);
        mTitle = view.findViewById(R.id.title);
        mAddRemoteImageView = view.findViewById(R.id.add_new_remote);
        mRemoteTitle = view.findViewById(R.id.remote_title);
        mDescriptionDurationMS = getResources().getInteger(R.integer.progress_description_duration);
        // Moves to the next entry and wraps; with three entries the index runs 0, 1, 2, 0. It
        // fades out, swaps the text, fades back in, and then schedules itself again.
        mSwitchDescriptions = new Runnable()
        {
            public final void run()
            {
                String[] r = getResources().getStringArray(mDescriptionStringArrayResId);
                mDescriptionIndex = mDescriptionIndex + 1;
                if (mDescriptionIndex >= r.length) mDescriptionIndex = 0;
                final CharSequence description = TextDelimiter.performReplacements(r[mDescriptionIndex]);
                final CharSequence contentDescription = mDescriptionContentDescArrayResId > 0
                    ? TextDelimiter.performReplacements(getResources().getStringArray(mDescriptionContentDescArrayResId)[mDescriptionIndex])
                    : null;
                // Without an activity the text change is skipped, but the loop is still
                // rescheduled below.
                if (getActivity() != null)
                {
                    final DefaultInterpolator interpolator = new DefaultInterpolator();
                    final int duration = getResources().getInteger(R.integer.gamepad_text_fade_ms);
                    mDescription.animate().alpha(0).setInterpolator(interpolator).setDuration(duration).withEndAction(new Runnable()
                    {
                        public final void run()
                        {
                            mDescription.setText(description.toString());
                            if (contentDescription != null) mDescription.setContentDescription(contentDescription.toString());
                            mDescription.animate().alpha(1).setInterpolator(interpolator).setDuration(duration);
                        }
                    });
                }
                mHandler.postDelayed(this, mDescriptionDurationMS);
            }
        };
        return view;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Cancels the queued switch so rotation does not run while paused; onResume starts it
        // again from index 0.
        if (mDescriptionSwitchingStarted) mHandler.removeCallbacks(mSwitchDescriptions);
        mDescriptionSwitchingStarted = false;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Writes values stored by the setters, including those set before the view was created.
        if (mDescriptionString != null) mDescription.setText(mDescriptionString);
        if (mDescriptionContentDescString != null)
        {
            mDescription.setContentDescription(mDescriptionContentDescString);
        }
        else if (mDescriptionStringArrayResId > 0)
        {
            startDescriptionSwitching();
        }
        if (mTitleString != null)
        {
            mTitle.setText(mTitleString);
        }
        else if (mTitleStringResId > 0)
        {
            mTitle.setText(Html.fromHtml(getString(mTitleStringResId)));
        }
        else if (mTitleStringResId > 0)
        {
            mTitle.setText(getString(mTitleStringResId));
        }
        if (mAddRemoteImageSource >0)
        {
            mAddRemoteImageView.setImageResource(mAddRemoteImageSource);
        }
        if (mRemoteTitleResId > 0)
        {
            mRemoteTitle.setText(getString(mRemoteTitleResId));
        }

        if (mDisplayAddRemoteHelpViews)
        {
            mAddRemoteImageView.setVisibility(View.VISIBLE);
            mRemoteTitle.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Zeroes the array id so that a later onResume does not restart rotation. The fields are
     * updated even while detached, and onResume applies them.
     */
    public final void setDescription(final String description, final String contentDescription)
    {
        mDescriptionStringArrayResId = 0;
        if (mDescriptionSwitchingStarted) mHandler.removeCallbacks(mSwitchDescriptions);
        mDescriptionSwitchingStarted = false;
        mDescriptionString = description;
        mDescriptionContentDescString = contentDescription;
        if (getActivity() == null) return;
        mDescription.setText(mDescriptionString);
        if (mDescriptionContentDescString != null)
        {
            mDescription.setContentDescription(mDescriptionContentDescString);
        }
    }

    public final void setRemoteTitle(final int id)
    {
        // The same id returns early and skips the redraw.
        if (id == mRemoteTitleResId) return;
        mRemoteTitleResId = id;
        if (getActivity() == null) return;
        mRemoteTitle.setText(getString(mRemoteTitleResId));
    }

    /**
     * Clearing the resource id makes onResume use this Spanned title.
     */
    public final void setTitle(final Spanned title)
    {
        mTitleStringResId = 0;
        mTitleString = title;
        if (getActivity() == null) return;
        mTitle.setText(mTitleString);
    }

    /**
     * Clearing mTitleString makes onResume use this id, which is parsed as HTML. The same id
     * returns early.
     */
    public final void setTitle(final int titleResId)
    {
        if (titleResId == mTitleStringResId) return;
        mTitleString = null;
        mTitleStringResId = titleResId;
        if (getActivity() == null) return;
        mTitle.setText(Html.fromHtml(getString(mTitleStringResId)));
    }

    /**
     * Shows the first entry at once and queues the runnable, which moves on from index 0 after one
     * interval. Calling it again resets to index 0 and queues a second callback.
     */
    public final void startDescriptionSwitching()
    {
        if (getActivity() == null) return;
        mDescriptionSwitchingStarted = true;
        String[] descriptions = getResources().getStringArray(mDescriptionStringArrayResId);
        mDescriptionIndex = 0;
        mDescription.setText(TextDelimiter.performReplacements(descriptions[mDescriptionIndex]).toString());
        if (mDescriptionContentDescArrayResId > 0)
        {
            final String[] contentDescriptions = getResources().getStringArray(mDescriptionContentDescArrayResId);
            mDescription.setContentDescription(TextDelimiter.performReplacements(contentDescriptions[mDescriptionIndex]).toString());
        }
        mHandler.postDelayed(mSwitchDescriptions, mDescriptionDurationMS);
    }
}
