/*
 * Framework replacement (own code, written from its callers): a menu inventory shown to one player
 * without a server-side inventory; inject binds its menu so clicks reach the handlers.
 */
package me.geek.dungeon.taboolib.module.ui.virtual

import me.geek.dungeon.taboolib.module.ui.MenuHolder
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

class VirtualInventory(size: Int, title: String) : Inventory(null, size, title)

class RemoteInventory(val viewer: Player, val inventory: VirtualInventory)

fun RemoteInventory.inject(holder: MenuHolder) {
    inventory.holder = holder
    viewer.openInventory(inventory)
}

fun Player.openVirtualInventory(inventory: VirtualInventory): RemoteInventory {
    openInventory(inventory)
    return RemoteInventory(this, inventory)
}
