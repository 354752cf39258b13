// Stand-in for Paper's org.bukkit.World (the real API is not served here).
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();
    Location getSpawnLocation();
    Block getBlockAt(int x, int y, int z);
}
