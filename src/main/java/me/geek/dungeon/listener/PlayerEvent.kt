/*
 * Tracks queued dungeon teams on a dungeon server and drives their lifecycle through Bukkit
 * events. singReady and singLeave add and remove teams in gameCache by team UUID, and checkTeam
 * scans it to find a player's team. The first member to join builds and starts the dungeon, and
 * later joiners of a running team are merged back in. Quitting removes the member and drops an
 * empty team. A death inside a dungeon parks the player in reviveCache, which freezes movement
 * until an advancement event or revive() restores them.
 */
package me.geek.dungeon.listener

import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.event.PlayerInAdvancementsEvent
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.taboolib.common.platform.event.SubscribeEvent
import me.geek.dungeon.taboolib.module.nms.MinecraftVersion
import me.geek.dungeon.taboolib.platform.util.sendLang
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.GameRule
import org.bukkit.entity.Player
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.serverct.ersha.dungeon.DungeonPlus
import org.serverct.ersha.dungeon.common.team.Team
import org.serverct.ersha.dungeon.internal.dungeon.Dungeon
import java.util.Collections
import java.util.UUID

object PlayerEvent {

    /**
     * 进入游戏队列
     */
    fun DungeonTeam.singReady() {
        // Keyed by team UUID, so queueing the same team again replaces its entry instead of adding
        // a second one.
        gameCache[this.teamUUID] = this
    }


    /**
     * 离开游戏队列
     */
    fun DungeonTeam.singLeave() {
        gameCache.remove(this.teamUUID)
    }

    /**
     * 查询游戏队列
     */
    fun Player.checkTeam(): DungeonTeam? {
        // Scans in insertion order: the first team holding the player is returned, or null if no
        // team does.
        synchronized(gameCache) {
            gameCache.values.forEach {
                if (it.containPlayer(uniqueId)) {
                    return it
                }
            }
        }
        return null
    }

    @SubscribeEvent
    fun quit(event: PlayerQuitEvent) {
        // Dropping the revive entry keeps a rejoining player from staying frozen in move().
        if (SetTings.isMainServer) return
        reviveCache.remove(event.player.uniqueId)
        event.player.checkTeam()?.let { dungeonTeam ->
            dungeonTeam.leavePlayer(event.player)
            // The team leaves the queue only after its last member is gone.
            if (dungeonTeam.teamPart.isEmpty()) {
                dungeonTeam.singLeave()
            }
        }
    }

    @SubscribeEvent
    fun join(event: PlayerJoinEvent) {
        // On the main server, players who come back as spectators are switched to survival.
        if (SetTings.isMainServer) {
            if (event.player.gameMode == GameMode.SPECTATOR) {
                event.player.gameMode = GameMode.SURVIVAL
            }
            return
        }
        // A running team gets the returning player merged into the live dungeon team after 20
        // ticks. Otherwise this player's arrival builds and starts the dungeon from the stored
        // name and params.
        event.player.checkTeam()?.let { dungeonTeam ->
            if (dungeonTeam.isRun) {
                // 重连
                dungeonTeam.dungeonPlus?.let { dungeon ->
                    Bukkit.getScheduler().runTaskLater(GeekDungeonEXT.instance, Runnable {
                        (dungeon as Dungeon).team.mergeTeam(Team.create(event.player.uniqueId),true)
                    }, 20)
                    return
                }
            } else {
                // 初始化

                val newTeam = Team.create(event.player.uniqueId)

                val content = DungeonPlus.contentManager.getContent(dungeonTeam.dungeonName, false)
                if (content == null) GeekDungeonEXT.debug("content == null")

                val dungeon = Dungeon.builder(newTeam, content, dungeonTeam.params)
                if (dungeon == null) {
                    event.player.sendMessage("找到游戏队列，但未成功创建副本....")
                    return
                } else {
                    dungeonTeam.dungeonPlus = dungeon
                    dungeon.start()
                    // Set after start, so players who join later take the merge branch and do not
                    // build a second dungeon.
                    dungeonTeam.isRun = true
                }
            }
        }
    }

    fun Player.revive() {
        // Removing the entry both fetches the dungeon and lets move() stop freezing the player.
        reviveCache.remove(this.uniqueId)?.revive(this, true, true)
    }

    @SubscribeEvent
    fun advancements(event: PlayerInAdvancementsEvent) {
        if (SetTings.isMainServer || !SetTings.resetDungeonRevive) return
        val p = event.player
        // The event is cancelled whenever this feature is on, even when the player has no pending
        // revive.
        event.isCancelled = true
        val dungeon = reviveCache.remove(p.uniqueId)
        dungeon?.revive(p, true, true)
    }

    @SubscribeEvent
    fun death(event: PlayerDeathEvent) {
        if (SetTings.isMainServer || !SetTings.resetDungeonRevive) return
        DungeonPlus.dungeonManager.getDungeon(event.entity)?.let {
            if (MinecraftVersion.major >= 10) {
                val world = event.entity.world
                // Forces immediate respawn on in the death world when the rule is unset or false.
                if (world.getGameRuleValue(GameRule.DO_IMMEDIATE_RESPAWN) == null) {
                    world.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true)
                } else if (world.getGameRuleValue(GameRule.DO_IMMEDIATE_RESPAWN) == false) {
                    world.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true)
                }
            }

            // Stores the dungeon so a later advancement event or revive() can revive the player in
            // it.
            reviveCache[event.entity.uniqueId] = it
            event.entity.sendLang("玩家-副本中死亡-提示")
        }
    }

    @SubscribeEvent
    fun move(event: PlayerMoveEvent) {
        if (SetTings.isMainServer) return
        // A player who is waiting to be revived cannot move at all.
        reviveCache[event.player.uniqueId]?.apply {
            event.isCancelled = true
            return
        }
        // Non-op players are also held in place in a world named "world".
        if (event.player.world.name == "world" && !event.player.isOp) {
            event.isCancelled = true
        }
    }

    /**
     * Insertion-ordered maps keep checkTeam's scan order stable. Both are also changed off the main
     * thread (gameCache by async tasks, reviveCache by packet events), so both are synchronized.
     */
    private val gameCache: MutableMap<UUID, DungeonTeam> = Collections.synchronizedMap(LinkedHashMap())
    private val reviveCache: MutableMap<UUID, Dungeon> = Collections.synchronizedMap(LinkedHashMap())
}
