/*
 * Stand-in for PlaceholderAPI, not the plugin itself: an expansion answering its identifier's keys.
 */
package me.clip.placeholderapi.expansion

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Bukkit
import org.bukkit.entity.Player

abstract class PlaceholderExpansion {
    abstract fun getIdentifier(): String
    abstract fun getAuthor(): String
    abstract fun getVersion(): String

    open fun onPlaceholderRequest(player: Player, params: String): String? = null

    /**
     * Always true; PlaceholderAPI's own register returns false when registration fails.
     */
    fun register(): Boolean {
        PlaceholderAPI.expansions[getIdentifier()] = this
        Bukkit.getServer().print("[PlaceholderAPI] registered expansion ${getIdentifier()} ${getVersion()} by ${getAuthor()}")
        return true
    }
}
