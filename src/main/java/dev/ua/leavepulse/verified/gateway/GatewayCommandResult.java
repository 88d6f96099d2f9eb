/*
 * Outcome of one gateway command: success carries data, failure carries a message, and the other
 * field is null.
 */
package dev.ua.leavepulse.verified.gateway;

import java.util.Map;

public record GatewayCommandResult(boolean ok, Map<String, Object> data, String error) {
    public static GatewayCommandResult ok(Map<String, Object> data) { return new GatewayCommandResult(true, data, null); }
    public static GatewayCommandResult error(String error) { return new GatewayCommandResult(false, null, error); }
}
