/*
 * Describes one settings search entry as a tree node that can be built in code and sent between
 * processes as a Parcelable. Lombok generates the constructor, accessors and builder, while
 * writeToParcel and the Parcel constructor define the wire format by hand. Those two must handle
 * the same fields in the same order. Child hints go through the same path recursively via CREATOR.
 */
package com.amazon.tv.settings.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Builder(builderClassName = "SearchHintBuilder", builderMethodName = "")
@Data
@SuppressFBWarnings("EI_EXPOSE_REP2")
public final class SearchHint implements Parcelable {

    @NonNull
    public String id;
    @NonNull
    public String title;
    public String description;
    @NonNull
    public String deepLinkAction;

    /**
     * Builder-made hints default to an empty map, so writeToParcel can call size() without a null
     * check.
     */
    @NonNull
    @Builder.Default
    public Map<String, String> deepLinkActionStringExtras = new HashMap<>();

    public List<SearchHint> children;

    /**
     * Builder-made hints are enabled unless set otherwise; the flag crosses the parcel as one
     * byte, 1 or 0.
     */
    @Builder.Default
    public boolean enabled = true;

    public List<String> tags;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The field order here is the wire format, and the Parcel constructor must read in the
        // same order or every later value comes from the wrong position.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.deepLinkAction);
        dest.writeStringList(this.tags);
        // Each child is flattened by its own writeToParcel, so one call writes a whole subtree.
        dest.writeTypedList(this.children);
        // Extras are written as a count followed by key/value pairs
        dest.writeInt(this.deepLinkActionStringExtras.size());
        for (Map.Entry<String, String> entry : deepLinkActionStringExtras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public SearchHint(Parcel parcel) {
        this.enabled = parcel.readByte() != 0;
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.deepLinkAction = parcel.readString();
        // The lists and the map are created first because readStringList and readTypedList fill an
        // existing list rather than returning one.
        this.children = new ArrayList();
        this.tags = new ArrayList();
        this.deepLinkActionStringExtras = new HashMap<>();
        parcel.readStringList(this.tags);
        parcel.readTypedList(this.children, SearchHint.CREATOR);
        // Reads the count, then that many key/value pairs; with two extras, four strings follow
        // the count.
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            deepLinkActionStringExtras.put(parcel.readString(), parcel.readString());
        }
    }

    public static final Creator<SearchHint> CREATOR = new Creator<SearchHint>() {
        @Override
        public SearchHint createFromParcel(Parcel parcel) {
            return new SearchHint(parcel);
        }

        @Override
        public SearchHint[] newArray(int size) {
            return new SearchHint[size];
        }
    };

    /** Lombok fills in this builder; its constructor is public so JSON readers can build hints. */
    public static class SearchHintBuilder {
        public SearchHintBuilder() {
        }
    }

    /**
     * Builder that resolves string resources through the given context.
     */
    public static final class SearchHintBuilderUsingContext extends SearchHintBuilder {
        public final Context context;

        public SearchHintBuilderUsingContext(final Context context) {
            this.context = context;
        }

        /**
         * Overridden only to return this subclass, so resource-based setters can follow in a
         * chain.
         */
        @Override
        public final SearchHintBuilderUsingContext id(final String id) {
            super.id(id);
            return this;
        }

        /**
         * Sets the id without returning the builder, for callers that don't chain.
         */
        public final void applyId(final String id) {
            super.id(id);
        }

        public final SearchHintBuilderUsingContext title(@StringRes final int title) {
            super.title(this.context.getResources().getString(title));
            return this;
        }

        public final SearchHintBuilderUsingContext description(@StringRes final int description) {
            super.description(this.context.getResources().getString(description));
            return this;
        }

        /**
         * Copies the varargs into a new list; a call with no arguments sets an empty list, not
         * null.
         */
        public final SearchHintBuilderUsingContext children(final SearchHint... children) {
            final List<SearchHint> list = new ArrayList<>();

            for (final SearchHint searchHint : children) {
                list.add(searchHint);
            }

            super.children(list);
            return this;
        }

        /**
         * Ids are resolved in order, so tags(a, b) gives a two-element list of the strings for a,
         * then b.
         */
        public final SearchHintBuilderUsingContext tags(@StringRes final int... tags) {
            final List<String> list = new ArrayList<>();

            for (final int n : tags) {
                list.add(this.context.getResources().getString(n));
            }

            super.tags(list);
            return this;
        }
    }
}
