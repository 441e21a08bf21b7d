// Stand-in for com.amazon.tv.sol.connector.Response (the live TV settings (SOL) connector, absent here): the
// outcome of a setting request.
package com.amazon.tv.sol.connector;

public enum Response {
    DONE,
    INVALID_REQUEST,
    INTERNAL_SERVICE_ERROR
}
