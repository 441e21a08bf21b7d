// Stand-in for com.amazon.tv.karma.Contract (the routing service's contract constants).
package com.amazon.tv.karma;

public final class Contract {
    private Contract() {
    }

    public enum AlexaExperience {
        UNKNOWN,
        FULL
    }
}
