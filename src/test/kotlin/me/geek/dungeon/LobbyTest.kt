/*
 * Drives one lobby server in this JVM, using settings.yml as shipped. Players join, run commands,
 * click slots and tab-complete through the console, and forged plugin messages act as the game
 * servers. Every test shares the server, so each uses its own player names, and a test that edits
 * settings or menu.yml restores them. Clicks target slots read from the inventory dump that a menu
 * command prints.
 */
package me.geek.dungeon

import java.io.File
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.bukkit.menu.Menu
import me.geek.dungeon.service.channel.plugin.PluginChannel
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The lobby server (settings.yml as shipped: main server "lobby", plugin messages). */
class LobbyTest {
    companion object {
        lateinit var lobby: TestServer

        @JvmStatic
        @BeforeAll
        fun start() {
            // An empty map leaves the shipped settings.yml unchanged and the dungeon list empty.
            lobby = TestServer(emptyMap())
        }
    }

    private fun team(name: String) = with(SchedulerManager) { Bukkit.getPlayer(name)!!.getTeam() }

    /**
     * Finds the first dump line of the form "  <slot> <item>" whose item matches the regex and
     * returns that slot. The !! fails the test when nothing matches.
     */
    private fun slotOf(output: String, item: String) = Regex("  (\\d+) $item").find(output)!!.groupValues[1]

    private fun newTeam(leader: String): DungeonTeam {
        // Slot 49 of the team list is the create button, so the op leader ends up leading a new
        // team.
        lobby.run("join $leader op", "cmd $leader /team menu", "click $leader 49")
        return team(leader)!!
    }

    @Test
    fun `load and enable release the files and start the plugin-message channel and queue`() {
        assertTrue("正在加载 §3§lGeekDungeonEXT" in lobby.text && "GeekDungeonEXT  §bv1.0" in lobby.text)
        listOf("settings.yml", "menu.yml", "lang/zh_CN.yml").forEach { assertTrue(File(lobby.folder, "plugins/GeekDungeonEXT/$it").exists(), it) }
        assertTrue("BungeeCord" in lobby.server.messenger.outgoing)
        assertTrue(SchedulerManager.channel is PluginChannel)
        // A DungeonNameGcOk from game9 that names q1,q2 should map each of those dungeon names to
        // game9 in the cache.
        lobby.run("join Quinn", "pm Quinn BungeeCord ${pluginMessage("GeekDungeon", "game9|lobby|q1,q2|DungeonNameGcOk")}")
        until { SchedulerManager.cache["q2"] == "game9" }
    }

    @Test
    fun `help prints the header and then every subcommand's usage`() {
        val out = lobby.run("console team")
        assertTrue(out.indexOf("DungeonPlus-Geek") in 0 until out.indexOf("/team §fmenu"))
        listOf("invite§7 <目标玩家>", "start§7 <队伍ID> <副本名称> [启动参数]", "gc", "revive").forEach { assertTrue("/team §f$it" in out, it) }
        lobby.run("join Helen")
        assertTrue("[Helen]   §7/gdext §fmenu" in lobby.run("cmd Helen /gdext"))
        assertTrue("[Helen] §c未知的子命令: nosuch" in lobby.run("cmd Helen /team nosuch"))
    }

