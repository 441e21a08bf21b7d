/*
 * Builds a text details pane that lists the web domains an app is linked to, fetched from the
 * settings core service over a remote call. If the service is unbound, the call throws
 * RemoteException, or the call returns no entries, the pane shows the not-available description
 * instead.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationsActivity$19 implements Layout.DetailsProvider {
    public final ApplicationsActivity this$0;
    public final String val$packageName;

    public ApplicationsActivity$19(ApplicationsActivity this$0, String packageName) {
        this.this$0 = this$0;
        this.val$packageName = packageName;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        // The list starts empty, so the unbound case and the failed-call case both fall through to
        // the not-available text.
        List empty = new ArrayList();
        if (this.this$0.mSettingsCoreService != null) {
            try {
                empty = this.this$0.mSettingsCoreService.getAppDomainUrls(this.val$packageName);
            } catch (RemoteException e) {
                Log.e(ApplicationsActivity.TAG, "RemoteException occurred when calling getAppDomainUrls");
            }
        }
        if (empty.size() == 0) {
            return TextDetailsFragment.newInstance(this.this$0.getResources().getString(R.string.app_supported_links_not_available_desc));
        }
        String supportedDomains = "";
        for (String url : (List<String>) empty) {
            // Every domain, including the last, is followed by a blank line, so two entries
            // produce four newline characters in total.
            supportedDomains = supportedDomains + url + "\n\n";
        }
        return TextDetailsFragment.newInstance(supportedDomains);
    }
}
