/*
 * Drives one game server in this JVM through its console. Each test forges lobby messages, joins,
 * moves or kills players, and checks the printed output. Every test shares this server, so a test
 * that edits settings restores them, and the stopping test runs last. Most checks read only output
 * printed after a mark taken from the current text length, so lines from earlier tests can't
 * satisfy them.
 */
package me.geek.dungeon

import java.util.UUID
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.listener.PlayerEvent
import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/** A game server "game1" hosting d1 and d2, over plugin messages, carried through the player Carrier. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class GameTest {
    companion object {
        lateinit var game: TestServer

        @JvmStatic
        @BeforeAll
        fun start() {
            // These settings mark this server as not the main one and name it game1. d1 and d2 go
            // into the dungeon list file, which the name replies and the DungeonOffName
            // announcement later echo as "d1,d2".
            game = TestServer(mapOf("isMainServer" to "false", "ServerName" to "game1"), listOf("d1", "d2"))
            // Carrier joins as an op. Every forged plugin message goes through this player, and
            // the movement test expects an op to move freely.
            game.run("join Carrier op")
        }
    }

    /**
     * Builds the offline-mode UUID for a name. The tests rely on it matching the UUID a player of
     * that name gets on join, because a team sent under these ids is later looked up through the
     * joined player.
     */
    private fun id(name: String) = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

    /**
     * The payload is the channel name followed by the text, both written as UTF strings,
     * Base64-encoded and sent on BungeeCord. The text is split on '|' as sender|target|data|job.
     */
    private fun message(text: String, channel: String = "GeekDungeon") = game.run("pm Carrier BungeeCord ${pluginMessage(channel, text)}")

    /** A team of [names] sent from the lobby as its DungeonInitPos message; waits for the answer. */
    private fun sendTeam(vararg names: String, dungeon: String = "d1") {
        val team = DungeonTeam(id(names[0]), "lobby")
        names.drop(1).forEach { team.teamPart += id(it) }
        team.dungeonName = dungeon
        team.dungeonServer = "game1"
        team.params = arrayOf("a", "b")
        val mark = game.text.length
        message("lobby|game1|${team.toJsonText()}|DungeonInitPos")
        game.await("[GeekDungeon, game1|lobby|${team.teamUUID}|DungeonInitReady]", mark)
    }

    private fun queued(name: String) = with(PlayerEvent) { Bukkit.getPlayer(name)?.checkTeam() }

    @Test
    fun `the game server turns the dungeon plugin's revive message off and answers name requests`() {
        assertTrue("[DungeonPlus] revive message: false" in game.text)
        val mark = game.text.length
        message("lobby|ALL| |DungeonNameGc")
        game.await("[GeekDungeon, game1|lobby|d1,d2|DungeonNameGcOk]", mark)
    }

    @Test
    fun `messages from this server, short ones, other targets and other channels are left alone`() {
        val team = DungeonTeam(id("Nobody"), "lobby").apply { dungeonName = "d1"; dungeonServer = "game2" }
        val mark = game.text.length
        // Of these five messages only the last should get an answer. The first comes from game1
        // itself, the second has only two fields, the third targets game2 and the fourth uses the
        // channel Other.
        message("game1|lobby| |DungeonNameGc")
        message("lobby|game1")
        message("lobby|game2|${team.toJsonText()}|DungeonInitPos")
        message("lobby|ALL| |DungeonNameGc", channel = "Other")
        message("lobby|ALL| |DungeonNameGc")
        val seen = game.await("DungeonNameGcOk]", mark)
        // The 200 ms wait, 40 ticks of 5 ms, gives any late reply to the first four messages time
        // to print before the count.
        Thread.sleep(200)
        assertEquals(1, Regex("DungeonNameGcOk]").findAll(game.text.substring(mark)).count(), seen)
        assertTrue("DungeonInitReady" !in game.text.substring(mark))
    }

    @Test
    fun `the first member starts the dungeon, later ones are merged in, quitting leaves the queue`() {
        sendTeam("Steve", "Alex")
        assertTrue("[DungeonPlus] dungeon d1 started [a, b] for [Steve]" in game.run("join Steve op"))
        val team = queued("Steve")!!
        assertTrue(team.isRun)
        val mark = game.text.length
        game.run("join Alex")
        game.await("[DungeonPlus] team of Steve now [Steve, Alex]", mark)
        val alex = Bukkit.getPlayer("Alex")!!
        game.run("quit Alex")
        assertFalse(alex.uniqueId in team.teamPart)
        val steve = Bukkit.getPlayer("Steve")!!
        game.run("quit Steve")
        assertNull(with(PlayerEvent) { steve.checkTeam() })
        // nowhere is not in the dungeon list written for this server, so Lone's join prints the
        // line checked below rather than a DungeonPlus start line.
        sendTeam("Lone", dungeon = "nowhere")
        assertTrue("[Lone] 找到游戏队列，但未成功创建副本...." in game.run("join Lone"))
    }

    @Test
    fun `the dungeon's end sends the team back, leaving sends one player`() {
        sendTeam("Eve", "Fay")
        game.run("join Eve", "join Fay")
        val team = queued("Eve")!!
        Thread.sleep(300)
        val leave = game.run("leave Fay")
        assertTrue("[Fay] plugin message BungeeCord [Connect, lobby]" in leave && "[Eve] plugin message" !in leave)
        val end = game.run("end Eve")
        assertTrue("[Eve] plugin message BungeeCord [Connect, lobby]" in end && "[Fay] plugin message BungeeCord [Connect, lobby]" in end)
        assertFalse(team.isRun)
    }

    @Test
    fun `a death in a dungeon freezes the player until the advancements screen or revive`() {
        sendTeam("Dan")
        game.run("join Dan")
        val death = game.run("die Dan", "move Dan")
        assertTrue("gamerule doImmediateRespawn = true" in death && "[Dan] §c你在副本中倒下了" in death && "move Dan cancelled: true" in death)
        // Closing the advancements screen ends the freeze: the packet is cancelled, Dan is revived
        // in d1 and may move again. /team revive below does the same.
        val close = game.run("advancements Dan close", "move Dan")
        assertTrue("packet PacketPlayInAdvancements cancelled: true" in close && "Dan revived in d1" in close && "move Dan cancelled: false" in close)
        val command = game.run("die Dan", "cmd Dan /team revive", "move Dan")
        assertTrue("Dan revived in d1" in command && "move Dan cancelled: false" in command)
        // until polls because the edited file is picked up some time after it is written; with the
        // flag off, a death neither sends the message nor freezes.
        editSettings(game.folder, mapOf("ResetDungeonRevive" to "false"))
        until { !me.geek.dungeon.bukkit.SetTings.resetDungeonRevive }
        val off = game.run("die Dan", "move Dan", "advancements Dan open")
        assertTrue("你在副本中倒下了" !in off && "move Dan cancelled: false" in off && "cancelled: false" in off.substringAfter("packet"))
        // The flag is switched back on because later tests on this shared server expect revive to
        // be active.
        editSettings(game.folder, mapOf("ResetDungeonRevive" to "true"))
        until { me.geek.dungeon.bukkit.SetTings.resetDungeonRevive }
    }

    @Test
    fun `non-op players cannot move in world 'world', ops can, and start does nothing here`() {
        game.run("join Nia")
        assertTrue("move Nia cancelled: true" in game.run("move Nia"))
        assertTrue("move Carrier cancelled: false" in game.run("move Carrier"))
        assertEquals("", game.run("cmd Carrier /team start auto d1"))
    }

    /**
     * Order Int.MAX_VALUE puts this test after the unannotated ones, which JUnit orders at
     * Integer.MAX_VALUE / 2. That matters because stopping ends the server for every test.
     */
    @Test
    @Order(Int.MAX_VALUE)
    fun `stopping announces the dungeon names going away and closes the channel`() {
        game.server.stop()
        assertTrue("[Carrier] plugin message BungeeCord [GeekDungeon, game1|ALL|d1,d2|DungeonOffName]" in game.text)
        assertTrue(game.server.messenger.outgoing.isEmpty())
        assertTrue(SchedulerManager.cache.isEmpty())
    }
}
