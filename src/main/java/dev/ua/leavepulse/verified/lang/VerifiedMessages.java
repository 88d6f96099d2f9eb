package dev.ua.leavepulse.verified.lang;

import dev.ua.theroer.magicutils.platform.Audience;

import java.util.Map;

/** The English texts (MiniMessage), put in the library's language registry by the translations callback. */
public final class VerifiedMessages {
    private static volatile Map<String, String> registry = Map.of();

    private VerifiedMessages() {
    }

    public static void register(Map<String, String> languageRegistry) {
        languageRegistry.putAll(Map.ofEntries(
            Map.entry("leavepulse.default.maintenance_message", "<red>Under maintenance.</red>"),
            Map.entry("leavepulse.whitelist.kick.DENIED", "You are not whitelisted on this server."),
            Map.entry("leavepulse.whitelist.restrict.RESTRICTED", "Your access is restricted."),
            Map.entry("leavepulse.auth.register_required", "<yellow>Register a PIN: /register <pin> <pin></yellow>"),
            Map.entry("leavepulse.auth.login_required", "<yellow>Log in: /login <pin></yellow>"),
            Map.entry("leavepulse.auth.timeout", "You did not log in in time."),
            Map.entry("leavepulse.auth.logged_in", "<green>You are logged in.</green>"),
            Map.entry("leavepulse.auth.registered", "<green>PIN registered.</green>"),
            Map.entry("leavepulse.auth.pin_changed", "<green>PIN changed.</green>"),
            Map.entry("leavepulse.auth.pin_mismatch", "<red>The two PINs differ.</red>"),
            Map.entry("leavepulse.auth.invalid_pin", "<red>A PIN is 4-8 digits.</red>"),
            Map.entry("leavepulse.auth.wrong_pin", "<red>Wrong PIN.</red>"),
            Map.entry("leavepulse.auth.already_registered", "<red>You have a PIN: /login <pin></red>"),
            Map.entry("leavepulse.auth.no_session", "<red>Players only.</red>"),
            Map.entry("leavepulse.auth.gateway_error", "<red>Login service down.</red>")
        ));
        registry = languageRegistry;
    }

    public static String raw(String key) {
        return registry.getOrDefault(key, key);
    }

    public static String raw(Audience audience, String key) {
        return raw(key);
    }
}
