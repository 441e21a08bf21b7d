/*
 * Writes and reads a tagged, versioned field format on an Android Parcel so that readers can step
 * over fields they do not expect. writeVersionedFields emits a version int, then for each field
 * its DataType value, a 0 or 1 presence marker and, when present, the value, and ends with -1.
 * readField consumes one field and returns it only when its tag matches the requested type.
 * skipField drops a field's marker and payload, and skipUnknownFields discards everything up to
 * and including the -1. Reads must follow the written order, since the stream records no field
 * names or offsets.
 */
package com.amazon.tv.settingsframework.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.RemoteViews;

import com.amazon.tv.settingsframework.enums.DataType;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public final class ParcelVersioningUtil {
    public static final String TAG;

    static {
        // The joined tag FSF-ParcelVersioningUtil has 24 characters, so it is cut to
        // FSF-ParcelVersioningUti.
        String tag = String.format("%s-%s", "FSF", "ParcelVersioningUtil");
        // Log tags are limited to 23 characters.
        TAG = tag.substring(0, Math.min(tag.length(), 23));
    }

    /**
     * Fields must come in the order readers will request them, and each value must be an instance
     * of the class its DataType case casts to, or a ClassCastException is thrown.
     */
    public static void writeVersionedFields(Parcel dest, int version, List<DataField<?>> fields, int flags) {
        dest.writeInt(version);
        for (DataField<?> field : fields) {
            // The type tag is written even for a null value, so a reader can still match or skip
            // the field.
            dest.writeInt(field.getMDataType().getValue());
            Object value = field.getMValue();
            if (value == null) {
                // A null value is only the 0 marker, with no payload bytes after it.
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                switch (field.getMDataType()) {
                    case STRING:
                        dest.writeString((String) value);
                        break;
                    case INTEGER:
                        dest.writeInt(((Integer) value).intValue());
                        break;
                    case BOOLEAN:
                        // Booleans travel as an int, 1 for true and 0 for false; on read, any int
                        // other than 1 gives false.
                        dest.writeInt(((Boolean) value).booleanValue() ? 1 : 0);
                        break;
                    case DOUBLE:
                        dest.writeDouble(((Double) value).doubleValue());
                        break;
                    case LONG:
                        dest.writeLong(((Long) value).longValue());
                        break;
                    case FLOAT:
                        dest.writeFloat(((Float) value).floatValue());
                        break;
                    case BYTE:
                        dest.writeByte(((Byte) value).byteValue());
                        break;
                    case REMOTE_VIEWS:
                        dest.writeParcelable((android.widget.RemoteViews) value, flags);
                        break;
                    case LIST:
                        dest.writeList((List) value);
                        break;
                    case LOCAL_TIME:
                        LocalTime time = (LocalTime) value;
                        // Written as hour, minute, second, nano; readField rebuilds them in that
                        // order because Java evaluates the LocalTime.of arguments left to right.
                        dest.writeInt(time.getHour());
                        dest.writeInt(time.getMinute());
                        dest.writeInt(time.getSecond());
                        dest.writeInt(time.getNano());
                        break;
                    case PARCELABLE:
                        dest.writeParcelable((Parcelable) value, flags);
                        break;
                    case ENUM:
                        Enum<?> enumValue = (Enum) value;
                        // Only the ordinal is written, so reordering or inserting enum constants
                        // changes which constant a reader gets.
                        dest.writeInt(enumValue.ordinal());
                        break;
                    case TYPED_LIST:
                        dest.writeTypedList((List) value);
                        break;
                    case BITMAP:
                        dest.writeParcelable((android.graphics.Bitmap) value, flags);
                        break;
                    default:
                        // This throws after the tag and the 1 marker are already in the parcel.
                        throw new IllegalArgumentException("Unknown field type: " + field.getMDataType());
                }
            }
        }
        // readField and skipUnknownFields stop when they read -1 as a tag.
        dest.writeInt(-1);
    }

    /**
     * The -1 terminator is consumed too; calling this after reading the known fields moves the
     * position past any fields a newer writer appended.
     */
    public static void skipUnknownFields(Parcel in) {
        while (true) {
            int dataTypeInt = in.readInt();
            if (dataTypeInt == -1) {
                return;
            }
            DataType dataType = DataType.fromValue(dataTypeInt);
            skipField(in, dataType);
        }
    }

    /**
     * Returns null for the terminator, a tag mismatch or a null-valued field, so the result alone
     * cannot tell these apart. Example: requesting INTEGER while the stream holds STRING "a" reads
     * the STRING tag, skips its marker and string, and returns null with the position at the next
     * tag.
     */
    public static <T> T readField(Parcel in, DataType dataType, ClassLoader classLoader,
            Parcelable.Creator<?> creator, Class<? extends Enum<?>> enumClass) {
        int dataTypeInt = in.readInt();
        // Once the terminator is consumed, no fields of this object remain in the stream.
        if (dataTypeInt == -1) {
            return null;
        }
        DataType actualType = DataType.fromValue(dataTypeInt);
        // A field of another type is skipped whole rather than misread, which keeps the position
        // aligned for the next call.
        if (actualType != dataType) {
            skipField(in, actualType);
            return null;
        }
        // A zero marker means the field was written with a null value.
        if (in.readInt() != 1) {
            return null;
        }
        switch (dataType) {
            case STRING:
                return (T) in.readString();
            case INTEGER:
                return (T) Integer.valueOf(in.readInt());
            case BOOLEAN:
                return (T) Boolean.valueOf(in.readInt() == 1);
            case DOUBLE:
                return (T) Double.valueOf(in.readDouble());
            case LONG:
                return (T) Long.valueOf(in.readLong());
            case FLOAT:
                return (T) Float.valueOf(in.readFloat());
            case BYTE:
                return (T) Byte.valueOf(in.readByte());
            case REMOTE_VIEWS:
                return (T) in.readParcelable(RemoteViews.class.getClassLoader());
            case LIST: {
                if (classLoader != null) {
                    ArrayList list = new ArrayList<>();
                    // With a class loader, Parcel.readList does the decoding and resolves item
                    // classes through that loader.
                    in.readList(list, classLoader);
                    return (T) list;
                }
                // Without a class loader the list is read as a size followed by tagged items loaded
                // through the creator's class loader; a negative size gives null.
                if (creator != null) {
                    int size = in.readInt();
                    if (size >= 0) {
                        ArrayList<Object> list = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            list.add(in.readValue(creator.getClass().getClassLoader()));
                        }
                        return (T) list;
                    }
                }
                return null;
            }
            case LOCAL_TIME:
                return (T) LocalTime.of(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            case PARCELABLE:
                if (classLoader == null) {
                    Log.e(TAG, "classLoader cannot be null for Parcelable reading");
                    return null;
                }
                return (T) in.readParcelable(classLoader);
            case ENUM: {
                if (enumClass == null) {
                    Log.e(TAG, "enumClass cannot be null for Enum reading");
                    return null;
                }
                int ordinal = in.readInt();
                Enum<?>[] enumConstants = enumClass.getEnumConstants();
                // An out-of-range ordinal, such as 5 for an enum with 3 constants, gives null
                // instead of throwing.
                if (ordinal >= 0 && ordinal < enumConstants.length) {
                    return (T) enumConstants[ordinal];
                }
                return null;
            }
            case TYPED_LIST: {
                if (creator == null) {
                    return null;
                }
                ArrayList list = new ArrayList<>();
                in.readTypedList(list, creator);
                return (T) list;
            }
            case BITMAP:
                return (T) in.readParcelable(Bitmap.class.getClassLoader());
            default:
                return null;
        }
    }

    /**
     * Expects the position just past the type tag, at the presence marker; a 0 marker means there
     * is no payload, so nothing more is read.
     */
    public static void skipField(Parcel in, DataType dataType) {
        if (in.readInt() != 1) {
            return;
        }
        switch (dataType) {
            case STRING:
                in.readString();
                return;
            case INTEGER:
                in.readInt();
                return;
            case BOOLEAN:
                in.readInt();
                return;
            case DOUBLE:
                in.readDouble();
                return;
            case LONG:
                in.readLong();
                return;
            case FLOAT:
                in.readFloat();
                return;
            case BYTE:
                in.readByte();
                return;
            case REMOTE_VIEWS:
                in.readParcelable(RemoteViews.class.getClassLoader());
                return;
            case PARCELABLE:
                // A skipped Parcelable is still fully unmarshalled with this class's loader, only
                // to advance the position.
                in.readParcelable(ParcelVersioningUtil.class.getClassLoader());
                return;
            case LIST:
                in.readList(new ArrayList(), ParcelVersioningUtil.class.getClassLoader());
                return;
            case LOCAL_TIME:
                in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
                return;
            case ENUM:
                in.readInt();
                return;
            case TYPED_LIST:
                in.readList(new ArrayList(), null);
                return;
            case BITMAP:
                in.readParcelable(Bitmap.class.getClassLoader());
                return;
            default:
                // An unsupported type is only logged, and the payload of that field stays unread.
                Log.e(TAG, "Unsupported type when skipping parcel: " + dataType);
                return;
        }
    }
}
