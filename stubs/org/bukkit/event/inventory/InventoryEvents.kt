/*
 * Stand-in server (host), not Bukkit: opening an inventory and clicking in it.
 */
package org.bukkit.event.inventory

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.inventory.Inventory

class InventoryOpenEvent(val player: Player, val inventory: Inventory) : Event()

// click: left, right, shift-left or shift-right
class InventoryClickEvent(val whoClicked: Player, val inventory: Inventory, val slot: Int, click: String) : Event() {
    val isLeftClick = click.endsWith("left")
    val isRightClick = click.endsWith("right")
    val isShiftClick = click.startsWith("shift")
}
