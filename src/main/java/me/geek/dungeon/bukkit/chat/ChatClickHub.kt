/*
 * Builds clickable chat prompts for two ways of joining a team, and stores in
 * ChatCmdClickHub.input the action to run when a prompt is accepted. A join request is shown to
 * the team leader and keyed by the leader's UUID plus the applicant's name. A team invite is shown
 * to the invitee and keyed by the invitee's UUID. ChatCmdClickHub removes the matching entry when
 * the command is clicked and runs it with the joining player.
 */
package me.geek.dungeon.bukkit.chat

import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.taboolib.common.platform.function.adaptPlayer
import me.geek.dungeon.taboolib.module.chat.Components
import me.geek.dungeon.taboolib.module.chat.impl.DefaultComponent
import org.bukkit.Bukkit
import org.bukkit.entity.Player

fun Player.sendJoinPos(team: DungeonTeam) {
    // The hub rebuilds this key as the clicking leader's UUID followed by the name from /gkd:join
    // <name> ok, so both sides must join the parts in that order.
    val key = team.leader.toString() + this.name
    val action: (Player) -> Unit = {
        SchedulerManager.getDungeonTeam(team.teamUUID)?.takeIf { team -> team.joinPlayer(it) }?.run {
            this@sendJoinPos.sendMessage("§7[§a!§7] §a成功加入队伍...")
        }
    }
    ChatCmdClickHub.input[key] = action
    // Drop this request after 20 seconds (400 ticks), unless a newer one has replaced it
    Bukkit.getScheduler().runTaskLater(GeekDungeonEXT.instance, { removeInvite(key, action) }, 400L)
    Bukkit.getPlayer(team.leader)?.let {
        val name = this@sendJoinPos.name
        Components.empty()
            .append("")
            .newLine()
            .append("   §7玩家 $name 加入申请, 请在 20 秒内处理")
            .newLine()
            .append("    §a[同意加入]")
            .clickRunCommand("/gkd:join $name ok")
            .append("   §c[拒绝加入]")
            .clickRunCommand("/gkd:join $name deny")
            .newLine()
            .append("")
            .sendTo(adaptPlayer(it))
    }
}

fun DungeonTeam.sendInvite(player: Player) {
    val uuid = player.uniqueId.toString()
    // A player who already has a pending invite is skipped, so a repeat invite neither replaces
    // the stored action nor sends the prompt again.
    if (ChatCmdClickHub.input.containsKey(uuid)) return
    val action: (Player) -> Unit = {
        if (this.joinPlayer(it)) {
            it.sendMessage("§7[§a!§7] §a成功加入队伍...")
        }
    }
    ChatCmdClickHub.input[uuid] = action
    DefaultComponent()
        .append("")
        .newLine()
        .append("   §7队伍加入邀请, 请在 20 秒内处理")
        .newLine()
        .append("    §a[同意加入]")
        .clickRunCommand("${ChatCmdClickHub.prefix}ok")
        .append("   §c[拒绝加入]")
        .clickRunCommand("${ChatCmdClickHub.prefix}deny")
        .newLine()
        .append("")
        .sendTo(adaptPlayer(player))
    // Drop this invite after 20 seconds (400 ticks), unless a newer one has replaced it
    Bukkit.getScheduler().runTaskLater(GeekDungeonEXT.instance, { removeInvite(uuid, action) }, 400L)
}

private fun removeInvite(uuid: String, action: (Player) -> Unit) {
    ChatCmdClickHub.input.remove(uuid, action)
}
