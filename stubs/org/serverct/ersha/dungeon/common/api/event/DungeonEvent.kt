/*
 * Stand-in for the dungeon plugin, not the plugin itself: the server event wrapping each of its
 * dungeon events.
 */
package org.serverct.ersha.dungeon.common.api.event

import org.bukkit.event.Event

class DungeonEvent(val sourceEvent: Any) : Event()
