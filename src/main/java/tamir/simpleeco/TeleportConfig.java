/*
 * Holds teleport timing in seconds; fix clamps the warm-up to at least 0 and the request timeout
 * to at least 1.
 */
package tamir.simpleeco;

public class TeleportConfig {
    public int warmupSeconds = 3;
    public int requestTimeoutSeconds = 60;

    public void fix() {
        if (warmupSeconds < 0) warmupSeconds = 0;
        if (requestTimeoutSeconds < 1) requestTimeoutSeconds = 1;
    }
}
