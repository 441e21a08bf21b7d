/*
 * Layout getter that builds, on every call, one action pointing at the shared sink-capabilities
 * intent with the diagnostics title and description.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class DiagnosticsActionLayoutGetter extends Layout.LayoutGetter {
    public final AudioAndVideoDiagnosticsSettingLayout audioAndVideoDiagnosticsSettingLayout;

    public DiagnosticsActionLayoutGetter(final AudioAndVideoDiagnosticsSettingLayout audioAndVideoDiagnosticsSettingLayout) {
        super();
        this.audioAndVideoDiagnosticsSettingLayout = audioAndVideoDiagnosticsSettingLayout;
    }

    @Override
    public final Layout get() {
        // Resources are taken from the owner's context at call time, so the owner must be fully
        // constructed before get() runs.
        Resources resources = this.audioAndVideoDiagnosticsSettingLayout.mContext.getResources();
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, AudioAndVideoDiagnosticsSettingLayout.INTENT_SINK_CAPABILITIES, "audio_and_video_diagnostics");
        builder.title(R.string.audio_and_video_diagnostics_title);
        // The details pane text and Ceviche events are set on the builder first, and only then is
        // the finished action read from its mAction field and wrapped in a new single-item Layout.
        Layout.Action action = ((Layout.Action.Builder) ((Layout.Action.Builder) builder.detailsPane(R.string.audio_and_video_diagnostics_description)).enableCevicheEvents(true)).mAction;
        Layout layout = new Layout();
        layout.add(action);
        return layout;
    }
}
