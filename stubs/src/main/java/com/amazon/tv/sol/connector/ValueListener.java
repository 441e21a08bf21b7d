// Stand-in for com.amazon.tv.sol.connector.ValueListener (the live TV settings (SOL) connector, absent here):
// told when a setting's value changes.
package com.amazon.tv.sol.connector;

public interface ValueListener<T> {
    void onValueChanged(T previousValue, T currentValue);
}
