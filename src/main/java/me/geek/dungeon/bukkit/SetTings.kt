/*
 * Holds node settings read from settings.yml: debug flag, main-server role, unique server name,
 * revive reset flag, and the SQL and Redis configs. At ENABLE it loads them once and registers a
 * reload hook so that edits to the file rerun the same load.
 */
package me.geek.dungeon.bukkit

import kotlin.system.measureTimeMillis
import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.service.channel.redis.RedisConfig
import me.geek.dungeon.service.sql.SqlConfig
import me.geek.dungeon.taboolib.common.LifeCycle
import me.geek.dungeon.taboolib.common.platform.Awake
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import me.geek.dungeon.taboolib.module.configuration.Config
import me.geek.dungeon.taboolib.module.configuration.ConfigFile
import me.geek.dungeon.taboolib.module.configuration.Configuration.Companion.getObject

@PlatformSide([Platform.BUKKIT])
object SetTings {

    @Config(value = "settings.yml", autoReload = true)
    lateinit var config: ConfigFile
        private set

    lateinit var sqlConfig: SqlConfig

    lateinit var redisConfig: RedisConfig


    var isMainServer: Boolean = false
        private set

    var serverName: String = ""
        private set

    var deBug = false

    var resetDungeonRevive = true
        private set

    @Awake(LifeCycle.ENABLE)
    fun init() {
        // Registered before the first load, so every later file reload refreshes all fields
        // through the same routine.
        config.onReload {
            onLoadSetTings()
        }
        onLoadSetTings()
    }

    fun onLoadSetTings() {
        measureTimeMillis {
            deBug = config.getBoolean("debug", false)
            isMainServer = config.getBoolean("isMainServer")
            // A missing ServerName throws here, aborting the load before the later fields are
            // read.
            serverName = config.getString("ServerName") ?: error("未正确配置服务器唯一名称")
            resetDungeonRevive = config.getBoolean("ResetDungeonRevive")
            sqlConfig = config.getObject<SqlConfig>("data_storage", false)
            redisConfig = config.getObject<RedisConfig>("Redis", false)
            // Runs only after the SQL config is parsed, handing it the plugin data folder for
            // SQLite.
            sqlConfig.setSqlite(GeekDungeonEXT.instance.dataFolder)
        }
    }

}
