/*
 * Fills a RecyclerView with search hints, one row per entry in a public list, with each row
 * showing the hint's title. Selecting a row resolves a deep-link intent for that hint. If one
 * resolves, it launches it in a fresh task with a scrollTo extra, records two metrics tagged with
 * the list's source string, and finishes the hosting activity. Otherwise it only logs an error. A
 * key listener on each row hands D-pad LEFT to the search activity and swallows D-pad DOWN on the
 * last row.
 */
package com.amazon.tv.settings.v2.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class SearchHintAdapter extends RecyclerView.Adapter {
    public static final String TAG = Utils.getSafeTag("SearchHintAdapter");
    /**
     * Backing list read by the item count, by every bind and by the DOWN-key check, which uses the
     * list's size at key time rather than at bind time.
     */
    public List<SearchHint> localDataSet = new ArrayList<>();
    // The type of search hint source being displayed, e.g. Top Settings or Tutorials. Used in metrics
    public String localeDataSetSource;

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself; the parent
        // is passed only so layout params are resolved.
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.search_hint, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder searchHintHolder = (ViewHolder) holder;
        // The position must be in 0..size-1 of the current list, otherwise get throws.
        final SearchHint searchHint = localDataSet.get(position);
        searchHintHolder.title.setText(searchHint.getTitle());

        final String description = searchHint.getDescription();

        // Stores the description as the row view's tag; nothing in this adapter reads it back.
        searchHintHolder.itemView.setTag(description);

        searchHintHolder.itemView.setOnClickListener(v -> {
            Context context = v.getContext();
            // The Optional is empty when the hint's deep link cannot be resolved, and that case
            // reaches only the error log below.
            Optional<Intent> deepLinkIntent =
                    Utils.getResolvableIntentForSearchHint(context, searchHint);

            if (deepLinkIntent.isPresent()) {
                // Include scroll to function
                deepLinkIntent.get().putExtra(
                        "scrollTo", searchHint.getTitle());
                // CLEAR_TASK only takes effect together with NEW_TASK; the existing task is
                // cleared so the launched activity becomes its root.
                deepLinkIntent.get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(deepLinkIntent.get());

                // The id and source string are read at click time, so a source string assigned
                // after binding is the one recorded.
                String selectedSettingId = searchHint.getId();
                String selectedSettingSource = localeDataSetSource;
                // Record dimensions for the selected search hint's source and index
                MinervaMetricHelper.recordCounterMetrics(
                        context,
                        "MINERVA_APP_ID",
                        "MINERVA_SCHEMA_ID",
                        "eventCount",
                        ImmutableList.of(
                                Pair.create(
                                        "eventName",
                                        "SearchResultSelected"),
                                Pair.create(
                                        "selectedSettingSource",
                                        selectedSettingSource))
                );
                // The bound row index goes in as the data value, so selecting the third row
                // records 2.
                MinervaMetricHelper.recordDataMetrics(
                        context,
                        "MINERVA_APP_ID",
                        "MINERVA_SCHEMA_ID",
                        "eventCount",
                        (long) position,
                        ImmutableList.of(
                                Pair.create(
                                        "eventName",
                                        "SearchResultSelectedSettingIndex"),
                                Pair.create(
                                        "selectedSettingId",
                                        selectedSettingId),
                                Pair.create(
                                        "selectedSettingSource",
                                        selectedSettingSource))
                );
                // The user has launched a new activity, so we finish the current one.
                ((Activity) context).finish();
            } else {
                String msg = "No package available to handle action: "
                        + searchHint.getDeepLinkAction();
                Log.e(TAG, msg);
            }
        });

        // Returning true consumes the key; false leaves it to default focus handling.
        searchHintHolder.itemView.setOnKeyListener((v, keyCode, event) -> {
            boolean consume = false;

            // LEFT is passed to the search activity; DOWN is consumed on the last item.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    && v.getContext() instanceof SettingsSearchActivity) {
                // For LEFT, the activity's return value decides whether the key is consumed.
                consume = ((SettingsSearchActivity) v.getContext()).handleFocusChange(keyCode);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // With 5 hints, lastPosition is 4, so DOWN is swallowed only on row 4 and focus
                // stays on that row.
                int lastPosition = localDataSet.size() - 1;
                if (position == lastPosition) {
                    consume = true;
                }
            }
            return consume;
        });
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            // The title view is looked up once per holder, so each bind just sets its text.
            title = (TextView) view.findViewById(R.id.search_hint_title);
        }

        @Override
        public void onClick(View view) {
            // Do nothing.
        }
    }
}
