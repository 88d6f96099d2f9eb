/*
 * Runs end-to-end checks against an in-process MinecraftServer and a GatewayStandIn HTTP gateway.
 * Each test writes a config that points at the gateway, starts the server with Alice joined,
 * drives it with console lines, and polls either the gateway's /admin/state or the server output
 * for expected text. Gateway commands are queued with POST /admin/commands, and their results are
 * read back from the state. The server and the gateway are stopped after each test.
 */
package dev.ua.leavepulse.verified;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;
import luckperms.LuckPermsStandIn;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.*;

class StandInServerTest {
    /**
     * A name-based UUID built from "OfflinePlayer:Alice". The chat test expects Alice's events to
     * carry this value.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
    private final MinecraftServer server = new MinecraftServer();
    private GatewayStandIn gateway;

    private void boot(String config) throws Exception {
        // The port the gateway reports is written into the config's gateway url.
        gateway = new GatewayStandIn(0);
        // The config is written before start so that it is read on startup. The argument goes
        // inside the ingest object, so callers close it with "}" and may add more keys, as in "},
        // whitelist: {enabled: true}".
        Files.writeString(Files.createDirectories(Path.of("config/leavepulse-verified")).resolve("config.json"),
            "{gateway: {url: 'http://127.0.0.1:" + gateway.port() + "', pollSeconds: 1}, ingest: {intervalSeconds: 1" + config + "}");
        server.start();
        server.run("join Alice");
    }

    @AfterEach
    void stop() {
        server.stop();
        gateway.stop();
    }

    private String state() {
        // Takes element 1 of the call result as the state text.
        return gateway.call("GET", "/admin/state", "")[1];
    }

    /** Queues a gateway command and waits for a result that holds the expected text. */
    private void command(String type, String payload, String expected) throws InterruptedException {
        gateway.call("POST", "/admin/commands", "{type: " + type + ", payload: " + payload + "}");
        // Any matching text in the state passes, including a result left over from an earlier
        // command.
        await(() -> state().contains(expected));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 50 checks 200 ms apart, about 10 seconds in all.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        // Checks once more, and on failure shows the server output in the message.
        assertTrue(done.getAsBoolean(), String.valueOf(server.output));
    }

    private void run(String line, String expected) throws InterruptedException {
        server.run(line);
        // Matches any line printed so far, including lines printed before this command.
        await(() -> server.output.stream().anyMatch(printed -> printed.contains(expected)));
    }

    @Test
    void reportsTheServerFromStartToStop() throws Exception {
        // Written before boot so that the bStats reader finds an enabled file with UUID b-1.
        Files.writeString(Files.createDirectories(Path.of("config/bStats")).resolve("config.yml"), "enabled: true\nserverUuid: 'b-1'");
        // The bytes 1 and 2 encode to AQI= in the favicon data URI below.
        Files.write(Path.of("server-icon.png"), new byte[] {1, 2});
        boot(", includeFavicon: true}");
        server.run("join Bob");
        // Two players are online once Bob joins. The maximum, version and MOTD shown are the
        // server's.
        await(() -> state().contains("{\"online\":2,\"max_players\":20,\"version\":\"1.21.1\",\"motd\":\"A Minecraft Server\",\"favicon\":\"data:image/png;base64,AQI=\"") && state().contains("server_uuid\":\"b-1\""));
        server.stop();
        // Stopping the server must report power_on and then power_off, in that order.
        await(() -> state().contains("[{\"type\":\"power_on\",\"platform\":\"fabric\"},{\"type\":\"power_off\""));
        // No thread whose name starts with leavepulse may be left after stop.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("leavepulse")));
    }

    @Test
    void gatewayCommandsRun() throws Exception {
        boot("}");
        // The result keeps the <green> tag, while status below shows the plain text "Hi all".
        command("motd", "{motd: 'Hi <green>all'}", "{\"ok\":true,\"data\":{\"motd\":\"Hi <green>all\"}}");
        run("status", "MOTD: Hi all");
        // The avatar URL is the gateway's own /v1/teams. With no teams set it serves [], so
        // server-icon.png ends up holding that text.
        command("avatar", "{url: 'http://127.0.0.1:" + gateway.port() + "/v1/teams'}", "icon_path");
        assertEquals("[]", Files.readString(Path.of("server-icon.png")));
        // Empty payloads must fail with a message naming the missing field.
        command("motd", "{}", "motd is empty");
        command("avatar", "{}", "url is empty");
        command("x", "{}", "{\"ok\":false,\"error\":\"unknown command type x\"}");
        // Sets the gateway's team list to one entry that puts Alice in group red.
        gateway.call("PUT", "/admin/teams", "[{uuid: '" + ALICE + "', group: red}]");
        command("team_sync", "{}", "{\"ok\":true,\"data\":{\"synced\":1}}");
        assertEquals(Set.of("red"), LuckPermsStandIn.GROUPS.get(ALICE));
    }

