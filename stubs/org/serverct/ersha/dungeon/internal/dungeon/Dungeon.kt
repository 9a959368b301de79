/*
 * Stand-in for the dungeon plugin, not the plugin itself: a dungeon run by one team in a world named
 * after its content.
 */
package org.serverct.ersha.dungeon.internal.dungeon

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.serverct.ersha.dungeon.DungeonContent
import org.serverct.ersha.dungeon.DungeonPlus
import org.serverct.ersha.dungeon.common.team.Team
import org.serverct.ersha.dungeon.common.team.type.PlayerStateType

class Dungeon private constructor(val team: Team, private val content: DungeonContent, private val params: Array<String>) {

    fun start() {
        DungeonPlus.dungeonManager.dungeons += this
        val players = team.getPlayers(PlayerStateType.ALL)
        players.forEach { it.world = Bukkit.getServer().world(content.name) }
        Bukkit.getServer().print("[DungeonPlus] dungeon ${content.name} started ${params.toList()} for ${players.map { it.name }}")
    }

    fun revive(player: Player, heal: Boolean, teleport: Boolean) =
        Bukkit.getServer().print("[DungeonPlus] ${player.name} revived in ${content.name}")

    companion object {
        fun builder(team: Team, content: DungeonContent?, params: Array<String>) = content?.let { Dungeon(team, it, params) }
    }
}
