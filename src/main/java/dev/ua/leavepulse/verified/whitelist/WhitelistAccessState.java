/*
 * The three access levels a whitelist entry can give a player, returned by
 * WhitelistService.stateOf.
 */
package dev.ua.leavepulse.verified.whitelist;

public enum WhitelistAccessState {
    ALLOWED,
    RESTRICTED,
    DENIED
}
