/*
 * Static rules for PIN login: which commands are allowed, what PIN format is valid, and which
 * message keys to use.
 */
package dev.ua.leavepulse.verified.auth;

public final class GameAuthFlow {
    private GameAuthFlow() {
    }

    /**
     * Case-insensitive, with or without a leading slash, optionally followed by whitespace and
     * arguments. For example, "/Login 1234" passes and "/loginx" does not.
     */
    public static boolean isAllowedCommand(String command) { return command.strip().matches("(?i)/?(login|register)(\\s.*)?"); }

    public static boolean isValidPin(String pin) {
        // Only 4 to 8 ASCII digits are accepted. For example, "0420" passes and "12a4" fails.
        return pin.matches("\\d{4,8}");
    }

    public static String reminderKey(boolean registered) {
        return registered ? "leavepulse.auth.login_required" : "leavepulse.auth.register_required";
    }

    public static String timeoutKickKey() { return "leavepulse.auth.timeout"; }
}
