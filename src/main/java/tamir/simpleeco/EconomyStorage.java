/*
 * Reads and writes EconomyData as pretty-printed UTF-8 JSON in a single file. When the file is
 * missing, load creates it and saves fresh data. A loaded result is repaired with fixNulls. Any
 * failure copies the unreadable file to a timestamped backup and returns fresh in-memory data,
 * leaving the original file untouched. save writes to a sibling .tmp file first and then moves it
 * over the target.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

public final class EconomyStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;

    public EconomyStorage(Path file) {
        this.file = file;
    }

    public EconomyData load() {
        try {
            if (!Files.exists(file)) {
                createParentDirectories();
                EconomyData data = new EconomyData();
                // A failed first save is logged inside save, and the fresh data is still returned.
                save(data);
                return data;
            }

            String json = Files.readString(file, StandardCharsets.UTF_8);
            EconomyData data = GSON.fromJson(json, EconomyData.class);
            // Gson yields null for an empty file or a literal null. Throwing sends that case to
            // the backup path below.
            if (data == null) {
                throw new IOException("Economy data was empty or JSON null");
            }

            data.fixNulls();
            return data;
        } catch (Exception e) {
            Path backup = backupCorruptFile();
            SimpleEco.LOGGER.error(
                    "Failed to load economy data from {}. A fresh in-memory data set will be used. Corrupt backup: {}",
                    file, backup == null ? "unavailable" : backup, e);
            return new EconomyData();
        }
    }

    public boolean save(EconomyData data) {
        if (data == null)
            return false;
        try {
            createParentDirectories();
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(data), StandardCharsets.UTF_8);
            try {
                // An atomic move means readers see either the old content or the new, never a
                // half-written file. If the filesystem refuses an atomic move, a plain replace is
                // tried.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Failed to save economy data to {}.", file, e);
            return false;
        }
    }

    public Path file() {
        return file;
    }

    private void createParentDirectories() throws IOException {
        Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
    }

    private Path backupCorruptFile() {
        if (!Files.exists(file))
            return null;
        try {
            // The name uses epoch milliseconds. A second failure in the same millisecond makes the
            // copy throw, which is logged and returns null.
            String stamp = Long.toString(Instant.now().toEpochMilli());
            Path backup = file.resolveSibling(file.getFileName() + ".corrupt-" + stamp + ".bak");
            Files.copy(file, backup, StandardCopyOption.COPY_ATTRIBUTES);
            return backup;
        } catch (IOException backupError) {
            SimpleEco.LOGGER.error("Could not back up corrupt economy data file {}.", file, backupError);
            return null;
        }
    }
}
