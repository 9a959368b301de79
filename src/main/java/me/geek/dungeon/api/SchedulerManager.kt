/*
 * Tracks cross-server dungeon state for one Bukkit node. It holds a message channel, a cache of
 * live teams keyed by team UUID, and a map from dungeon name to hosting server. The channel uses
 * Redis or plugin messaging, picked from settings on first use. On ACTIVE it starts the channel
 * and then the message queue. On DISABLE a non-main server announces its dungeons going offline,
 * then the queue and channel stop.
 */
package me.geek.dungeon.api

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.service.MessageQueue
import me.geek.dungeon.service.channel.ChannelInit
import me.geek.dungeon.service.channel.MessageJob
import me.geek.dungeon.service.channel.SubMessage
import me.geek.dungeon.service.channel.plugin.PluginChannel
import me.geek.dungeon.service.channel.redis.RedisChannel
import me.geek.dungeon.taboolib.common.LifeCycle
import me.geek.dungeon.taboolib.common.platform.Awake
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import me.geek.dungeon.taboolib.common.platform.function.submitAsync
import org.bukkit.entity.Player
import org.serverct.ersha.dungeon.DungeonPlus

@PlatformSide([Platform.BUKKIT])
object SchedulerManager {
    /**
     * Read once when the object initializes, so later settings reloads do not change it.
     */
    internal val locServer = SetTings.serverName

    /**
     * Chosen on first access, so the Redis-or-plugin choice reflects the settings loaded at that
     * moment and never changes afterward.
     */
    val channel: ChannelInit by lazy {
        if (SetTings.redisConfig.use) {
            RedisChannel(SetTings.redisConfig)
        } else {
            PluginChannel()
        }
    }

    val teamCache: ConcurrentHashMap<UUID, DungeonTeam> = ConcurrentHashMap()

    fun DungeonTeam.add() {
        teamCache[teamUUID] = this
    }

    fun DungeonTeam.del() {
        teamCache.remove(teamUUID)
    }

    fun getDungeonTeam(uuid: UUID) = teamCache[uuid]

    /**
     * Scans every cached team and returns the first whose member set holds this player, or null.
     */
    fun Player.getTeam(): DungeonTeam? = teamCache.values.firstOrNull {
        uniqueId in it.teamPart
    }

    // Closes and drops teams that have no members left
    fun getAllTeam() = teamCache.values.apply {
        // The explicit iterator lets remove() drop the current empty team from the map mid-loop;
        // the returned values view then holds only non-empty teams.
        with(iterator()) {
            forEach {
                if (it.teamPart.isEmpty()) {
                    it.close()
                    remove()
                }
            }
        }
    }

    /**
     * Dungeon name to server name; signing the same name again overwrites the previous server.
     */
    val cache: MutableMap<String, String> = mutableMapOf()
    fun singDungeon(server: String, name: List<String>) = name.forEach {
        cache[it] = server
    }

    fun offDungeon(name: List<String>) = name.forEach {
        cache.remove(it)
    }

    @Awake(LifeCycle.ACTIVE)
    fun startInit() {
        channel.onStart()
        MessageQueue.start()
        if (SetTings.isMainServer) {
            // Delayed 400 ticks (20 * 20) before sending the name-gc job.
            submitAsync(delay = 20 * 20) {
                channel.sendMessage(SubMessage(locServer, job = MessageJob.DungeonNameGc))
            }
        } else {
            if (SetTings.resetDungeonRevive)
                DungeonPlus.pluginManager.reviveMessage = false
        }
    }

    @Awake(LifeCycle.DISABLE)
    fun close() {
        // Only non-main servers announce their loaded dungeon names, comma-joined such as "a,b".
        if (!SetTings.isMainServer) {
            channel.sendMessage(
                SubMessage(
                    locServer,
                    context = DungeonPlus.contentManager.content.keys.joinToString(","),
                    job = MessageJob.DungeonOffName
                )
            )
        }
        MessageQueue.close()
        channel.onClose()
        cache.clear()
    }

    fun getRedisDataKey(key: String) = "dun:ext:$key"

}