    @Test
    void maintenanceKicksAndRestoresTheMotd() throws Exception {
        boot("}");
        // Alice is not an operator, so the admin command is refused.
        run("cmd Alice maintenance on", "You lack the permission");
        // Sent from the console, which is allowed, with a custom kick text.
        server.run("maintenance on Back at six");
        run("join Bob", "[kick Bob] Back at six");
        // A MOTD set while maintenance is on is only stored and is not shown.
        command("motd", "{motd: Later}", "Later\"}}");
        // Alice was kicked as well, so 0 players are online and the maintenance text is still the
        // MOTD.
        run("status", "(0/20):  | MOTD: Back at six");
        server.run("maintenance off");
        server.run("join Bob");
        // After maintenance is off, the MOTD stored during it is applied and Bob can join.
        run("status", "(1/20): Bob | MOTD: Later");
    }

    @Test
    void whitelistGatesPlayers() throws Exception {
        boot("}, whitelist: {enabled: true}");
        // Alice is ALLOWED and Bob is RESTRICTED. Anyone not listed is denied.
        gateway.call("PUT", "/admin/whitelist", "[{name: Alice, state: ALLOWED}, {name: Bob, state: RESTRICTED}]");
        run("lpwhitelist refresh", "Whitelist reloaded: 2 entries.");
        // Eve matches no entry, so she is kicked on join.
        run("join Eve", "[kick Eve]");
        server.run("join Bob");
        // Each of the five interaction attempts by the restricted Bob fails.
        run("use Bob", "[FAIL, FAIL, FAIL, FAIL, FAIL]");
        run("chat Bob hi", "[to Bob] Your access");
    }

    @Test
    void playersLogInWithAPin() throws Exception {
        // The four-second login timeout lets the last step see a kick within the await window.
        boot("}, gameAuth: {enabled: true, timeoutSeconds: 4}");
        // Alice has no PIN, so any command gets the registration prompt.
        run("cmd Alice lpwhitelist refresh", "Register a PIN");
        run("cmd Alice register 1234 4321", "The two PINs differ.");
        // The command also works with a leading slash.
        run("cmd Alice /register 1234 1234", "PIN registered");
        server.run("quit Alice");
        server.run("join Alice");
        run("cmd Alice login 9999", "Wrong PIN.");
        run("cmd Alice login 1234", "You are logged in.");
        run("cmd Alice changepin 1234 5678", "PIN changed.");
        // Bob never logs in, so he is kicked once the timeout ends.
        run("join Bob", "[kick Bob] You did not log in");
    }

    @Test
    void bridgesChatThroughTheGateway() throws Exception {
        boot("}");
        // Sent before the bridge is enabled.
        server.run("chat Alice before");
        command("bridge_config", "{enabled: true, blocked_words: [badword], block_message: Careful}", "\"enabled\":true}");
        // The blocked-word match ignores case, so "BadWord" hits "badword".
        run("chat Alice a BadWord", "[to Alice] Careful");
        // A message addressed to Alice's UUID.
        command("discord_message", "{author: Bob, content: hi, uuid: '" + ALICE + "'}", "\"data\":{}");
        run("chat Alice hi", "[to Alice] [Discord] Bob: hi");
        server.run("chat Alice hello");
        server.run("quit Alice");
        await(() -> state().contains("\"uuid\":\"" + ALICE + "\",\"name\":\"Alice\",\"message\":\"hello\"}") && state().contains("\"type\":\"leave\""));
        // None of the lines "before", "hi" or "a BadWord" appears as a forwarded message.
        assertFalse(state().matches("(?s).*\"message\":\"(before|hi|a BadWord)\".*"));
    }

    @Test
    void reloadsAndReports() throws Exception {
        boot("}");
        // Game auth is not enabled in this config, so diagnostics reports it as not running.
        run("leavepulse diagnostics", "game auth: not running");
        // The single byte 1 encodes to AQ==, which the reload must report.
        Files.write(Path.of("server-icon.png"), new byte[] {1});
        // Rewrites the config with includeFavicon on, so only the reload can make the favicon
        // appear.
        Files.writeString(Path.of("config/leavepulse-verified/config.json"), "{gateway: {url: 'http://127.0.0.1:" + gateway.port() + "'}, ingest: {includeFavicon: true}}");
        server.run("leavepulse reload");
        await(() -> state().contains("base64,AQ=="));
        // Both placeholders are expanded: the version 1.0.0 and the connection state true.
        run("placeholders v%leavepulse_version% %leavepulse_connected%", "v1.0.0 true");
    }
}
