/*
 * Copies the economy's JSON state into a timestamped folder under the config directory's backups
 * subfolder. The general backup first calls the save methods of four managers so the files on disk
 * reflect current memory, then copies every top-level .json file plus the separate world economy
 * file. The migration backup skips those saves, picks a folder name that does not exist yet, and
 * copies while keeping file attributes instead of replacing existing files.
 */
package tamir.simpleeco;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BackupManager {
    /**
     * Second resolution, so two general backups in the same second share one folder, and
     * REPLACE_EXISTING then overwrites the earlier copies.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    public static Path createBackup() throws IOException {
        Path root = SimpleEco.configDir();
        if (root == null) throw new IOException("Config directory is not ready.");

        // Saving first flushes in-memory state so the copied files match what is currently loaded.
        SimpleEco.save();
        PriceManager.save();
        EcoConfig.save();
        EcoMessages.save();

        Path backupRoot = root.resolve("backups");
        Path backup = backupRoot.resolve(FORMAT.format(LocalDateTime.now()));
        Files.createDirectories(backup);

        // The glob matches only .json entries directly in the config root, so the backups folder
        // itself is not copied again.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root, "*.json")) {
            for (Path file : stream) {
                Files.copy(file, backup.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // The economy file is stored under a fixed name, and is skipped when it is unset or
        // absent.
        Path economyFile = SimpleEco.economyFile();
        if (economyFile != null && Files.exists(economyFile)) {
            Files.copy(economyFile, backup.resolve("world-economy.json"), StandardCopyOption.REPLACE_EXISTING);
        }

        return backup;
    }

    public static Path createSmartBalanceMigrationBackup() throws IOException {
        Path root = SimpleEco.configDir();
        if (root == null) throw new IOException("Config directory is not ready.");

        Path backupRoot = root.resolve("backups");
        String baseName = "smart-balance-2.2-" + FORMAT.format(LocalDateTime.now());
        Path backup = backupRoot.resolve(baseName);
        int suffix = 1;
        while (Files.exists(backup)) backup = backupRoot.resolve(baseName + "-" + suffix++);
        Files.createDirectories(backup);

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root, "*.json")) {
            for (Path file : stream) {
                // COPY_ATTRIBUTES keeps file attributes such as modification times on the copies.
                Files.copy(file, backup.resolve(file.getFileName()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }

        Path economyFile = SimpleEco.economyFile();
        if (economyFile != null && Files.exists(economyFile)) {
            Files.copy(economyFile, backup.resolve("world-economy.json"), StandardCopyOption.COPY_ATTRIBUTES);
        }
        return backup;
    }
}
