/*
 * Base class for inter-server channels. It turns incoming strings into queued SubMessages, while
 * subclasses provide sending, team storage and their own start and close.
 */
package me.geek.dungeon.service.channel

import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.service.MessageQueue.Companion.addTask
import java.util.logging.Logger

abstract class ChannelInit {

    val serviceChannel = "GeekDungeon"
    val pluginChannel = "BungeeCord"
    val logger: Logger = Logger.getLogger(serviceChannel)
    val locServer = SetTings.serverName

    /**
     * The raw text is split on "|". Messages whose first field is this server are skipped, so
     * "game1|lobby|x|Default" is ignored on game1, and input with fewer than four fields is
     * dropped.
     */
    fun serviceMessage(msg: String) {
        val data = msg.split("|")

        if (data[0] != locServer) {
            // 不是本服, 解包后加入队列
            val message = SubMessage.format(data)
            if (message != null) {
                message.addTask()
            }
        }
    }


    abstract fun setDungeonData(team: DungeonTeam)

    abstract fun getDungeonData(key: String): DungeonTeam?

    abstract fun sendMessage(subMessage: SubMessage)

    abstract fun onStart()

    abstract fun onClose()

}
