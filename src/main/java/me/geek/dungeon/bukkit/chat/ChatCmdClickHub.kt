/*
 * Listens to every player command and turns clicks on the team prompts into actions. Text with the
 * join prefix is a leader answering an applicant. Text with the dungeon prefix is a player
 * answering an invite. Each accepted entry is removed from input before it runs, so an action
 * fires at most once.
 */
package me.geek.dungeon.bukkit.chat

import java.util.concurrent.ConcurrentHashMap
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import me.geek.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerCommandPreprocessEvent

@PlatformSide([Platform.BUKKIT])
object ChatCmdClickHub {

    const val prefix = "/gkd:dungeon "

    const val joinPrefix = "/gkd:join "

    // player UUID (or leader UUID + applicant name) -> action run on accept

    val input = ConcurrentHashMap<String, (p: Player) -> Unit>()

    @SubscribeEvent()
    fun cmd(event: PlayerCommandPreprocessEvent) {
        val text = event.message
        val evUUID = event.player.uniqueId.toString()
        if (text.contains(joinPrefix)) {
            val joinArgs = text.replace(joinPrefix, "")
            if (joinArgs.isNotEmpty()) {
                // For example, /gkd:join Steve ok leaves "Steve ok", which splits into the name
                // Steve and the answer ok, giving the key of the leader's UUID followed by Steve.
                val args = joinArgs.split(" ")
                if (args.size >= 2) {
                    if (args[1] == "ok") {
                        Bukkit.getPlayer(args[0])?.let { applicant ->
                            input.remove(evUUID + args[0])?.let { act ->
                                act.invoke(applicant)
                            }
                        }
                    } else if (args[1] == "deny") {
                        input.remove(evUUID + args[0])
                    }
                    // Cancelling stops the server from handling the text as a real command.
                    event.isCancelled = true
                }
            }
            return
        } else if (text.contains(prefix)) {
            val dungeonArgs = text.replace(prefix, "")
            if (dungeonArgs.isNotEmpty()) {
                if (dungeonArgs == "ok") {
                    input.remove(evUUID)?.let { act -> act.invoke(event.player) }
                    event.isCancelled = true
                    return
                }
                if (dungeonArgs == "deny") {
                    // Denying only discards the pending invite, and no message is sent.
                    input.remove(evUUID)
                    event.isCancelled = true
                }
            }
        }
    }

}
