/*
 * Stand-in for the dungeon plugin, not the plugin itself: the base of its dungeon events.
 */
package org.serverct.ersha.dungeon.common.api.event.impl

abstract class PluginDungeonEvent
