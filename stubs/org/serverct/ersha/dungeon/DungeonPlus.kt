/*
 * Stand-in for the dungeon plugin, not the plugin itself: its revive-message switch, the dungeon
 * contents named one a line in plugins/DungeonPlus/dungeons.txt of the server folder, and the
 * running dungeons.
 */
package org.serverct.ersha.dungeon

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.serverct.ersha.dungeon.common.team.type.PlayerStateType
import org.serverct.ersha.dungeon.internal.dungeon.Dungeon

class DungeonContent(val name: String)

object DungeonPlus {
    val pluginManager = PluginManager()
    val contentManager = ContentManager()
    val dungeonManager = DungeonManager()

    class PluginManager {
        var reviveMessage = true
            set(value) {
                field = value
                Bukkit.getServer().print("[DungeonPlus] revive message: $value")
            }
    }

    class ContentManager {
        val content: Map<String, DungeonContent> by lazy {
            File(Bukkit.getServer().folder, "plugins/DungeonPlus/dungeons.txt").takeIf { it.exists() }?.readLines()
                ?.map { it.trim() }?.filter { it.isNotEmpty() }?.associateWith { DungeonContent(it) } ?: emptyMap()
        }

        fun getContent(name: String, ignoreCase: Boolean) =
            content[name] ?: content.entries.firstOrNull { ignoreCase && it.key.equals(name, true) }?.value
    }

    class DungeonManager {
        val dungeons = CopyOnWriteArrayList<Dungeon>()

        fun getDungeon(player: Player) = dungeons.firstOrNull { player in it.team.getPlayers(PlayerStateType.ALL) }
    }
}
