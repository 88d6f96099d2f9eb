/*
 * Default English texts for message keys, plus lookup by key. register writes the defaults into
 * the given map, replacing any existing values for those keys, and keeps that map for lookups. raw
 * returns the stored text, or the key itself when none is stored.
 */
package dev.ua.leavepulse.verified.lang;

import dev.ua.theroer.magicutils.platform.Audience;

import java.util.Map;

public final class VerifiedMessages {
    /**
     * Empty until register runs, so raw returns keys unchanged before then.
     */
    private static volatile Map<String, String> registry = Map.of();

    private VerifiedMessages() {
    }

    public static void register(Map<String, String> languageRegistry) {
        // The defaults are split across two Map.of calls because Map.of accepts at most ten pairs.
        languageRegistry.putAll(Map.of(
            "leavepulse.default.maintenance_message", "Under maintenance.",
            "leavepulse.whitelist.kick.DENIED", "You are not whitelisted.",
            "leavepulse.whitelist.restrict.RESTRICTED", "Your access is restricted.",
            "leavepulse.auth.register_required", "Register a PIN: /register <pin> <pin>",
            "leavepulse.auth.login_required", "Log in: /login <pin>",
            "leavepulse.auth.timeout", "You did not log in in time.",
            "leavepulse.auth.logged_in", "You are logged in.",
            "leavepulse.auth.registered", "PIN registered."
        ));
        languageRegistry.putAll(Map.of(
            "leavepulse.auth.pin_changed", "PIN changed.",
            "leavepulse.auth.pin_mismatch", "The two PINs differ.",
            "leavepulse.auth.invalid_pin", "A PIN is 4-8 digits.",
            "leavepulse.auth.wrong_pin", "Wrong PIN.",
            "leavepulse.auth.already_registered", "You have a PIN: /login <pin>",
            "leavepulse.auth.no_session", "Players only.",
            "leavepulse.auth.gateway_error", "Login service down."
        ));
        // The caller's map itself is kept, so later changes to it show up in lookups.
        registry = languageRegistry;
    }

    /**
     * For example, an unknown key "a.b" comes back as "a.b".
     */
    public static String raw(String key) { return registry.getOrDefault(key, key); }
    /**
     * The audience is ignored, so every sender gets the same text.
     */
    public static String raw(Audience audience, String key) { return raw(key); }
}
