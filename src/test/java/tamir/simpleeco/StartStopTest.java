/*
 * Checks the plugin's lifecycle on a simulated server: the data files written at start, balances
 * saved at stop and read back at the next start, broken JSON files set aside with defaults used in
 * their place, a start without Vault and PlaceholderAPI, the admin save, reload and backup
 * commands, timed autosave, and what join and quit record. Tests change the static SimpleEco.DATA
 * directly to set up state, then check what reaches the files on disk. Any test that stops the
 * server must assign a new one from start before it runs more commands.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {
    /**
     * These six files must exist right after start, and a backup must hold a copy of each of them.
     */
    private static final List<String> FILES = List.of("config.json", "messages.json", "prices.json",
            "price-tooltips.json", "economy-bot.json", "economy.json");

    /**
     * The player's UUID as text, which is the key in the DATA maps and in economy.json.
     */
    private String key(String name) {
        return server.player(name).getUniqueId().toString();
    }

    /**
     * Matches the glob against the file name alone, so the folder part of each path has no effect.
     * Only direct children of the folder are listed. The try-with-resources closes the directory
     * stream that Files.list opens.
     */
    private List<Path> listed(Path folder, String glob) throws IOException {
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(p -> p.getFileSystem().getPathMatcher("glob:" + glob).matches(p.getFileName())).toList();
        }
    }

    @Test
    void startWritesFilesRegistersAndStopSaves() throws IOException {
        // The server that the base class started is expected to have written all six files before
        // any command runs.
        for (String f : FILES) assertTrue(Files.exists(data(f)), f);

        run("join alice");
        // Putting the balance straight into the map skips the commands, so only the save done at
        // stop can put 4321 into the file.
        SimpleEco.DATA.balances.put(key("alice"), 4321L);
        server.stop();
        // The expected text has one space after the colon, so this check depends on how the JSON
        // is written.
        assertTrue(Files.readString(data("economy.json")).contains("\"" + key("alice") + "\": 4321"));
        server = start(true);
        // This balance comes from the file after the restart: 4321 is shown as 4.321 thousand, cut
        // to $4.32k.
        assertTrue(run("join alice", "alice /balance").contains("[alice] [Eco] Your balance is $4.32k."));
    }

    @Test
    void corruptConfigIsBackedUpAndDefaultsUsed() throws IOException {
        // The server is stopped first, so the broken files written next are the ones the following
        // start reads.
        server.stop();
        List<String> broken = List.of("config.json", "economy-bot.json", "price-tooltips.json", "economy-history.json");
        // The JSON is cut off and has an unquoted word, so it cannot be parsed, and its
        // startingMoney of 5 must not be used.
        for (String f : broken) Files.writeString(data(f), "{\"startingMoney\": 5, oops");
        server = start(true);
        for (String f : broken) {
            List<Path> backups = listed(data(""), f + ".corrupt-*.bak");
            assertEquals(1, backups.size(), f);
            assertEquals("{\"startingMoney\": 5, oops", Files.readString(backups.get(0)));
        }
        assertTrue(Files.readString(data("config.json")).contains("\"startingMoney\": 1000"));
        assertTrue(run("join alice", "alice /balance").contains("Your balance is $1k."));
    }

    @Test
    void startsWithoutVaultAndPlaceholderApi() {
        server.stop();
        server = start(false);
        assertTrue(server.plugin().isEnabled());
        // The log text is passed as the failure message, so any SEVERE line it contains shows up
        // when the check fails.
        assertFalse(server.output().contains("SEVERE"), server.output());
        assertTrue(run("join alice", "alice /balance").contains("[alice] [Eco] Your balance is $1k."));
    }

    @Test
    void adminSavesReloadsAndBacksUp() throws IOException {
        run("join alice op", "join bob");
        SimpleEco.DATA.balances.put(key("alice"), 2222L);
        assertTrue(run("alice /eco save").contains("[alice] [Eco] SimpleEco data saved."));
        assertTrue(Files.readString(data("economy.json")).contains("\"" + key("alice") + "\": 2222"));

        Files.writeString(data("messages.json"), Files.readString(data("messages.json")).replace("[Eco] ", "[Money] "));
        assertTrue(run("bob /eco reload").contains("[bob] [Eco] You do not have permission to use this administrative command."));
        assertTrue(run("alice /eco reload").contains("[alice] [Money] SimpleEco config reloaded successfully."));
        // The reload keeps balances in memory: 2222 is shown as $2.22k.
        assertTrue(run("alice /balance").contains("[alice] [Money] Your balance is $2.22k."));

        String out = run("alice /eco backup create");
        // 16 is the length of "Created backup: ". strip drops the newline that ends the output.
        String name = out.substring(out.indexOf("Created backup: ") + 16).strip();
        Path backup = data("backups").resolve(name);
        for (String f : FILES) assertTrue(Files.exists(backup.resolve(f)), f);
        assertTrue(Files.readString(backup.resolve("economy.json")).contains("\"" + key("alice") + "\": 2222"));
        assertTrue(SimpleEco.DATA.adminActions.stream().anyMatch(a -> a.endsWith("alice: Created backup " + name)));
    }

    @Test
    void autosaveWritesAfterConfiguredMinutes() throws IOException {
        run("join alice");
        Files.writeString(data("config.json"), Files.readString(data("config.json")).replace("\"autosaveMinutes\": 5", "\"autosaveMinutes\": 1"));
        run("console /eco reload");
        SimpleEco.DATA.balances.put(key("alice"), 7777L);
        String saved = "\"" + key("alice") + "\": 7777";
        run("tick 1199");
        assertFalse(Files.readString(data("economy.json")).contains(saved));
        run("tick 1");
        assertTrue(Files.readString(data("economy.json")).contains(saved));
    }

    @Test
    void joinAndQuitRecordThePlayer() throws Exception {
        run("join alice");
        String id = key("alice");
        long first = SimpleEco.DATA.firstSeen.get(id);
        assertEquals("alice", SimpleEco.DATA.playerNames.get(id));
        // A new player starts with 1000, and the name is already saved to economy.json at join.
        assertEquals(1000L, SimpleEco.DATA.balances.get(id));
        assertTrue(Files.readString(data("economy.json")).contains("\"" + id + "\": \"alice\""));

        Thread.sleep(5);
        run("quit alice");
        long last = SimpleEco.DATA.lastSeen.get(id);
        assertTrue(last > first);
        assertTrue(Files.readString(data("economy.json")).contains("\"" + id + "\": " + last));
        run("join alice");
        // Joining again must leave the first-seen time as it was.
        assertEquals(first, SimpleEco.DATA.firstSeen.get(id));
    }
}
