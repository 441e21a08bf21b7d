/*
 * Shows a compact details panel: a row of action buttons, a metadata strip, a title, a description
 * and several optional rows, with its children positioned by hand inside onDraw rather than
 * onLayout. onFinishInflate looks up every child, groups them into the mLayoutViews rows,
 * registers the buttons in mButtons with mActionHandler as their click listener, and then hides
 * every grouped view through PseudoVisibilityUtils. The public setters fill in text or images and
 * switch pseudo-visibility on or off. Because requestLayout only invalidates, the next onDraw
 * measures the visible views and stacks the rows from top to bottom. Focus is kept in mIsFocused
 * and shown by dimming the button row with cached lighting color filters; both clicks and loss of
 * window focus end in releaseFocus, which can notify the listener.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsProvider;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.input.KeyboardActionHandler;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.CustomTypefaceSpan;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.PseudoVisibilityUtils;
import com.amazon.tv.util.Utils;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * onLayout is overridden to do nothing, so child bounds are only valid after the next onDraw has
 * run following a change.
 */
public class MiniDetailsView extends FrameLayoutLTR implements IMiniDetailsView {
    private static final String TAG = "MiniDetailsView";

    /**
     * getViewIsFocusable compares tags against this instance by reference. A view with no tag, or
     * tagged with this exact Boolean, counts as focusable; any other tag value, including
     * Boolean.FALSE, makes it non-focusable.
     */
    public static final Boolean VIEW_FOCUSABLE = Boolean.TRUE;

    /**
     * onFinishInflate maps each constant to a view in mButtons, and onClick finds the constant by
     * searching that map for the clicked view. DESCRIPTION maps to the description text view
     * rather than to a button.
     */
    public enum Button {
        WATCH_FROM_START, WATCHLIST, PLAY_MOVIE, PLAY_TRAILER, MORE_INFO, REMOVE_FROM_LIST,
        MORE_WAYS_TO_WATCH, DESCRIPTION,
        BUY_EPISODE, BUY_SEASON, START_SLIDESHOW, SET_AS_SCREENSAVER,
        BROWSE_ARTIST, BROWSE_ALBUM, PLAY_ALBUM, SHUFFLE_ALBUM, SHUFFLE_ALL, PLAY_ALL,
        WATCH_PROVIDER0, WATCH_PROVIDER1, WATCH_PROVIDER2, WATCH_PROVIDER3, PROVIDER_MORE,
        SUBSCRIBE_NOW
    };

    /**
     * onFinishInflate looks up its children by id in this layout; an id missing from the layout
     * leaves the matching field null, which is why later code checks for null.
     */
    public static int getLayoutId() {
        return R.layout.mini_details_layout;
    }

    // Whether the view currently holds focus.
    public boolean mIsFocused = false;

    // Whether the view is in the process of positioning the children views.  Will be set to true
    // while onDraw(Canvas) is being executed.  This will prevent
    // ViewGroup.invalidateChildInParent(int[], Rect) from asking for a relayout so that the layout
    // of the children views are kept consistent.
    public boolean mIsPositioning;

    // Dimensions we may need to lay things out.
    public final int SELECTED_PADDING;
    /**
     * onDraw gives row 1 of mLayoutViews this fixed height, whatever the metadata views measure,
     * so their text lines up.
     */
    public final int mMetadataHeight;
    /**
     * Together with mDescriptionLineDescent, this sets how far row 3 advances: lineHeight times
     * line count plus descent. For example, 3 lines of 30 px plus an 8 px descent give 98 px.
     */
    public final int mDescriptionLineHeight;
    public final int mDescriptionLineDescent;

    // Views, grouped by similar layout properties, used to perform manual layout
    public View[][] mLayoutViews;

    // Subviews definition.
    public FontableButton mWatchFromStartButton;
    public FontableButton mWatchlistButton;
    /**
     * The provider and subscribe entries are typed as plain View, so setFocusImpl dims only their
     * background, not a button color filter.
     */
    public View mProviderButton0;
    public View mProviderButton1;
    public View mProviderButton2;
    public View mProviderButton3;
    public View mProviderMoreButton;
    public View mSubscribeNowButton;
    public FontableButton mBuyEpisodeButton;
    public FontableButton mBuySeasonButton;
    public FontableButton mPlayMovieButton;
    public FontableButton mPlayTrailerButton;
    public FontableButton mMoreInfoButton;
    public FontableButton mRemoveFromListButton;
    public FontableButton mMoreWaysToWatchButton;
    public FontableButton mStartSlideshowButton;
    public FontableButton mSetAsScreenSaverButton;
    public FontableButton mBrowseAlbumButton;
    public FontableButton mBrowseArtistButton;
    public FontableButton mPlayAlbumButton;
    public FontableButton mShuffleAlbumButton;
    public FontableButton mShuffleAllButton;
    public FontableButton mPlayAllButton;

    public FontableTextView mMusicItemTypeText;

    public FontableTextView mRuntimeText;
    public FontableTextView mAirDateText;
    public FontableTextView mYearText;
    public FontableTextView mSeasonsText;

    public FontableTextView mTitleText;
    public MiniDescriptionTextView mDescriptionTextView;
    public MiniDescriptionTextView mKnownForText;
    public FontableTextView mPersonNameText;
    public FontableTextView mPersonRoleText;

    /**
     * Shown or hidden by setRating; its visibility also decides, together with mSubtitleView,
     * whether mPreratingPadding is shown.
     */
    public ImageViewLTR mRatingView;
    // Leave margins between ratings
    public View mPreratingPadding;

    public FontableTextView mLanguageView;

    public View mAppRatingPadding;
    public FontableTextView mAppRatingLabel;
    public FontableTextView mAppRatingText;
    public FontableTextView mAppReleaseDateLabel;
    public FontableTextView mAppReleaseDateText;

    public FontableTextView mWatchOnVevoText;
    public FontableTextView mMusicVideoViewCountText;
    public FontableTextView mMusicVideoViewText;

