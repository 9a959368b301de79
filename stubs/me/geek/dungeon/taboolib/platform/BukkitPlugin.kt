/*
 * Framework replacement (own code, written from its callers): plugin.yml's main class. It finds the
 * plug-in's own classes in its code source without initialising them, injects @Config files, runs
 * the Plugin object and the @Awake functions at each life-cycle step, and registers @SubscribeEvent
 * listeners, @CommandHeader commands and the menus' click handling.
 */
package me.geek.dungeon.taboolib.platform

import java.io.File
import java.lang.reflect.Modifier
import me.geek.dungeon.taboolib.common.LifeCycle
import me.geek.dungeon.taboolib.common.platform.Awake
import me.geek.dungeon.taboolib.common.platform.Plugin
import me.geek.dungeon.taboolib.common.platform.command.CommandBody
import me.geek.dungeon.taboolib.common.platform.command.CommandHeader
import me.geek.dungeon.taboolib.common.platform.command.RegisteredCommand
import me.geek.dungeon.taboolib.common.platform.command.SimpleCommandBody
import me.geek.dungeon.taboolib.common.platform.event.SubscribeEvent
import me.geek.dungeon.taboolib.module.configuration.Config
import me.geek.dungeon.taboolib.module.configuration.ConfigFile
import me.geek.dungeon.taboolib.module.ui.MenuHolder
import me.geek.dungeon.taboolib.platform.util.language
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.plugin.java.JavaPlugin

class BukkitPlugin : JavaPlugin() {

    private val framework = javaClass.packageName.substringBeforeLast('.')

    private val classes: List<Class<*>> by lazy {
        val root = File(javaClass.protectionDomain.codeSource.location.toURI())
        val prefix = framework.substringBeforeLast('.') + "."
        root.walk().filter { it.name.endsWith(".class") }
            .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.') }
            .filter { it.startsWith(prefix) && !it.startsWith("$framework.") }
            .map { Class.forName(it, false, javaClass.classLoader) }.toList()
    }

    private val plugin by lazy { classes.firstOrNull { Plugin::class.java.isAssignableFrom(it) }?.let { instanceOf(it) as Plugin } }

    // a Kotlin object's INSTANCE, or the Companion field of a companion object's outer class
    private fun instanceOf(type: Class<*>): Any? = type.declaredFields.firstOrNull { it.name == "INSTANCE" }?.get(null)
        ?: type.enclosingClass?.declaredFields?.firstOrNull { it.name == "Companion" && it.type == type }?.apply { isAccessible = true }?.get(null)

    private fun awake(cycle: LifeCycle) = classes.forEach { type ->
        type.declaredMethods.filter { it.getAnnotation(Awake::class.java)?.value == cycle }.forEach {
            it.isAccessible = true
            it.invoke(if (Modifier.isStatic(it.modifiers)) null else instanceOf(type))
        }
    }

    override fun onLoad() {
        instance = this
        // Only lang/zh_CN.yml is loaded, and every sender gets it; TabooLib's language module
        // picks a file by the player's locale.
        language = ConfigFile.release(dataFolder, "lang/zh_CN.yml")
        classes.forEach { type ->
            type.declaredFields.forEach { field ->
                val config = field.getAnnotation(Config::class.java) ?: return@forEach
                field.isAccessible = true
                field.set(instanceOf(type), ConfigFile.release(dataFolder, config.value, config.autoReload))
            }
        }
        plugin?.onLoad()
        awake(LifeCycle.LOAD)
    }

    override fun onEnable() {
        plugin?.onEnable()
        awake(LifeCycle.ENABLE)
        val server = Bukkit.getServer()
        classes.forEach { type ->
            type.declaredMethods.filter { it.isAnnotationPresent(SubscribeEvent::class.java) }.forEach { method ->
                val owner = instanceOf(type)
                method.isAccessible = true
                server.listen(method.parameterTypes[0]) { method.invoke(owner, it) }
            }
            val header = type.getAnnotation(CommandHeader::class.java) ?: return@forEach
            val owner = instanceOf(type)
            val bodies = type.declaredFields.mapNotNull { field ->
                val body = field.getAnnotation(CommandBody::class.java) ?: return@mapNotNull null
                field.isAccessible = true
                field.name to (field.get(owner) as SimpleCommandBody to body.permission)
            }
            server.register(RegisteredCommand(header, bodies.toMap(LinkedHashMap())))
        }
        server.listen(InventoryOpenEvent::class.java) { menuEvent(it) }
        server.listen(InventoryClickEvent::class.java) { menuEvent(it) }
        // active once the server has started: on its first tick
        Bukkit.getScheduler().runTaskLater(this, { awake(LifeCycle.ACTIVE) }, 0)
    }

    private fun menuEvent(event: Event) = when (event) {
        is InventoryOpenEvent -> MenuHolder.fromInventory(event.inventory)?.menu?.draw(event.player, event.inventory)
        is InventoryClickEvent -> MenuHolder.fromInventory(event.inventory)?.menu?.click(event)
        else -> null
    }

    override fun onDisable() {
        awake(LifeCycle.DISABLE)
        plugin?.onDisable()
    }

    companion object {
        private lateinit var instance: BukkitPlugin

        @JvmStatic
        fun getInstance() = instance
    }
}
