/*
 * Supplies a settings Layout holding a single Echo devices entry, built on demand by the getter
 * field.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;

public final class EchoDevicesIngressLayout {

    public static final String TAG = Utils.getSafeTag("EchoDevicesIngressLayout");
    public final Context mContext;

    /**
     * Each get call builds a fresh Layout with one action keyed echo_devices_key, whose title and
     * details pane come from string resources and which has Ceviche events enabled. Resources are
     * read from mContext at call time, so mContext must be set by then.
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Layout layout = new Layout();

            final Resources res = mContext.getResources();
            final Layout.Action action = ((Layout.Action.Builder) ((Layout.Action.Builder)
                    UtilsCallbacks.createActionBuilder(res,
                                                      -1,
                                                      11,
                                                      "echo_devices_key",
                                                      R.string.echo_devices_ingress_title)
                .enableCevicheEvents(true))
                .detailsPane(R.string.echo_devices_ingress_details))
                .mAction;

            layout.add(action);
            return layout;
        }
    };

    public EchoDevicesIngressLayout(final Context context) {
        mContext = context;
    }
}
