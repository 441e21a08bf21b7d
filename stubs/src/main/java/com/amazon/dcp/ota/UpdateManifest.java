// Stand-in for com.amazon.dcp.ota.UpdateManifest (device/platform library, absent here): only the members this app calls.
package com.amazon.dcp.ota;

public class UpdateManifest {
}
