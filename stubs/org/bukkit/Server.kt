/*
 * Stand-in server (host), not Bukkit: loads the plug-in named by plugin.yml from a server folder and
 * lets a person drive it, one command a line on standard input (see the README).
 * Run: main(<server folder>); the tick length in ms comes from -DtickMillis (default 50).
 */
package org.bukkit

import java.io.File
import java.io.PrintStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import me.clip.placeholderapi.PlaceholderAPI
import me.geek.dungeon.taboolib.module.nms.Packet
import me.geek.dungeon.taboolib.module.nms.PacketReceiveEvent
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.plugin.messaging.Messenger
import org.bukkit.scheduler.BukkitScheduler
import org.serverct.ersha.dungeon.DungeonPlus
import org.serverct.ersha.dungeon.common.api.event.DungeonEvent
import org.serverct.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.serverct.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.yaml.snakeyaml.Yaml

// the packet the client sends when the advancements screen opens or closes
class PacketPlayInAdvancements(val action: Status) {
    enum class Status { OPENED_TAB, CLOSED_SCREEN }
}

class Server(val folder: File, private val out: PrintStream = System.out) {
    /**
     * This version string is fixed, while a Bukkit server reports its own build;
     * MinecraftVersion.major reads "MC: 1.19.2" here as 19 - 8 = 11.
     */
    val version = "git-StandIn-1 (MC: 1.19.2)"
    val messenger = Messenger()
    val scheduler = BukkitScheduler(System.getProperty("tickMillis", "50").toLong())
    val console = object : CommandSender {
        override val name = "CONSOLE"
        override fun sendMessage(message: String) = print(message)
        override fun hasPermission(name: String) = true
    }
    private val players = LinkedHashMap<String, Player>()
    private val worlds = HashMap<String, World>()
    private val listeners = CopyOnWriteArrayList<Pair<Class<*>, (Event) -> Unit>>()
    private val commands = HashMap<String, Command>()
    private lateinit var plugin: JavaPlugin

    fun print(line: String) = synchronized(out) { out.println(line) }

    fun onlinePlayers() = synchronized(players) { players.values.filter { it.online } }

    fun world(name: String) = synchronized(worlds) { worlds.getOrPut(name) { World(name) } }

    fun listen(type: Class<*>, handler: (Event) -> Unit) {
        listeners += type to handler
    }

    /**
     * Every listener whose type matches runs in the order it was registered, with none of the
     * event priorities or ignoreCancelled filtering that Bukkit's plugin manager applies.
     */
    fun callEvent(event: Event) = listeners.forEach { (type, handler) ->
        if (type.isInstance(event)) runCatching { handler(event) }.onFailure { (it.cause ?: it).printStackTrace() }
    }

    /**
     * A later command takes over any name or alias it shares with an earlier one, and no
     * plugin-prefixed name is added. Bukkit's command map does the opposite on both counts: it
     * keeps the first holder of a label and also registers prefix:name.
     */
    fun register(command: Command) = (command.aliases + command.name).forEach { commands[it.lowercase()] = command }

    fun start() {
        Bukkit.running = this
        val description = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
        plugin = Class.forName(description["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.dataFolder = File(folder, "plugins/${description["name"]}")
        scheduler.sync {
            plugin.onLoad()
            plugin.onEnable()
        }
    }

    fun stop() {
        scheduler.sync { plugin.onDisable() }
        scheduler.shutdown()
    }

    // one console line, run on the server thread
    fun command(line: String) = scheduler.sync { runCatching { execute(line.trimStart().trimEnd('\r', '\n')) }.onFailure { it.printStackTrace() } }

    private fun execute(line: String) {
        val words = line.split(" ")
        val rest = line.substringAfter(" ").substringAfter(" ")
        val name = words.getOrElse(1) { "" }
        when (words[0]) {
            "", "#" -> return
            "console" -> return dispatch(console, line.substringAfter(" "))
            "join" -> {
                // A player who joins again gets back the same Player object with its state,
                // whereas a Bukkit server makes a new one for each login.
                val player = synchronized(players) { players.getOrPut(name.lowercase()) { Player(this, name, world("world")) } }
                player.isOp = words.getOrNull(2) == "op"
                player.online = true
                return callEvent(PlayerJoinEvent(player))
            }
        }
        val player = onlinePlayers().firstOrNull { it.name == name } ?: return print("no online player '$name'")
        when (words[0]) {
            "quit" -> callEvent(PlayerQuitEvent(player)).also { player.closeInventory(); player.online = false }
            "cmd" -> if (rest.startsWith("/")) {
                val event = PlayerCommandPreprocessEvent(player, rest)
                callEvent(event)
                // This runs the line as typed, not the event's message as a Bukkit server does, so
                // a listener's change to the message has no effect.
                if (!event.isCancelled) dispatch(player, rest.substring(1))
            } else print("<$name> $rest")
            "tab" -> {
                val args = rest.removePrefix("/").split(" ")
                print("tab: " + (commands[args[0].lowercase()]?.tabComplete(player, args.drop(1)) ?: emptyList<String>()))
            }
            "click" -> player.view?.let { callEvent(InventoryClickEvent(player, it, words[2].toInt(), words.getOrElse(3) { "left" })) }
                ?: print("$name has no open inventory")
            "move" -> print("move $name cancelled: " + PlayerMoveEvent(player).also { callEvent(it) }.isCancelled)
            "die" -> callEvent(PlayerDeathEvent(player)).also { print("$name died") }
            "gamemode" -> player.gameMode = GameMode.valueOf(words[2].uppercase())
            "advancements" -> {
                val status = if (words[2] == "open") PacketPlayInAdvancements.Status.OPENED_TAB else PacketPlayInAdvancements.Status.CLOSED_SCREEN
                val event = PacketReceiveEvent(player, Packet(PacketPlayInAdvancements(status)))
                callEvent(event)
                print("packet PacketPlayInAdvancements cancelled: " + event.isCancelled())
            }
            "pm" -> messenger.dispatch(words[2], player, Base64.getDecoder().decode(words[3]))
            "end" -> DungeonPlus.dungeonManager.getDungeon(player)?.let {
                callEvent(DungeonEvent(DungeonEndEvent.After(it)))
                DungeonPlus.dungeonManager.dungeons -= it
            } ?: print("$name is in no dungeon")
            "leave" -> callEvent(DungeonEvent(DungeonLeaveEvent(player)))
            "papi" -> print(PlaceholderAPI.setPlaceholders(player, rest))
            else -> print("unknown console command: ${words[0]}")
        }
    }

    private fun dispatch(sender: CommandSender, text: String) {
        val args = text.split(" ")
        commands[args[0].lowercase()]?.execute(sender, args[0], args.drop(1).filter { it.isNotEmpty() })
            ?: sender.sendMessage("Unknown command. Type \"/help\" for help.")
    }
}

fun main(args: Array<String>) {
    val server = Server(File(args.getOrElse(0) { "." }))
    server.start()
    while (true) {
        val line = readLine() ?: break
        if (line.trim() == "stop") break
        server.command(line)
    }
    server.stop()
    kotlin.system.exitProcess(0)
}