    @Test
    fun `lobby menu creates a team, a book asks its leader and the leader's ok lets the applicant in`() {
        lobby.run("join Steve op", "join Alex")
        val lobbyMenu = lobby.run("cmd Steve /team menu")
        // With a single team there is only one page, so both page buttons show a plain ARROW
        // rather than SPECTRAL_ARROW.
        assertTrue(" 49 END_PORTAL_FRAME" in lobbyMenu && " 45 ARROW" in lobbyMenu && " 53 ARROW" in lobbyMenu)
        assertTrue("opens \"§0队伍管理\"" in lobby.run("click Steve 49").also { assertTrue("PLAYER_HEAD §fSteve" in it) })
        val books = lobby.run("cmd Alex /team menu")
        // Alex applies by clicking the book whose lore names Steve as leader. Steve then receives
        // a JSON chat message whose button runs /gkd:join Alex ok.
        val ask = lobby.run("click Alex ${slotOf(books, "BOOK .*队长: §fSteve")}")
        assertTrue("[Steve] {" in ask && "\"/gkd:join Alex ok\"" in ask)
        // deny is a known command, but it adds no one, so the team still has only Steve.
        assertTrue("Unknown command" !in lobby.run("cmd Steve /gkd:join Alex deny"))
        assertEquals(1, team("Steve")!!.teamPart.size)
        // This reuses the slot from the first dump, which assumes the book has not moved.
        lobby.run("cmd Alex /team menu", "click Alex ${slotOf(books, "BOOK .*队长: §fSteve")}")
        val answer = lobby.run("cmd Steve /gkd:join Alex ok")
        assertTrue("Unknown command" !in answer && "[Alex] §7[§a!§7] §a成功加入队伍..." in answer)
        assertTrue("[Steve] §8[§aG§8] §7[§a!§7] §6玩家 §fAlex §6加入队伍..." in answer)
        assertTrue("opens \"§0队伍管理\"" in lobby.run("cmd Alex /team menu"))
    }

    @Test
    fun `a join request is refused for a full team and for a player who has a team`() {
        val team = newTeam("Leo")
        (1..19).forEach { lobby.run("join Filler$it"); team.joinPlayer(Bukkit.getPlayer("Filler$it")!!) }
        lobby.run("join Kim")
        // Leo plus 19 fillers makes 20 members. The test expects the team to be full from there
        // on, so joinPlayer refuses Kim and her click takes the full branch.
        assertFalse(team.joinPlayer(Bukkit.getPlayer("Kim")!!))
        val books = lobby.run("cmd Kim /team menu")
        assertTrue("队伍人数已满" in lobby.run("click Kim ${slotOf(books, "BOOK .*队长: §fLeo")}"))
        lobby.run("join Kai", "cmd Kai /team menu")
        // Kai gets a team only after his menu is open. Getting no request message then shows that
        // the existing-team check happens at click time.
        DungeonTeam(Bukkit.getPlayer("Kai")!!.uniqueId)
        assertTrue("入队申请" !in lobby.run("click Kai ${slotOf(books, "BOOK .*队长: §fLeo")}"))
    }

    @Test
    fun `team menu kicks, hands over the lead, leaves and disbands`() {
        val team = newTeam("Tom")
        listOf("Ann", "Ben", "Cid").forEach { lobby.run("join $it"); team.joinPlayer(Bukkit.getPlayer(it)!!) }
        val menu = lobby.run("cmd Tom /team menu")
        // A left click on a head kicks that member. A shift-right click on Ben's head makes him
        // leader and closes his open menu.
        lobby.run("click Tom ${slotOf(menu, "PLAYER_HEAD §fAnn")} left")
        assertFalse(Bukkit.getPlayer("Ann")!!.uniqueId in team.teamPart)
        lobby.run("cmd Ben /team menu")
        assertTrue("[Ben] closes" in lobby.run("click Tom ${slotOf(menu, "PLAYER_HEAD §fBen")} shift-right"))
        assertEquals(Bukkit.getPlayer("Ben")!!.uniqueId, team.leader)
        // Slot 41 is leave. Once Ben leaves, the lead returns to Tom and the members are Tom, then
        // Cid.
        lobby.run("cmd Ben /team menu", "click Ben 41")
        assertEquals(listOf("Tom", "Cid"), team.teamPart.map { Bukkit.getPlayer(it)!!.name })
        assertEquals(Bukkit.getPlayer("Tom")!!.uniqueId, team.leader)
        lobby.run("cmd Tom /team menu", "cmd Cid /team menu")
        // Slot 38 disbands the team: every open member menu closes and the team can no longer be
        // found by UUID. A lone leader leaving through 41 removes the team as well.
        val disband = lobby.run("click Tom 38")
        assertTrue("[Tom] closes" in disband && "[Cid] closes" in disband && "队伍已关闭" in disband)
        assertNull(SchedulerManager.getDungeonTeam(team.teamUUID))
        val alone = newTeam("Zed")
        lobby.run("click Zed 41")
        assertNull(SchedulerManager.getDungeonTeam(alone.teamUUID))
    }

