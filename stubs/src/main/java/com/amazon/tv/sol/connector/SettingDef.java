// Stand-in for com.amazon.tv.sol.connector.SettingDef (the live TV settings (SOL) connector, absent here): a
// setting's definition: its id, value type, default, allowed values and (for numbers) its slider.
package com.amazon.tv.sol.connector;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SettingDef<T> {
    private final String mId;
    private final Class<T> mType;
    private final T mDefaultValue;
    private final List<T> mEnumerations;
    private final Slider<T> mSlider;

    private SettingDef(String id, Class<T> type, T defaultValue, List<T> enumerations, Slider<T> slider) {
        mId = id;
        mType = type;
        mDefaultValue = defaultValue;
        mEnumerations = enumerations;
        mSlider = slider;
    }

    /** A setting taking one of the given values. */
    @SafeVarargs
    public static <T> SettingDef<T> ofEnum(String id, Class<T> type, T defaultValue, T... values) {
        return new SettingDef<>(id, type, defaultValue, Collections.unmodifiableList(Arrays.asList(values)), null);
    }

    /** A numeric setting on a slider. */
    public static SettingDef<Integer> ofSlider(String id, int defaultValue, int min, int max, int tick) {
        return new SettingDef<>(id, Integer.class, defaultValue, Collections.<Integer>emptyList(),
                new Slider<>(min, max, tick));
    }

    /** A free-text setting. */
    public static SettingDef<String> ofText(String id, String defaultValue) {
        return new SettingDef<>(id, String.class, defaultValue, Collections.<String>emptyList(), null);
    }

    public String getId() {
        return mId;
    }

    public Class<T> getType() {
        return mType;
    }

    public T getDefaultValue() {
        return mDefaultValue;
    }

    public List<T> getEnumerations() {
        return mEnumerations;
    }

    public Slider<T> getSlider() {
        return mSlider;
    }

    /** Whether {@code value} is allowed for this setting. */
    public boolean accepts(Object value) {
        if (!mType.isInstance(value)) {
            return false;
        }
        if (mSlider != null) {
            int v = (Integer) value;
            int min = (Integer) mSlider.getMin();
            int max = (Integer) mSlider.getMax();
            return v >= min && v <= max;
        }
        return mEnumerations.isEmpty() || mEnumerations.contains(value);
    }

    @Override
    public String toString() {
        return mId;
    }
}
