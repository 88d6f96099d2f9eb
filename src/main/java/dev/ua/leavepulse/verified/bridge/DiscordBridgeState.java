/*
 * Holds the Discord bridge settings pushed by the gateway, plus a short-lived memory of messages
 * relayed in from Discord. update replaces all three settings from a loosely typed map. LoopGuard
 * lets the chat relay skip lines that were just echoed in.
 */
package dev.ua.leavepulse.verified.bridge;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class DiscordBridgeState {
    private final LoopGuard loopGuard = new LoopGuard();
    private volatile boolean enabled;
    private volatile List<?> blockedWords = List.of();
    private volatile String blockMessage = "";

    public void update(Map<String, Object> config) {
        // A missing or wrongly typed entry resets to its default: no words, an empty message, and
        // disabled unless "enabled" is exactly Boolean true.
        blockedWords = config.get("blocked_words") instanceof List<?> words ? words : List.of();
        blockMessage = config.get("block_message") instanceof String message ? message : "";
        enabled = Boolean.TRUE.equals(config.get("enabled"));
    }

    public boolean isEnabled() { return enabled; }

    public boolean shouldBlockMinecraftChat(String content) {
        // Matches substrings without regard to case, so the word "ass" also blocks "class".
        // Entries pass through String.valueOf, so a null entry becomes "null".
        return enabled && blockedWords.stream().anyMatch(word -> content.toLowerCase().contains(String.valueOf(word).toLowerCase()));
    }

    public String minecraftChatFilterBlockMessage() { return blockMessage; }
    public LoopGuard loopGuard() { return loopGuard; }

    public static final class LoopGuard {
        private final Map<String, Long> recent = new ConcurrentHashMap<>();

        public void remember(UUID player, String content) {
            // The key is the UUID text followed by the content. Each entry expires 10 000 ms
            // later; it is overwritten but never removed.
            recent.put(player + content, System.currentTimeMillis() + 10_000);
        }

        /**
         * Suppression lasts up to and including the expiry time. An unseen key defaults to 0, so
         * it is never suppressed.
         */
        public boolean shouldSuppress(UUID player, String content) { return recent.getOrDefault(player + content, 0L) >= System.currentTimeMillis(); }
    }
}
