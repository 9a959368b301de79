/*
 * Carries service messages between servers over the Bukkit plugin messaging channel. onStart
 * registers an incoming listener and the outgoing channel, and onClose unregisters both.
 * sendMessage writes the channel name and the message text into one payload, and the listener
 * reads them back in that order before passing the text to serviceMessage.
 */
package me.geek.dungeon.service.channel.plugin

import com.google.common.io.ByteStreams
import java.util.logging.Level
import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.service.channel.ChannelInit
import me.geek.dungeon.service.channel.MessageJob
import me.geek.dungeon.service.channel.SubMessage
import org.bukkit.Bukkit

class PluginChannel : ChannelInit() {

    /**
     * Plugin Message Channel
     */
    override fun onStart() {
        logger.log(Level.INFO, "§7使用插件消息频道")
        Bukkit.getMessenger().registerIncomingPluginChannel(GeekDungeonEXT.instance, pluginChannel) { channel, _, message ->
            if (channel.equals(pluginChannel, true)) {
                val pluginMessage = ByteStreams.newDataInput(message)
                // The two readUTF calls follow the order sendMessage wrote them in, and a payload
                // whose first string is not serviceChannel is ignored.
                if (pluginMessage.readUTF() == serviceChannel) serviceMessage(pluginMessage.readUTF())
            }
        }
        Bukkit.getMessenger().registerOutgoingPluginChannel(GeekDungeonEXT.instance, pluginChannel)
    }

    override fun onClose() {
        Bukkit.getMessenger().unregisterIncomingPluginChannel(GeekDungeonEXT.instance)
        Bukkit.getMessenger().unregisterOutgoingPluginChannel(GeekDungeonEXT.instance)
    }

    override fun sendMessage(subMessage: SubMessage) {
        val out = ByteStreams.newDataOutput()
        out.writeUTF(serviceChannel)
        out.writeUTF(subMessage.toString())
        // Plugin messages travel through a player's connection, so the payload goes out only while
        // at least one player is online.
        Bukkit.getOnlinePlayers().firstOrNull()
            ?.sendPluginMessage(GeekDungeonEXT.instance, pluginChannel, out.toByteArray())
    }

    override fun getDungeonData(key: String): DungeonTeam? {
        TODO("Not yet implemented")
    }

    /**
     * 向其他服务器传送DungeonTeam数据
     */
    override fun setDungeonData(team: DungeonTeam) {
        sendMessage(SubMessage(locServer, team.dungeonServer, team.toJsonText(),MessageJob.DungeonInitPos))
    }

}
