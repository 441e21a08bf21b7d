/*
 * Builds the Featured Content settings screen: a header that launches its own settings action and
 * holds video and audio autoplay switches. Each switch state comes from a BooleanGetter that reads
 * a SettingHandler on every call. A click goes to onSwitchClicked, which writes the toggled value
 * asynchronously. The write passes an update callback that refreshes the matching getter and
 * records a metric. Video is stored as an Integer and audio as a Float, and each counts as on only
 * when exactly 1.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class FeaturedContentPreference {
    public static final String TAG = Utils.getSafeTag("FeaturedContentPreference");
    /**
     * Audio autoplay is stored as a Float, unlike the Integer video setting.
     */
    public final SettingHandler<Float> mAudioAutoplayHandler;
    public final Layout.BooleanGetter mAudioAutoplayooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // Exact float comparison: any stored value other than 1.0f, such as 0.5f, shows as
            // off.
            return FeaturedContentPreference.this.mAudioAutoplayHandler.getSetting(FeaturedContentPreference.this.mContext).floatValue() == 1.0f;
        }
    };
    public final Context mContext;
    /**
     * Builds a new Layout on every call, so the switch states are read fresh each time.
     */
    public final Layout.LayoutGetter mFeaturedContentLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Resources resources = FeaturedContentPreference.this.mContext.getResources();
            Layout toReturn = new Layout();
            Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, resources, "featured_content_key");
            headerBuilder.title(R.string.featured_content_title);
            Layout.Header.Builder headerBuilder2 = (Layout.Header.Builder) ((Layout.Header.Builder) headerBuilder.enableCevicheEvents(true)).detailsPane(R.string.featured_content_details);
            headerBuilder2.intentAction("com.amazon.device.settings.action.FEATURED_CONTENT_SETTINGS");
            // Node id 4 is what onSwitchClicked checks to route a click to the video handler, and
            // audio uses 5, so these ids must stay in step with it.
            Layout.Switch.Builder autoplayVideoSwitchBuilder = new Layout.Switch.Builder(4, resources, "featured_content_video_autoplay_key");
            autoplayVideoSwitchBuilder.title(R.string.featured_content_video_autoplay_title);
            autoplayVideoSwitchBuilder.switchState(FeaturedContentPreference.this.mVideoAutoplayBooleanGetter);
            Layout.Header header = headerBuilder2.mHeader;
            // The casts are needed because enableCevicheEvents and detailsPane return a base
            // builder type.
            header.add(((Layout.Switch.Builder) ((Layout.Switch.Builder) autoplayVideoSwitchBuilder.enableCevicheEvents(true)).detailsPane(R.string.featured_content_video_autoplay_details)).mSwitch);
            Layout.Switch.Builder autoplayAudioSwitchBuilder = new Layout.Switch.Builder(5, resources, "featured_content_audio_autoplay_key");
            autoplayAudioSwitchBuilder.title(R.string.featured_content_audio_autoplay_title);
            autoplayAudioSwitchBuilder.switchState(FeaturedContentPreference.this.mAudioAutoplayooleanGetter);
            header.add(((Layout.Switch.Builder) ((Layout.Switch.Builder) autoplayAudioSwitchBuilder.enableCevicheEvents(true)).detailsPane(R.string.featured_content_audio_autoplay_details)).mSwitch);
            // The header sits at the top level of the returned layout
            header.mParent = null;
            toReturn.mChildren.add(header);
            return toReturn;
        }
    };
    public final Layout.BooleanGetter mVideoAutoplayBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // Video autoplay shows as on only when the stored Integer is exactly 1.
            return FeaturedContentPreference.this.mVideoAutoplayHandler.getSetting(FeaturedContentPreference.this.mContext).intValue() == 1;
        }
    };
    /**
     * The getters above refer to the handlers, which are assigned in the constructor. This works
     * because get() runs only after construction.
     */
    public final SettingHandler<Integer> mVideoAutoplayHandler;

    /** Node 4 is the video switch, node 5 the audio one; each writes the opposite of its state. */
    public final void onSwitchClicked(Layout.Switch aSwitch) {
        // A switch showing true writes 0, and one showing false writes 1.
        boolean enable = !aSwitch.getSwitchState();
        // Any node id other than 4 falls through to the audio branch.
        if (aSwitch.mNodeId == 4) {
            mVideoAutoplayHandler.updateSettingAsync(mContext, enable ? 1 : 0, UpdateMode.GUI,
                    new VideoAutoplayUpdateCallback(this, aSwitch));
        } else {
            mAudioAutoplayHandler.updateSettingAsync(mContext, enable ? 1.0f : 0.0f, UpdateMode.GUI,
                    new AudioAutoplayUpdateCallback(this, aSwitch));
        }
    }

    public FeaturedContentPreference(Context context) {
        // Holds the application context rather than the caller's, since the getters and callbacks
        // keep it for the preference's lifetime.
        this.mContext = context.getApplicationContext();
        // Both handlers come from the shared factory, and their value types must match the Float
        // and Integer used in the getters.
        this.mAudioAutoplayHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.AUDIO_AUTOPLAY);
        this.mVideoAutoplayHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.VIDEO_AUTOPLAY);
    }
}
