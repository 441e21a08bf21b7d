// Stand-in for com.amazon.tv.sol.namespaces.Capability (the live TV settings (SOL) connector, absent here): the
// live TV capabilities a client can ask about.
package com.amazon.tv.sol.namespaces;

import com.amazon.tv.sol.connector.SettingDef;

public final class Capability {
    private Capability() {
    }

    public static final SettingDef<Boolean> CI_PLUS =
            SettingDef.ofEnum("capability.ci_plus", Boolean.class, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
}
