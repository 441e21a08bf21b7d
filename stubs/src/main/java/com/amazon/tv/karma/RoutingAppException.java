// Stand-in for com.amazon.tv.karma.RoutingAppException: the routing app could not be reached.
package com.amazon.tv.karma;

public class RoutingAppException extends Exception {
    public RoutingAppException(String message) {
        super(message);
    }
}
