/*
 * Config model with four sections, each defaulted when created. Fields have getters but no
 * setters.
 */
package dev.ua.leavepulse.verified.config;

public final class VerifiedConfig {
    private Gateway gateway = new Gateway();
    private Ingest ingest = new Ingest();
    private Whitelist whitelist = new Whitelist();
    private GameAuth gameAuth = new GameAuth();

    public Gateway getGateway() { return gateway; }
    public Ingest getIngest() { return ingest; }
    public Whitelist getWhitelist() { return whitelist; }
    public GameAuth getGameAuth() { return gameAuth; }

    public static final class Gateway {
        /**
         * Default gateway address: local port 8787.
         */
        private String url = "http://127.0.0.1:8787";
        /**
         * An empty token still produces an Authorization header of "Bearer " with nothing after
         * it.
         */
        private String token = "";
        /**
         * Delay between command polls. LeavePulseService reads it once, in start.
         */
        private int pollSeconds = 5;

        public String getUrl() { return url; }
        public String getToken() { return token; }
        public int getPollSeconds() { return pollSeconds; }
    }

    public static final class Ingest {
        private boolean includeFavicon;
        /**
         * Ingest period in seconds, also read once in start.
         */
        private int intervalSeconds = 60;

        public boolean isIncludeFavicon() { return includeFavicon; }
        public int getIntervalSeconds() { return intervalSeconds; }
    }

    public static final class Whitelist {
        private boolean enabled;

        public boolean isEnabled() { return enabled; }
    }

    public static final class GameAuth {
        private boolean enabled;
        /**
         * Seconds before GameAuthService runs the timeout callback for a session that has not
         * authenticated.
         */
        private int timeoutSeconds = 60;

        public boolean isEnabled() { return enabled; }
        public int getTimeoutSeconds() { return timeoutSeconds; }
    }
}
