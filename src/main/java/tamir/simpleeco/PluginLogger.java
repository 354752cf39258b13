/*
 * Wraps a java.util.logging Logger, mapping info, warn and error to INFO, WARNING and SEVERE. Each
 * {} marker is filled in order with the next argument's string form.
 */
package tamir.simpleeco;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs with {} placeholders; a Throwable left over as the last argument is logged with its stack trace. */
public final class PluginLogger {
    private final Logger logger;

    public PluginLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) { log(Level.INFO, message, args); }
    public void warn(String message, Object... args) { log(Level.WARNING, message, args); }
    public void error(String message, Object... args) { log(Level.SEVERE, message, args); }

    private void log(Level level, String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        // The loop stops as soon as markers or arguments run out, and any extra markers stay as
        // literal text. For example, "a {} b {}" with the single argument 1 gives "a 1 b {}".
        while (used < args.length && (at = message.indexOf("{}", from)) >= 0) {
            out.append(message, from, at).append(args[used++]);
            from = at + 2;
        }
        out.append(message.substring(from));
        // Only an argument that no marker consumed counts as the throwable. ("failed {}", "x", ex)
        // logs "failed x" with ex's stack trace, while ("failed {}", ex) only puts ex's string
        // form in the text.
        if (used < args.length && args[args.length - 1] instanceof Throwable thrown) logger.log(level, out.toString(), thrown);
        else logger.log(level, out.toString());
    }
}
