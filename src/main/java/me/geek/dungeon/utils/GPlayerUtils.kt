/*
 * Builds a BungeeCord plugin message in memory and sends it on the player's connection, asking the
 * proxy to move them to the target server.
 */
package me.geek.dungeon.utils

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

import me.geek.dungeon.GeekDungeonEXT

import org.bukkit.entity.Player

/**
 * Sends the player to another server through the BungeeCord "Connect" channel message.
 */
fun Player.crossServer(target: String) {
    ByteArrayOutputStream().use { bos ->
        DataOutputStream(bos).use { out ->
            out.writeUTF("Connect")
            // The subchannel name must be written before the target server name, because the proxy
            // reads the two UTF strings in that order.
            out.writeUTF(target)
            sendPluginMessage(GeekDungeonEXT.instance, "BungeeCord", bos.toByteArray())
        }
    }
}
