/*
 * Exchanges dungeon team data and service messages between servers through Redis. Every call
 * borrows a connection from one lazily built JedisPool and returns it with use. setDungeonData
 * stores the team JSON under a short-lived key and publishes only that key. On a receiving server,
 * the subscriber started by onStart passes the message to serviceMessage, and getDungeonData then
 * reads the team by key.
 */
package me.geek.dungeon.service.channel.redis

import com.google.gson.GsonBuilder
import java.util.logging.Level
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.service.channel.ChannelInit
import me.geek.dungeon.service.channel.MessageJob
import me.geek.dungeon.service.channel.SubMessage
import me.geek.dungeon.taboolib.common.platform.function.submitAsync
import me.geek.dungeon.taboolib.common.platform.service.PlatformExecutor
import me.geek.dungeon.utils.Exclude
import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPoolConfig
import redis.clients.jedis.JedisPubSub
import redis.clients.jedis.Pipeline

class RedisChannel(private val config: RedisConfig): ChannelInit() {
    private var subscribeTask: PlatformExecutor.PlatformTask? = null // 任务
    private var subscriber: JedisPubSub? = null // 订阅

    /**
     * 根据配置建立redis连接
     */
    private val jedisPool by lazy {
        if (config.password.isEmpty()) {
            JedisPool(JedisPoolConfig().apply {
                maxTotal = 10
            }, config.host, config.port, 5000, config.ssl)
        } else {
            JedisPool(
                JedisPoolConfig(),
                config.host,
                config.port,
                5000,
                config.password,
                config.ssl
            )
        }
    }

    /**
     * 尝试建立 Redis 连接
     */
    private val redisConnection
        get() = jedisPool.resource

    override fun getDungeonData(key: String): DungeonTeam? {
        return redisConnection.use {
            // A missing key and an empty value both give null.
            it.get(key)?.run {
                if (isNotEmpty()) {
                    GsonBuilder().setExclusionStrategies(Exclude()).create()
                        .fromJson(this, DungeonTeam::class.java)
                } else {
                    null
                }
            }
        }
    }

    /**
     * 向其他服务器传送DungeonTeam数据
     */
    override fun setDungeonData(team: DungeonTeam) {
        redisConnection.use { jedis ->
            val pip = Pipeline(jedis)
            val key = SchedulerManager.getRedisDataKey(team.teamUUID.toString())
            // The team JSON expires after 15 seconds, so receivers must read it soon after the
            // published key arrives.
            pip.setex(
                key,
                15,
                team.toJsonText()
            )
            pip.publish(
                serviceChannel,
                SubMessage(locServer, team.dungeonServer, key,MessageJob.DungeonInitPos)
                    .toString()
            )
            // Sends the set and the publish together in one round trip.
            pip.sync()
        }
    }

    /**
     * 建立消息频道
     */
    override fun onStart() {
        // Ends any earlier subscription, which cancelling its task does not stop, so that a
        // repeated start leaves only one running.
        subscriber?.takeIf { it.isSubscribed }?.unsubscribe()
        subscribeTask?.cancel()
        subscribeTask = submitAsync {
            redisConnection.use { jedis ->
                if (jedis.isConnected) {
                    logger.log(Level.INFO, "§7serviceMessage 消息通道注册成功")
                    /**
                     * 订阅频道并监听消息
                     */
                    jedis.subscribe(object : JedisPubSub() {
                        override fun onMessage(channel: String, message: String) {
                            if (channel != serviceChannel) return
                            serviceMessage(message)
                        }
                    }.also { subscriber = it }, serviceChannel)
                } else {
                    logger.log(Level.WARNING, "§7无法与 Redis 服务器建立连接")
                }
            }
        }
    }

    override fun onClose() {
        subscriber?.takeIf { it.isSubscribed }?.unsubscribe()
        jedisPool.close()
        subscribeTask?.cancel()
    }

    /**
     * 发布消息
     */
    override fun sendMessage(subMessage: SubMessage) {
        redisConnection.use { it.publish(serviceChannel, subMessage.toString()) }
    }
}
