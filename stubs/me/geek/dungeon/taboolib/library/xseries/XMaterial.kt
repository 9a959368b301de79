/*
 * Framework replacement (own code, written from its callers): the materials the code and menu.yml use.
 */
package me.geek.dungeon.taboolib.library.xseries

enum class XMaterial { ARROW, BARRIER, BOOK, END_PORTAL_FRAME, IRON_DOOR, OAK_DOOR, PLAYER_HEAD, SPECTRAL_ARROW, WRITABLE_BOOK }
