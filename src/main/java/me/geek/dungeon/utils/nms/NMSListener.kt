/*
 * On servers other than the main one, incoming advancement screen packets become a cancellable
 * PlayerInAdvancementsEvent, and cancelling that event cancels the packet.
 */
package me.geek.dungeon.utils.nms

import me.geek.dungeon.api.event.PlayerInAdvancementsEvent
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.taboolib.common.platform.event.SubscribeEvent
import me.geek.dungeon.taboolib.module.nms.PacketReceiveEvent

object NMSListener {
    /**
     * Evaluated once, when the object is first loaded, not per packet.
     */
    private val isMain = SetTings.isMainServer

    /**
     * Turns incoming advancement screen packets into [PlayerInAdvancementsEvent]s on non-main servers.
     */
    @SubscribeEvent
    fun packetReceive(e: PacketReceiveEvent) {
        if (isMain) return
        if (e.packet.name == "PacketPlayInAdvancements") {
            val action = e.packet.read<Any>("action")!!
            // The action enum is read by reflection, and any constant name other than
            // CLOSED_SCREEN maps to Open.
            val nameMethod = action.javaClass.getMethod("name")
            val event = PlayerInAdvancementsEvent(
                e.player,
                if (nameMethod.invoke(action).toString() == "CLOSED_SCREEN") PlayerInAdvancementsEvent.Type.Close else PlayerInAdvancementsEvent.Type.Open
            )
            event.call()
            e.setCancelled(event.isCancelled)
        }
    }

}
