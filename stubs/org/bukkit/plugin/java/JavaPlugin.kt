/*
 * Stand-in server (host), not Bukkit: the plug-in base class the stand-in server loads.
 */
package org.bukkit.plugin.java

import java.io.File

open class JavaPlugin {
    lateinit var dataFolder: File

    open fun onLoad() {}
    open fun onEnable() {}
    open fun onDisable() {}
}
