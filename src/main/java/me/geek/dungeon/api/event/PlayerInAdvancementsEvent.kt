/*
 * Proxy event carrying a player and an Open or Close type.
 */
package me.geek.dungeon.api.event

import me.geek.dungeon.taboolib.platform.type.BukkitProxyEvent
import org.bukkit.entity.Player

class PlayerInAdvancementsEvent(
    val player: Player,
    val type: Type
) : BukkitProxyEvent() {
    enum class Type {
        Close,
        Open
    }
}
