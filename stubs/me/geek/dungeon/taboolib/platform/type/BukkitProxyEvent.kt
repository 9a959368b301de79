/*
 * Framework replacement (own code, written from its callers): a cancellable event of the plug-in's
 * own; call() hands it to the server's listeners and tells whether it went through.
 */
package me.geek.dungeon.taboolib.platform.type

import org.bukkit.Bukkit
import org.bukkit.event.Event

open class BukkitProxyEvent : Event() {
    var isCancelled = false

    fun call(): Boolean {
        Bukkit.getServer().callEvent(this)
        return !isCancelled
    }
}
