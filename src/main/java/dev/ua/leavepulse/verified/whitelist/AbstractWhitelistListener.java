/*
 * Turns whitelist states into platform actions for joins, chat and interactions. Subclasses map a
 * player to a UUID and a name and carry out the disconnects and notices. Each check asks
 * WhitelistService for the player's current state, and a null player counts as ALLOWED. Kick and
 * restriction texts are looked up by message keys that end with the state's name.
 */
package dev.ua.leavepulse.verified.whitelist;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.lang.VerifiedMessages;

import java.util.UUID;

public abstract class AbstractWhitelistListener<P> {
    private final WhitelistService whitelistService;

    protected AbstractWhitelistListener(WhitelistService whitelistService, VerifiedConfig config) { this.whitelistService = whitelistService; }

    protected abstract UUID playerId(P player);
    protected abstract String playerName(P player);
    protected abstract void disconnect(P player, WhitelistAccessState accessState);
    protected abstract void notifyRestricted(P player, WhitelistAccessState accessState);

    public WhitelistAccessState resolveJoinKickState(P player) {
        // Only DENIED blocks a join. RESTRICTED players may join and are limited later. Null means
        // no kick.
        return stateOf(player) == WhitelistAccessState.DENIED ? WhitelistAccessState.DENIED : null;
    }

    /**
     * Chat follows the same rule as interactions.
     */
    public boolean handleChatRestriction(P player) { return handleInteractionRestriction(player); }

    public boolean handleInteractionRestriction(P player) {
        WhitelistAccessState state = stateOf(player);
        if (state == WhitelistAccessState.RESTRICTED) {
            notifyRestricted(player, state);
        } else if (state == WhitelistAccessState.DENIED) {
            disconnect(player, state);
        }
        // True means the action is blocked. RESTRICTED players get a notice, DENIED players are
        // disconnected, and ALLOWED players pass.
        return state != WhitelistAccessState.ALLOWED;
    }

    /**
     * The enum's name becomes the key suffix, so DENIED gives leavepulse.whitelist.kick.DENIED.
     */
    public String kickMessage(WhitelistAccessState accessState) { return VerifiedMessages.raw("leavepulse.whitelist.kick." + accessState); }
    public String restrictMessage(WhitelistAccessState accessState) { return VerifiedMessages.raw("leavepulse.whitelist.restrict." + accessState); }

    private WhitelistAccessState stateOf(P player) {
        return player == null ? WhitelistAccessState.ALLOWED : whitelistService.stateOf(playerId(player), playerName(player));
    }
}
