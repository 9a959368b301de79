/*
 * Holds one built menu: its title, layout rows and icons keyed by character.
 */
package me.geek.dungeon.bukkit.menu

class MenuData(
    val title: String,
    val layout: Array<String>,
    val icon: Map<Char, MenuIcon>,
)
