/*
 * Builds two paged chest menus for a dungeon team. openTeamManage shows one head per online member
 * in the layout's '@' slots. From that menu the leader can remove a member, hand over leadership,
 * disband the team, leave it, or open the invite menu. openPartAdd lists the other online players
 * to invite, and its back button returns to the manage menu. Both menus check leader and teamPart
 * when a click is handled.
 */
package me.geek.dungeon.bukkit.menu

import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.bukkit.chat.sendInvite
import me.geek.dungeon.taboolib.library.xseries.XMaterial
import me.geek.dungeon.taboolib.module.ui.openMenu
import me.geek.dungeon.taboolib.module.ui.type.Linked
import me.geek.dungeon.taboolib.platform.compat.replacePlaceholder
import me.geek.dungeon.taboolib.platform.util.Slots
import me.geek.dungeon.taboolib.platform.util.buildItem
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * When no data is passed, the layout, title and icons come from Menu.infoMenu.
 */
fun DungeonTeam.openTeamManage(player: Player, data: MenuData = Menu.infoMenu) {
    player.openMenu<Linked<Player>>(data.title) {
        map(*data.layout)
        val slots = mutableListOf<Int>()
        // Slot of each '@' in the layout, counted row by row
        var index = 0
        data.layout.forEach { text ->
            text.toCharArray().forEach { c ->
                if (c == '@') {
                    slots.add(index)
                }
                // The index runs on across rows. For example, the rows "#@@#" and "@###" give
                // slots 1, 2 and 4.
                index++
            }
        }
        slots(slots)
        elements {
            // Members whose UUID has no online Player are dropped, so offline members get no head.
            teamPart.mapNotNull { Bukkit.getPlayer(it) }
        }
        onGenerate { _, element, _, _ ->
            val icon = data.icon['@']!!
            buildItem(icon.mats) {
                name = icon.name.replace("{name}", element.name).replacePlaceholder(player)
                customModelData = icon.model
                lore += icon.lore.replacePlaceholder(player)
                hideAll()
            }
        }
        onClick { event, element ->
            if (event.clicker.uniqueId == leader && event.clicker.uniqueId != element.uniqueId) {
                // This check comes first, so any left click, shifted or not, removes the member.
                // Only a shift+right click passes leadership on and closes both views.
                if (event.clickEvent().isLeftClick) {
                    leavePlayer(element)
                } else if (event.clickEvent().isShiftClick && event.clickEvent().isRightClick) {
                    leaderReset(element)
                    element.closeInventory()
                    event.clicker.closeInventory()
                }
            }
        }
        data.icon['J']?.let {
            set(it.char, buildItem(it.mats) {
                name = it.name.replacePlaceholder(player)
                lore += it.lore.replacePlaceholder(player)
                customModelData = it.model
                hideAll()
            }) {
                // Disbanding closes every online member's view before the team itself is closed.
                if (clicker.uniqueId == leader) {
                    teamPart.mapNotNull { Bukkit.getPlayer(it) }.forEach { p ->
                        p.closeInventory()
                    }
                    this@openTeamManage.close()
                }
            }
        }
        data.icon['Q']?.let {
            set(it.char, buildItem(it.mats) {
                name = it.name.replacePlaceholder(player)
                lore += it.lore.replacePlaceholder(player)
                customModelData = it.model
                hideAll()
            }) {
                if (clicker.uniqueId == leader) {
                    // A leader who is alone just closes the team. Otherwise the first other online
                    // member becomes leader, and every member's view is closed.
                    if (teamPart.size == 1) {
                        this@openTeamManage.close()
                        clicker.closeInventory()
                    } else {
                        teamPart.mapNotNull { Bukkit.getPlayer(it) }.forEach { p ->
                            if (leader == clicker.uniqueId && p.uniqueId != leader) {
                                leaderReset(p)
                            }
                            p.closeInventory()
                        }
                    }
                }
                // This runs for any clicker, leader or not, after the leader branch.
                leavePlayer(clicker)
                player.closeInventory()
            }
        }
        data.icon['A']?.let {
            set(it.char, buildItem(it.mats) {
                name = it.name.replacePlaceholder(player)
                lore += it.lore.replacePlaceholder(player)
                customModelData = it.model
                hideAll()
            }) {
                if (clicker.uniqueId == leader) {
                    // The leader's view is closed first, so the invite menu replaces it.
                    clicker.closeInventory()
                    openPartAdd(clicker, this@openTeamManage)
                }
            }
        }
    }
}

private fun openPartAdd(player: Player, team: DungeonTeam) {
    player.openMenu<Linked<Player>>("§0请选择要邀请的玩家") {
        rows(6)
        slots(Slots.CENTER)
        elements {
            // The viewer is excluded, so they cannot invite themselves.
            Bukkit.getOnlinePlayers().mapNotNull { it.player }.filter { it.uniqueId != player.uniqueId }
        }
        onGenerate { _, element, _, _ ->
            buildItem(XMaterial.PLAYER_HEAD) {
                name = element.name.replacePlaceholder(player)
                lore += ""
                lore += "  §7点击邀请"
                hideAll()
            }
        }
        onClick { _, element ->
            if (team.teamPart.contains(element.uniqueId)) {
                player.sendMessage("§7[§a!§7] §c这个玩家已经是你队伍成员...")
                return@onClick
            }
            player.sendMessage("§7[§a!§7] §f已发送入队邀请消息...")
            team.sendInvite(element)
        }
        set(49, buildItem(XMaterial.IRON_DOOR) {
            name = "§b返回"
            hideAll()
        }) {
            player.closeInventory()
            // This reopens the menu with the default Menu.infoMenu, not any data passed to the
            // first call.
            team.openTeamManage(player)
        }
        // Slots 45, 49 and 53 are the bottom row's left corner, middle and right corner. The
        // arrow's look shows whether another page exists.
        setNextPage(53) { _, hasNextPage ->
            if (hasNextPage) {
                buildItem(XMaterial.SPECTRAL_ARROW) {
                    name = "§7下一页"
                }
            } else {
                buildItem(XMaterial.ARROW) {
                    name = "§8下一页"
                }
            }
        }
        setPreviousPage(45) { _, hasPreviousPage ->
            if (hasPreviousPage) {
                buildItem(XMaterial.SPECTRAL_ARROW) {
                    name = "§7上一页"
                }
            } else {
                buildItem(XMaterial.ARROW) {
                    name = "§8上一页"
                }
            }
        }
    }
}
