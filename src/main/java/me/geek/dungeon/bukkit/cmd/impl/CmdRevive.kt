/*
 * Subcommand that passes the player who runs it to PlayerEvent.revive.
 */
package me.geek.dungeon.bukkit.cmd.impl

import me.geek.dungeon.bukkit.cmd.CmdExp
import me.geek.dungeon.listener.PlayerEvent
import me.geek.dungeon.taboolib.common.platform.command.SimpleCommandBody
import me.geek.dungeon.taboolib.common.platform.command.subCommand
import org.bukkit.entity.Player

object CmdRevive : CmdExp {

    override val command: SimpleCommandBody = subCommand {
        // execute<Player> limits the body to player senders, and the arguments and context are
        // ignored.
        execute<Player> { sender, _, _ ->
            with(PlayerEvent) { sender.revive() }
        }
    }

}
