package me.geek.dungeon

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.util.Base64
import org.bukkit.Server
import org.junit.jupiter.api.Assertions.fail

/** A fresh server folder: settings.yml edited by [settings] (key -> value), dungeons.txt naming [dungeons]. */
fun serverFolder(settings: Map<String, String>, dungeons: List<String> = emptyList()): File {
    val folder = Files.createTempDirectory("server").toFile()
    File(folder, "plugins/DungeonPlus/dungeons.txt").apply { parentFile.mkdirs() }.writeText(dungeons.joinToString("\n"))
    editSettings(folder, settings)
    return folder
}

fun editSettings(folder: File, settings: Map<String, String>) {
    val file = File(folder, "plugins/GeekDungeonEXT/settings.yml").apply { parentFile.mkdirs() }
    var text = if (file.exists()) file.readText() else TestServer::class.java.getResource("/settings.yml")!!.readText()
    settings.forEach { (key, value) -> text = text.replace(Regex("(?m)^(\\s*$key:).*$"), "$1 $value") }
    file.writeText(text)
}

/** Base64 of a plugin message holding these UTF strings, as the console's pm takes it. */
fun pluginMessage(vararg strings: String): String = ByteArrayOutputStream().also { bytes ->
    DataOutputStream(bytes).use { out -> strings.forEach { out.writeUTF(it) } }
}.toByteArray().let { Base64.getEncoder().encodeToString(it) }

/** Polls [text] until it holds [expected] after [from]; returns what follows [from]. */
fun awaitText(text: () -> String, expected: String, from: Int = 0, millis: Long = 10000): String {
    until(millis, { "not printed: $expected\n--- output ---\n${text().substring(from)}" }) { expected in text().substring(from) }
    return text().substring(from)
}

/** The stand-in server in this JVM, driven as its console does; ticks last 5 ms, so 20 ticks are 0.1 s. */
class TestServer(settings: Map<String, String>, dungeons: List<String> = emptyList()) {
    val folder = serverFolder(settings, dungeons)
    private val output = ByteArrayOutputStream()
    val server: Server

    init {
        System.setProperty("tickMillis", "5")
        server = Server(folder, PrintStream(output, true, "UTF-8"))
        server.start()
        await("registered expansion GeekDungeon")
    }

    val text get() = output.toString(Charsets.UTF_8)

    /** Runs console lines; returns what they printed. */
    fun run(vararg lines: String): String {
        val mark = text.length
        lines.forEach { server.command(it) }
        return text.substring(mark)
    }

    fun await(expected: String, from: Int = 0, millis: Long = 10000) = awaitText({ text }, expected, from, millis)
}

fun until(millis: Long = 10000, failure: () -> String = { "condition not met in $millis ms" }, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail<Unit>(failure())
        Thread.sleep(20)
    }
}
