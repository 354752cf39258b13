// Stand-in for Paper's org.bukkit.block.BlockFace (the real API is not served here).
package org.bukkit.block;

public enum BlockFace { WEST }
