/*
 * Framework replacement (own code, written from its callers): commands built from a @CommandHeader
 * object's @CommandBody fields. After the subcommand's name each dynamic node takes one argument,
 * the last one the rest of the line; suggest values are checked, suggestion(uncheck) ones are not.
 */
package me.geek.dungeon.taboolib.common.platform.command

import org.bukkit.command.Command
import org.bukkit.command.CommandSender

@Target(AnnotationTarget.CLASS)
annotation class CommandHeader(val name: String, val aliases: Array<String> = [], val permissionDefault: PermissionDefault = PermissionDefault.OP)

@Target(AnnotationTarget.FIELD)
annotation class CommandBody(val permission: String = "")

enum class PermissionDefault { TRUE, OP }

class CommandContext(private val values: Map<String, String>) {
    operator fun get(comment: String) = values[comment] ?: error("no argument $comment")
}

class Executor(val type: Class<*>, val run: (CommandSender, CommandContext, String) -> Unit)

open class CommandComponent(val comment: String = "", val optional: Boolean = false) {
    var child: CommandComponent? = null
    var executor: Executor? = null
    var suggester: ((CommandSender) -> List<String>?)? = null
    var uncheck = true

    fun dynamic(comment: String, optional: Boolean = false, block: CommandComponent.() -> Unit) {
        child = CommandComponent(comment, optional).apply(block)
    }

    inline fun <reified T> suggestion(uncheck: Boolean = false, noinline block: (T, CommandContext) -> List<String>?) {
        this.uncheck = uncheck
        // The suggestion block gets an empty context in this stub, so reading an earlier argument
        // from it throws "no argument", unlike TabooLib, which hands suggestions the context of
        // the line typed so far.
        suggester = { if (it is T) block(it, CommandContext(emptyMap())) else null }
    }

    inline fun <reified T> execute(noinline block: (sender: T, context: CommandContext, argument: String) -> Unit) {
        executor = Executor(T::class.java) { sender, context, argument -> block(sender as T, context, argument) }
    }

    fun usage(): String = generateSequence(child) { it.child }.joinToString("") { if (it.optional) " [${it.comment}]" else " <${it.comment}>" }
}

fun CommandComponent.suggest(block: () -> List<String>?) {
    uncheck = false
    suggester = { block() }
}

class SimpleCommandBody(val main: Boolean = false) : CommandComponent()

fun mainCommand(block: SimpleCommandBody.() -> Unit) = SimpleCommandBody(true).apply(block)

fun subCommand(block: SimpleCommandBody.() -> Unit) = SimpleCommandBody().apply(block)

// the command being run, for createHelper
var running: Pair<CommandSender, RegisteredCommand>? = null

/**
 * The header's permissionDefault is never read, so a subcommand with no permission runs for any
 * sender, unlike TabooLib, which applies it as the command's default permission.
 */
class RegisteredCommand(header: CommandHeader, val bodies: Map<String, Pair<SimpleCommandBody, String>>) :
    Command(header.name, header.aliases.toList()) {
    var label = name

    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        running = sender to this
        this.label = label
        val entry = if (args.isEmpty()) bodies.values.first { it.first.main } else bodies[args[0]]?.takeUnless { it.first.main }
        val (body, permission) = entry ?: return sender.sendMessage("§c未知的子命令: ${args[0]}")
        if (permission.isNotEmpty() && !sender.hasPermission(permission)) return sender.sendMessage("§c你没有权限: $permission")
        var node: CommandComponent = body
        var argument = args.firstOrNull() ?: ""
        val values = HashMap<String, String>()
        var i = 1
        while (i < args.size) {
            node = node.child ?: return sender.sendMessage("§c参数过多: ${args[i]}")
            argument = if (node.child == null) args.drop(i).joinToString(" ") else args[i]
            i = if (node.child == null) args.size else i + 1
            if (!node.uncheck && argument !in node.suggester?.invoke(sender).orEmpty()) return sender.sendMessage("§c无效的参数: $argument")
            values[node.comment] = argument
        }
        val executor = node.executor ?: return sender.sendMessage("§c参数不足: /$label ${args[0]}${body.usage()}")
        if (!executor.type.isInstance(sender)) return sender.sendMessage("§c只有${executor.type.simpleName}可以使用这个命令")
        executor.run(sender, CommandContext(values), argument)
    }

    override fun tabComplete(sender: CommandSender, args: List<String>): List<String> {
        if (args.size <= 1) return bodies.filter { !it.value.first.main && it.key.startsWith(args.firstOrNull() ?: "") }.keys.toList()
        var node: CommandComponent? = bodies[args[0]]?.first?.child
        var i = 1
        while (node?.child != null && i < args.size - 1) {
            node = node.child
            i++
        }
        val typed = args.drop(i).joinToString(" ")
        return node?.suggester?.invoke(sender).orEmpty().filter { it.startsWith(typed) }
    }
}
