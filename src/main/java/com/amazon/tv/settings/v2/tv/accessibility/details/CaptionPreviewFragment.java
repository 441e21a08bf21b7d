/*
 * Shows a sample caption line styled with the user's current caption settings. onCreate gets the
 * system CaptioningManager, wraps it in a CaptionSettingsManager and calls loadCaptionSettings to
 * fill the style fields. onViewCreated finds the SubtitleView, and refreshPreviewText draws the
 * sample from those fields; it does nothing until that view exists. Between onStart and onStop a
 * CaptioningChangeListener keeps the preview current. On style, locale or font-scale changes it
 * reloads the fields and redraws, and on an enabled change it only redraws.
 */
package com.amazon.tv.settings.v2.tv.accessibility.details;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.Collections;
import java.util.Locale;

/**
 * The public fields hold the last loaded caption style, and refreshPreviewText reads them as they
 * stand. They change only through loadCaptionSettings.
 */
public final class CaptionPreviewFragment extends Fragment {
    public int mBackgroundColor;
    public CaptioningManager.CaptioningChangeListener mCaptionChangeListener;
    public CaptionSettingsManager mCaptionSettingsManager;
    public CaptioningManager mCaptioningManager;
    public ClosedCaptionSettings mClosedCaptionSettings;
    public int mDefaultFontSize;
    public int mEdgeColor;
    public int mEdgeType;
    public String mFont;
    public String mFontCursive;
    public String mFontFamilySmallCapitals;
    public float mFontScale;
    public String mFontSmallCapitals;
    public Locale mLocale;
    public SubtitleView mPreviewText;
    public int mTextColor;
    public int mWindowColor;

    // Each value prefers the live setting and falls back to the system captioning style.
    public final void loadCaptionSettings() {
        // The locale may be null, and then refreshPreviewText uses the app's own resources for the
        // sample text.
        this.mLocale = this.mCaptioningManager.getLocale();

        SettingItem fontItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_FONT);
        this.mFont = fontItem != null ? (String) fontItem.getCurrentValue() : this.mCaptionSettingsManager.mClosedCaptionSettings.getCaptionTextFont();

