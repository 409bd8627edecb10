// Test base: starts the stand-in server on a fresh folder, loads ElsaViaTPA from its plugin.yml as the console start does, and types console lines.
package dev.elsavia.tpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInServer;

/**
 * Each test gets a new server in its own temporary folder, with ElsaViaTPA loaded and a console
 * ready for run().
 */
abstract class StandInServerTest {
    @TempDir
    File folder;
    /**
     * The plug-in's data folder under plugins/, which tests read to check config.yml, messages.yml
     * and toggles.yml.
     */
    File data;
    StandInServer server;
    JavaPlugin plugin;
    private Console console;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder);
        plugin = server.load(getClass().getClassLoader());
        console = new Console(server);
        data = new File(folder, "plugins/ElsaViaTPA");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Reuses the same temporary folder, so anything written before the stop, such as toggles.yml,
     * is what the new start reads.
     */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Types the lines at the console and answers what they printed, one line each. */
    String run(String... lines) {
        // Remembering where the output stood means only the lines printed by this call are
        // returned.
        int from = server.output.size();
        for (String line : lines) console.run(line);
        String printed = String.join("\n", server.output.subList(from, server.output.size()));
        // A line the console could not carry out fails the test at once, with everything printed
        // as the message.
        assertFalse(printed.contains("Cannot do that"), printed);
        return printed;
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) assertTrue(printed.contains(part), "missing '" + part + "' in:\n" + printed);
    }

    static void assertLacks(String printed, String... parts) {
        for (String part : parts) assertFalse(printed.contains(part), "unexpected '" + part + "' in:\n" + printed);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
