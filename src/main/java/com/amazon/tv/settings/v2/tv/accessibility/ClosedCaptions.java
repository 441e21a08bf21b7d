/*
 * Builds the closed-caption settings screen as a tree of Layout nodes and writes the user's
 * choices back through the handlers from ClosedCaptionsSettingHandlers. The constructor fills nine
 * option lists from resources, with opacity steps taken from live setting ranges on API 34 and
 * later, and each list owns its own block of item ids. mClosedCaptionsLayoutGetter assembles the
 * screen from per-setting LayoutGetters, each mapping a stored value to an item id. Clicked ids
 * come back through onSelectionItemClicked, which finds the owning list and queues an asynchronous
 * write. Toggles and reset also write, then call refreshView when they succeed.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.CaptioningManager;

import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.tv.settings.v2.Constants;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.details.CaptionSettingsManager;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sol.connector.SettingDef;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.connector.Slider;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.util.ResourceMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import lombok.NonNull;

public final class ClosedCaptions implements NonMemberModeQueryCallback {

    public static final String TAG = Utils.getSafeTag("ClosedCaptions");

    /**
     * Secure-settings key for the hard-of-hearing switch, where 1 means on.
     * mHardOfHearingBooleanGetter reads it with a default of 0, and toggleClosedCaptions writes 0
     * to it. The switch built in mClosedCaptionsLayoutGetter uses the same literal string as its
     * key.
     */
    private static final String HARD_OF_HEARING_MODE_SCHEMA = "com.amazon.tv.settings.accesibility.hard_of_hearing_mode";
    
    /**
     * Context for every setting read and write. The constructor assigns it before building any
     * list, because getOpacityValues can reach getIntArrayAsStringArray, which reads resources
     * through it.
     */
    public final Context         mContext;
    /**
     * Reads the master caption state from the toggle handler on every call instead of caching it;
     * mClosedCaptionsLayoutGetter uses it to decide whether any option rows are shown.
     */
    public final Layout.BooleanGetter mClosedCaptionsBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            return mClosedCaptionsSettingHandlers.getToggleSettingHandler().getSetting(mContext);
        }
    };
    /**
     * Rebuilds the whole options layout from current state on each call, and returns an empty
     * Layout while captions are off. Otherwise it adds, in this order: the text, text background
     * and window background sections (each only if at least one of its settings is supported), the
     * hard-of-hearing switch when its feature checks pass, the web-settings switch outside
     * non-member mode, and finally the reset action.
     */
    public final Layout.LayoutGetter mClosedCaptionsLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            Layout ret = new Layout();
            if (!mClosedCaptionsBooleanGetter.get()) {
                Log.i(TAG, "Closed caption is not enabled, hide setting options");
                return ret;
            }

            Context context = mContext;
            Resources res = context.getResources();
            // Looked up on every build, even when non-member mode hides the switch whose details
            // text it fills.
            String amazonWebSettingsUrl = ResourceMgr.getInstance(context).getString("aiv_cc_url");
            Layout.Header.Builder builder;
            Layout.Header textHead;
            boolean captionsTextSizeSupported;
            boolean captionsTextColorSupported;
            boolean captionsTextOpacitySupported;
            boolean captionsTextFontSupported;
            boolean captionsEdgeTypeSupported;

            //text section
            builder = new Layout.Header.Builder(-1, res, "text_option_key");
            builder.title(R.string.closed_caption_text);
            builder.detailsPane(mCaptionsPreviewDetailsProvider);
            textHead = builder.build();

            // Support is checked again on every build. When LiveSettingManagerUtil.init reports
            // back and refreshes the view, rows hidden earlier can therefore appear; the option
            // lists themselves stay as the constructor built them.
            captionsTextSizeSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_TEXT_SIZE);
            captionsTextColorSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_TEXT_COLOR);
            captionsTextOpacitySupported = isCaptionSettingSupported(Accessibility.CAPTIONS_TEXT_OPACITY);
            captionsTextFontSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_TEXT_FONT);
            captionsEdgeTypeSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_EDGE_TYPE);

            if (captionsTextSizeSupported) {
                textHead.add(mTextSizeLayoutGetter);
            }
            if (captionsTextColorSupported) {
                textHead.add(mTextColorLayoutGetter);
            }
            if (captionsTextOpacitySupported) {
                textHead.add(mTextOpacityLayoutGetter);
            }
            if (captionsTextFontSupported) {
                textHead.add(mTextFontLayoutGetter);
            }
            if (captionsEdgeTypeSupported) {
                textHead.add(mTextEdgeStyleLayoutGetter);
            }
            // A section whose settings are all unsupported is left out rather than shown as an
            // empty header.
            if(!captionsEdgeTypeSupported && !captionsTextSizeSupported && !captionsTextColorSupported && !captionsTextOpacitySupported && !captionsTextFontSupported) {
                Log.i(TAG, "Hide closed caption text setting options.");
            } else {
                ret.add(textHead);
            }

            //text background section
            builder = new Layout.Header.Builder(-1, res, "text_background_option_key");
            builder.title(R.string.closed_caption_text_background);
            builder.detailsPane(mCaptionsPreviewDetailsProvider);
            Layout.Header textBackgroundHead = builder.build();

            // Same rule as the text section: the header is added only if background color or
            // background opacity is supported.
            boolean captionsBackgroundColorSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_BACKGROUND_COLOR);
            boolean captionsBackgroundOpacitySupported = isCaptionSettingSupported(Accessibility.CAPTIONS_BACKGROUND_OPACITY);
            if (captionsBackgroundColorSupported) {
                textBackgroundHead.add(mTextBackgroundColorLayoutGetter);
            }
            if (captionsBackgroundOpacitySupported) {
                textBackgroundHead.add(mTextBackgroundOpacityLayoutGetter);
            }
            if (!captionsBackgroundColorSupported && !captionsBackgroundOpacitySupported) {
                Log.i(TAG, "Hide closed caption background setting options.");
            } else {
                ret.add(textBackgroundHead);
            }

            //window background section
            builder = new Layout.Header.Builder(-1, res, "window_background_option_key");
            builder.title(R.string.closed_caption_window_background);
            builder.detailsPane(mCaptionsPreviewDetailsProvider);
            Layout.Header windowBackgroundHead = builder.build();

            // Same rule again for the window background: with both support flags false there is no
            // window section.
            boolean captionsWindowBackgroundColorSupported = isCaptionSettingSupported(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);
            boolean captionsWindowBackgroundOpacitySupported= isCaptionSettingSupported(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY);
            if (captionsWindowBackgroundColorSupported) {
                windowBackgroundHead.add(mWindowBackgroundColorLayoutGetter);
            }
            if (captionsWindowBackgroundOpacitySupported) {
                windowBackgroundHead.add(mWindowBackgroundOpacityLayoutGetter);
            }
            if (!captionsWindowBackgroundColorSupported && !captionsWindowBackgroundOpacitySupported) {
                Log.i(TAG, "Hide closed caption window background setting options.");
            } else {
                ret.add(windowBackgroundHead);
            }

            // The hard-of-hearing switch needs both Utils.isArgonEnabled and the feature flag from
            // the feature accessor; if either is false the row is not built at all.
            if (Utils.isArgonEnabled(context) && FireTVLogicaHelper.getFireTvLogicaFeatureAccessor().
                    getFeatureValue(FireTvLogicaBoolFeatureType.IS_CLOSED_CAPTIONS_HARD_OF_HEARING_AVAILABLE,
                            FireTVLogicaHelper.getFireTvLogicaFeatureContext(context)))
            {
                // Its on or off state comes from mHardOfHearingBooleanGetter, which is the secure
                // setting stored under the same key string passed here.
                Layout.Switch.Builder hardOfHearingBuilder =
                        new Layout.Switch.Builder(8,
                                res,"com.amazon.tv.settings.accesibility.hard_of_hearing_mode");
                hardOfHearingBuilder.title(R.string.hard_of_hearing_mode_title);
                hardOfHearingBuilder.detailsPane(R.string.hard_of_hearing_mode_details);
                hardOfHearingBuilder.switchState(mHardOfHearingBooleanGetter);
                ret.add(hardOfHearingBuilder.build());
            }

            // Use Amazon web settings for Prime Video captions
            if (!mIsNonMemberMode) {
                Layout.Switch.Builder useAmazonWebSettingsForAivCaptionsSwitch = new Layout.Switch.Builder(2, res, "amazon_web_settings_aiv_captions_key");
                useAmazonWebSettingsForAivCaptionsSwitch.title(R.string.use_amazon_web_settings_for_prime_video_captions_title);
                useAmazonWebSettingsForAivCaptionsSwitch.detailsPane(res.getString(R.string.use_amazon_web_settings_for_prime_video_captions_details, amazonWebSettingsUrl));
                useAmazonWebSettingsForAivCaptionsSwitch.switchState(mUseAmazonWebSettingsForAivCaptionsBooleanGetter);

                ret.add(useAmazonWebSettingsForAivCaptionsSwitch.build());
            }

            //reset all
            Layout.Action.Builder resetBuilder = new Layout.Action.Builder(res, -1, 100, "reset_to_defaults_key");
            resetBuilder.title(R.string.reset_to_defaults_title);
            resetBuilder.detailsPane(R.string.reset_to_defaults_details);
            ret.add(resetBuilder.build());

            return ret;
        }
    };
    
    /**
     * A stored size that matches no item value, null included, falls back to the first size
     * through getSelectionItem.
     */
    public final Layout.LayoutGetter mTextSizeLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> textSizeHandler = mClosedCaptionsSettingHandlers.getTextSizeSettingHandler();
            String currentTextSize = textSizeHandler.getSetting(mContext);
            Log.d(TAG, "Showing current text size value: " + currentTextSize);
            int currentTextSizeId = getSelectionItem(currentTextSize, mTextSizes).itemId;
            return createCaptionSelectionGroup(mTextSizes, "text_size_option_key", "_text_size_key", R.string.text_size, currentTextSizeId);
        }
    };

    /**
     * A non-null stored color is matched exactly against the item values, and a null one goes to
     * getDefaultItemInList. The items buildSelectionItemList makes carry isDefault false, so for
     * the lists as the constructor builds them, a null color and an unmatched color both reach the
     * fixed fallback below.
     */
    public final Layout.LayoutGetter mTextColorLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> textColorHandler = mClosedCaptionsSettingHandlers.getTextColorSettingHandler();

            String currentTextColor = textColorHandler.getSetting(mContext);
            Log.i(TAG, "getTextColorId : " + currentTextColor);

            Integer currentTextColorId;
            if (currentTextColor != null) {
                currentTextColorId = getColorId(mTextColors, currentTextColor);
            } else {
                currentTextColorId = getDefaultItemInList(mTextColors);
            }
            if(currentTextColorId == null) {
                 //no color was found in the lists, wouldn't happen but just in case
                Log.e(TAG, "getTextColorId - returning first color option because no color match from setting to available options");
                // 2000 is the itemIdStart given to mTextColors, so this selects the first text
                // color.
                currentTextColorId = 2000;
            }
            return createCaptionSelectionGroup(mTextColors, "text_color_option_key", "_text_color_key",R.string.text_color, currentTextColorId);
        }
    };

    /**
     * A value of -1 from the handler means the value is not available yet, and it yields the
     * grayed-out fetching layout. Any other value is snapped to the nearest option: for example,
     * 70 checked against 0, 50 and 100 selects 50.
     */
    public final Layout.LayoutGetter mTextOpacityLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<Integer> textOpacityHandler = mClosedCaptionsSettingHandlers.getTextOpacitySettingHandler();
            int currentTextOpacity = textOpacityHandler.getSetting(mContext);
            int currentTextOpacityId;
            if (currentTextOpacity == -1) {
                currentTextOpacityId = -1; // Postpone creating a SelectionGroup until we're able to get the opacity options from SOL
            } else {
                currentTextOpacityId = getOpacityId(mTextOpacityList, currentTextOpacity);
            }
            return createCaptionSelectionGroup(mTextOpacityList, "text_opacity_option_key", "_text_opacity_key", R.string.text_opacity, currentTextOpacityId);
        }
    };

    /**
     * Starts with the first font's id and replaces it only on an exact TextUtils.equals match, so
     * a null or unknown stored font shows the first font as selected.
     */
    public final Layout.LayoutGetter mTextFontLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> textFontHandler = mClosedCaptionsSettingHandlers.getTextFontSettingHandler();
            String currentTextFont = textFontHandler.getSetting(mContext);
            int currentTextFontId = mTextFonts.get(0).itemId;
            for (SelectionItem selectionItem : mTextFonts) {
                if (TextUtils.equals(selectionItem.value, currentTextFont)) {
                    currentTextFontId = selectionItem.itemId;
                    break;
                }
            }
            return createCaptionSelectionGroup(mTextFonts, "text_font_option_key", "_text_font_key", R.string.text_font, currentTextFontId);
        }
    };

    /**
     * A null or unmatched edge style selects the first entry, through getSelectionItem.
     */
    public final Layout.LayoutGetter mTextEdgeStyleLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> textEdgeStyleHandler = mClosedCaptionsSettingHandlers.getTextEdgeStyleSettingHandler();
            String currentTextEdgeStyle = textEdgeStyleHandler.getSetting(mContext);
            int currentTextEdgeStyleId = getSelectionItem(currentTextEdgeStyle, mTextEdgeStyles).itemId;
            return createCaptionSelectionGroup(mTextEdgeStyles, "text_edge_style_option_key", "_text_edge_style_key", R.string.text_edge_style, currentTextEdgeStyleId);
        }
    };

    /**
     * Same lookup as text color, with 6000, the id of the first text background color, as the last
     * fallback.
     */
    public final Layout.LayoutGetter mTextBackgroundColorLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> textBackgroundColorHandler = mClosedCaptionsSettingHandlers.getTextBackgroundColorSettingHandler();
            String currentTextBackgroundColor = textBackgroundColorHandler.getSetting(mContext);
            Integer currentTextBackgroundColorId;
            if (currentTextBackgroundColor != null) {
                currentTextBackgroundColorId = getColorId(mTextBackgroundColors, currentTextBackgroundColor);
            } else {
                currentTextBackgroundColorId = getDefaultItemInList(mTextBackgroundColors);
            }
            if(currentTextBackgroundColorId == null) {
                //no color was found in the lists, wouldn't happen but just in case
                Log.e(TAG, "getTextBackgroundColorId - returning first color option because no color match from setting to available options");
                currentTextBackgroundColorId = 6000;
            }
            return createCaptionSelectionGroup(mTextBackgroundColors, "text_background_color_option_key", "_text_background_color_key", R.string.text_background_color, currentTextBackgroundColorId);
        }
    };

    /**
     * Same as text opacity: -1 gives the fetching layout, and any other value selects the nearest
     * background opacity step.
     */
    public final Layout.LayoutGetter mTextBackgroundOpacityLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<Integer> textBackgroundOpacityHandler = mClosedCaptionsSettingHandlers.getTextBackgroundOpacitySettingHandler();
            int currentTextBackgroundOpacity = textBackgroundOpacityHandler.getSetting(mContext);
            int currentTextBackgroundOpacityId;
            if (currentTextBackgroundOpacity == -1) {
                currentTextBackgroundOpacityId = -1; // Postpone creating a SelectionGroup until we're able to get the opacity options from SOL
            } else {
                currentTextBackgroundOpacityId = getOpacityId(mTextBackgroundOpacityList, currentTextBackgroundOpacity);
            }
            return createCaptionSelectionGroup(mTextBackgroundOpacityList, "text_background_opacity_option_key", "_text_background_opacity_key", R.string.text_background_opacity, currentTextBackgroundOpacityId);
        }
    };

    /**
     * Same lookup as text color, with 8000, the id of the first window color, as the last
     * fallback.
     */
    public final Layout.LayoutGetter mWindowBackgroundColorLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<String> windowBackgroundColorHandler = mClosedCaptionsSettingHandlers.getWindowBackgroundColorSettingHandler();
            String currentWindowBackgroundColor = windowBackgroundColorHandler.getSetting(mContext);
            Integer currentWindowBackgroundColorId;
            if (currentWindowBackgroundColor != null) {
                currentWindowBackgroundColorId = getColorId(mWindowBackgroundColors, currentWindowBackgroundColor);
            } else {
                currentWindowBackgroundColorId = getDefaultItemInList(mWindowBackgroundColors);
            }
            if(currentWindowBackgroundColorId == null) {
                // No color was found in the lists, wouldn't happen but just in case
                Log.e(TAG, "getWindowBackgroundColorId - returning first color option because no color match from setting to available options");
                currentWindowBackgroundColorId = 8000;
            }
            return createCaptionSelectionGroup(mWindowBackgroundColors, "window_background_color_option_key", "_window_background_color_key", R.string.window_background_color, currentWindowBackgroundColorId);
        }
    };

    /**
     * Same as text opacity, but checked against the window opacity list, which is built from its
     * own slider range or resource.
     */
    public final Layout.LayoutGetter mWindowBackgroundOpacityLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public @NonNull Layout get() {
            final SettingHandler<Integer> windowBackgroundOpacityHandler = mClosedCaptionsSettingHandlers.getWindowBackgroundOpacitySettingHandler();
            int currentWindowBackgroundOpacity = windowBackgroundOpacityHandler.getSetting(mContext);
            int currentWindowBackgroundOpacityId;
            if (currentWindowBackgroundOpacity == -1) {
                currentWindowBackgroundOpacityId = -1; // Postpone creating a SelectionGroup until we're able to get the opacity options from SOL
            } else {
                currentWindowBackgroundOpacityId = getOpacityId(mWindowBackgroundOpacityList, currentWindowBackgroundOpacity);
            }
            return createCaptionSelectionGroup(mWindowBackgroundOpacityList, "window_background_opacity_option_key", "_window_background_opacity_key", R.string.window_background_opacity, currentWindowBackgroundOpacityId);
        }
    };

    /**
     * One instance is shared by every section header, option header and selection item, so each of
     * them shows the caption preview fragment as its details pane.
     */
    public final CaptionPreviewDetailsProvider mCaptionsPreviewDetailsProvider = new CaptionPreviewDetailsProvider();

    /**
     * The nine option lists are built once in the constructor and never replaced. Their ids start
     * at 1000, 2000 and so on up to 9000, one block per list in declaration order. Ids therefore
     * stay distinct while each list has fewer than 1000 entries, and onSelectionItemClicked
     * depends on that to find the owning list.
     */
    public final List<SelectionItem> mTextSizes;
    public final List<SelectionItem> mTextColors;
    public final List<SelectionItem> mTextOpacityList;
    public final List<SelectionItem> mTextFonts;
    public final List<SelectionItem> mTextEdgeStyles;
    public final List<SelectionItem> mTextBackgroundColors;
    public final List<SelectionItem> mTextBackgroundOpacityList;
    public final List<SelectionItem> mWindowBackgroundColors;
    public final List<SelectionItem> mWindowBackgroundOpacityList;
    /**
     * Source of every SettingHandler read or written here, taken from
     * ClosedCaptionsSettingHandlers.getInstance().
     */
    public final ClosedCaptionsSettingHandlers mClosedCaptionsSettingHandlers;
    public final SecureSettingsHelper mSecureSettingsHelper;
    /**
     * Hides the web-settings switch while true. The constructor sets it on 3P smart TVs, and
     * onNonMemberStatusAvailable clears it.
     */
    public boolean mIsNonMemberMode;

    /**
     * Reads the hard-of-hearing secure setting with a default of 0. Only the value 1 counts as on,
     * so a missing key or any other number reads as off.
     */
    public final Layout.BooleanGetter mHardOfHearingBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get()
        {
            int hardOfHearingDefault = 0;
            int ret = mSecureSettingsHelper.readIntFromSettingsDb(hardOfHearingDefault, HARD_OF_HEARING_MODE_SCHEMA);
            return ret == 1;
        }
    };

    /**
     * The handler value is cast to int, and only 1 turns the switch on, matching the 1 or 0 that
     * toggleUseAmazonWebSettingsForAivCaptions writes.
     */
    public final Layout.BooleanGetter mUseAmazonWebSettingsForAivCaptionsBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            int currentUseAmazonWebSettingsForAivCaptions = (int)mClosedCaptionsSettingHandlers.getUseAmazonWebSettingsForAivCaptionsSettingHandler().getSetting(mContext);
            return currentUseAmazonWebSettingsForAivCaptions == 1;
        }
    };

    /**
     * One option row. itemId is what the selection group reports on click, name is the label shown
     * and also the prefix of the item's metric name, and value is what gets written to the
     * setting.
     */
    public static final class SelectionItem {
        public final int itemId;
        public final @NonNull String name;
        public final @NonNull String value;
        public final boolean isDefault;

        /**
         * Label-only item: its value is empty and isDefault is true.
         */
        public SelectionItem(int itemId, @NonNull String name) {
            this(itemId, name, "", true);
        }

        /**
         * Value item with isDefault false; buildSelectionItemList uses this form for every list it
         * builds.
         */
        public SelectionItem(int itemId, @NonNull String name, @NonNull String value) {
            this(itemId, name, value, false);
        }

        public SelectionItem(int itemId, @NonNull String name, @NonNull String value, boolean isDefault) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }

            if (value == null) {
                throw new NullPointerException("value is marked non-null but is null");
            }
            this.itemId = itemId;
            this.name = name;
            this.value = value;
            this.isDefault = isDefault;
        }

        /**
         * Two items are equal when the other object is a SelectionItem with the same itemId, name
         * and value; isDefault plays no part.
         */
        public boolean equals(Object other) {
            boolean result;
            if (!(other instanceof SelectionItem)) {
                result = false;
            } else {
                SelectionItem other2 = (SelectionItem)other;
                if (other2.itemId != this.itemId) {
                    result = false;
                } else {
                    Object this$name = other2.name;
                    Object other$name = this.name;
                    if (this$name == null && other$name == null || ((String)this$name != null || (String)other$name == null) && ((String)this$name == null || (String)other$name != null) && ((String)this$name).equals(other$name)) {
                        Object this$value = other2.value;
                        Object other$value = this.value;
                        if (this$value != null || other$value != null) {
                            if ((String)this$value == null) {
                                return false;
                            }

                            if ((String)other$value == null) {
                                return false;
                            }

                            if (!((String)this$value).equals(other$value)) {
                                return false;
                            }
                        }

                        result = true;
                        return result;
                    } else {
                        return false;
                    }
                }
            }

            return result;
        }

        /**
         * XORs itemId with the hashes of name and value, so items that are equal under equals,
         * having the same three fields, also hash alike.
         */
        public int hashCode() {
            int result = (this.name == null ? 0 : this.name.hashCode()) ^ this.itemId;
            result = (this.value == null ? 0 : this.value.hashCode()) ^ result;
            return result;
        }

        /**
         * Prints itemId, name and value; isDefault is not included.
         */
        public String toString() {
            return "SelectionItem{itemId=" + this.itemId + ", name='" + this.name + '\'' + ", value='" + this.value + '\'' + '}';
        }
    }

    /**
     * Builds the option lists first, then starts the non-member check and
     * LiveSettingManagerUtil.init, whose callbacks can call refreshView. mContext is set before
     * any list because the opacity fallback reads resources through it.
     */
    public ClosedCaptions(@NonNull Context context, ClosedCaptionSettings mSysAppClosedCaptionSettings) {
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        } else {
            mContext = context;
            final CaptioningManager captioningManager = (CaptioningManager)context.getSystemService(Context.CAPTIONING_SERVICE);
            mClosedCaptionsSettingHandlers = ClosedCaptionsSettingHandlers.getInstance();
            mSecureSettingsHelper = new SecureSettingsHelper(context);
            new CaptionSettingsManager(captioningManager, mSysAppClosedCaptionSettings);
            
            Resources res = context.getResources();
            // On API 34 and later the streamline value and title arrays are used; size ids start
            // at 1000.
            mTextSizes = this.buildSelectionItemList(Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_font_size_values_streamline) : res.getStringArray(R.array.captions_font_size_values), Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_font_size_titles_streamline) : res.getStringArray(R.array.captions_font_size_titles), 1000);
            String[] mTextColorNames = res.getStringArray(R.array.captions_font_color_titles);
            mTextColors = buildSelectionItemList(Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_font_color_values_streamline) : res.getStringArray(R.array.captions_font_color_values), mTextColorNames, 2000);
            // Opacity values come from the live slider range on API 34 and later, and from an int
            // resource otherwise. On newer builds the titles are the values with % appended. Older
            // builds use the title resource, which must have at least as many entries as there are
            // values.
            String[] mTextOpacityValues = getOpacityValues(Accessibility.CAPTIONS_TEXT_OPACITY, R.array.captions_font_opacity_values);
            mTextOpacityList = this.buildSelectionItemList(mTextOpacityValues, Utils.isBuildVersion34orLater() ? getOpacityTitles(mTextOpacityValues) : res.getStringArray(R.array.captions_font_opacity_titles), 3000);
            String[] mTextFontValues = Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_typeface_values_streamline) : res.getStringArray(R.array.captions_typeface_values);
            // Font and edge style values and names pass through
            // CaptionSettingsManager.getEnumerationData with the resource arrays as input, and the
            // lists are built from whatever arrays it returns.
            CaptionSettingsManager.EnumerationData enumerationData = CaptionSettingsManager.getEnumerationData(Accessibility.CAPTIONS_TEXT_FONT, mTextFontValues, res.getStringArray(R.array.captions_typeface_titles));
            mTextFonts = this.buildSelectionItemList(enumerationData.values, enumerationData.names, 4000);
            String[] mTextEdgeStyleNames = res.getStringArray(R.array.captions_edge_type_titles);
            String[] mTextEdgeStyleValues = res.getStringArray(R.array.captions_edge_type_values);
            
            enumerationData = CaptionSettingsManager.getEnumerationData(Accessibility.CAPTIONS_EDGE_TYPE, mTextEdgeStyleValues, mTextEdgeStyleNames);
            mTextEdgeStyles = this.buildSelectionItemList(enumerationData.values, enumerationData.names, 5000);
            String[] mTextBackgroundColorNames = res.getStringArray(R.array.captions_background_color_titles);
            String[] mTextBackgroundColorValues = Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_background_color_values_streamline) : res.getStringArray(R.array.captions_background_color_values);
            enumerationData = CaptionSettingsManager.getEnumerationData(Accessibility.CAPTIONS_BACKGROUND_COLOR, mTextBackgroundColorValues, mTextBackgroundColorNames);
            mTextBackgroundColors = this.buildSelectionItemList(enumerationData.values, enumerationData.names, 6000);
            String[] mTextBackgroundOpacityValues = getOpacityValues(Accessibility.CAPTIONS_BACKGROUND_OPACITY, R.array.captions_background_opacity_values);
            mTextBackgroundOpacityList = this.buildSelectionItemList(mTextBackgroundOpacityValues, Utils.isBuildVersion34orLater() ? getOpacityTitles(mTextBackgroundOpacityValues) : res.getStringArray(R.array.captions_background_opacity_titles), 7000);
            String[] mWindowBackgroundColorNames = res.getStringArray(R.array.captions_window_color_titles);
            mWindowBackgroundColors = this.buildSelectionItemList(Utils.isBuildVersion34orLater() ? res.getStringArray(R.array.captions_window_color_values_streamline) : res.getStringArray(R.array.captions_window_color_values), mWindowBackgroundColorNames, 8000);
            String[] mWindowBackgroundOpacityValues = getOpacityValues(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY, R.array.captions_window_opacity_values);
            mWindowBackgroundOpacityList = this.buildSelectionItemList(mWindowBackgroundOpacityValues, Utils.isBuildVersion34orLater() ? getOpacityTitles(mWindowBackgroundOpacityValues) : res.getStringArray(R.array.captions_window_opacity_titles), 9000);

            // Set to true before the asynchronous check, so the web-settings switch stays hidden
            // until onNonMemberStatusAvailable(false) arrives.
            if(Utils.is3PSmartTV()) {
                mIsNonMemberMode = true;
                Utils.checkNonMemberMode(context, this);
            }

            // Refreshes the options layout whenever live-setting init reports back, whatever
            // initStatus is, so support flags and current values are read again.
            LiveSettingManagerUtil.init(context.getApplicationContext(), (initStatus) -> {
                mClosedCaptionsLayoutGetter.refreshView();
            });
        }
    }

    // Without SOL on older builds a setting is assumed supported; from API 34 on SOL must report it
    private boolean isCaptionSettingSupported(SettingDef<?> settingDef) {
        SettingItem<?> settingItem = LiveSettingManagerUtil.getSettingItem(settingDef);
        boolean supported;
        if (Build.VERSION.SDK_INT >= 34) {
            supported = settingItem != null && settingItem.isSupported();
        } else {
            if (settingItem == null) {
                Log.i(TAG, "Default to enabled without SOL for setting item " + settingDef);
                return true;
            }
            supported = settingItem.isSupported();
        }
        Log.i(TAG, String.format("Setting item %s is supported: %s", settingDef, supported));
        return supported;
    }

    /**
     * Turns an int resource array into decimal strings, for example {0, 50, 100} into "0", "50",
     * "100"; used for opacity values before API 34.
     */
    @NonNull
    private String[] getIntArrayAsStringArray(int arrayId) {
        int[] intArray = mContext.getResources().getIntArray(arrayId);
        String[] stringArray = new String[intArray.length];

        for(int i = 0; i < intArray.length; i++) {
            stringArray[i] = String.valueOf(intArray[i]);
        }

        return stringArray;
    }

    /**
     * On API 34 and later, builds evenly spaced values from the setting's slider min, max and
     * tick. With no setting item or no slider, it logs and uses 0, 50 and 100. Before API 34 it
     * reads fallbackResId instead.
     */
    public final String[] getOpacityValues(SettingDef<Integer> settingDef, int fallbackResId) {
        if (Utils.isBuildVersion34orLater()) {
            SettingItem<?> setting = LiveSettingManagerUtil.getSettingItem(settingDef);

            if (setting != null) {
                Slider<?> sliderInfo = setting.getSliderInfo();

                if (sliderInfo != null) {
                    // Min, max and tick are cast to Integer, so the slider must hold integer
                    // bounds and tick.
                    int min  = (Integer) sliderInfo.getMin();
                    int max = (Integer) sliderInfo.getMax();

                    int step = (Integer) sliderInfo.getTick();
                    // A tick of 0 or below is raised to 1, so the division below never divides by
                    // zero.
                    step = Math.max(step, 1);

                    // Index i maps to min + i * step for i from 0 to (max - min) / step, so min 0,
                    // max 100 and tick 25 give 0, 25, 50, 75 and 100. Integer division drops any
                    // remainder: with tick 30 the list is 0, 30, 60 and 90, and 100 is not
                    // included.
                    return (String[]) IntStream.rangeClosed(0, (max - min) / step)
                            .map(new OpacityValueMapper(min, step))
                            .mapToObj(String::valueOf)
                            .toArray(new StringArrayFactory());
                }
            }

            String errorMsg = "SOL not available for " + settingDef + ", using default opacity values";
            Log.w(TAG, errorMsg);

            return new String[] {"0", "50", "100"};
        } else {
            return getIntArrayAsStringArray(fallbackResId);
        }
    }

    /**
     * Appends % to each value in order, for example "50" becomes "50%", so the titles line up one
     * to one with the values.
     */
    public static String[] getOpacityTitles(String[] opacityValues) {
        return (String[]) Arrays.stream(opacityValues)
                .map(val -> val + "%")
                .toArray(new TitleArrayFactory());
    }


    /**
     * Pairs values[i] with names[i] and gives consecutive ids starting at itemIdStart: for
     * example, start 3000 with three values gives 3000, 3001 and 3002. names must be at least as
     * long as values, and any extra names are ignored.
     */
    @NonNull
    private List<SelectionItem> buildSelectionItemList(@NonNull String[] values, @NonNull String[] names, int itemIdStart) {
        if (values == null) {
            throw new NullPointerException("values is marked non-null but is null");
        } else if (names == null) {
            throw new NullPointerException("names is marked non-null but is null");
        } else {
            int size = values.length;
            List<SelectionItem> list = new ArrayList<>(size);

            for(int i = 0; i < size; ++i) {
                list.add(new SelectionItem(itemIdStart + i, names[i], values[i]));
            }

            return list;
        }
    }

    /**
     * Maps a stored opacity to the id of the nearest option through getClosestSelectionItem.
     */
    private int getOpacityId(@NonNull List<SelectionItem> opacitySelectionItems, int currentOpacity) {
        if (opacitySelectionItems == null) {
            throw new NullPointerException("opacitySelectionItems is marked non-null but is null");
        } else {
            return getClosestSelectionItem(currentOpacity, opacitySelectionItems).itemId;
        }
    }

    /**
     * Scans linearly for the smallest absolute difference between currentValue and each item value
     * parsed as a float. Ties keep the earlier item because the comparison is strict, so 25
     * checked against 0 and 50 picks 0. The list must be non-empty and every value numeric.
     */
    @NonNull
    private SelectionItem getClosestSelectionItem(float currentValue, @NonNull List<SelectionItem> selectionItems) {
        if (selectionItems == null) {
            throw new NullPointerException("selectionItems is marked non-null but is null");
        } else {
            int closestIndex = -1;
            float minDiff = 0.0F;

            for(int i = 0; i < selectionItems.size(); ++i) {
                SelectionItem selectionItem = selectionItems.get(i);
                float diff = Math.abs(currentValue - Float.parseFloat(selectionItem.value));
                if (closestIndex == -1 || diff < minDiff) {
                    closestIndex = i;
                    minDiff = diff;
                }
            }

            return selectionItems.get(closestIndex);
        }
    }

    /**
     * Parses the value as an int and queues the update with no callback, so nothing here refreshes
     * the layout afterwards.
     */
    private void handleTextOpacityChange(@NonNull SelectionItem textOpacityItem) {
        if (textOpacityItem == null) {
            throw new NullPointerException("textOpacityItem is marked non-null but is null");
        } else {
            int newTextOpacity = Integer.parseInt(textOpacityItem.value);
            mClosedCaptionsSettingHandlers.getTextOpacitySettingHandler().updateSettingAsync(mContext, newTextOpacity, UpdateMode.GUI, null);
        }
    }

    /**
     * Returns the first item whose value equals the given one, and otherwise the first item in the
     * list. Because item values are never null, a null value always falls back to the first item.
     */
    @NonNull
    private SelectionItem getSelectionItem(String value, @NonNull List<SelectionItem> selectionItems) {
        if (selectionItems == null) {
            throw new NullPointerException("selectionItems is marked non-null but is null");
        } else {
            int index = 0;

            for(int i = 0; i < selectionItems.size(); ++i) {
                SelectionItem selectionItem = selectionItems.get(i);
                if (Objects.equals(selectionItem.value, value)) {
                    index = i;
                    break;
                }
            }

            return selectionItems.get(index);
        }
    }

    /**
     * A negative currentItemId stands for a value not yet known and yields the disabled fetching
     * layout. Otherwise it returns one Header keyed by metricPrefix, holding a SelectionGroup of
     * all the items with currentItemId preselected. Each item's metric name is its name followed
     * by metricPostfix, so an item named X with "_text_size_key" becomes "X_text_size_key".
     */
    @NonNull
    private Layout createCaptionSelectionGroup(@NonNull List<SelectionItem> selectionItems, @NonNull String metricPrefix, @NonNull String metricPostfix, int titleResId, int currentItemId) {
        if (selectionItems == null) {
            throw new NullPointerException("selectionItems is marked non-null but is null");
        } else if (metricPrefix == null) {
            throw new NullPointerException("optionMetric is marked non-null but is null");
        } else if (metricPostfix == null) {
            throw new NullPointerException("itemMetric is marked non-null but is null");
        } else {
            Context context = mContext;
            Resources res = context.getResources();
            if (currentItemId < 0) {
                return this.getFetchingLayout(metricPrefix, titleResId, context);
            } else {
                Layout.SelectionGroup.Builder selectionGroupBuilder = new Layout.SelectionGroup.Builder(selectionItems.size());

                // Items are added in list order, which is the order of the resource or slider
                // arrays they were built from.
                for (SelectionItem selectionItem : selectionItems) {
                    selectionGroupBuilder.add(selectionItem.name, null, selectionItem.itemId, mCaptionsPreviewDetailsProvider, selectionItem.name + metricPostfix);
                }

                Layout selectionGroupLayout = new Layout();
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, metricPrefix);
                headerBuilder.title(titleResId);
                headerBuilder.detailsPane(mCaptionsPreviewDetailsProvider);
                Layout.Header header = headerBuilder.build();
                // The preselected id belongs to this same list, since every getter resolves it
                // from the list it passes in or from that list's first id.
                selectionGroupBuilder.setInitialId(currentItemId);
                header.setSelectionGroup(selectionGroupBuilder.build());
                selectionGroupLayout.add(header);
                return selectionGroupLayout;
            }
        }
    }

    /**
     * Uses the same key, title and details pane as the real header, but is disabled through
     * DisabledBooleanGetter and has no options. The row therefore shows grayed out until a later
     * refresh supplies a valid id.
     */
    private Layout getFetchingLayout(@NonNull String optionMetric, int titleResId, Context context) {
        // Return a grayed out option while values are retrieved
        Layout.BooleanGetter grayedOut = new DisabledBooleanGetter();

        final Layout layout = new Layout();
        final Resources res = context.getResources();
        final Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, optionMetric);
        headerBuilder.title(titleResId);
        headerBuilder.detailsPane(mCaptionsPreviewDetailsProvider);
        headerBuilder.enabled(grayedOut);
        final Layout.Header header = headerBuilder.build();
        layout.add(header);
        return layout;
    }

    /**
     * Routes a clicked id to the first list that holds it, checking the lists in declaration
     * order, and calls that list's handler. An id found in no list does nothing.
     */
    public void onSelectionItemClicked(int itemId) {
        SelectionItem selectedItem;
        if ((selectedItem = findItemInSelectionItemList(mTextSizes, itemId)) != null) {
            handleTextSizeChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextColors, itemId)) != null) {
            handleTextColorChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextOpacityList, itemId)) != null) {
            handleTextOpacityChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextFonts, itemId)) != null) {
            handleTextFontChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextEdgeStyles, itemId)) != null) {
            handleTextEdgeStyleChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextBackgroundColors, itemId)) != null) {
            handleTextBackgroundColorChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mTextBackgroundOpacityList, itemId)) != null) {
            handleTextBackgroundOpacityChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mWindowBackgroundColors, itemId)) != null) {
            handleWindowBackgroundColorChange(selectedItem);
        } else if ((selectedItem = findItemInSelectionItemList(mWindowBackgroundOpacityList, itemId)) != null) {
            handleWindowBackgroundOpacityChange(selectedItem);
        }
    }

    /**
     * Returns the id of the first item whose value exactly equals newColor, or null when none
     * does; callers then fall back to a fixed first-item id.
     */
    private Integer getColorId(@NonNull List<SelectionItem> colorSelectionItems, String newColor) {
        if (colorSelectionItems == null) {
            throw new NullPointerException("colorSelectionItems is marked non-null but is null");
        } else {
            Iterator<SelectionItem> iterator = colorSelectionItems.iterator();
            SelectionItem selectionItem;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                selectionItem = iterator.next();
            } while(!Objects.equals(newColor, selectionItem.value));

            return selectionItem.itemId;
        }
    }

    /**
     * Returns the id of the first item flagged isDefault, or null when no item is.
     */
    private Integer getDefaultItemInList(@NonNull List<SelectionItem> colorSelectionItems) {
        if (colorSelectionItems == null) {
            throw new NullPointerException("colorSelectionItems is marked non-null but is null");
        } else {
            for (SelectionItem selectionItem : colorSelectionItems) {
                if (selectionItem.isDefault) {
                    return selectionItem.itemId;
                }
            }
            return null;
        }
    }

    /**
     * Searches linearly by itemId and returns the first match, or null, which lets
     * onSelectionItemClicked move on to the next list.
     */
    private SelectionItem findItemInSelectionItemList(@NonNull List<SelectionItem> selectionItems, int itemId) {
        if (selectionItems == null) {
            throw new NullPointerException("selectionItems is marked non-null but is null");
        } else {
            SelectionItem item = null;

            for (SelectionItem selectionItem1 : selectionItems) {
                if (selectionItem1.itemId == itemId) {
                    item = selectionItem1;
                    break;
                }
            }

            return item;
        }
    }

    /**
     * Writes the item's string value as it is, with no callback. The color, font, edge style and
     * window color handlers below follow the same pattern.
     */
    private void handleTextSizeChange(@NonNull SelectionItem textSizeItem) {
        if (textSizeItem == null) {
            throw new NullPointerException("textSizeItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getTextSizeSettingHandler().updateSettingAsync(mContext, textSizeItem.value, UpdateMode.GUI, null);
        }
    }

    private void handleTextColorChange(@NonNull SelectionItem textColorItem) {
        if (textColorItem == null) {
            throw new NullPointerException("textColorItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getTextColorSettingHandler().updateSettingAsync(mContext, textColorItem.value, UpdateMode.GUI, null);
        }
    }

    private void handleTextFontChange(@NonNull SelectionItem textFontItem) {
        if (textFontItem == null) {
            throw new NullPointerException("textFontItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getTextFontSettingHandler().updateSettingAsync(mContext, textFontItem.value, UpdateMode.GUI, null);
        }
    }

    private void handleTextEdgeStyleChange(@NonNull SelectionItem textEdgeStyleItem) {
        if (textEdgeStyleItem == null) {
            throw new NullPointerException("textEdgeStyleItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getTextEdgeStyleSettingHandler().updateSettingAsync(mContext, textEdgeStyleItem.value, UpdateMode.GUI, null);
        }
    }

    private void handleTextBackgroundColorChange(@NonNull SelectionItem textBackgroundColorItem) {
        if (textBackgroundColorItem == null) {
            throw new NullPointerException("textBackgroundColorItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getTextBackgroundColorSettingHandler().updateSettingAsync(mContext, textBackgroundColorItem.value, UpdateMode.GUI, null);
        }
    }

    /**
     * Like handleTextOpacityChange, the value is parsed as an int before it is written.
     */
    private void handleTextBackgroundOpacityChange(@NonNull SelectionItem textBackgroundOpacityItem) {
        if (textBackgroundOpacityItem == null) {
            throw new NullPointerException("textBackgroundOpacityItem is marked non-null but is null");
        } else {
            int newTextBackgroundOpacity = Integer.parseInt(textBackgroundOpacityItem.value);
            mClosedCaptionsSettingHandlers.getTextBackgroundOpacitySettingHandler().updateSettingAsync(mContext, newTextBackgroundOpacity, UpdateMode.GUI, null);
        }
    }

    private void handleWindowBackgroundColorChange(@NonNull SelectionItem windowBackgroundColorItem) {
        if (windowBackgroundColorItem == null) {
            throw new NullPointerException("windowBackgroundColorItem is marked non-null but is null");
        } else {
            mClosedCaptionsSettingHandlers.getWindowBackgroundColorSettingHandler().updateSettingAsync(mContext, windowBackgroundColorItem.value, UpdateMode.GUI, null);
        }
    }

    /**
     * Same int parse for the window opacity value.
     */
    private void handleWindowBackgroundOpacityChange(@NonNull SelectionItem windowBackgroundOpacityItem) {
        if (windowBackgroundOpacityItem == null) {
            throw new NullPointerException("windowBackgroundOpacityItem is marked non-null but is null");
        } else {
            int newWindowBackgroundOpacity = Integer.parseInt(windowBackgroundOpacityItem.value);
            mClosedCaptionsSettingHandlers.getWindowBackgroundOpacitySettingHandler().updateSettingAsync(mContext, newWindowBackgroundOpacity, UpdateMode.GUI, null);
        }
    }

    /** The "Reset to Defaults" action (id 100): resets every caption setting, then redraws them. */
    public void resetToDefaults() {
        // Passes null as the value. Only success triggers refreshView; a failure is just logged
        // and leaves the shown values as they were.
        mClosedCaptionsSettingHandlers.getResetToDefaultsSettingHandler().updateSettingAsync(mContext, null, UpdateMode.GUI,
                new SettingHandler.UpdateSettingCallback() {
                    public void onUpdateSuccess() {
                        mClosedCaptionsLayoutGetter.refreshView();
                    }

                    public void onUpdateFailed() {
                        Log.e(TAG, "Reset closed captions to defaults failed.");
                    }
                });
    }

    /**
     * Return the shared getter instances, which are the same objects whose refreshView the toggles
     * and the reset call.
     */
    public @NonNull Layout.BooleanGetter getClosedCaptionsBooleanGetter() {
        return mClosedCaptionsBooleanGetter;
    }

    public @NonNull Layout.LayoutGetter getClosedCaptionsLayoutGetter() {
        return mClosedCaptionsLayoutGetter;
    }

    /**
     * Only a false status is acted on: it clears mIsNonMemberMode and rebuilds the layout so that
     * the web-settings switch appears. A true status leaves the flag unchanged.
     */
    @Override
    public void onNonMemberStatusAvailable(boolean nonMemberMode) {
        if (!nonMemberMode) {
            mIsNonMemberMode = nonMemberMode;
            mClosedCaptionsLayoutGetter.refreshView();
        }
    }

    /**
     * Writes the opposite of the switch's current state. On success it records a change metric and
     * refreshes the layout. On API 34 and later it also mirrors the result to the DVB and analog
     * tuner settings.
     */
    public void toggleClosedCaptions(@NonNull final Layout.Switch aSwitch) {
        final boolean newState;
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            newState = !aSwitch.getSwitchState();
            final SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
                public void onUpdateSuccess() {
                    Log.i(TAG, "Successfully toggled closed captions");
                    MinervaMetricHelper.recordChangeMetric(mContext, "7x3sbgru", "0z7c/2/02330400", aSwitch.getSwitchState() ? "OFF" : "ON", aSwitch.getSwitchState() ? "ON" : "OFF", "accessSelectionType", aSwitch.mMetricName, "accessSelectionCounter");
                    mClosedCaptionsLayoutGetter.refreshView();
                    if (Utils.isBuildVersion34orLater()) {
                        setDvbMediatekSettings(aSwitch);
                        setAnalogMediatekSettings(aSwitch);
                    }

                }

                public void onUpdateFailed() {
                    String errorMessage = "Toggle closed captions failed.";
                    SLog.e(ClosedCaptions.TAG, errorMessage);
                }
            };
            
            mClosedCaptionsSettingHandlers.getToggleSettingHandler().updateSettingAsync(mContext, newState, UpdateMode.GUI, callback);
            // Runs right after the toggle is queued, without waiting for its result, so every
            // toggle, whether on or off, writes 0 to the hard-of-hearing key.
            mSecureSettingsHelper.putInt(0, HARD_OF_HEARING_MODE_SCHEMA);
        }
    }

    /**
     * Writes 1 when the switch is currently off and 0 when it is on. On success it records a
     * change metric and refreshes the layout; on failure it only logs.
     */
    public void toggleUseAmazonWebSettingsForAivCaptions(@NonNull final Layout.Switch aSwitch) {
        final int useAmazonWebSettingsForAivCaptionsOption;
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            useAmazonWebSettingsForAivCaptionsOption = !aSwitch.getSwitchState() ? 1 : 0;
            final SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
                public void onUpdateSuccess() {
                    MinervaMetricHelper.recordChangeMetric(mContext, "7x3sbgru", "0z7c/2/02330400", aSwitch.getSwitchState() ? "OFF" : "ON", aSwitch.getSwitchState() ? "ON" : "OFF", "accessSelectionType", aSwitch.mMetricName, "accessSelectionCounter");
                    mClosedCaptionsLayoutGetter.refreshView();
                }

                public void onUpdateFailed() {
                    String errorMessage = "Update Amazon web settings for prime video option update failed";
                    SLog.e(ClosedCaptions.TAG, errorMessage);
                }
            };

            mClosedCaptionsSettingHandlers.getUseAmazonWebSettingsForAivCaptionsSettingHandler().updateSettingAsync(mContext, useAmazonWebSettingsForAivCaptionsOption, UpdateMode.GUI, callback);
        }
    }

    /**
     * Picks the basic or the off subtitle constant from the switch state at callback time, and
     * writes it under the key subtitle to the general path of the DVB tuner settings provider.
     */
    private void setDvbMediatekSettings(@NonNull final Layout.Switch aSwitch) {
        final Integer uri;
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            Log.i(TAG, "Setting Digital Mediatek Settings");
            uri = aSwitch.getSwitchState() ? Constants.MEDIATEK_SUBTITLE_BASIC : Constants.MEDIATEK_SUBTITLE_OFF;
            final Uri mediatekDigitalSettingsUri = Uri.parse(String.format("content://%s/%s", "com.mediatek.dtv.tvinput.dvbtuner.settings", "general"));
            Utils.updateMediatekValues(mContext, "subtitle", uri, mediatekDigitalSettingsUri);
        }
    }

    /**
     * Analog counterpart: writes the display-on or display-off constant under the key
     * subtitle_display to the common path of the analog tuner settings provider.
     */
    private void setAnalogMediatekSettings(@NonNull final Layout.Switch aSwitch) {
        final Integer uri;
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        } else {
            Log.i(TAG, "Setting Analog Mediatek Settings");
            uri = aSwitch.getSwitchState() ? Constants.MEDIATEK_SUBTITLE_DISPLAY_ON : Constants.MEDIATEK_SUBTITLE_DISPLAY_OFF;
            final Uri mediatekAnalogSettingsUri = Uri.parse(String.format("content://%s/%s", "com.mediatek.tis.settings.analog", "common"));
            Utils.updateMediatekValues(mContext, "subtitle_display", uri, mediatekAnalogSettingsUri);
        }
    }
}
