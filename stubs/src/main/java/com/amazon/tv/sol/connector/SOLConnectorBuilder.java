// Stand-in for com.amazon.tv.sol.connector.SOLConnectorBuilder (the live TV settings (SOL) connector, absent
// here): builds a connector whose settings live in Settings.Global under "sol_<setting id>".
package com.amazon.tv.sol.connector;

import android.content.Context;

public class SOLConnectorBuilder {
    private Context mContext;

    public SOLConnectorBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public SOLConnector build() {
        if (mContext == null) {
            throw new IllegalStateException("SOLConnectorBuilder needs a context");
        }
        return new GlobalSettingsSOLConnector(mContext);
    }
}
