/*
 * Runs the plugin inside an in-process test server built on a fresh temporary folder. run feeds it
 * console lines and returns only the lines printed since that call. A test may stop and start
 * again on the same folder to check what survives a restart. The server is stopped after each
 * test.
 */
package ua.brabetro.simplebounties;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the stand-in server in-process with SimpleBounties loaded from the test class path. */
public abstract class ServerTestBase {

    @TempDir
    protected File folder;
    protected final List<String> output = new ArrayList<>();
    protected StandInServer server;
    protected SimpleBountiesPlugin plugin;

    protected SimpleBountiesPlugin start() throws Exception {
        // The folder and the output list are kept when start runs again in the same test.
        server = new StandInServer(folder, output::add);
        plugin = (SimpleBountiesPlugin) server.loadPlugin(getClass().getClassLoader());
        return plugin;
    }

    /** Starts the server with Alice (1000 money), Bob, and Carol on another address. */
    protected void startWithPlayers() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol 10.0.0.3", "money Alice 1000");
    }

    /** Runs console lines and returns what they printed. */
    protected List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            server.run(line);
        }
        // The slice is copied, since later runs append to output and a live subList view would
        // then fail.
        return List.copyOf(output.subList(from, output.size()));
    }

    @AfterEach
    void stop() {
        // The server is null when a test never started it.
        if (server != null) {
            server.stop();
        }
    }

    protected static void assertPrinted(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> "missing \"" + line + "\" in " + out);
        }
    }

    protected static void assertNotPrinted(List<String> out, String line) {
        assertFalse(out.contains(line), () -> "unexpected \"" + line + "\" in " + out);
    }
}
