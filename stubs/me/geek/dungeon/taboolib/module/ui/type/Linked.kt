/*
 * Framework replacement (own code, written from its callers): a paged chest menu. Elements fill the
 * given slots page by page, fixed items sit in slots or in every slot of a layout character, and the
 * page arrows turn the pages. The items are drawn when a player opens the inventory.
 */
package me.geek.dungeon.taboolib.module.ui.type

import me.geek.dungeon.taboolib.module.ui.ClickEvent
import me.geek.dungeon.taboolib.module.ui.MenuHolder
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class Linked<T>(private val title: String) {
    private var rows = 1
    private var layout = listOf<String>()
    private var slots = listOf<Int>()
    private var elements: () -> List<T> = { emptyList() }
    private var generate: (Player, T, Int, Int) -> ItemStack? = { _, _, _, _ -> null }
    private var click: (ClickEvent, T) -> Unit = { _, _ -> }
    private val fixed = HashMap<Int, Pair<ItemStack, ClickEvent.() -> Unit>>()
    private val arrows = HashMap<Int, Pair<Int, (Int, Boolean) -> ItemStack>>()
    private val shown = HashMap<Int, T>()
    private var list = listOf<T>()
    private var page = 0

    fun rows(rows: Int) {
        this.rows = rows
    }

    fun map(vararg rows: String) {
        layout = rows.toList()
        this.rows = rows.size
    }

    fun slots(slots: List<Int>) {
        this.slots = slots
    }

    fun elements(elements: () -> List<T>) {
        this.elements = elements
    }

    fun onGenerate(generate: (player: Player, element: T, index: Int, slot: Int) -> ItemStack) {
        this.generate = generate
    }

    fun onClick(click: (event: ClickEvent, element: T) -> Unit) {
        this.click = click
    }

    fun set(slot: Int, item: ItemStack, onClick: ClickEvent.() -> Unit = {}) {
        fixed[slot] = item to onClick
    }

    fun set(char: Char, item: ItemStack, onClick: ClickEvent.() -> Unit = {}) =
        layout.joinToString("").forEachIndexed { slot, c -> if (c == char) set(slot, item, onClick) }

    fun setNextPage(slot: Int, item: (page: Int, hasNextPage: Boolean) -> ItemStack) {
        arrows[slot] = 1 to item
    }

    fun setPreviousPage(slot: Int, item: (page: Int, hasPreviousPage: Boolean) -> ItemStack) {
        arrows[slot] = -1 to item
    }

    fun build() = Inventory(MenuHolder(this), rows * 9, title)

    private fun canTurn(step: Int) = if (step < 0) page > 0 else (page + 1) * slots.size < list.size

    fun draw(player: Player, inventory: Inventory) {
        inventory.clear()
        shown.clear()
        list = elements()
        list.drop(page * slots.size).take(slots.size).forEachIndexed { i, element ->
            shown[slots[i]] = element
            inventory.setItem(slots[i], generate(player, element, page * slots.size + i, slots[i]))
        }
        fixed.forEach { (slot, item) -> inventory.setItem(slot, item.first) }
        arrows.forEach { (slot, arrow) -> inventory.setItem(slot, arrow.second(page, canTurn(arrow.first))) }
    }

    fun click(event: InventoryClickEvent) {
        val arrow = arrows[event.slot]
        when {
            arrow != null -> if (canTurn(arrow.first)) {
                page += arrow.first
                event.whoClicked.openInventory(event.inventory)
            }
            event.slot in fixed -> fixed[event.slot]!!.second(ClickEvent(event))
            event.slot in shown -> click(ClickEvent(event), shown[event.slot]!!)
        }
    }
}
