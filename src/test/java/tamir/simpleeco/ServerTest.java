package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URISyntaxException;
import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the plug-in from the build's classes, as a server loads it from plugins/. */
abstract class ServerTest {
    /**
     * A fresh directory per test keeps saved plug-in data from carrying into the next test.
     */
    @TempDir
    Path dir;
    StandInServer server;

    @BeforeEach
    void start() {
        server = start(true);
    }

    StandInServer start(boolean hooks) {
        try {
            // The plug-in folder is wherever plugin.yml sits on the test classpath. If the
            // resource is missing, getResource returns null and this throws.
            return StandInServer.start(dir, Path.of(ServerTest.class.getResource("/plugin.yml").toURI()).getParent(), hooks, hooks);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs driver lines (as typed on the stand-in server's console) and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Output is joined in line order, so assertions can match across several lines.
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    long balance(String name) {
        return SimpleEco.balance(server.player(name).getUniqueId());
    }

    /**
     * On failure the message shows the whole output along with the missing text.
     */
    static void has(String out, String... texts) {
        for (String text : texts) assertTrue(out.contains(text), () -> "missing \"" + text + "\" in:\n" + out);
    }

    /**
     * Data files live under plugins/SimpleEco in this test's temporary directory.
     */
    Path data(String file) {
        return dir.resolve("plugins/SimpleEco").resolve(file);
    }
}
