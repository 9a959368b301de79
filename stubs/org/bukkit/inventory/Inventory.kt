/*
 * Stand-in server (host), not Bukkit: a chest inventory with its holder, and the items in it.
 */
package org.bukkit.inventory

interface InventoryHolder

open class Inventory(var holder: InventoryHolder?, val size: Int, val title: String) {
    val items = arrayOfNulls<ItemStack>(size)

    fun setItem(slot: Int, item: ItemStack?) {
        items[slot] = item
    }

    fun clear() = items.fill(null)
}

class ItemStack(val material: String, val name: String?, val lore: List<String>, val customModelData: Int)