    public ImageViewLTR mSubtitleView;
    public ImageViewLTR mImdbLogo;
    public TextView mLegalDisclaimerText;

    public FontableTextView mImdbRating;

    public ImageViewLTR mAchievementsIcon;
    public FontableTextView mAchievementsTitle;
    public FontableTextView mAchievementsText;
    public ImageViewLTR mLeaderboardsIcon;
    public FontableTextView mLeaderboardsTitle;
    public FontableTextView mLeaderboardsText;
    public ImageViewLTR mFriendsIcon;
    public FontableTextView mFriendsTitle;

    /**
     * onFinishInflate forces framework visibility to VISIBLE on this and on mRatingReviewsGroup,
     * so whether they show depends only on pseudo-visibility.
     */
    public RatingBar mRatingBar;
    public LinearLayout mRatingReviewsGroup;

    // User input handling.
    public final class ActionHandler extends KeyboardActionHandler implements OnClickListener {
        /**
         * Set through setListener and may stay null; in that case clicks only release focus and no
         * one is notified.
         */
        public IMiniDetailsListener mActionListener = null;

        /**
         * Finds the clicked view in mButtons by identity. A view not registered there produces no
         * listener call, and focus is released afterwards in every case.
         */
        @Override
        public final void onClick(View v) {
            if (MiniDetailsView.this.mActionHandler != null) {
                Button id = null;
                for (Map.Entry<Button, View> entry : mButtons.entrySet()) {
                    if (entry.getValue() == v) {
                        id = entry.getKey();
                        break;
                    }
                }
                if (id != null) {
                    if(mActionListener != null) {
                        final int buttonId = id.ordinal();
                        mActionListener.onMiniDetailsItemClicked();
                    }
                }
            }
            // Runs even when no listener is set or the view is not in the map, so every click
            // returns the button row to its unfocused dim state.
            releaseFocus();
        }

        /**
         * EnumMap keeps null values, so an entry is null when onFinishInflate found no view for
         * that button. The search takes the first such entry in declaration order, and
         * onLeaveMiniDetails is called only when one exists and a listener is set.
         */
        public final void releaseFocus() {
            // Get the exit point when setFocus is called with the view unfocused.
            Button id = null;
            for (Map.Entry<Button, View> entry : mButtons.entrySet()) {
                if (entry.getValue() == null) {
                    id = entry.getKey();
                    break;
                }
            }
            // Runs before the notification, so the listener sees the view already dimmed and
            // mIsFocused already false.
            setFocusImpl(false);
            if(mActionListener != null && id != null) {
                final int buttonId = id.ordinal();
                mActionListener.onLeaveMiniDetails();
            }
        }
    }
    /**
     * A single instance serves as the click listener for every registered button.
     */
    public final ActionHandler mActionHandler = new ActionHandler();
    /**
     * Filled once in onFinishInflate. EnumMap iterates in Button declaration order, so the
     * first-match searches in onClick and releaseFocus follow that order.
     */
    public final EnumMap<Button, View> mButtons = new EnumMap<Button, View>(Button.class);

    /**
     * One shared instance whose mDimAmount setFocusImpl overwrites for each view in turn; it holds
     * only the most recent level, not any per-view state.
     */
    public final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter(1.0f);

