/*
 * Models a party of players that a leader forms and later starts on a dungeon server. Each new
 * team adds its leader as the first member and registers itself with SchedulerManager. start
 * records the dungeon and target server before passing the team to SchedulerManager.channel, and
 * close removes it again. Members are tracked as UUIDs, so messages and server transfers reach
 * only those currently online.
 */
package me.geek.dungeon.api

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose

import java.util.UUID

import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.utils.Exclude
import me.geek.dungeon.utils.crossServer

import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * locServer defaults to this server's configured name and is where members are sent back to.
 */
class DungeonTeam(var leader: UUID, val locServer: String = SetTings.serverName) {

    /**
     * Set only by start; reading it or dungeonServer before start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dungeonName: String

    @Expose
    val joinPos: MutableList<UUID> = mutableListOf()

    lateinit var dungeonServer: String

    @Expose
    var dungeonPlus: Any? = null

    var params = arrayOf<String>()

    var isRun = false

    /**
     * A fresh random id for every instance.
     */
    val teamUUID = UUID.randomUUID()

    val teamPart = mutableListOf<UUID>()

    @Expose
    val maxPart = 20

    /**
     * Construction has side effects: the leader becomes a member and the team is registered with
     * SchedulerManager at once.
     */
    init {
        teamPart.add(leader)
        with(SchedulerManager) { add() }
    }


    fun start(dName: String, server: String, params: Array<String>) {
        this.params = params
        GeekDungeonEXT.debug("准备启动附加参数: ${params.joinToString(",")}")
        joinPos.clear()
        dungeonName = dName
        dungeonServer = server
        // Called last, so the handler sees the new name, server and params and an empty joinPos.
        SchedulerManager.channel.setDungeonData(this)
    }

    fun close() {
        joinPos.clear()
        // Sent before teamPart is cleared, otherwise no member would receive it.
        sendTeamMessage("&c队伍已关闭...")
        teamPart.clear()
        with(SchedulerManager) { del() }
    }


    fun containPlayer(player: UUID): Boolean {
        return teamPart.contains(player)
    }

    //加入队伍
    fun joinPlayer(player: Player): Boolean {
        // A player already in any team, including this one, is refused. At 20 members the next
        // join is refused too.
        if (with(SchedulerManager) { player.getTeam() } != null) {
            player.sendMessage("§7[§a!§7] §c你已经有队伍了...")
            return false
        } else if (teamPart.size >= maxPart) {
            player.sendMessage("§7[§a!§7] §c队伍人数已满...")
            return false
        } else {
            // Adding to a list always returns true, so the join message is always broadcast.
            teamPart.add(player.uniqueId).let { if (it) sendTeamMessage("§7[§a!§7] §6玩家 §f" + player.name + " §6加入队伍...") }
            return true
        }
    }

    //离开队伍
    fun leavePlayer(player: Player): Boolean {
        // Returns false and sends nothing when the player was not a member. The team message goes
        // out after removal, so the leaver gets only the personal message.
        teamPart.remove(player.uniqueId).let {
            if (it) {
                player.sendMessage("§7[§a!§7] §6你退出了队伍...")
                sendTeamMessage("§7[§a!§7] §6玩家 §f" + player.name + " §6退出队伍...")
            }
            return it
        }
    }


    //重置队长
    fun leaderReset(newLeader: Player) {
        leader = newLeader.uniqueId
        sendTeamMessage("§7[§a!§7] §f队长已变更为 " + newLeader.name)
    }

    //队伍成员 传送至游戏服
    fun sendTeamToGameServer() {
        // Bukkit.getPlayer returns null for offline members, so only online members are
        // transferred.
        teamPart.mapNotNull { Bukkit.getPlayer(it) }.forEach {
            it.crossServer(dungeonServer)
        }
    }

    //队伍成员 传送回大厅
    fun sendTeamToMainServer(player: Player? = null) {
        // Given a player, only that player goes back and the run state is untouched. Without one,
        // the team is marked not running and every online member returns.
        if (player != null) {
            player.crossServer(locServer)
        } else {
            isRun = false
            teamPart.mapNotNull { Bukkit.getPlayer(it) }.forEach {
                it.crossServer(locServer)
            }
        }
    }

    fun sendTeamMessage(message: String) {
        teamPart.forEach {
            Bukkit.getPlayer(it)?.sendMessage("§8[§aG§8] ${message.replace("&", "§")}")
        }
    }

    fun toJsonText(): String {
        val gson = GsonBuilder()
            .setExclusionStrategies(Exclude())
            .create()
        return gson.toJson(this)
    }
}
