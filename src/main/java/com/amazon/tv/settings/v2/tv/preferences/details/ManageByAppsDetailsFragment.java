/*
 * Shows the manage-by-apps explanation pane, choosing one of three layouts from the static sText
 * resource id. When the preferred marketplace equals one fixed ID, two text views get alternative
 * strings.
 */
package com.amazon.tv.settings.v2.tv.preferences.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.UserLocationManager;

public final class ManageByAppsDetailsFragment extends Fragment {
    /**
     * Static, so one value is shared by every instance and must be set before onCreateView runs;
     * any id other than the two matched strings selects the share-app-null layout.
     */
    public static int sText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (sText == R.string.manage_by_apps_desc) {
            view = inflater.inflate(R.layout.manage_by_apps_desc, container, false);
        } else if (sText == R.string.manage_by_apps_desc_when_no_apps_installed) {
            view = inflater.inflate(R.layout.manage_by_apps_desc_when_no_apps_installed, container, false);
        } else {
            view = inflater.inflate(R.layout.manage_by_apps_desc_when_share_app_null, container, false);
        }
        // Both found views must exist in whichever layout was inflated, or the casts dereference
        // null.
        if ("ATVPDKIKX0DER".equals(UserLocationManager.getPreferredMarketplace())) {
            ((TextView) view.findViewById(R.id.manangeByAppsId_part_apps)).setText(R.string.manage_by_apps_part_apps);
            ((TextView) view.findViewById(R.id.manangeByAppsId_part_list)).setText(R.string.manage_by_apps_part_list);
        }
        return view;
    }
}