    public MiniDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Resources res = getResources();
        // getDimension is truncated to int here, while the other three use getDimensionPixelSize,
        // which rounds to whole pixels.
        SELECTED_PADDING =
            (int) res.getDimension(R.dimen.fontable_button_shadow_padding_selected);
        mMetadataHeight = res.getDimensionPixelSize(R.dimen.mini_detail_metadata_height);
        mDescriptionLineHeight =
            res.getDimensionPixelSize(R.dimen.mini_detail_description_line_height);
        mDescriptionLineDescent =
            res.getDimensionPixelSize(R.dimen.mini_detail_description_line_descent);
        // Children are laid out in onDraw(Canvas), so drawing must stay enabled.
        setWillNotDraw(false);
    }

    /**
     * Applies a dim level to each view in the button row, mLayoutViews[0], and then records the
     * new state. It returns at once when the state is unchanged, and it requires onFinishInflate
     * to have built mLayoutViews.
     */
    private void setFocusImpl(boolean isFocused) {
        // If nothing to do don't anything.
        if (mIsFocused == isFocused) {
            return;
        }

        for (int i = 0; i < mLayoutViews[0].length; ++i)
        {
            View focusedView = mLayoutViews[0][i];
            if (focusedView == null) {
                continue;
            }

            // A focused, focusable view keeps alpha 1, which gives a dim amount of 0 and no
            // darkening.
            float alpha = 1.0f;

            // While focused, only non-focusable views take their tagged alpha. While unfocused,
            // every view uses its tag, or 0.8 when it has none.
            if (isFocused) {
                if (!getViewIsFocusable(focusedView)) {
                    Object alphaTag = focusedView.getTag(R.id.mini_details_view_alpha_no_focus_tag);
                    if (alphaTag != null) {
                        alpha = (Float)alphaTag;
                    }
                }
            }
            else {
                Object alphaTag = focusedView.getTag(R.id.mini_details_view_alpha_no_focus_tag);
                if (alphaTag != null) {
                    alpha = (Float)alphaTag;
                }
                else {
                    alpha = 0.8f;
                }
            }
            // Worked example: with alpha 0.8 and an mMaxDimAmount of 0.5, dimAmount is 0.1,
            // alphaInt becomes 25, and the lighting multiplier is 230 per channel.
            float dimAmount = (1.0f - alpha) * mDimmingColorFilter.mMaxDimAmount;
            if (dimAmount != mDimmingColorFilter.mDimAmount) {
                mDimmingColorFilter.mDimAmount = dimAmount;
            }
            // The cast truncates toward zero, so 25.5 becomes 25.
            int alphaInt = (int) (mDimmingColorFilter.mDimAmount * 255);
            ColorFilter cf = null;
            // If the level falls outside 0 to 255, cf stays null, and passing null to the
            // background drawable's setColorFilter clears any filter it had.
            if (alphaInt >= 0 && alphaInt <= 255) {
                // Filters are cached per dim level.
                SparseArray<ColorFilter> filters = DimmingColorFilter.FILTERS;
                cf = filters.get(alphaInt);
                if (cf == null) {
                    // LightingColorFilter multiplies each RGB channel by level/255 and adds 0, so
                    // alphaInt 0 leaves colors unchanged and alphaInt 255 turns them black.
                    int level = 255 - alphaInt;
                    cf = new LightingColorFilter(Color.rgb(level, level, level), 0);
                    // The cache is static and shared by all instances; this code adds only keys 0
                    // to 255.
                    filters.put(alphaInt, cf);
                }
            }
            if (focusedView instanceof FontableButton) {
                ((FontableButton)focusedView).setColorFilter(cf);
            }

            // Backgrounds are dimmed for every kind of view, including the plain View provider
            // buttons.
            if (focusedView.getBackground() != null) {
                focusedView.getBackground().setColorFilter(cf);
            }
        }
        // Assigned only after all views are updated, so the early return compares against the last
        // state that was fully applied.
        mIsFocused = isFocused;
    }

    /**
     * When the tag makes a view non-focusable, it is left out of addFocusables and keeps its
     * tagged dim while the panel is focused.
     */
    public static boolean getViewIsFocusable(View view) {
        Object tag = view.getTag(R.id.mini_details_view_focusable_tag);
        return tag == null || tag == VIEW_FOCUSABLE;
    }

    /**
     * Reports the manual mIsFocused flag, not the framework's focus state; the flag changes only
     * through setFocusImpl.
     */
    @Override
    public final boolean isFocused() {
        return mIsFocused;
    }

    /**
     * Offers only child views, never this view, and ignores focusableMode. For directions other
     * than up and down it adds every visible, focusable button in row 0; for up and down it adds
     * only the first such button, plus the description under the conditions below.
     */
    @Override
    public final void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (direction != View.FOCUS_DOWN && direction != View.FOCUS_UP) {
            for (View view : mLayoutViews[0]) {
                if (view != null && PseudoVisibilityUtils.getViewIsVisible(view) && getViewIsFocusable(view)) {
                    views.add(view);
                }
            }
        } else {
            // Vertical navigation only offers the first available button.
            for (View view : mLayoutViews[0]) {
                if (view != null && PseudoVisibilityUtils.getViewIsVisible(view) && getViewIsFocusable(view)) {
                    views.add(view);
                    break;
                }
            }
            // The description is offered only when it is visible, actually ellipsized and using
            // guillemets. setEllipsizedDescriptionText turns guillemets on and setDescriptionText
            // turns them off.
            if (PseudoVisibilityUtils.getViewIsVisible(mDescriptionTextView)
                    && mDescriptionTextView.mIsEllipsized && mDescriptionTextView.mUseGuillemet) {
                views.add(mDescriptionTextView);
            }
        }
    }

    /**
     * Uses the given specs unless the layout params give a non-negative width or height, which
     * then becomes an EXACTLY spec. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and fall
     * through; for example, lp.width 120 under an AT_MOST 800 spec measures the view at exactly
     * 120.
     */
    public final void measureView(int widthSpec, int heightSpec, View view) {
        int m1 = widthSpec;
        int m2 = heightSpec;

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp != null && lp.width >= 0) {
            m1 = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }
        if (lp != null && lp.height >= 0) {
            m2 = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }

        view.measure(m1, m2);
    }

    /**
     * Null hides the view. Any other text, including an empty string, makes it visible, and the
     * text is reassigned only when it differs from the current text.
     */
    public static void setText(TextView view, CharSequence text) {
        if (text == null) {
            PseudoVisibilityUtils.setViewIsVisible(view, false);
        }
        else {
            if (view != null && !text.equals(view.getText())) {
                view.setText(text);
                // forceLayout marks the view so its next measure is not served from cache; this
                // parent's requestLayout only invalidates, and the re-measure happens in onDraw.
                view.forceLayout();
            }
            PseudoVisibilityUtils.setViewIsVisible(view, true);
        }
    }

    /**
     * Runs once after inflation. Every lookup may return null when the layout lacks that id.
     */
    @Override
    public final void onFinishInflate() {
        mWatchFromStartButton = (FontableButton) findViewById(R.id.watch_from_start_button);
        mWatchlistButton = (FontableButton) findViewById(R.id.watchlist_button);

        mProviderButton0= findViewById(R.id.provider_button_0);
        mProviderButton1= findViewById(R.id.provider_button_1);
        mProviderButton2= findViewById(R.id.provider_button_2);
        mProviderButton3= findViewById(R.id.provider_button_3);
        mProviderMoreButton = findViewById(R.id.x_more_watch_button);
        mSubscribeNowButton= findViewById(R.id.subscribe_now);

        mBuyEpisodeButton = (FontableButton) findViewById(R.id.buy_episode_button);
        mBuySeasonButton = (FontableButton) findViewById(R.id.buy_season_button);

        mPlayMovieButton = (FontableButton) findViewById(R.id.play_movie_button);
        mPlayTrailerButton = (FontableButton) findViewById(R.id.play_trailer_button);

        mMoreInfoButton = (FontableButton) findViewById(R.id.more_info_button);
        mRemoveFromListButton = (FontableButton) findViewById(R.id.remove_from_list_button);
        mMoreWaysToWatchButton = (FontableButton) findViewById(R.id.more_ways_to_watch_button);

        mStartSlideshowButton = (FontableButton) findViewById(R.id.start_slideshow_button);
        mSetAsScreenSaverButton = (FontableButton) findViewById(R.id.set_as_screen_saver_button);

        mMusicItemTypeText = (FontableTextView) findViewById(R.id.music_item_type);

        mBrowseAlbumButton = (FontableButton) findViewById(R.id.browse_album_music_button);
        mBrowseArtistButton = (FontableButton) findViewById(R.id.browse_artist_music_button);
        mPlayAlbumButton = (FontableButton) findViewById(R.id.play_album_music_button);
        mShuffleAlbumButton = (FontableButton) findViewById(R.id.shuffle_album_music_button);
        mShuffleAllButton = (FontableButton) findViewById(R.id.shuffle_all_music_button);
        mPlayAllButton = (FontableButton) findViewById(R.id.play_all_music_button);

        mPersonNameText = (FontableTextView) findViewById(R.id.person_name_text);
        mPersonRoleText = (FontableTextView) findViewById(R.id.person_role_text);

        mRuntimeText = (FontableTextView) findViewById(R.id.runtime_text);
        mAirDateText = (FontableTextView) findViewById(R.id.air_date_text);
        mYearText = (FontableTextView) findViewById(R.id.year_text);
        mSeasonsText = (FontableTextView) findViewById(R.id.seasons_text);
        mRatingView = (ImageViewLTR) findViewById(R.id.rating_image);
        mSubtitleView = (ImageViewLTR) findViewById(R.id.subtitle_image);
        mLanguageView = (FontableTextView) findViewById(R.id.mini_detail_multi_languages);
        mPreratingPadding = findViewById(R.id.prerating_padding);

        mImdbLogo = (ImageViewLTR) findViewById(R.id.imdb_logo);
        mImdbRating = (FontableTextView) findViewById(R.id.imdb_rating_view);

        mRatingBar = (RatingBar)findViewById(R.id.rating_stars_view);
        mRatingReviewsGroup = (LinearLayout)findViewById(R.id.num_review_group);
        FontableTextView mNumReviewsText = (FontableTextView) findViewById(R.id.num_reviews);

        mLegalDisclaimerText = (TextView) findViewById(R.id.legalDisclaimer);


        mTitleText = (FontableTextView) findViewById(R.id.title_text);
        mDescriptionTextView = (MiniDescriptionTextView) findViewById(R.id.ellipsized_description_text);
        mKnownForText = (MiniDescriptionTextView) findViewById(R.id.known_for_text);

        mAppRatingPadding = findViewById(R.id.app_rating_padding);
        mAppRatingLabel = (FontableTextView) findViewById(R.id.app_rating_label);
        mAppRatingText = (FontableTextView) findViewById(R.id.app_rating_text);
        mAppReleaseDateLabel = (FontableTextView) findViewById(R.id.app_release_date_label);
        mAppReleaseDateText = (FontableTextView) findViewById(R.id.app_release_date_text);

        mWatchOnVevoText = (FontableTextView) findViewById(R.id.watch_on_vevo);
        mMusicVideoViewCountText = (FontableTextView) findViewById(R.id.view_count);
        mMusicVideoViewText = (FontableTextView) findViewById(R.id.views);

        mAchievementsIcon = (ImageViewLTR) findViewById(R.id.achievements_icon);
        mAchievementsTitle = (FontableTextView) findViewById(R.id.achievements_title);
        mAchievementsText = (FontableTextView) findViewById(R.id.achievements_text);
        mLeaderboardsIcon = (ImageViewLTR) findViewById(R.id.leaderboards_icon);
        mLeaderboardsTitle = (FontableTextView) findViewById(R.id.leaderboards_title);
        mLeaderboardsText = (FontableTextView) findViewById(R.id.leaderboards_text);
        mFriendsIcon = (ImageViewLTR) findViewById(R.id.friends_icon);
        mFriendsTitle = (FontableTextView) findViewById(R.id.friends_title);
        // Kept only as a local, but it still goes into the badge row below, so it is laid out and
        // hidden like the views held in fields.
        FontableTextView mFriendsText = (FontableTextView) findViewById(R.id.friends_text);

        // Organize views in groups of similar layout requirements
        mLayoutViews = new View[][] {
                // The top row of buttons
                new View[] { mPlayMovieButton, mWatchFromStartButton,
                mProviderButton0, mProviderButton1, mProviderButton2, mProviderButton3, mProviderMoreButton, mSubscribeNowButton,
                mBuyEpisodeButton, mBuySeasonButton, mWatchlistButton,
                mMoreInfoButton, mPlayTrailerButton,
                mMoreWaysToWatchButton, mStartSlideshowButton, mSetAsScreenSaverButton,
                mPlayAlbumButton, mShuffleAlbumButton,
                mBrowseAlbumButton, mBrowseArtistButton,
                mPlayAllButton, mShuffleAllButton,
                mRemoveFromListButton },
                // Metadata.  We use a fixed height for this row so that all the text is aligned.
                new View[] { mPersonNameText, mRuntimeText, mAirDateText, mYearText, mSeasonsText, mAppRatingLabel, mAppRatingText, mRatingView, mSubtitleView, mLanguageView, mPreratingPadding, mRatingBar, mRatingReviewsGroup, mImdbLogo, mImdbRating, mPersonRoleText, mAppRatingPadding, mAppReleaseDateLabel, mAppReleaseDateText, mWatchOnVevoText, mMusicVideoViewCountText, mMusicVideoViewText, mMusicItemTypeText },
                //Title
                new View[] { mTitleText },
                //Ellipsized Description
                new View[] { mDescriptionTextView },
                // Embed header
                new View[] { mAchievementsTitle, mLeaderboardsTitle, mFriendsTitle },
                // Embed badges
                new View[] { mAchievementsIcon, mAchievementsText,
                             mLeaderboardsIcon, mLeaderboardsText,
                             mFriendsIcon, mFriendsText },
                // Known For
                new View[] { mKnownForText },
                // Legal disclaimer
                new View[] { mLegalDisclaimerText },
        };

        // Track button elements implemented as views
        mButtons.put(Button.WATCH_FROM_START, mWatchFromStartButton);
        mButtons.put(Button.BUY_EPISODE, mBuyEpisodeButton);
        mButtons.put(Button.BUY_SEASON, mBuySeasonButton);
        mButtons.put(Button.WATCHLIST, mWatchlistButton);
        mButtons.put(Button.PLAY_MOVIE, mPlayMovieButton);
        mButtons.put(Button.PLAY_TRAILER, mPlayTrailerButton);
        mButtons.put(Button.MORE_INFO, mMoreInfoButton);
        mButtons.put(Button.REMOVE_FROM_LIST, mRemoveFromListButton);
        mButtons.put(Button.MORE_WAYS_TO_WATCH, mMoreWaysToWatchButton);
        // The description view is registered like a button, so onClick recognises it and it gets
        // mActionHandler as its click listener.
        mButtons.put(Button.DESCRIPTION, mDescriptionTextView);
        mButtons.put(Button.START_SLIDESHOW, mStartSlideshowButton);
        mButtons.put(Button.SET_AS_SCREENSAVER, mSetAsScreenSaverButton);
        mButtons.put(Button.BROWSE_ALBUM, mBrowseAlbumButton);
        mButtons.put(Button.BROWSE_ARTIST, mBrowseArtistButton);
        mButtons.put(Button.SHUFFLE_ALBUM, mShuffleAlbumButton);
        mButtons.put(Button.PLAY_ALBUM, mPlayAlbumButton);
        mButtons.put(Button.SHUFFLE_ALL, mShuffleAllButton);
        mButtons.put(Button.PLAY_ALL, mPlayAllButton);

        // A null provider view still creates its map entry, and releaseFocus depends on such null
        // entries.
        mButtons.put(Button.WATCH_PROVIDER0, mProviderButton0);
        mButtons.put(Button.WATCH_PROVIDER1, mProviderButton1);
        mButtons.put(Button.WATCH_PROVIDER2, mProviderButton2);
        mButtons.put(Button.WATCH_PROVIDER3, mProviderButton3);
        mButtons.put(Button.PROVIDER_MORE, mProviderMoreButton);
        mButtons.put(Button.SUBSCRIBE_NOW, mSubscribeNowButton);

        // Null values are skipped, so buttons missing from the layout get no listener.
        for (View v : mButtons.values()) {
            if (v != null) {
                v.setOnClickListener(mActionHandler);
            }
        }

        // Framework visibility is forced on, and pseudo-visibility then decides what shows, as
        // checked by drawChild and onDraw.
        if(mRatingBar != null) {
            mRatingBar.setVisibility(VISIBLE);
        }
        if(mRatingReviewsGroup != null) {
            mRatingReviewsGroup.setVisibility(VISIBLE);
        }

        // disable guillemets for Known For
        if (mKnownForText != null) {
            mKnownForText.setUseGuillemet(false);
        }

        // Controlled view visibility
        for (int row = 0; row < mLayoutViews.length; row++) {
            for (int column = 0; column < mLayoutViews[row].length; column++) {
                // Every grouped view starts hidden; each becomes visible only when a setter
                // reveals it for the current item.
                PseudoVisibilityUtils.setViewIsVisible(mLayoutViews[row][column], false);
            }
        }
    }

    /**
     * Children added without params get WRAP_CONTENT, which measureView treats as a negative size,
     * so they are measured with the row's AT_MOST specs.
     */
    @Override
    public final FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses reflection to write ProgressBar's private mUiThreadId with the id of the thread
     * attaching this view, so the RatingBar treats that thread as its UI thread.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRatingBar != null) {
            // Bind the rating bar's UI thread to the thread attaching this view.
            try {
                Field uiThreadIdField = ProgressBar.class.getDeclaredField("mUiThreadId");
                uiThreadIdField.setAccessible(true);
                uiThreadIdField.setLong(mRatingBar, Thread.currentThread().getId());
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Unable to set uiThreadId", e);
                // Failures are always logged. Non-user builds also throw an AssertionError, while
                // user builds carry on with the field unchanged.
                if (!Utils.isUserBuild()) {
                    throw new AssertionError("mUiThreadId field not found through reflection.  Was it renamed?");
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to set uiThreadId", e);
                if (!Utils.isUserBuild()) {
                    throw new AssertionError("Unable to set mUiThreadId field through reflection.");
                }
            }
        }
    }

    /**
     * Losing window focus releases the manual focus state and may notify the listener; gaining it
     * does nothing here.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {
            if (mActionHandler != null) {
                mActionHandler.releaseFocus();
            }
        }
    }

    /**
     * Takes the offered size for both the AT_MOST and EXACTLY modes and measures no children here,
     * because onDraw measures them. UNSPECIFIED in either dimension throws, since the rows would
     * have no bound.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Expect AT_MOST or EXACTLY measure specs
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // MiniDetail views cannot be UNSPECIFIED
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("MeasureSpec.UNSPECIFIED not supported for mini details");

        }

        // Under AT_MOST the view still claims the full maximum; for example, AT_MOST 1280×400
        // yields 1280×400.
        setMeasuredDimension(widthSize, heightSize);

    }

    /**
     * Children are placed during onDraw instead, so no positions are set here.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Intentionally empty.
    }

    /**
     * Measures and positions the children on every draw. Rows of mLayoutViews stack downward from
     * the top padding plus SELECTED_PADDING; within a row, visible views go left to right with
     * their margins, each centred vertically in the row height, and rows with no visible view take
     * no space.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        try {
            // Set inside try so the finally clears it even if measuring throws. While it is set,
            // invalidateChildInParent swallows the invalidations that child measure and layout
            // calls raise.
            mIsPositioning = true;

            // Calculate a measure specification for the maximum size
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();

            // AT_MOST at the full measured size lets each child choose its own size up to the
            // panel's bounds.
            final int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            final int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            // measure description (if present) so that we can measure number lines for fixed height
            if (PseudoVisibilityUtils.getViewIsVisible(mDescriptionTextView)) {
                measureView(widthMeasureSpec, heightMeasureSpec, mDescriptionTextView);
            }

            // Fixed height for description, always
            int numLines = (PseudoVisibilityUtils.getViewIsVisible(mDescriptionTextView) ? mDescriptionTextView : mDescriptionTextView).getLineCount();
            if (numLines == 0) {
                numLines = (PseudoVisibilityUtils.getViewIsVisible(mDescriptionTextView) ? mDescriptionTextView : mDescriptionTextView).getMaxLines();
            }
            // This is the vertical advance used for row 3; for example, 4 lines of 30 px plus 8 px
            // descent give 128 px.
            final int descriptionRowHeight = mDescriptionLineHeight * numLines + mDescriptionLineDescent;

            int topPadding = getPaddingTop();
            // The same SELECTED_PADDING inset is applied at the left edge when x is set below.
            int top = topPadding + SELECTED_PADDING;

            for (int row = 0; row < mLayoutViews.length; row++) {
                // rowBottom starts equal to top, so a row with no visible non-null views leaves it
                // unchanged and is skipped below.
                int rowBottom = top;

                final View[] rowViews = mLayoutViews[row];

                // First measure the views within the row.  While doing so, find out the most
                // vertical margins along with the maximum height.
                for (int i = 0; i < rowViews.length; ++i) {
                    final View view = rowViews[i];
                    if (view == null) {
                        continue;
                    }

                    if (!PseudoVisibilityUtils.getViewIsVisible(view)) {
                        // Hidden views are collapsed to an empty rect at the origin, so they keep
                        // no bounds from an earlier layout.
                        view.layout(0, 0, 0, 0);
                        continue;
                    }

                    // When visible, the description was already measured before the loop.
                    if (view != mDescriptionTextView) {
                        measureView(widthMeasureSpec, heightMeasureSpec, view);
                    }

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    final int vmargins = lp == null ? 0 : lp.topMargin + lp.bottomMargin;
                    // A row's extent is its tallest view plus that view's vertical margins. For
                    // example, a 40 px view with 4 + 4 margins and a 30 px view give rowBottom =
                    // top + 48.
                    rowBottom = Math.max(top + vmargins + view.getMeasuredHeight(), rowBottom);
                }

                // Layout the views.  Empty rows are skipped.
                if (top != rowBottom) {
                    // If this is the metadata row give it a fixed height to make the views align.
                    final int rowHeight;
                    // Row 1 uses mMetadataHeight both to centre its views and to advance to the
                    // next row.
                    if (row == 1) {
                        rowBottom = top + mMetadataHeight;
                        rowHeight = mMetadataHeight;
                    } else if (row == 3) {
                        rowHeight = rowBottom - top;
                        rowBottom = top + descriptionRowHeight;
                    } else {
                        rowHeight = rowBottom - top;
                    }

                    int x = getPaddingLeft() + SELECTED_PADDING;
                    for (int i = 0; i < rowViews.length; i++) {
                        final View view = rowViews[i];

                        if (!PseudoVisibilityUtils.getViewIsVisible(view)) {
                            continue;
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        x += lp.leftMargin;

                        int w = view.getMeasuredWidth();
                        int h = view.getMeasuredHeight();

                        // Centring example: a 30 px view in a 48 px row gets (48 - 30) * 0.5 = 9
                        // px plus its top margin. A view taller than its row gets a negative
                        // offset.
                        int topBottomMargins = (int) ((rowHeight - h) * 0.5f);
                        int y = top + lp.topMargin + topBottomMargins;

                        view.layout(x, y, x + w, y + h);
                        // x advances by the width plus both horizontal margins. Nothing wraps, so
                        // views that run out of room are placed past the measured width.
                        x += w;
                        x += lp.rightMargin;
                    }
                }

                // The next row starts exactly where this one ends; no gap is added beyond the
                // margins.
                top = rowBottom;
            }
        } finally {
            mIsPositioning = false;
        }

        // Runs after the finally. View.draw then calls dispatchDraw, which draws the children
        // through drawChild using the positions just set.
        super.onDraw(canvas);
    }

    /**
     * Debug string: one V or . for each grouped view, | between rows, then the first 10 characters
     * of the description only when it is longer than 10, then the default ViewGroup string.
     */
    @Override
    public final String toString() {
        StringBuilder flags = new StringBuilder("{");
        for (View[] rowViews : mLayoutViews) {
            for (View view : rowViews) {
                flags.append(PseudoVisibilityUtils.getViewIsVisible(view) ? "V" : ".");
            }
            flags.append("|");
        }
        flags.append("} ");
        if (mDescriptionTextView != null && mDescriptionTextView.getText() != null) {
            flags.append(mDescriptionTextView.getText().length() > 10 ?
                    mDescriptionTextView.getText().subSequence(0, 10) : "");
        }
        return flags.append(super.toString()).toString();
    }

    /**
     * Views hidden by pseudo-visibility are not drawn, even if their framework visibility is
     * VISIBLE.
     */
    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (PseudoVisibilityUtils.getViewIsVisible(child)) {
            return super.drawChild(canvas, child, drawingTime);
        } else {
            return false;
        }
    }

    /*
     * This method intercepts requests from children views to refresh parts of the screen.
     * While the children are being positioned in onDraw(Canvas) the requests are swallowed so
     * that they don't trigger another layout.
     */
    @Override
    public final ViewParent invalidateChildInParent(int[] location, Rect r) {
        // Returning null stops the invalidation from going further up the parent chain.
        if (mIsPositioning) {
            return null;
        } else {
            return super.invalidateChildInParent(location, r);
        }
    }

    // Layout is performed in onDraw(Canvas), so a redraw is all that is needed.
    @Override
    public final void requestLayout() {
        // super.requestLayout is never called, so ancestors receive no layout request from this
        // view or from children whose requests pass through it.
        invalidate();
    }

    /**
     * Replaces the listener used by both onClick and releaseFocus; null turns off notifications.
     */
    @Override
    public void setListener(IMiniDetailsListener listener) {
        mActionHandler.mActionListener = listener;
    }

    public void setMiniDetailsProvider(IMiniDetailsProvider miniDetailsProvider) {

    }

    public IMiniDetailsProvider getMiniDetailsProvider() {
        return null;
    }

    /**
     * Builds label plus formatted date and colours only the label, with the span running from 0 to
     * the total length minus the date length. For example, a 10-character label and an 8-character
     * date colour characters 0 to 9; a null date hides the view.
     */
    public void setAirDate(Date date) {
        if (date != null && mAirDateText != null) {
            String airDateStr = (String) DateFormat.format(getContext().getString(R.string.air_date_format), date);

            String airDateLabel = getContext().getString(R.string.air_date);
            StringBuilder builder = new StringBuilder();
            builder.append(airDateLabel).append(airDateStr);

            SpannableString spannableString = new SpannableString(builder);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ux_LowPriorityTextColor)), 0, builder.length() - airDateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mAirDateText.setText(spannableString);
            PseudoVisibilityUtils.setViewIsVisible(mAirDateText, true);
        }
        else {
            PseudoVisibilityUtils.setViewIsVisible(mAirDateText, false);
        }
    }

    /**
     * Converts minutes to seconds and back to hours and minutes, then joins the number and suffix
     * resources. For example, 90 gives 5400 s, which is 1 hour and 30 minutes; 60 shows 0 minutes,
     * because minutes appear whenever hours do; 45 shows minutes only. Zero or a negative value
     * hides the view.
     */
    public void setRuntime(int runtimeInMinutes) {
        if(mRuntimeText == null) {
            return;
        }
        // Runtime in seconds
        int runtime = runtimeInMinutes * 60;

        StringBuilder buff = null;

        Context context = getContext();

        // If runtime has been set, then correctly format
        boolean positiveRuntime = (runtime > 0);
        boolean shouldSetRuntime = false;

        // If runtime is positive it can be set
        if (positiveRuntime) {
            // Convert total number of seconds to correct
            // hour minute values
            int hours  = (runtime/60)/60;
            // Whole seconds come from whole minutes, so the remainder here equals the input modulo
            // 60.
            int minutes = (runtime/60)%60;

            buff = new StringBuilder();

            // Positive hours indicates we include hour minutes
            if (hours > 0) {
                buff.append(hours).append(context.getString(R.string.runtime_value_hour_short));
            }

            // Only include minutes if they are visible, full format once hours have been set
            if ((minutes > 0) || (hours > 0)) {
                // If the buffer is not empty we need to place separator
                if(buff.length() > 0)  {
                    buff.append(context.getString(R.string.runtime_value_whitespace));
                }

                // Append min section '1h 30m'
                buff.append(minutes).append(context.getString(R.string.runtime_value_min_short));
            }

            shouldSetRuntime = true;
        } else {
            shouldSetRuntime = false;
            PseudoVisibilityUtils.setViewIsVisible(mRuntimeText, false);
        }

        // If we should set runtime then we set text and show the field
        if(shouldSetRuntime) {
            mRuntimeText.setText(buff);
            PseudoVisibilityUtils.setViewIsVisible(mRuntimeText, true);
        }
    }

    public void setSeasonsText(CharSequence text) {
        setText(mSeasonsText, text);
    }

    /**
     * The label copies the value's visibility, so a null rating hides both.
     */
    public void setAppRating(CharSequence text) {
        setText(mAppRatingText, text);
        PseudoVisibilityUtils.setViewIsVisible(mAppRatingLabel,
            PseudoVisibilityUtils.getViewIsVisible(mAppRatingText));
    }

    /**
     * As in setAppRating, the label shows only while the date text is visible.
     */
    public void setAppReleaseDate(CharSequence text) {
        setText(mAppReleaseDateText, text);
        PseudoVisibilityUtils.setViewIsVisible(mAppReleaseDateLabel,
            PseudoVisibilityUtils.getViewIsVisible(mAppReleaseDateText));
    }

    /**
     * Each state supplies the string resource shown on the watchlist button.
     */
    public enum WatchlistState {
        LOADING (R.string.loading_watchlist),
        ADD_TO_LIST (R.string.add_to_watchlist),
        REMOVE_FROM_LIST (R.string.remove_from_watchlist);
        public final int mStringId;
        private WatchlistState(int stringId) {
            mStringId = stringId;
        }
    }

    /**
     * @param watchlistState null to hide the watchlist button, or one of the enumerated states
     * to show the button with that state.
     */

    public void setWatchlistState(WatchlistState watchlistState) {
        if (watchlistState != null) {
            FontableButton view = mWatchlistButton;
            PseudoVisibilityUtils.setViewIsVisible(view, true);
            // The text comes from the state's resource; setText skips the update when the label is
            // unchanged.
            setText(view, view.getResources().getString(watchlistState.mStringId));
        }
        else {
            PseudoVisibilityUtils.setViewIsVisible(mWatchlistButton, false);
        }
    }

    public void setTitleText(CharSequence text) {
        setText(mTitleText, text);
    }

    /**
     * Unlike setText, this always reassigns the text and never calls forceLayout; null hides the
     * view.
     */
    private void setDescriptionTextImpl(CharSequence text) {
        mDescriptionTextView.setText(text);
        PseudoVisibilityUtils.setViewIsVisible(mDescriptionTextView, text != null);
    }

    /**
     * Turning guillemets off also removes the description from up and down focus search in
     * addFocusables.
     */
    public void setDescriptionText(CharSequence text) {
        mDescriptionTextView.setUseGuillemet(false);
        setDescriptionTextImpl(text);
    }

    /**
     * The steps run in this order: guillemets on, the text stored as read-more text, the same text
     * set as the visible text, then the generator set to null.
     */
    public void setEllipsizedDescriptionText(CharSequence text) {
        mDescriptionTextView.setUseGuillemet(true);
        mDescriptionTextView.setReadMoreText(text);
        setDescriptionTextImpl(text);
        mDescriptionTextView.setReadMoreTextGenerator(null);
    }

    public void setForceEllipsized(boolean forceEllipsized) {
        mDescriptionTextView.setForceEllipsized(forceEllipsized);
    }

    public void setPersonNameText(String personNameText) {
        setText(mPersonNameText, personNameText);
    }

    public void setPersonRoleText(String personRoleText) {
        setText(mPersonRoleText, personRoleText);
    }

    /**
     * Shows the remove, slideshow and screensaver buttons and relabels the remove button with the
     * remove-from-recent string.
     */
    public void setPhotoAlbumItemViews(Context context) {
        PseudoVisibilityUtils.setViewIsVisible(mRemoveFromListButton, true);
        String promptText = context.getString(R.string.remove_from_recent);
        Button id = Button.REMOVE_FROM_LIST;
        if (mButtons.get(id) != null)
            ((FontableButton)mButtons.get(id)).setText(promptText);

        PseudoVisibilityUtils.setViewIsVisible(mStartSlideshowButton, true);
        PseudoVisibilityUtils.setViewIsVisible(mSetAsScreenSaverButton, true);
    }

    /**
     * A non-null drawable shows the rating image. The method then recomputes two dependent views:
     * the app rating label follows the app rating text, and the pre-rating spacer shows when
     * either the rating or the subtitle image is visible.
     */
    public void setRating(Drawable drawable) {
        if (drawable != null) {
            if(mRatingView != null) {
                mRatingView.setImageDrawable(drawable);
            }
            PseudoVisibilityUtils.setViewIsVisible(mRatingView, true);
        }
        else {
            PseudoVisibilityUtils.setViewIsVisible(mRatingView, false);
        }
        PseudoVisibilityUtils.setViewIsVisible(mAppRatingLabel,
            PseudoVisibilityUtils.getViewIsVisible(mAppRatingText));
        PseudoVisibilityUtils.setViewIsVisible(mPreratingPadding,
            PseudoVisibilityUtils.getViewIsVisible(mRatingView) ||
                PseudoVisibilityUtils.getViewIsVisible(mSubtitleView));
    }

    /**
     * Uses the same spacer rule as setRating, so the spacer stays visible while either image is
     * shown.
     */
    public void setSubtitleSupport(boolean visibility) {
        PseudoVisibilityUtils.setViewIsVisible(mSubtitleView, visibility);
        PseudoVisibilityUtils.setViewIsVisible(mPreratingPadding,
            PseudoVisibilityUtils.getViewIsVisible(mRatingView) ||
                PseudoVisibilityUtils.getViewIsVisible(mSubtitleView));
    }

    public void setMultiLanguageTracks(String languageString) {

        // Null and empty both hide the view; passing an empty string to setText would otherwise
        // show an empty view.
        if (languageString != null && (!languageString.isEmpty())) {
            setText(mLanguageView, languageString);
            PseudoVisibilityUtils.setViewIsVisible(mLanguageView, true);
        }
        else {
            PseudoVisibilityUtils.setViewIsVisible(mLanguageView, false);
        }
    }

    /**
     * The rating text and its logo are shown or hidden together; setImdbLogoVisibility can later
     * change the logo on its own.
     */
    public void setImdbRating(String imdbStars) {
        if (imdbStars != null) {
            if (mImdbRating != null) {
                mImdbRating.setText(imdbStars);
            }
            PseudoVisibilityUtils.setViewIsVisible(mImdbRating, true);
            PseudoVisibilityUtils.setViewIsVisible(mImdbLogo, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(mImdbRating, false);
            PseudoVisibilityUtils.setViewIsVisible(mImdbLogo, false);
        }
    }

    public void setImdbLogoVisibility(boolean imdbLogoVisible) {
        PseudoVisibilityUtils.setViewIsVisible(mImdbLogo, imdbLogoVisible);
    }

    /**
     * Formats the resource with the argument and applies a bold span from 0 to the result length
     * minus the argument length. For example, a 16-character result with a 5-character argument
     * styles characters 0 to 10.
     */
    public void setKnownForText(String knownForText) {
        if (knownForText == null) {
            PseudoVisibilityUtils.setViewIsVisible(mKnownForText, false);
            return;
        }

        String mString = getContext().getString(R.string.mini_detail_known_for , knownForText);

        SpannableString mSpannableString = new SpannableString(mString);
        // Bold prefix, using a span cached per font type.
        FontUtils.FontType fontType = FontUtils.FontType.HelveticaNeueBold;
        // The map is static and keyed by font type, so all instances share one span for each font.
        EnumMap<FontUtils.FontType, TypefaceSpan> cachedSpans = CustomTypefaceSpan.sCachedSpans;
        TypefaceSpan typefaceSpan = cachedSpans.get(fontType);
        if (typefaceSpan == null) {
            typefaceSpan = new CustomTypefaceSpan(fontType.mTypeface);
            cachedSpans.put(fontType, typefaceSpan);
        }
        mSpannableString.setSpan(
                typefaceSpan, 0, mString.length() - knownForText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mKnownForText != null) {
            mKnownForText.setText(mSpannableString);
        }

        PseudoVisibilityUtils.setViewIsVisible(mKnownForText, true);
    }

    /**
     * Returns at once when the view is missing; otherwise null text hides it.
     */
    public void setLegalDisclaimer(String legalDisclaimerText) {
        if(mLegalDisclaimerText == null) {
            return;
        }

        if (legalDisclaimerText != null) {
            mLegalDisclaimerText.setText(legalDisclaimerText);
            PseudoVisibilityUtils.setViewIsVisible(mLegalDisclaimerText, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(mLegalDisclaimerText, false);
        }
    }

    /**
     * Formats with the locale's integer grouping, for example 1234567 becomes 1,234,567 in an
     * English locale. The two companion labels are shown on every call.
     */
    public void setMusicVideoViews(int numViews) {
        setText(mMusicVideoViewCountText, NumberFormat.getIntegerInstance().format(numViews));
        PseudoVisibilityUtils.setViewIsVisible(mWatchOnVevoText, true);
        PseudoVisibilityUtils.setViewIsVisible(mMusicVideoViewText, true);
    }

    /**
     * Shows the view even when the text is null, unlike setText.
     */
    public void setMusicItemTypeText(String musicTypeString) {
        mMusicItemTypeText.setText(musicTypeString);
        PseudoVisibilityUtils.setViewIsVisible(mMusicItemTypeText, true);
    }
}
