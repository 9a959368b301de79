/*
 * Describes one icon: its layout character, material, model value, display name and lore.
 */
package me.geek.dungeon.bukkit.menu

import me.geek.dungeon.taboolib.library.xseries.XMaterial

data class MenuIcon(
    val char: Char,
    val mats: XMaterial,
    val model: Int,
    val name: String,
    val lore: List<String> = emptyList(),
)
