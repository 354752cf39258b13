// Stand-in for Paper's org.bukkit.block.Block (the real API is not served here).
package org.bukkit.block;

import org.bukkit.*;

public interface Block {
    Material getType();
}
