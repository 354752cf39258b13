/*
 * Keeps one process-wide, newest-first list of economy snapshots, capped at 50, and persists it as
 * pretty-printed JSON. load must run first: it sets the file and replaces the list, and until then
 * save does nothing because file is null. Each add puts the snapshot at the front, drops the
 * oldest entries beyond the cap and rewrites the file. recent returns a copy of the newest
 * entries.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class PriceHistoryStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic element type so Gson builds EconomySnapshot objects rather
     * than plain maps.
     */
    private static final Type HISTORY_TYPE = new TypeToken<List<EconomySnapshot>>() {}.getType();
    private static final int MAX_HISTORY = 50;

    private static Path file;
    private static List<EconomySnapshot> history = new ArrayList<>();

    public static void load(Path historyFile) {
        file = historyFile;
        // Resetting before reading means a missing file or a failed parse leaves an empty list,
        // since addAll runs only after parsing succeeds.
        history = new ArrayList<>();

        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                List<EconomySnapshot> loaded = GSON.fromJson(json, HISTORY_TYPE);
                if (loaded != null) {
                    history.addAll(loaded);
                    // Trims after loading in case the file holds more than 50 snapshots.
                    trim();
                }
            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, passes the file to FileRecovery.backupCorrupt
            // and continues with an empty history.
            FileRecovery.backupCorrupt(file, "price history");
            System.out.println("[SimpleEco Bot] Failed to load history. Starting fresh.");
            e.printStackTrace();
        }
    }

    public static void add(EconomySnapshot snapshot) {
        if (snapshot == null) return;
        // Index 0 is newest: with 50 stored, this makes 51 and trim removes the last, oldest one.
        history.add(0, snapshot);
        trim();
        save();
    }

    public static List<EconomySnapshot> recent(int limit) {
        // Clamps the limit: a negative limit gives an empty list, and a limit of 10 with 3 stored
        // gives 3.
        int end = Math.min(Math.max(0, limit), history.size());
        // Copies the subList view so callers cannot change the stored history through it.
        return new ArrayList<>(history.subList(0, end));
    }

    private static void trim() {
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
    }

    private static void save() {
        if (file == null) return;

        try {
            Files.createDirectories(file.getParent());
            // Writing to a sibling .tmp file and then moving it replaces the history file in one
            // step; if the atomic move throws an IOException, a plain replacing move is tried
            // instead.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(history), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("[SimpleEco Bot] Failed to save history.");
            e.printStackTrace();
        }
    }
}
