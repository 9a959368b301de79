/*
 * Stand-in for the dungeon plugin, not the plugin itself: which of a team's players to list.
 */
package org.serverct.ersha.dungeon.common.team.type

enum class PlayerStateType { ALL }
