/*
 * Keeps one PIN-auth session per player and runs login, registration and PIN change through the
 * gateway. startSession replaces any earlier session, arms a timeout and asks the gateway whether
 * the player already has a PIN. The three actions share call, which checks the session and PIN
 * format before posting. Any 2xx answer marks the session authenticated and registered and cancels
 * the timeout. endSession removes the session and cancels its timeout.
 */
package dev.ua.leavepulse.verified.auth;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.GatewayClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

public final class GameAuthService {
    private final LoggerCore logger;
    private final GatewayClient gatewayClient;
    private final VerifiedConfig config;
    private final ScheduledExecutorService scheduler;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public GameAuthService(LoggerCore logger, GatewayClient gatewayClient, VerifiedConfig config, ScheduledExecutorService scheduler) {
        this.logger = logger;
        this.gatewayClient = gatewayClient;
        this.config = config;
        this.scheduler = scheduler;
    }

    public CompletableFuture<Boolean> startSession(UUID player, Consumer<UUID> onTimeout) {
        // Ending the old session first cancels its timeout, so a rejoin never fires a stale one.
        endSession(player);
        Session session = new Session();
        sessions.put(player, session);
        // Fires onTimeout after the configured seconds unless call or endSession cancels it first.
        session.timeout = scheduler.schedule(() -> onTimeout.accept(player), config.getGameAuth().getTimeoutSeconds(), TimeUnit.SECONDS);
        // The gateway answer is stored in the session as well as returned. If the lookup fails,
        // registered stays false.
        return gatewayClient.isRegistered(player).thenApply(registered -> session.registered = registered);
    }

    public boolean isAuthenticated(UUID player) {
        Session session = sessions.get(player);
        // A missing session counts as authenticated, so players without a session are not
        // restricted.
        return session == null || session.authenticated;
    }

    public boolean isRegistered(UUID player) {
        Session session = sessions.get(player);
        return session != null && session.registered;
    }

    /**
     * For example, three sessions with one logged in gives 2.
     */
    public long pendingCount() { return sessions.values().stream().filter(session -> !session.authenticated).count(); }

    public CompletableFuture<String> login(UUID player, String pin) {
        return call(player, "login", Map.of("pin", pin), pin, "leavepulse.auth.logged_in");
    }

    public CompletableFuture<String> register(UUID player, String pin, String confirm) {
        // A mismatch is answered locally without contacting the gateway. The PIN format is checked
        // later, in call.
        if (!pin.equals(confirm)) {
            return CompletableFuture.completedFuture("leavepulse.auth.pin_mismatch");
        }
        return call(player, "register", Map.of("pin", pin), pin, "leavepulse.auth.registered");
    }

    public CompletableFuture<String> changePin(UUID player, String oldPin, String newPin) {
        // Only the new PIN is format-checked; the old one is sent as given.
        return call(player, "pin", Map.of("old", oldPin, "new", newPin), newPin, "leavepulse.auth.pin_changed");
    }

    public void endSession(UUID player) {
        Session session = sessions.remove(player);
        if (session != null) {
            session.timeout.cancel(false);
        }
    }

    /**
     * Removing entries while iterating keySet works, because ConcurrentHashMap iterators are
     * weakly consistent.
     */
    public void shutdown() { sessions.keySet().forEach(this::endSession); }

    private CompletableFuture<String> call(UUID player, String action, Map<String, String> body, String newPin, String doneKey) {
        Session session = sessions.get(player);
        // The session check wins. For example, no session and the PIN "ab" gives no_session, not
        // invalid_pin.
        if (session == null || !GameAuthFlow.isValidPin(newPin)) {
            return CompletableFuture.completedFuture(session == null ? "leavepulse.auth.no_session" : "leavepulse.auth.invalid_pin");
        }
        // handle turns a transport failure into gateway_error, so the returned future completes
        // with a message key instead of failing.
        return gatewayClient.auth(player, action, body).handle((status, error) -> {
            if (error != null) {
                logger.warn("PIN " + action + " failed: " + error.getMessage());
                return "leavepulse.auth.gateway_error";
            }
            // Integer division accepts the whole 200–299 range, for example 200 or 204.
            if (status / 100 == 2) {
                session.authenticated = true;
                session.registered = true;
                session.timeout.cancel(false);
                return doneKey;
            }
            // 403 gives wrong_pin and 409 gives already_registered; any other status, such as 500,
            // gives gateway_error.
            return status == 403 ? "leavepulse.auth.wrong_pin" : status == 409 ? "leavepulse.auth.already_registered" : "leavepulse.auth.gateway_error";
        });
    }

    /**
     * The flags are volatile so that writes from gateway completion callbacks are visible to
     * readers on other threads.
     */
    private static final class Session {
        private volatile boolean authenticated;
        private volatile boolean registered;
        private ScheduledFuture<?> timeout;
    }
}
