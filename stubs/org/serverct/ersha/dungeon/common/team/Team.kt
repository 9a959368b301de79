/*
 * Stand-in for the dungeon plugin, not the plugin itself: a dungeon team of player ids, its first
 * member the leader.
 */
package org.serverct.ersha.dungeon.common.team

import java.util.UUID
import org.bukkit.Bukkit
import org.serverct.ersha.dungeon.common.team.type.PlayerStateType

class Team private constructor(leader: UUID) {
    private val members = mutableListOf(leader)

    val leader get() = Bukkit.getPlayer(members.first())

    fun getPlayers(state: PlayerStateType) = members.mapNotNull { Bukkit.getPlayer(it) }

    fun mergeTeam(team: Team, notify: Boolean) {
        members += team.members - members.toSet()
        if (notify) Bukkit.getServer().print("[DungeonPlus] team of ${leader?.name} now ${getPlayers(PlayerStateType.ALL).map { it.name }}")
    }

    companion object {
        fun create(leader: UUID) = Team(leader)
    }
}
