/*
 * Framework replacement (own code, written from its callers): opening menus and routing clicks in
 * them to their handlers.
 */
package me.geek.dungeon.taboolib.module.ui

import me.geek.dungeon.taboolib.module.ui.type.Linked
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

class MenuHolder(val menu: Linked<*>) : InventoryHolder {
    companion object {
        fun fromInventory(inventory: Inventory) = inventory.holder as? MenuHolder
    }
}

class ClickEvent(private val event: InventoryClickEvent) {
    val clicker = event.whoClicked

    fun clickEvent() = event
}

inline fun <reified T : Linked<*>> Player.openMenu(title: String, builder: T.() -> Unit) {
    openInventory(T::class.java.getDeclaredConstructor(String::class.java).newInstance(title).apply(builder).build())
}
