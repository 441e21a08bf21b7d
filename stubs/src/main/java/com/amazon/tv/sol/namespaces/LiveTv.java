// Stand-in for com.amazon.tv.sol.namespaces.LiveTv (device/platform library, absent here): only the members this app calls.
package com.amazon.tv.sol.namespaces;

public class LiveTv {
}
