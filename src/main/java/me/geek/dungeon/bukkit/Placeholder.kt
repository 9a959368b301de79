/*
 * Registers a PlaceholderAPI expansion with identifier GeekDungeon once the plugin becomes active.
 * Its only key, amount, returns the member count of the requesting player's team. An unknown key,
 * or a player with no team, yields "0".
 */
package me.geek.dungeon.bukkit

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.taboolib.common.LifeCycle
import me.geek.dungeon.taboolib.common.platform.Awake
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import org.bukkit.entity.Player

class Placeholder : PlaceholderExpansion() {
    override fun onPlaceholderRequest(player: Player, params: String): String {
        return when (params) {
            "amount" -> {
                // Entering SchedulerManager brings the getTeam extension into scope; a null team
                // falls to the elvis default.
                with(SchedulerManager) { player.getTeam() }?.run {
                    teamPart.size.toString()
                } ?: "0"
            }

            else -> "0"
        }
    }

    override fun getIdentifier(): String {
        return "GeekDungeon"
    }

    override fun getAuthor(): String {
        return "Example Studio"
    }

    override fun getVersion(): String {
        return "1.0"
    }

    @PlatformSide([Platform.BUKKIT])
    companion object{
        @Awake(LifeCycle.ACTIVE)
        fun init() {
            Placeholder().register()
        }
    }
}
