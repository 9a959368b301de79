/*
 * Stand-in server (host), not Bukkit: a player. What the plug-in sends it is printed with its name.
 */
package org.bukkit.entity

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.Base64
import java.util.UUID
import org.bukkit.GameMode
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.inventory.Inventory
import org.bukkit.plugin.java.JavaPlugin

class Player(private val server: Server, override val name: String, var world: World) : CommandSender {
    // offline-mode id: the same name has the same id on every server
    val uniqueId: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    var isOp = false
    var online = false
    var gameMode = GameMode.SURVIVAL
    var view: Inventory? = null
        private set

    val player: Player?
        get() = if (online) this else null

    override fun sendMessage(message: String) = server.print("[$name] $message")

    /**
     * Any permission name counts as granted exactly when the player is op in this stub, unlike
     * Bukkit, where permissions also come from attachments and each permission's default.
     */
    override fun hasPermission(name: String) = isOp

    fun openInventory(inventory: Inventory) {
        view = inventory
        server.callEvent(InventoryOpenEvent(this, inventory))
        server.print("[$name] opens \"${inventory.title}\" (${inventory.size})")
        inventory.items.forEachIndexed { slot, item ->
            if (item != null) server.print("  $slot ${item.material} ${item.name ?: ""} ${item.lore}")
        }
    }

    fun closeInventory() {
        if (view != null) server.print("[$name] closes \"${view!!.title}\"")
        view = null
    }

    fun sendPluginMessage(plugin: JavaPlugin, channel: String, message: ByteArray) {
        require(channel in server.messenger.outgoing) { "unregistered outgoing channel $channel" }
        val strings = mutableListOf<String>()
        DataInputStream(ByteArrayInputStream(message)).run { runCatching { while (available() > 0) strings += readUTF() } }
        server.print("[$name] plugin message $channel $strings ${Base64.getEncoder().encodeToString(message)}")
    }
}
