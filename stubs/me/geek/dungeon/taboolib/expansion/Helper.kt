/*
 * Framework replacement (own code, written from its callers): prints each subcommand's usage to the
 * sender of the running command.
 */
package me.geek.dungeon.taboolib.expansion

import me.geek.dungeon.taboolib.common.platform.command.running

fun createHelper() {
    val (sender, command) = running ?: return
    command.bodies.filter { !it.value.first.main }.forEach { (name, body) ->
        sender.sendMessage("  §7/${command.label} §f$name§7${body.first.usage()}")
    }
    sender.sendMessage("")
}
