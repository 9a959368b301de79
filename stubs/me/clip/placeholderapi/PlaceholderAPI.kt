/*
 * Stand-in for PlaceholderAPI, not the plugin itself: sets %identifier_key% placeholders through the
 * registered expansions.
 */
package me.clip.placeholderapi

import java.util.concurrent.ConcurrentHashMap
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.entity.Player

object PlaceholderAPI {
    val expansions = ConcurrentHashMap<String, PlaceholderExpansion>()

    fun setPlaceholders(player: Player, text: String) = Regex("%([^%_]+)_([^%]+)%").replace(text) {
        expansions[it.groupValues[1]]?.onPlaceholderRequest(player, it.groupValues[2]) ?: it.value
    }
}
