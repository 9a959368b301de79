/*
 * Stand-in for the dungeon plugin, not the plugin itself: a dungeon's end and a player leaving one.
 */
package org.serverct.ersha.dungeon.common.api.event.dungeon

import org.bukkit.entity.Player
import org.serverct.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.serverct.ersha.dungeon.internal.dungeon.Dungeon

abstract class DungeonEndEvent : PluginDungeonEvent() {
    class After(val dungeon: Dungeon) : DungeonEndEvent()
}

class DungeonLeaveEvent(val player: Player) : PluginDungeonEvent()
