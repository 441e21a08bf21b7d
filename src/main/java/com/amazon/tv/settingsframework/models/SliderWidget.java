package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A slider widget consisting of a range (min and max value) and a step value.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class SliderWidget extends Widget {
    /**
     * Filled from the constructor or from a parcel; all three stay null when the parcel's slider
     * block has version 0.
     */
    public final Double mMinValue;
    public final Double mMaxValue;
    public final Double mStepValue;

    /**
     * Same order as the parcel read: min, max, step. Reordering this list breaks reading parcels
     * written by the other side.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new slider widget.
     *
     * @param settingId    the unique id to identify the setting
     * @param settingName  the name of the setting
     * @param position     the position of the setting
     * @param minValue     the minimum value
     * @param maxValue     the maximum value
     * @param stepValue    the step value
     * @param description  the description
     */
    public SliderWidget(String settingId, String settingName, Double position, Double minValue, Double maxValue,
                        Double stepValue, String description) {
        // A slider never carries RemoteViews details, but null is still written as the base's
        // fifth field.
        super(settingId, settingName, position, description, null);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStepValue = stepValue;
        mDataFields = Arrays.asList(
            new DataField<>(DataType.DOUBLE, minValue),
            new DataField<>(DataType.DOUBLE, maxValue),
            new DataField<>(DataType.DOUBLE, stepValue)
        );
    }

    public SliderWidget(Parcel parcel) {
        super(parcel);

        Double minValue = null;
        Double maxValue = null;
        Double stepValue = null;

        // This version belongs to the slider block only; it is read after the base constructor has
        // consumed the whole base block.
        final int version = parcel.readInt();
        // Fields are read strictly in written order, so a newer field must be appended after step
        // and read under a higher version check.
        if (version >= 1) {
            minValue = (Double) ParcelVersioningUtil.readField(parcel, DataType.DOUBLE, /* classLoader= */ null, null, null);
            maxValue = (Double) ParcelVersioningUtil.readField(parcel, DataType.DOUBLE, /* classLoader= */ null, null, null);
            stepValue = (Double) ParcelVersioningUtil.readField(parcel, DataType.DOUBLE, /* classLoader= */ null, null, null);
        }

        // Skips fields a newer writer appended past step, leaving the parcel positioned after this
        // block.
        ParcelVersioningUtil.skipUnknownFields(parcel);

        mMinValue = minValue;
        mMaxValue = maxValue;
        mStepValue = stepValue;

        // Rebuilt from the fields read so that writing this object again gives the same layout it
        // was read from.
        mDataFields = Arrays.asList(
                new DataField<>(DataType.DOUBLE, mMinValue),
                new DataField<>(DataType.DOUBLE, mMaxValue),
                new DataField<>(DataType.DOUBLE, mStepValue)
        );
    }

    /**
     * A builder for SliderWidget.
     */
    public static final class Builder extends Widget.Builder<Builder> {
        /**
         * There is no max value field and no build method here, so a slider cannot be finished
         * through this builder.
         */
        public Double mMinValue;
        public Double mStepValue;

        @Override
        public final Builder self() {
            return this;
        }
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // Base fields are written first, then this widget's own fields.
        ParcelVersioningUtil.writeVersionedFields(dest, 2, super.mDataFields, flags);
        // Slider block version 1 matches the single version check in the parcel constructor;
        // raising it calls for a matching read branch.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    @NonNull
    public static final Parcelable.Creator<SliderWidget> CREATOR =
        new Parcelable.Creator<SliderWidget>() {
            @Override
            @NonNull
            public SliderWidget createFromParcel(@NonNull Parcel parcel) {
                return new SliderWidget(parcel);
            }

            @Override
            @Nullable
            public SliderWidget[] newArray(int i) {
                return new SliderWidget[i];
            }
        };
}
