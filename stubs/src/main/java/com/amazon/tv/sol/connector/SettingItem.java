// Stand-in for com.amazon.tv.sol.connector.SettingItem (the live TV settings (SOL) connector, absent here): a
// live setting: its value, allowed values and slider, set and reset asynchronously.
package com.amazon.tv.sol.connector;

import java.util.List;

public interface SettingItem<T> {
    T getCurrentValue();

    void setCurrentValue(T value, RequestCallback callback);

    void resetToDefaultValue(RequestCallback callback);

    List<T> getEnumerations();

    boolean isSupported();

    /** The slider of a numeric setting; null for others. */
    Slider<T> getSliderInfo();
}
