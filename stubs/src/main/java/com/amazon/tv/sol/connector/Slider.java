// Stand-in for com.amazon.tv.sol.connector.Slider (device/platform library, absent here): only the members this app calls.
package com.amazon.tv.sol.connector;

public class Slider {
}
