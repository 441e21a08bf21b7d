/*
 * Version type that reuses NumericVersion's parsing and ordering unchanged.
 */
package com.amazon.firecard.utility;

import java.util.regex.Pattern;

public final class BrazilVersion extends NumericVersion {

    /**
     * Group 1 captures the first digit run, with dots allowed inside, e.g. "v1.2.3-beta" gives
     * "1.2.3".
     */
    public static final Pattern BRAZIL_NUMERIC_VERSION_PREFIX_REGEX =
            Pattern.compile("^.*?((?:\\d[\\d\\.]*\\d)|\\d).*?$");

    public BrazilVersion(final int... versionParts) {
        super(versionParts);
    }

    public BrazilVersion(final String version) throws NumberFormatException {
        super(version);
    }
}
