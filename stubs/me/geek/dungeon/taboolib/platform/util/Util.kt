/*
 * Framework replacement (own code, written from its callers): menu slots, items, and messages from
 * the language file lang/zh_CN.yml.
 */
package me.geek.dungeon.taboolib.platform.util

import me.geek.dungeon.taboolib.library.xseries.XMaterial
import me.geek.dungeon.taboolib.module.configuration.ConfigFile
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack

object Slots {
    // the inner 7 x 4 of a six-row chest
    val CENTER = (1..4).flatMap { row -> (1..7).map { row * 9 + it } }
}

class ItemBuilder(private val material: XMaterial) {
    var name: String? = null
    val lore = mutableListOf<String>()
    var customModelData = 0

    // the stand-in's items carry no attributes or enchantments to hide
    fun hideAll() {}

    fun build() = ItemStack(material.name, name, lore.toList(), customModelData)
}

fun buildItem(material: XMaterial, builder: ItemBuilder.() -> Unit) = ItemBuilder(material).apply(builder).build()

lateinit var language: ConfigFile

fun CommandSender.sendLang(node: String) = sendMessage((language.getString(node) ?: node).replace('&', '§'))
