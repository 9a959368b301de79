/*
 * Bootstraps the dungeon extension as a Bukkit-only TabooLib plugin that pulls in its database and
 * Redis client libraries at runtime. On load and enable it prints status lines to the console, and
 * on enable it registers the outgoing BungeeCord channel against the lazily fetched plugin
 * instance. say and debug give the rest of the code one prefixed console output, with debug output
 * shown only when the settings flag is on.
 */
package me.geek.dungeon

import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.taboolib.common.env.DependencyScope
import me.geek.dungeon.taboolib.common.env.RuntimeDependencies
import me.geek.dungeon.taboolib.common.env.RuntimeDependency
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import me.geek.dungeon.taboolib.common.platform.Plugin
import me.geek.dungeon.taboolib.common.platform.function.console
import me.geek.dungeon.taboolib.platform.BukkitPlugin

import org.bukkit.Bukkit

/**
 * HikariCP is relocated into a package with its own suffix, while commons-pool2 and jedis are
 * fetched without transitive dependencies, each paired with a class name to test for.
 */
@PlatformSide([Platform.BUKKIT])
@RuntimeDependencies(
    value = [
        RuntimeDependency(
            value = "!com.zaxxer:HikariCP:4.0.3",
            relocate = [
                "!com.zaxxer.hikari",
                "!com.zaxxer.hikari_4_0_3_dungeon"
            ]
        ),
        RuntimeDependency(
            "org.apache.commons:commons-pool2:2.11.1",
            test = "org.apache.commons.pool2.impl.GenericObjectPoolConfig",
            transitive = false,
            ignoreOptional = true,
            scopes = [DependencyScope.PROVIDED]
        ),
        RuntimeDependency(
            "redis.clients:jedis:4.2.2",
            test = "redis.clients.jedis.exceptions.JedisException",
            transitive = false,
            ignoreOptional = true,
            scopes = [DependencyScope.PROVIDED]
        )
    ]
)
object GeekDungeonEXT : Plugin() {

    /**
     * Resolved on first access, which happens in onEnable, so the Bukkit plugin instance already
     * exists by then.
     */
    val instance by lazy {
        BukkitPlugin.getInstance()
    }

    // Digits of the Minecraft version part of Bukkit.getVersion(), e.g. "1.19.2" -> 1192
    val BukkitVersion by lazy {
        // For a string like "git-Paper (MC: 1.12.2)" the text after "MC:" is " 1.12.2)", which
        // filters to 1122.
        Bukkit.getVersion().substringAfter("MC:").filter { it.isDigit() }.toInt()
    }

    /**
     * Being a Double, this prints as "1.0" in the enable banner.
     */
    const val VERSION = 1.00


    override fun onLoad() {
        console().sendMessage("")
        console().sendMessage("正在加载 §3§lGeekDungeonEXT §f...  §8" + Bukkit.getVersion())
        console().sendMessage("")
    }

    override fun onEnable() {
        console().sendMessage("")
        console().sendMessage("       §aGeekDungeonEXT  §bv$VERSION §7by §awww.plugin-author.example")
        console().sendMessage("       §8适用于Bukkit: §71.12.2-1.19.2 §8当前: §7 " + Bukkit.getServer().version)
        console().sendMessage("")
        // Bukkit only lets a plugin send plugin messages on a channel after it has been registered
        // as outgoing.
        Bukkit.getMessenger().registerOutgoingPluginChannel(instance, "BungeeCord");
    }

    override fun onDisable() {
    }

    @JvmStatic
    fun say(msg: String) {
        // Every '&' becomes '§', so callers can write colour codes with '&'.
        console().sendMessage("§8[§aGeekDungeonEXT§8] ${msg.replace("&", "§")}")
    }

    @JvmStatic
    fun debug(msg: String) {
        // Same output as say, but suppressed unless SetTings.deBug is true.
        if (SetTings.deBug) {
            console().sendMessage("§8[§aGeekDungeonEXT§8] ${msg.replace("&", "§")}")
        }
    }
}
