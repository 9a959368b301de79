/*
 * Framework replacement (own code, written from its callers): the server's version and incoming
 * packets, whose fields are read by reflection.
 */
package me.geek.dungeon.taboolib.module.nms

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Event

object MinecraftVersion {
    // 1.8 is 0, 1.9 is 1, ... 1.19 is 11
    val major by lazy { Bukkit.getVersion().substringAfter("MC: 1.").substringBefore('.').filter { it.isDigit() }.toInt() - 8 }
}

class Packet(private val source: Any) {
    val name: String = source.javaClass.simpleName

    @Suppress("UNCHECKED_CAST")
    fun <T> read(field: String) = source.javaClass.getDeclaredField(field).run {
        isAccessible = true
        get(source) as T?
    }
}

class PacketReceiveEvent(val player: Player, val packet: Packet) : Event() {
    private var cancel = false

    fun setCancelled(value: Boolean) {
        cancel = value
    }

    fun isCancelled() = cancel
}
