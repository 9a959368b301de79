/*
 * Framework replacement (own code, written from its callers): a chat message of parts, each with an
 * optional hover text and click command. A player gets Minecraft's JSON chat, the console plain text.
 */
package me.geek.dungeon.taboolib.module.chat.impl

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import me.geek.dungeon.taboolib.common.platform.function.ProxyCommandSender
import org.bukkit.entity.Player

class DefaultComponent {
    private val parts = mutableListOf<JsonObject>()

    fun append(text: String) = apply { parts += JsonObject().apply { addProperty("text", text) } }

    fun newLine() = append("\n")

    fun hoverText(text: String) = event("hoverEvent", "show_text", text)

    fun clickRunCommand(command: String) = event("clickEvent", "run_command", command)

    private fun event(kind: String, action: String, value: String) = apply {
        parts.last().add(kind, JsonObject().apply {
            addProperty("action", action)
            addProperty("value", value)
        })
    }

    fun sendTo(sender: ProxyCommandSender) = sender.sendMessage(
        if (sender.origin is Player) {
            JsonObject().apply {
                addProperty("text", "")
                add("extra", JsonArray().apply { parts.forEach { add(it) } })
            }.toString()
        } else {
            parts.joinToString("") { it["text"].asString }
        }
    )
}