        SettingItem sizeItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_SIZE);
        Float fontScale = null;
        if (sizeItem != null) {
            // The live size name is upper-cased with Locale.ROOT before lookup, so "large" finds
            // LARGE and gives 1.5. A name not in the map gives null and falls back to the system
            // font scale.
            fontScale = (Float) CaptionSettingsManager.FONT_SCALE_MAP.get(((String) sizeItem.getCurrentValue()).toUpperCase(Locale.ROOT));
        }
        this.mFontScale = fontScale != null ? fontScale : this.mCaptionSettingsManager.mCaptioningManager.getFontScale();

        SettingItem textColorItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_COLOR);
        SettingItem textOpacityItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_OPACITY);
        // The live color is used only if its name is a COLOR_MAP key and an opacity item exists.
        // applyOpacity turns RED at opacity 50 into alpha 50*255/100 = 127, giving 0x7FFF0000.
        // NONE and TRANSPARENT map to 0 and stay 0 whatever the opacity.
        this.mTextColor = textColorItem != null && CaptionSettingsManager.COLOR_MAP.containsKey(textColorItem.getCurrentValue()) && textOpacityItem != null
                ? CaptionSettingsManager.applyOpacity(textColorItem, textOpacityItem)
                : this.mCaptionSettingsManager.mCaptioningStyle.foregroundColor;

        SettingItem backgroundColorItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_BACKGROUND_COLOR);
        SettingItem backgroundOpacityItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_BACKGROUND_OPACITY);
        // Background color follows the same rule as the text color, with its own opacity item.
        this.mBackgroundColor = backgroundColorItem != null && CaptionSettingsManager.COLOR_MAP.containsKey(backgroundColorItem.getCurrentValue()) && backgroundOpacityItem != null
                ? CaptionSettingsManager.applyOpacity(backgroundColorItem, backgroundOpacityItem)
                : this.mCaptionSettingsManager.mCaptioningStyle.backgroundColor;

        SettingItem windowColorItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);
        SettingItem windowOpacityItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY);
        // Window color follows the same rule again, using the window color and window opacity
        // items.
        this.mWindowColor = windowColorItem != null && CaptionSettingsManager.COLOR_MAP.containsKey(windowColorItem.getCurrentValue()) && windowOpacityItem != null
                ? CaptionSettingsManager.applyOpacity(windowColorItem, windowOpacityItem)
                : this.mCaptionSettingsManager.mCaptioningStyle.windowColor;

        SettingItem edgeTypeItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_EDGE_TYPE);
        // A live edge name such as RAISED becomes 3 through EDGE_TYPE_MAP. A missing item or
        // unknown name keeps the system edge type.
        if (edgeTypeItem != null && CaptionSettingsManager.EDGE_TYPE_MAP.containsKey(edgeTypeItem.getCurrentValue())) {
            this.mEdgeType = (Integer) CaptionSettingsManager.EDGE_TYPE_MAP.get(edgeTypeItem.getCurrentValue());
        } else {
            this.mEdgeType = this.mCaptionSettingsManager.mCaptioningStyle.edgeType;
        }
        // Edge color has no live setting and always comes from the system style.
        this.mEdgeColor = this.mCaptionSettingsManager.mCaptioningStyle.edgeColor;
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity must be non-null here, so this runs only while the fragment is attached.
        this.mCaptioningManager = (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
        this.mClosedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createClosedCaptionSettings(getActivity());
        // The cursive font name depends on the build version. refreshPreviewText compares mFont to
        // it to choose the italic typeface.
        this.mFontCursive = Utils.isBuildVersion34orLater() ? getString(R.string.cc_font_cursive_streamline) : getString(R.string.cc_font_cursive);
        this.mFontSmallCapitals = getString(R.string.cc_font_small_capitals);
        this.mFontFamilySmallCapitals = getString(R.string.cc_font_family_small_capitals);
        // The manager reads the user style once in its constructor, and the fallbacks in
        // loadCaptionSettings come from that captured style.
        this.mCaptionSettingsManager = new CaptionSettingsManager(this.mCaptioningManager, this.mClosedCaptionSettings);
        this.mCaptionChangeListener = new CaptioningManager.CaptioningChangeListener() {
            public final void onUserStyleChanged(CaptioningManager.CaptionStyle styleInternal) {
                CaptionPreviewFragment.this.loadCaptionSettings();
                CaptionPreviewFragment.this.refreshPreviewText();
            }

            // Enabling or disabling captions changes none of the style fields, so only visibility
            // needs redrawing.
            public final void onEnabledChanged(boolean enabled) {
                CaptionPreviewFragment.this.refreshPreviewText();
            }

            public final void onLocaleChanged(Locale locale) {
                CaptionPreviewFragment.this.loadCaptionSettings();
                CaptionPreviewFragment.this.refreshPreviewText();
            }

            public final void onFontScaleChanged(float fontScale) {
                CaptionPreviewFragment.this.loadCaptionSettings();
                CaptionPreviewFragment.this.refreshPreviewText();
            }
        };
        // This base size is multiplied by mFontScale when the cue is built.
        this.mDefaultFontSize = getResources().getInteger(R.integer.captioning_preview_default_font_size);
        // Loading here fills the fields before onViewCreated triggers the first refresh.
        loadCaptionSettings();
    }

    @Override // android.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.captioning_preview, parent, false);
    }

    @Override // android.app.Fragment
    public final void onStart() {
        super.onStart();
        // Registering here and removing in onStop limits listener callbacks to the started period,
        // after the view exists.
        this.mCaptioningManager.addCaptioningChangeListener(this.mCaptionChangeListener);
    }

    @Override // android.app.Fragment
    public final void onStop() {
        this.mCaptioningManager.removeCaptioningChangeListener(this.mCaptionChangeListener);
        super.onStop();
    }

    @Override // android.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mPreviewText = (SubtitleView) view.findViewById(R.id.preview_text);
        refreshPreviewText();
    }

    public final void refreshPreviewText() {
        String text;
        // mPreviewText is null until onViewCreated, so earlier calls do nothing.
        if (this.mPreviewText != null) {
            boolean captionEnabled;
            SettingItem onOffItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_ON_OFF);
            if (onOffItem != null) {
                // The live on/off value is cast to Boolean; without a live item the system enabled
                // flag decides.
                captionEnabled = (Boolean) onOffItem.getCurrentValue();
            } else {
                Log.i("CaptionSettingsManager", "Latest API returned null, using legacy API");
                captionEnabled = this.mCaptionSettingsManager.mCaptioningManager.isEnabled();
            }
            if (!captionEnabled) {
                // INVISIBLE rather than GONE keeps the preview's layout space when captions are
                // off.
                this.mPreviewText.setVisibility(View.INVISIBLE);
                return;
            }
            this.mPreviewText.setVisibility(View.VISIBLE);
            if (this.mLocale != null) {
                // Temporarily switch the resources to the caption locale to load the preview text.
                Context context = getActivity();
                Locale locale = this.mLocale;
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                // The previous locale is saved so the finally block can restore it.
                Locale prevLocale = conf.locale;
                try {
                    conf.locale = locale;
                    res.updateConfiguration(conf, null);
                    CharSequence text2 = res.getText(R.string.captioning_preview_text);
                    text = String.valueOf(text2);
                } finally {
                    conf.locale = prevLocale;
                    res.updateConfiguration(conf, null);
                }
            } else {
                text = getString(R.string.captioning_preview_text);
            }
            // The size is the default size times the scale, for example 20 times 1.5 gives 30.
            Cue.Builder builder = new Cue.Builder().setText(text).setTextSize(this.mDefaultFontSize * this.mFontScale, 2).setWindowColor(this.mWindowColor);
            Cue cue = builder.build();
            // A single-element list replaces any cue shown before.
            this.mPreviewText.setCues(Collections.singletonList(cue));
            // The cursive font gets Typeface style 2 (italic). The small-capitals name is swapped
            // for its family name. Any other font name is used directly with normal style.
            this.mPreviewText.setStyle(new CaptionStyleCompat(this.mTextColor, this.mBackgroundColor, this.mWindowColor, this.mEdgeType, this.mEdgeColor, this.mFontCursive.equals(this.mFont) ? Typeface.create(this.mFont, 2) : this.mFontSmallCapitals.equals(this.mFont) ? Typeface.create(this.mFontFamilySmallCapitals, 0) : Typeface.create(this.mFont, 0)));
            // invalidate forces a redraw after the style and cues change.
            this.mPreviewText.invalidate();
        }
    }
}
