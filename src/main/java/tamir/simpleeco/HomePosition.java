/*
 * Holds a saved location as a world name plus coordinates and facing. TeleportManager.startHome
 * looks the world up by name and builds a Location from these fields.
 */
package tamir.simpleeco;

public class HomePosition {
    public String world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public HomePosition() {
    }

    public HomePosition(String world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
