/*
 * Registers the team and dungeon chat command with subcommands for opening menus, inviting
 * players, starting dungeons, asking for a cleanup across servers and reviving. Every subcommand
 * reads shared SchedulerManager state to find the sender's team. The start subcommand passes its
 * arguments to run. run acts only on the main server, looks the dungeon up in
 * SchedulerManager.cache, and starts it either through the sender's existing team or through a new
 * DungeonTeam. The base command prints a styled header followed by the generated help.
 */
package me.geek.dungeon.bukkit.cmd

import java.util.UUID

import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.bukkit.chat.sendInvite
import me.geek.dungeon.bukkit.cmd.impl.CmdRevive
import me.geek.dungeon.bukkit.menu.openLobby
import me.geek.dungeon.bukkit.menu.openTeamManage
import me.geek.dungeon.service.channel.MessageJob
import me.geek.dungeon.service.channel.SubMessage
import me.geek.dungeon.taboolib.common.platform.command.CommandBody
import me.geek.dungeon.taboolib.common.platform.command.CommandHeader
import me.geek.dungeon.taboolib.common.platform.command.PermissionDefault
import me.geek.dungeon.taboolib.common.platform.command.mainCommand
import me.geek.dungeon.taboolib.common.platform.command.subCommand
import me.geek.dungeon.taboolib.common.platform.command.suggest
import me.geek.dungeon.taboolib.common.platform.function.adaptCommandSender
import me.geek.dungeon.taboolib.expansion.createHelper
import me.geek.dungeon.taboolib.module.chat.Components

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

@CommandHeader(name = "GeekDungeonEXT", aliases = ["team", "gdext"], permissionDefault = PermissionDefault.TRUE)
object CmdCore {

    @CommandBody
    val menu = subCommand {
        // Players who belong to a team get its management menu, and everyone else gets the lobby.
        execute<Player> { sender, _, _ ->
            val team = with(SchedulerManager) { sender.getTeam() }
            if (team != null) {
                team.openTeamManage(sender)
            } else {
                sender.openLobby()
            }
        }
    }

    @CommandBody
    val invite = subCommand {
        dynamic("目标玩家") {
            suggest {
                Bukkit.getOnlinePlayers().map { it.name }
            }
            // Only the team leader may invite, and the typed name must resolve to an online
            // player. A sender with no team gets no reply at all.
            execute<Player> { sender, context, _ ->
                val team = with(SchedulerManager) { sender.getTeam() }
                if (team != null) {
                    if (sender.uniqueId == team.leader) {
                        val player = Bukkit.getPlayer(context["目标玩家"])
                        if (player != null) {
                            team.sendInvite(player)
                            sender.sendMessage("§7[§a!§7] §a已发送邀请...")
                        } else {
                            sender.sendMessage("§7[§a!§7] §c目标玩家不存在...")
                        }
                    } else {
                        sender.sendMessage("§7[§a!§7] §c你不是队长...")
                    }
                }
            }
        }
    }

    @CommandBody
    val start = subCommand {
        dynamic("队伍ID") {
            // Team IDs are suggested only to holders of geek.command.dungeon. Other players see an
            // empty list but can still type an ID or auto.
            suggestion<Player>(uncheck = true) { sender, _ ->
                if (sender.hasPermission("geek.command.dungeon")) {
                    SchedulerManager.teamCache.map { it.key.toString()}
                } else {
                    emptyList<String>()
                }
            }
            dynamic("副本名称") {
                // At this depth the last argument is the dungeon name itself, so start is called
                // with an empty parameter array.
                execute<Player> { sender, context, name ->
                    run(sender, name, context["队伍ID"])
                }
                dynamic("启动参数", true) {
                    execute<Player> { sender, context, params ->
                        run(sender, context["副本名称"], context["队伍ID"], params.split(";").toTypedArray())
                    }
                }
            }
        }
    }

    @CommandBody(permission = "team.command.admin")
    val gc = subCommand {
        execute<CommandSender> { _, _, _ ->
            if (SetTings.isMainServer) {
                SchedulerManager.channel.sendMessage(
                    SubMessage(
                        server = SetTings.serverName,
                        job = MessageJob.DungeonNameGc
                    )
                )
            }
        }
    }

    @CommandBody
    val revive = CmdRevive.command

    @CommandBody
    val main = mainCommand {
        execute<CommandSender> { sender, _, _ ->
            sender.createHelp()
            createHelper()
        }
    }

    fun run(sender: Player, name: String, teamID: String, params: Array<String> = emptyArray()) {
        // Dungeons are started only from the main server, and other servers drop the request
        // without telling the sender.
        if (!SetTings.isMainServer) return
        // The cache maps a dungeon name to a string that is handed to start together with the
        // name. An unknown name ends the command here.
        val dungeon = SchedulerManager.cache[name]
        when {
            dungeon == null -> {
                sender.sendMessage("不存在这个副本...")
            }
            else -> {
                // "auto" takes the sender's current team; without any team a new one is created for the sender
                val uuid = if (teamID == "auto") {
                    val team = with(SchedulerManager) { sender.getTeam() }
                    team?.teamUUID
                } else {
                    // An ID that is not a valid UUID gets the same refusal as an unknown team.
                    runCatching { UUID.fromString(teamID) }.getOrElse {
                        sender.sendMessage("§7[§a!§7] §c只有队长可以启动副本..")
                        return
                    }
                }
                if (uuid != null) {
                    val team = SchedulerManager.getDungeonTeam(uuid)
                    // A UUID with no registered team gets the same refusal as a sender who is not
                    // the leader.
                    if (team == null || team.leader != sender.uniqueId) {
                        sender.sendMessage("§7[§a!§7] §c只有队长可以启动副本..")
                        return
                    }
                    team.start(name, dungeon, params)
                } else {
                    DungeonTeam(sender.uniqueId).start(name, dungeon, params)
                }
            }
        }
    }

    /**
     * Sends one styled header line between two blank lines, with hover text on the title and on
     * the version number.
     */
    fun CommandSender.createHelp() {
        val sender = this.adaptCommandSender()
        sender.sendMessage("")
        Components.empty()
            .append("  ")
            .append("§f§lDungeonPlus-Geek§8-§6Pro")
            .hoverText("§7示例工作室出品 By plugin-studio.example(开发者)")
            .append(" ")
            .append("§f1.02")
            .hoverText("§7插件版本: §f1.02")
            .sendTo(sender)
        sender.sendMessage("")
    }
}
