/*
 * Base for packet objects that send themselves to one player via NMS.INSTANCE.
 */
package me.geek.dungeon.utils.nms.packet

import me.geek.dungeon.utils.nms.NMS
import org.bukkit.entity.Player

abstract class PacketHub {

    fun send(player: Player) {
        // Passes this whole object, so subclasses carry their own packet data.
        NMS.INSTANCE.sendEntityPacket(player, this)
    }

}
