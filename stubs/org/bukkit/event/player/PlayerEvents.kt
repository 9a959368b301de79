/*
 * Stand-in server (host), not Bukkit: the player events the console fires.
 */
package org.bukkit.event.player

import org.bukkit.entity.Player
import org.bukkit.event.Event

class PlayerJoinEvent(val player: Player) : Event()

class PlayerQuitEvent(val player: Player) : Event()

class PlayerMoveEvent(val player: Player) : Event() {
    var isCancelled = false
}

class PlayerCommandPreprocessEvent(val player: Player, val message: String) : Event() {
    var isCancelled = false
}