    @Test
    fun `invite menu lists the others, invites, refuses members, turns pages and goes back`() {
        val team = newTeam("Ivy")
        // Thirty walkers plus Jon fill more than one page of heads, so next shows SPECTRAL_ARROW.
        // The loop pages until Jon appears, and each page after the first has an active previous
        // button.
        lobby.run("join Jon", *Array(30) { "join Walker$it" })
        var list = lobby.run("click Ivy 44")
        assertTrue("请选择要邀请的玩家" in list && " 53 SPECTRAL_ARROW" in list)
        while ("PLAYER_HEAD Jon" !in list) list = lobby.run("click Ivy 53").also { assertTrue(" 45 SPECTRAL_ARROW" in it) }
        assertTrue("PLAYER_HEAD Ivy" !in list)
        assertTrue("\"/gkd:dungeon ok\"" in lobby.run("click Ivy ${slotOf(list, "PLAYER_HEAD Jon")}"))
        lobby.run("cmd Jon /gkd:dungeon ok")
        assertTrue(Bukkit.getPlayer("Jon")!!.uniqueId in team.teamPart)
        // Once Jon is a member, clicking his head again is refused instead of sending a new
        // invite; slot 49 then returns to team management.
        assertTrue("这个玩家已经是你队伍成员" in lobby.run("click Ivy ${slotOf(list, "PLAYER_HEAD Jon")}"))
        assertTrue("opens \"§0队伍管理\"" in lobby.run("click Ivy 49"))
    }

    @Test
    fun `invite command prompts once, joins on ok, drops on deny and lapses after 20 s`() {
        val team = newTeam("Max")
        lobby.run("join Ned", "join Ola", "join Pia")
        assertTrue(Regex("tab: \\[.*Ned, Ola, Pia.*]").containsMatchIn(lobby.run("tab Max /team invite ")))
        assertTrue("[Ned] {" in lobby.run("cmd Max /team invite Ned"))
        // A second invite to Ned while the first is pending prints nothing to him.
        assertTrue("[Ned] {" !in lobby.run("cmd Max /team invite Ned"))
        assertTrue("Unknown command" !in lobby.run("cmd Ned /gkd:dungeon ok"))
        assertTrue("你不是队长" in lobby.run("cmd Ned /team invite Pia"))
        assertTrue("无效的参数: Nobody" in lobby.run("cmd Max /team invite Nobody"))
        // After Ola's deny, her later ok no longer makes her a member.
        lobby.run("cmd Max /team invite Ola", "cmd Ola /gkd:dungeon deny", "cmd Ola /gkd:dungeon ok")
        lobby.run("cmd Max /team invite Pia")
        // 400 ticks of 5 ms is 2000 ms, plus 500 ms of margin, so the invite to Pia has lapsed and
        // her ok is ignored, leaving Max and Ned.
        Thread.sleep(400L * 5 + 500)
        lobby.run("cmd Pia /gkd:dungeon ok")
        assertEquals(listOf("Max", "Ned"), team.teamPart.map { Bukkit.getPlayer(it)!!.name })
    }

    @Test
    fun `placeholder gives the team size and 0 otherwise`() {
        val team = newTeam("Rex")
        lobby.run("join Sue")
        team.joinPlayer(Bukkit.getPlayer("Sue")!!)
        lobby.run("join Tim")
        // Sue's team holds Rex and Sue, so amount gives 2. The unknown key other gives 0, and so
        // does amount for Tim, who has no team.
        assertEquals("2 0", lobby.run("papi Sue %GeekDungeon_amount% %GeekDungeon_other%").trim())
        assertEquals("0", lobby.run("papi Tim %GeekDungeon_amount%").trim())
    }

