// Stand-in for com.amazon.tv.karma.UnsupportedAlexaExperienceException: the routing app reported an
// experience this client does not know.
package com.amazon.tv.karma;

public class UnsupportedAlexaExperienceException extends Exception {
    public UnsupportedAlexaExperienceException(String message) {
        super(message);
    }
}
