/*
 * Contract for subcommand holders: each one exposes the command body it contributes.
 */
package me.geek.dungeon.bukkit.cmd

import me.geek.dungeon.taboolib.common.platform.command.SimpleCommandBody

interface CmdExp {

    val command: SimpleCommandBody

}
