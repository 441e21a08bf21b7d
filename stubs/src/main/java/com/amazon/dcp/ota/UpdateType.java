// Stand-in for com.amazon.dcp.ota.UpdateType (device/platform library, absent here): only the members this app calls.
package com.amazon.dcp.ota;

public enum UpdateType {
}
