/*
 * Builds and opens a paged chest menu that lists every team from SchedulerManager. Clicking a team
 * sends a join request, and a fixed button starts a new team. When isNotTeam is false, a player
 * who already has a team goes straight to openTeamManage. The Linked menu is set up with rows,
 * slots, elements and handlers, then built into an Inventory. That inventory opens either as a
 * virtual inventory with its MenuHolder injected or as a plain Bukkit inventory, and any exception
 * is printed and swallowed.
 */
package me.geek.dungeon.bukkit.menu

import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.bukkit.chat.sendJoinPos
import me.geek.dungeon.taboolib.library.xseries.XMaterial
import me.geek.dungeon.taboolib.module.ui.MenuHolder
import me.geek.dungeon.taboolib.module.ui.type.Linked
import me.geek.dungeon.taboolib.module.ui.virtual.RemoteInventory
import me.geek.dungeon.taboolib.module.ui.virtual.VirtualInventory
import me.geek.dungeon.taboolib.module.ui.virtual.inject
import me.geek.dungeon.taboolib.module.ui.virtual.openVirtualInventory
import me.geek.dungeon.taboolib.platform.util.Slots
import me.geek.dungeon.taboolib.platform.util.buildItem
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

fun Player.openLobby(isNotTeam: Boolean = true) {
    // With the default of true the team lookup is skipped, so even a player already in a team sees
    // the lobby.
    if (!isNotTeam) {
        val team = with(SchedulerManager) { getTeam() }
        if (team != null) {
            team.openTeamManage(this)
            return
        }
    }
    try {
        val menu = Linked<DungeonTeam>("§0队伍列表")
        menu.apply {
            rows(6)
            // Team entries fill the Slots.CENTER positions, while slots 45, 49 and 53 in the
            // bottom row of this 54-slot menu hold the controls.
            slots(Slots.CENTER)
            elements {
                // toList copies the team collection, so each page works on a fixed list.
                SchedulerManager.getAllTeam().toList()
            }
            onGenerate { _, team, _, _ ->
                buildItem(XMaterial.BOOK) {
                    // The number shown is the team object's hashCode, not a stored id.
                    name = "§7队伍编号: §8${team.hashCode()}"
                    lore += ""
                    // The leader is stored as a UUID and resolved among online players, with the
                    // red fallback text when that player is offline.
                    lore += "  §7队长: §f${Bukkit.getPlayer(team.leader)?.name ?: "§c离线"}"
                    lore += "  §7队伍人数: §f${team.teamPart.size}/${team.maxPart}"
                    lore += "  §7点击申请加入"
                    lore += ""
                    hideAll()
                }
            }
            onClick { _, element ->
                if (with(SchedulerManager) { this@openLobby.getTeam() } != null) return@onClick
                if (Bukkit.getPlayer(element.leader) == null) return@onClick
                // A team counts as full once its size reaches maxPart; for example, 4 members with
                // maxPart 4 is refused.
                if (element.teamPart.size >= element.maxPart) {
                    sendMessage("§7[§a!§7] §f队伍人数已满...")
                } else {
                    closeInventory()
                    sendMessage("§7[§a!§7] §f已发送入队申请...")
                    this@openLobby.sendJoinPos(element)
                }
            }
            set(49, buildItem(XMaterial.END_PORTAL_FRAME) {
                name = "§6创建队伍"
                hideAll()
            }) {
                // The button does nothing for a player who already has a team; otherwise a new
                // DungeonTeam led by this player is handed to openTeamManage.
                if (with(SchedulerManager) { this@openLobby.getTeam() } == null) {
                    closeInventory()
                    DungeonTeam(this@openLobby.uniqueId).openTeamManage(this@openLobby)
                }
            }
            // The arrow style signals whether a next page exists.
            setNextPage(53) { _, hasNextPage ->
                if (hasNextPage) {
                    buildItem(XMaterial.SPECTRAL_ARROW) { name = "§7Next" }
                } else {
                    buildItem(XMaterial.ARROW) { name = "§8Next" }
                }
            }
            setPreviousPage(45) { _, hasPreviousPage ->
                if (hasPreviousPage) {
                    buildItem(XMaterial.SPECTRAL_ARROW) { name = "§7Previous" }
                } else {
                    buildItem(XMaterial.ARROW) { name = "§8Previous" }
                }
            }
        }
        val inventory: Inventory = menu.build()
        // For virtual inventories, the MenuHolder read from the built inventory is injected into
        // the opened remote view, but only when one is found.
        if (inventory is VirtualInventory) {
            val remoteInventory: RemoteInventory = openVirtualInventory(inventory)
            val holder = MenuHolder.fromInventory(inventory)
            if (holder != null) {
                remoteInventory.inject(holder)
            }
        } else {
            openInventory(inventory)
        }
    } catch (ex: Throwable) {
        // On failure only the stack trace is printed, and the player gets no menu.
        ex.printStackTrace()
    }
}
