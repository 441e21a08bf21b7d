/*
 * Adapts a list of AppItemProvider entries to an image carousel. The constructor appends each
 * app's id to the base class's identifier list and position map, reporting each insertion to the
 * base class. Count, items, ids and views are then served straight from mAppList. getView reuses a
 * recycled AppCarouselItemView when one is offered and rebinds the name and icon only when the
 * tile holds a different provider.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.carousel.adapter.ImageCarouselAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class AppDialogAdapter extends ImageCarouselAdapter<Integer, AppItemProvider, AppCarouselItemView> {
    public final Context mContext;
    public final List<AppItemProvider> mAppList;
    public final int mNumApps;

    /**
     * selectedApps goes to the base constructor. appList must contain only AppItemProvider
     * objects, because the loop below casts each element.
     */
    public AppDialogAdapter(Activity activity, ArrayList selectedApps, ArrayList appList) {
        super(selectedApps);
        this.mContext = activity;
        // The count is captured once, so getCount keeps this value even if appList later changes
        // size, although mAppList refers to the same list.
        this.mNumApps = appList.size();
        this.mAppList = appList;
        for (AppItemProvider itemProvider : (ArrayList<AppItemProvider>) appList) {
            Integer id = itemProvider.mId;
            ArrayList list = this.mList;
            // The insert position is the current list size, so each id is appended; three apps
            // land at positions 0, 1 and 2.
            int insertPosition = list.size();
            int listSize = list.size();
            HashMap itemMap = this.mItemMap;
            int i = 0;
            // Shift recorded positions at or after the insertion point
            if (insertPosition < listSize) {
                for (ImageCarouselAdapter.IdentifierData data : (Collection<ImageCarouselAdapter.IdentifierData>) itemMap.values()) {
                    for (int j = 0; j < data.positions.size(); j++) {
                        ArrayList positions = data.positions;
                        int position = (Integer) positions.get(j);
                        if (position >= insertPosition) {
                            position++;
                            positions.set(j, position);
                        }
                    }
                }
            }
            list.add(insertPosition, id);
            // An id seen before reuses its IdentifierData, so a duplicate id collects several
            // positions; for example, id 7 added at 0 and again at 2 holds [0, 2].
            ImageCarouselAdapter.IdentifierData data = (ImageCarouselAdapter.IdentifierData) itemMap.get(id);
            if (data == null) {
                data = new ImageCarouselAdapter.IdentifierData();
                itemMap.put(id, data);
            }
            data.positions.add(Integer.valueOf(insertPosition));
            if ((ImageCarouselAdapter.IdentifierData) itemMap.get(id) == null) {
                itemMap.put(id, new ImageCarouselAdapter.IdentifierData());
            }
            ImageCarouselAdapter.IdentifierData updatedData = (ImageCarouselAdapter.IdentifierData) itemMap.get(id);
            if (updatedData != null) {
                ArrayList positions = updatedData.positions;
                int positionCount = positions.size();
                // Each position carrying this id is reported as updated, and afterwards the new
                // slot is reported as added.
                for (; i < positionCount; i++) {
                    notifyItemUpdated((Integer) positions.get(i));
                }
            }
            notifyItemAdded(insertPosition);
        }
    }

    @Override
    public final int getCount() {
        return this.mNumApps;
    }

    @Override
    public final Object getItem(int position) {
        // Positions out of range return null instead of throwing.
        return (position < 0 || position >= this.mAppList.size()) ? null : this.mAppList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // -1 marks an invalid position; otherwise the app's Integer id is returned widened to
        // long.
        if (position < 0 || position >= this.mAppList.size()) {
            return -1L;
        }
        return this.mAppList.get(position).mId.intValue();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppCarouselItemView result;
        AppCarouselItemView appCarouselItemView;
        AppItemProvider item = (position < 0 || position >= this.mAppList.size()) ? null : this.mAppList.get(position);
        if (item == null) {
            Log.d("AppDialogAdapter", "No app on external storage.");
            return null;
        }
        // Only an AppCarouselItemView is recycled; a convertView of any other type is ignored and
        // a new tile is built.
        if (convertView != null && (convertView instanceof AppCarouselItemView)) {
            appCarouselItemView = (AppCarouselItemView) convertView;
        } else {
            // A view built with its constructor is not inflated, so onFinishInflate does not set
            // its child fields, and the null checks below skip binding.
            appCarouselItemView = new AppCarouselItemView(this.mContext);
        }
        result = appCarouselItemView;
        // This is a reference comparison, so a tile already bound to this exact provider keeps its
        // text and icon as they are.
        if (result.getItemProvider() != item) {
            result.setItemProvider(item);
            if (result.mAppNameView != null) {
                result.mAppNameView.setText(item.mTitle);
            }
            if (result.mAppIconView != null) {
                result.mAppIconView.setImageDrawable(item.mAppIcon);
            }
        }
        return result;
    }
}
