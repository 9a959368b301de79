/*
 * Reacts to dungeon plugin events by moving players back to the main server: a finished dungeon
 * sends its whole team, and a single leaving player is sent alone. Team lookup goes through
 * checkTeam from PlayerEvent, so only players whose team is in that queue are moved.
 */
package me.geek.dungeon.listener

import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.listener.PlayerEvent.checkTeam
import me.geek.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.serverct.ersha.dungeon.common.api.event.DungeonEvent
import org.serverct.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.serverct.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.serverct.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.serverct.ersha.dungeon.common.team.type.PlayerStateType

object DpListener {

    @SubscribeEvent
    fun dungeon(event: DungeonEvent) {
        val sourceEvent = event.sourceEvent as PluginDungeonEvent
        // Only the post-end phase of a dungeon ending acts here, so the team is moved once the
        // dungeon is fully over.
        if (sourceEvent is DungeonEndEvent.After) {
            GeekDungeonEXT.debug("&e收到副本结束通知")
            GeekDungeonEXT.debug("  &f- 将玩家送回主服务器")
            // The leader's team is tried first, and the return ends the handler so the team is
            // sent only once.
            sourceEvent.dungeon.team.leader?.checkTeam()?.let {
                it.sendTeamToMainServer()
                return
            }
            // With no leader team, the first member found in a queued team sends that team and the
            // handler ends.
            for (p in sourceEvent.dungeon.team.getPlayers(PlayerStateType.ALL)) {
                p.checkTeam()?.let {
                    it.sendTeamToMainServer()
                    return
                }
            }
            return
        }
        if (sourceEvent is DungeonLeaveEvent) {
            GeekDungeonEXT.debug("收到玩家离开副本通知")
            sourceEvent.player.checkTeam()?.let {
                // Passing the player moves just that player rather than the whole team.
                it.sendTeamToMainServer(sourceEvent.player)
            }
            return
        }
    }
}
