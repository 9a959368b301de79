/*
 * Per-player packet operations; INSTANCE is the NMSImpl of this server.
 */
package me.geek.dungeon.utils.nms

import me.geek.dungeon.utils.nms.packet.PacketHub
import org.bukkit.entity.Player

abstract class NMS {

    abstract fun sendEntityPacket(player: Player, vararg packets: PacketHub)

    abstract fun sendEntityMetadata(player: Player, entityId: Int, vararg objects: Any)

    companion object {
        val INSTANCE: NMS by lazy { NMSImpl() }
    }
}
