// Stand-in for Bukkit's Block: BDEssentials uses it only as a type argument.
package org.bukkit.block;

public interface Block {
}
