/*
 * Stand-in server (host), not Bukkit: a player's death.
 */
package org.bukkit.event.entity

import org.bukkit.entity.Player
import org.bukkit.event.Event

class PlayerDeathEvent(val entity: Player) : Event()
