/*
 * Stand-in server (host), not Bukkit: senders and the commands registered by name and aliases.
 */
package org.bukkit.command

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

abstract class Command(val name: String, val aliases: List<String>) {
    abstract fun execute(sender: CommandSender, label: String, args: List<String>)
    abstract fun tabComplete(sender: CommandSender, args: List<String>): List<String>
}
