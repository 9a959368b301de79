/*
 * Exercises the Redis channel between two JVMs. The lobby runs here, while game1 runs as a child
 * process started from this test's classpath and is driven through its standard input. Dungeon
 * names, a started team and a stopping server are traced across both.
 */
package me.geek.dungeon

import java.io.File
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.service.channel.redis.RedisChannel
import org.bukkit.Bukkit
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import redis.clients.jedis.Jedis

/** A lobby in this JVM and a game server "game1" in a child process, both on Redis at 127.0.0.1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class RedisTest {
    companion object {
        lateinit var lobby: TestServer
        lateinit var game: Process
        private val gameOutput = StringBuffer()

        @JvmStatic
        @BeforeAll
        fun start() {
            // use set to true switches both servers to the Redis channel, and r1 and r2 are the
            // game's dungeons.
            val folder = serverFolder(mapOf("isMainServer" to "false", "ServerName" to "game1", "use" to "true"), listOf("r1", "r2"))
            val java = File(System.getProperty("java.home"), "bin/java").path
            game = ProcessBuilder(java, "-DtickMillis=5", "-cp", System.getProperty("java.class.path"), "org.bukkit.ServerKt", folder.path)
                .redirectErrorStream(true).start()
            // A daemon thread drains the child's merged output into a StringBuffer, which the test
            // can read while the thread writes to it.
            Thread { game.inputStream.bufferedReader().forEachLine { gameOutput.appendLine(it) } }.apply { isDaemon = true }.start()
            // The lobby starts only after the game has finished enabling.
            awaitText({ gameOutput.toString() }, "registered expansion GeekDungeon")
            lobby = TestServer(mapOf("use" to "true"))
        }

        @JvmStatic
        @AfterAll
        fun stop() = game.destroy()
    }

    @Test
    fun `game names reach the lobby, a started team is stored and sent, and a stopping game drops its names`() {
        assertTrue(SchedulerManager.channel is RedisChannel)
        // 20 s (400 ticks) after the lobby starts, without any command
        until { SchedulerManager.cache["r1"] == "game1" && SchedulerManager.cache["r2"] == "game1" }
        // Clearing the cache and then running gc shows that the command fetches names too, not
        // only the timer.
        SchedulerManager.cache.clear()
        lobby.run("console team gc")
        until { SchedulerManager.cache["r2"] == "game1" }
        lobby.run("join Steve op", "join Alex", "cmd Steve /team menu", "click Steve 49")
        val team = with(SchedulerManager) { Bukkit.getPlayer("Steve")!!.getTeam()!! }
        team.joinPlayer(Bukkit.getPlayer("Alex")!!)
        val mark = lobby.text.length
        lobby.run("cmd Steve /team start auto r1 a;b")
        // The team's key must expire: right after start its TTL lies between 1 and 15 seconds.
        val ttl = Jedis("127.0.0.1", 6379).use { it.ttl("dun:ext:${team.teamUUID}") }
        assertTrue(ttl in 1..15, "ttl $ttl")
        val sent = lobby.await("[Alex] plugin message BungeeCord [Connect, game1]", mark)
        assertTrue("[Steve] plugin message BungeeCord [Connect, game1]" in sent)

        // On the game server Steve joins, which starts r1, and stop should then drop its names
        // from the lobby cache.
        game.outputStream.write("join Steve op\nstop\n".toByteArray())
        game.outputStream.flush()
        until { SchedulerManager.cache.isEmpty() }
        assertTrue("[DungeonPlus] dungeon r1 started [a, b] for [Steve]" in gameOutput, gameOutput.toString())
    }

    /**
     * Runs last because it stops the lobby. The unknown job is published first, and r9 still
     * arriving shows the subscription survived it. After the stop no subscriber remains on the
     * channel.
     */
    @Test
    @Order(Int.MAX_VALUE)
    fun `a message with an unknown job leaves the subscription running, and a stopping lobby ends it`() {
        Jedis("127.0.0.1", 6379).use {
            it.publish("GeekDungeon", "game9|lobby|x|NoSuchJob")
            it.publish("GeekDungeon", "game9|lobby|r9|DungeonNameGcOk")
            until { SchedulerManager.cache["r9"] == "game9" }
            lobby.server.stop()
            until { it.pubsubNumSub("GeekDungeon")["GeekDungeon"] == 0L }
        }
    }
}
