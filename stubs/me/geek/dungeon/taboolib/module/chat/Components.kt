/*
 * Framework replacement (own code, written from its callers): starts a chat component.
 */
package me.geek.dungeon.taboolib.module.chat

import me.geek.dungeon.taboolib.module.chat.impl.DefaultComponent

object Components {
    fun empty() = DefaultComponent()
}
