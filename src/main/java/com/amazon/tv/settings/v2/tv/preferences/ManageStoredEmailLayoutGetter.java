/*
 * Builds a layout holding one action for the shared stored-email intent. Its title and details
 * text are resolved from the owner's context.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * manage stored email layout
 */
public final class ManageStoredEmailLayoutGetter extends Layout.LayoutGetter {
    public final ManageStoredEmailLayout layout;

    public ManageStoredEmailLayoutGetter(ManageStoredEmailLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public Layout get() {
        Resources resources = this.layout.mContext.getResources();
        Intent intent = ManageStoredEmailLayout.MANAGE_STORED_EMAIL_ACTIVITY_INTENT;
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, intent, "manage_stored_emails");
        Context context = this.layout.mContext;
        builder.title(context.getString(R.string.manage_stored_email_title));
        // The result of detailsPane is cast back to the action builder so that mAction can be
        // read.
        Layout.Action action = ((Layout.Action.Builder) builder.detailsPane(
                context.getString(R.string.manage_stored_email_detail))).mAction;
        // A new Layout is built on every call, so the title and details follow the context's
        // current resources.
        Layout layout = new Layout();
        layout.add(action);
        return layout;
    }
}
