/*
 * Subclass of NMS that supplies its per-player sending operations: a batch of PacketHub packets,
 * or metadata objects for one entity ID, sent to a given player.
 */
package me.geek.dungeon.utils.nms

import me.geek.dungeon.taboolib.library.reflex.ClassMethod
import me.geek.dungeon.utils.nms.packet.PacketHub

import org.bukkit.entity.Player

class NMSImpl : NMS() {


    private var inPacketMethod: ClassMethod? = null


    override fun sendEntityPacket(player: Player, vararg packets: PacketHub) {
        for (packet in packets) {
            TODO()
        }
    }

    override fun sendEntityMetadata(player: Player, entityId: Int, vararg objects: Any) {
        TODO("Not yet implemented")
    }

}
