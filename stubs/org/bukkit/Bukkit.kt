/*
 * Stand-in server (host), not Bukkit: the static entry point, game modes, game rules and worlds that
 * the plug-in calls, all backed by the running stand-in Server.
 */
package org.bukkit

import java.util.UUID
import org.bukkit.entity.Player

object Bukkit {
    lateinit var running: Server

    fun getServer() = running
    fun getVersion() = running.version
    fun getMessenger() = running.messenger
    fun getScheduler() = running.scheduler
    fun getOnlinePlayers(): Collection<Player> = running.onlinePlayers()
    fun getPlayer(uuid: UUID) = running.onlinePlayers().firstOrNull { it.uniqueId == uuid }
    fun getPlayer(name: String) = running.onlinePlayers().firstOrNull { it.name.equals(name, true) }
}

enum class GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

class GameRule<T> private constructor(val name: String) {
    companion object {
        val DO_IMMEDIATE_RESPAWN = GameRule<Boolean>("doImmediateRespawn")
    }
}

class World(val name: String) {
    private val rules = HashMap<GameRule<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getGameRuleValue(rule: GameRule<T>) = rules[rule] as T?

    fun <T : Any> setGameRule(rule: GameRule<T>, value: T): Boolean {
        rules[rule] = value
        Bukkit.running.print("[world $name] gamerule ${rule.name} = $value")
        return true
    }
}
