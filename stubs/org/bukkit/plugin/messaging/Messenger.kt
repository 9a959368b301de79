/*
 * Stand-in server (host), not Bukkit: plugin-message channels. What the console's pm command hands
 * in reaches the incoming listeners of its channel.
 */
package org.bukkit.plugin.messaging

import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

fun interface PluginMessageListener {
    fun onPluginMessageReceived(channel: String, player: Player, message: ByteArray)
}

class Messenger {
    val outgoing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private val incoming = CopyOnWriteArrayList<Pair<String, PluginMessageListener>>()

    fun registerOutgoingPluginChannel(plugin: JavaPlugin, channel: String) {
        outgoing += channel
    }

    /**
     * This stub drops every outgoing channel whatever the plugin, unlike Bukkit, which unregisters
     * only the given plugin's channels.
     */
    fun unregisterOutgoingPluginChannel(plugin: JavaPlugin) = outgoing.clear()

    fun registerIncomingPluginChannel(plugin: JavaPlugin, channel: String, listener: PluginMessageListener) {
        incoming += channel to listener
    }

    fun unregisterIncomingPluginChannel(plugin: JavaPlugin) = incoming.clear()

    fun dispatch(channel: String, player: Player, message: ByteArray) = incoming.forEach {
        if (it.first == channel) it.second.onPluginMessageReceived(channel, player, message)
    }
}