    @Test
    fun `a spectator who quit joins the lobby again in survival`() {
        lobby.run("join Sam", "gamemode Sam spectator", "quit Sam", "join Sam")
        assertEquals(GameMode.SURVIVAL, Bukkit.getPlayer("Sam")!!.gameMode)
    }

    @Test
    fun `editing settings and menu while running reloads them`() {
        // Each edit is awaited by polling, and the original debug value and menu title are
        // restored for later tests.
        editSettings(lobby.folder, mapOf("debug" to "true"))
        until { SetTings.deBug }
        val menu = File(lobby.folder, "plugins/GeekDungeonEXT/menu.yml")
        menu.writeText(menu.readText().replace("队伍管理", "我的队伍"))
        until { Menu.infoMenu.title == "§0我的队伍" }
        editSettings(lobby.folder, mapOf("debug" to "false"))
        until { !SetTings.deBug }
        menu.writeText(menu.readText().replace("我的队伍", "队伍管理"))
        until { Menu.infoMenu.title == "§0队伍管理" }
    }

    @Test
    fun `start over plugin messages maps names, sends the team and connects its members`() {
        val team = newTeam("Uma")
        lobby.run("join Vic")
        team.joinPlayer(Bukkit.getPlayer("Vic")!!)
        assertTrue("你没有权限" in lobby.run("cmd Vic /team gc"))
        // The console may run gc, unlike Vic, and it broadcasts DungeonNameGc to ALL on the
        // GeekDungeon channel.
        assertTrue("[GeekDungeon, lobby|ALL| |DungeonNameGc]" in lobby.run("console team gc"))
        // A reply on the channel Other is ignored, so d0 never enters the cache.
        lobby.run("pm Uma BungeeCord ${pluginMessage("Other", "game1|lobby|d0|DungeonNameGcOk")}")
        lobby.run("pm Uma BungeeCord ${pluginMessage("GeekDungeon", "game1|lobby|d1,d2|DungeonNameGcOk")}")
        until { SchedulerManager.cache["d2"] == "game1" }
        assertNull(SchedulerManager.cache["d0"])
        assertTrue("不存在这个副本..." in lobby.run("cmd Uma /team start auto nosuch"))
        assertTrue("只有队长可以启动副本" in lobby.run("cmd Vic /team start ${team.teamUUID} d1"))
        assertTrue(team.teamUUID.toString() in lobby.run("tab Uma /team start "))
        assertTrue("tab: []" in lobby.run("tab Vic /team start "))
        // auto picks the sender's team, and "a;b" becomes the params a and b in the DungeonInitPos
        // JSON. The regex accepts any player as the carrier.
        val sent = lobby.run("cmd Uma /team start auto d1 a;b")
        assertTrue(Regex("\\[\\w+] plugin message BungeeCord \\[GeekDungeon, lobby\\|game1\\|\\{.*\"params\":\\[\"a\",\"b\"].*\\|DungeonInitPos]").containsMatchIn(sent))
        val mark = lobby.text.length
        // A DungeonInitReady with an unknown id is ignored. The one with the team's UUID sends
        // each member a Connect to game1.
        lobby.run("pm Uma BungeeCord ${pluginMessage("GeekDungeon", "game1|lobby|nouuid|DungeonInitReady")}")
        lobby.run("pm Uma BungeeCord ${pluginMessage("GeekDungeon", "game1|lobby|${team.teamUUID}|DungeonInitReady")}")
        val connect = lobby.await("[Vic] plugin message BungeeCord [Connect, game1]", mark)
        assertTrue("[Uma] plugin message BungeeCord [Connect, game1]" in connect)
    }
}
