/*
 * Turns the "info" section of menu.yml into a MenuData snapshot when the plugin is enabled and
 * again after each automatic file reload. Every load builds fresh values and replaces infoMenu in
 * a single assignment.
 */
package me.geek.dungeon.bukkit.menu

import me.geek.dungeon.taboolib.common.LifeCycle
import me.geek.dungeon.taboolib.common.platform.Awake
import me.geek.dungeon.taboolib.common.platform.Platform
import me.geek.dungeon.taboolib.common.platform.PlatformSide
import me.geek.dungeon.taboolib.library.xseries.XMaterial
import me.geek.dungeon.taboolib.module.configuration.Config
import me.geek.dungeon.taboolib.module.configuration.ConfigFile
import me.geek.dungeon.utils.colorify

@PlatformSide([Platform.BUKKIT])
object Menu {

    lateinit var infoMenu: MenuData
        private set

    @Config(value = "menu.yml", autoReload = true)
    lateinit var menu: ConfigFile
        private set

    @Awake(LifeCycle.ENABLE)
    fun init() {
        // Registering the hook makes later file reloads rebuild the menu, and the direct call
        // performs the first load.
        menu.onReload { onloadMenu() }
        onloadMenu()
    }

    /**
     * Builds the info menu from "info" in menu.yml; each key under
     * "info.materials" is an icon keyed by its first character.
     */
    private fun onloadMenu() {
        val title = menu.getString("info.title")!!.colorify()
        val layouts = menu.getStringList("info.layouts")
        val icons = LinkedHashMap<Char, MenuIcon>()
        // A missing title, materials section, material or name throws via !!, and an unknown
        // material makes valueOf throw, so infoMenu keeps its previous value.
        menu.getConfigurationSection("info.materials")!!.getKeys(false).forEach { setting ->
            val key = "info.materials.$setting"
            val lore = menu.getStringList("$key.lore").colorify()
            val icon = MenuIcon(
                char = setting.first(),
                mats = XMaterial.valueOf(menu.getString("$key.material")!!),
                model = menu.getInt("$key.model"),
                name = menu.getString("$key.name")!!.colorify(),
                lore = lore
            )
            // Keys sharing a first character overwrite each other: "A1" then "A2" leaves only A2's
            // icon under 'A'.
            icons[setting.first()] = icon
        }
        infoMenu = MenuData(title, layouts.toTypedArray(), icons)
    }

}
