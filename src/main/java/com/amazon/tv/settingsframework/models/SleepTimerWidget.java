/*
 * Extends Widget with a sleep timer's icon, sleep time, countdown text and off text, and parcels
 * them after the Widget data. A parcel holds two versioned blocks in a fixed order: the Widget
 * fields under version 2, then these four fields under version 1. writeToParcel writes them in
 * that order, and the Parcel constructor reads them the same way by calling the Widget Parcel
 * constructor before its own version read. Equality and toString include the Widget fields.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Class representing a specific and optimized widget for sleep timer button.
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class SleepTimerWidget extends Widget {

    public final String mIcon;
    public final LocalTime mSleepTimestamp;
    public final String mCountDownText;
    public final String mOffText;
    /**
     * Hides Widget's field of the same name and lists only this class's four fields, while
     * writeToParcel reaches the Widget list through super.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a {@link SleepTimerWidget} object
     * @param resourceId widget resourceId
     * @param description widget description
     * @param visibility widget visibility
     * @param icon widget icon
     * @param sleepTimestamp widget sleep timestamp
     * @param countDownText widget countdown text
     * @param offText widget off text
     * @param supportedActionId widget supported action ID
     */
    public SleepTimerWidget(
            String resourceId,
            String description,
            Double visibility,
            String icon,
            LocalTime sleepTimestamp,
            String countDownText,
            String offText,
            String supportedActionId) {
        // Four of the arguments reach Widget; the fifth Widget constructor argument is always null
        // on this path.
        super(resourceId, description, visibility, supportedActionId, null);
        mIcon = icon;
        mSleepTimestamp = sleepTimestamp;
        mCountDownText = countDownText;
        mOffText = offText;
        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mIcon),
                new DataField<>(DataType.LOCAL_TIME, mSleepTimestamp),
                new DataField<>(DataType.STRING, mCountDownText),
                new DataField<>(DataType.STRING, mOffText)
        );
    }

    @FireOsSdk
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Widget block must go first, since the Parcel constructor lets super(in) consume it
        // before reading this class's version.
        ParcelVersioningUtil.writeVersionedFields(dest, 2, super.mDataFields, flags);

        // The version written must match the highest version read in the Parcel constructor.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    public SleepTimerWidget(Parcel in) {
        // Must run first: it reads the Widget block so that the next readInt finds this class's
        // version.
        super(in);

        String icon = null;
        LocalTime sleepTimestamp = null;
        String countDownText = null;
        String offText = null;

        // A version below 1 leaves all four fields null; otherwise they are read in mDataFields
        // order: icon, sleep time, countdown text, off text.
        int version = in.readInt();
        if (version >= 1) {
            icon = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            sleepTimestamp = (LocalTime) ParcelVersioningUtil.readField(in, DataType.LOCAL_TIME,
                    null, null, null);
            countDownText = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            offText = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
        }
        // Passes over fields a higher version appends to this class's block.
        ParcelVersioningUtil.skipUnknownFields(in);

        mIcon = icon;
        mSleepTimestamp = sleepTimestamp;
        mCountDownText = countDownText;
        mOffText = offText;
        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mIcon),
                new DataField<>(DataType.LOCAL_TIME, mSleepTimestamp),
                new DataField<>(DataType.STRING, mCountDownText),
                new DataField<>(DataType.STRING, mOffText)
        );
    }

    public static final Parcelable.Creator<SleepTimerWidget> CREATOR = new Parcelable.Creator<SleepTimerWidget>() {
        @Override
        public SleepTimerWidget createFromParcel(Parcel in) {
            return new SleepTimerWidget(in);
        }

        @Override
        public SleepTimerWidget[] newArray(int size) {
            return new SleepTimerWidget[size];
        }
    };

    /**
     * Builder class for {@link SleepTimerWidget}
     * See {@link SleepTimerWidget}
     */
    @Setter
    @Accessors(fluent = true)
    public static final class Builder extends Widget.Builder {
        /**
         * Lombok generates fluent setters for these four fields that return this builder for
         * chaining.
         */
        public String mIcon;
        public LocalTime mSleepTimestamp;
        public String mCountDownText;
        public String mOffText;

        /**
         * Returns this same builder instance, typed as Widget.Builder.
         */
        @Override
        public Widget.Builder self() {
            return this;
        }
    }
}
