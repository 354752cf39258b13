/*
 * Copies an unreadable file to a sibling named .corrupt-<epoch millis>.bak, keeping its
 * attributes, and logs the result under the caller's label. Returns the backup path, or null when
 * the file is null, does not exist or cannot be copied.
 */
package tamir.simpleeco;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

final class FileRecovery {
    static Path backupCorrupt(Path file, String label) {
        if (file == null || !Files.exists(file))
            return null;
        try {
            Path backup = file
                    .resolveSibling(file.getFileName() + ".corrupt-" + Instant.now().toEpochMilli() + ".bak");
            Files.copy(file, backup, StandardCopyOption.COPY_ATTRIBUTES);
            SimpleEco.LOGGER.error("Backed up unreadable {} file {} to {} before using safe defaults.", label, file,
                    backup);
            return backup;
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Could not back up unreadable {} file {}.", label, file, e);
            return null;
        }
    }

    private FileRecovery() {
    }
}
