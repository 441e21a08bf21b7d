// Stand-in for com.amazon.tv.sol.connector.RequestCallback (the live TV settings (SOL) connector, absent here):
// told the outcome of a set or reset.
package com.amazon.tv.sol.connector;

public interface RequestCallback {
    void onResult(Response response);
}
