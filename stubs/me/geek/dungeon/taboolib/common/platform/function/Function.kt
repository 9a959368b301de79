/*
 * Framework replacement (own code, written from its callers): the console, senders wrapped for the
 * framework, and async tasks on the server's scheduler.
 */
package me.geek.dungeon.taboolib.common.platform.function

import me.geek.dungeon.taboolib.common.platform.service.PlatformExecutor
import me.geek.dungeon.taboolib.platform.BukkitPlugin
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class ProxyCommandSender(val origin: CommandSender) {
    fun sendMessage(message: String) = origin.sendMessage(message)
}

fun console() = ProxyCommandSender(Bukkit.getServer().console)

fun adaptPlayer(player: Player) = ProxyCommandSender(player)

fun CommandSender.adaptCommandSender() = ProxyCommandSender(this)

fun submitAsync(delay: Long = 0, executor: () -> Unit): PlatformExecutor.PlatformTask {
    val future = Bukkit.getScheduler().runTaskLaterAsynchronously(BukkitPlugin.getInstance(), Runnable(executor), delay)
    return PlatformExecutor.PlatformTask { future.cancel(true) }
}
