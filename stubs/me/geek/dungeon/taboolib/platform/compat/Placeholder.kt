/*
 * Framework replacement (own code, written from its callers): placeholders set through PlaceholderAPI.
 */
package me.geek.dungeon.taboolib.platform.compat

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.Player

fun String.replacePlaceholder(player: Player): String = PlaceholderAPI.setPlaceholders(player, this)

fun List<String>.replacePlaceholder(player: Player) = map { it.replacePlaceholder(player) }
