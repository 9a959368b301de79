/*
 * Runs one background thread that works through inbound SubMessages and handles each according to
 * its job. A channel decodes a raw string and adds the message to the shared list through addTask;
 * the loop then passes each entry to task and removes it. task checks SetTings.isMainServer to
 * choose a side. Game servers report their dungeon names and prepare incoming teams, while the
 * main server records or drops those names and sends a team on once it is ready. Replies go back
 * through SchedulerManager.channel.sendMessage to the message's sender, and nothing is processed
 * until start has been called.
 */
package me.geek.dungeon.service

import com.google.gson.GsonBuilder
import me.geek.dungeon.GeekDungeonEXT
import me.geek.dungeon.api.DungeonTeam
import me.geek.dungeon.api.SchedulerManager
import me.geek.dungeon.bukkit.SetTings
import me.geek.dungeon.listener.PlayerEvent
import me.geek.dungeon.service.channel.MessageJob
import me.geek.dungeon.service.channel.SubMessage
import me.geek.dungeon.service.channel.plugin.PluginChannel
import me.geek.dungeon.taboolib.common.platform.function.submitAsync
import org.serverct.ersha.dungeon.DungeonPlus
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

class MessageQueue : Thread() {

    private val locServer = SetTings.serverName
    private var isRun = false
    /**
     * The channel side appends to this queue through addTask and the queue thread removes from it;
     * close empties it.
     */
    private val queue = ConcurrentLinkedQueue<SubMessage>()

    override fun run() {
        GeekDungeonEXT.debug("消息队列启动")
        while (isRun) {
            try {
                // The thread waits 5 ms between passes over the list.
                sleep(5)


                val iterator = queue.iterator()
                while (iterator.hasNext()) {
                    val message = iterator.next()
                    GeekDungeonEXT.debug("-=====MessageQueue=====-")
                    GeekDungeonEXT.debug("消息来着: ${message.server}")
                    GeekDungeonEXT.debug("消息目标: ${message.target}")
                    GeekDungeonEXT.debug("上下文: ${message.context}")
                    GeekDungeonEXT.debug("任务: ${message.job.name}")
                    GeekDungeonEXT.debug("")
                    // The entry is removed before task runs, so a message whose task throws is
                    // dropped and the next pass goes on with the later messages.
                    iterator.remove()
                    task(message)
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun task(message: SubMessage) {

        when (message.job) {
            // Default carries no work and is dropped.
            MessageJob.Default -> return

            // Only game servers answer a name request. For dungeon keys a and b, the reply context
            // is "a,b", and it goes to the requesting server as DungeonNameGcOk.
            MessageJob.DungeonNameGc -> {
                if (SetTings.isMainServer) return
                submitAsync {
                    val name = DungeonPlus.contentManager.content.map { it.key }.joinToString(",")
                    GeekDungeonEXT.debug(name)
                    SchedulerManager.channel.sendMessage(SubMessage(locServer, message.server, name, MessageJob.DungeonNameGcOk))
                }

            }

            MessageJob.DungeonNameGcOk -> {
                // The main server records the comma-separated names under the sending server; an
                // empty list is ignored.
                if (message.context.isNotEmpty() && SetTings.isMainServer) {
                    GeekDungeonEXT.debug("收到提交的副本名称:")
                    GeekDungeonEXT.debug(message.context)
                    SchedulerManager.singDungeon(message.server, message.context.split(","))
                }
            }

            MessageJob.DungeonOffName -> {
                // The main server drops the mappings for the listed names.
                if (SetTings.isMainServer && message.context.isNotEmpty()) {
                    SchedulerManager.offDungeon(message.context.split(","))
                }
            }


            MessageJob.DungeonInitPos -> {
                // Only the game server named as the target prepares the team.
                if (!SetTings.isMainServer && message.target == locServer) {
                    submitAsync {

                        // With PluginChannel the context holds the team as JSON; with other
                        // channels it is a key passed to getDungeonData.
                        if (SchedulerManager.channel is PluginChannel) {
                            if (message.context.isNotEmpty()) {
                                val team = GsonBuilder().create()
                                    .fromJson(message.context, DungeonTeam::class.java)
                                if (team != null) {
                                    with(PlayerEvent) { team.singReady() }
                                    // The reply carries the team UUID as text, which the main
                                    // server uses in DungeonInitReady to find the team.
                                    val reply = SubMessage(locServer, message.server, team.teamUUID.toString(), MessageJob.DungeonInitReady)
                                    SchedulerManager.channel.sendMessage(reply)
                                }
                            }
                        } else {
                            val dungeonData = SchedulerManager.channel.getDungeonData(message.context)
                            if (dungeonData != null) {
                                with(PlayerEvent) { dungeonData.singReady() }
                                val reply = SubMessage(locServer, message.server, dungeonData.teamUUID.toString(), MessageJob.DungeonInitReady)
                                SchedulerManager.channel.sendMessage(reply)
                            }
                        }

                    }

                }

            }

            MessageJob.DungeonInitReady -> {
                if (SetTings.isMainServer && message.target == locServer) {


                    // A context that is not a UUID makes fromString throw, and the run loop's
                    // catch handles it.
                    val uuid = UUID.fromString(message.context)
                    val dungeonTeam = SchedulerManager.getDungeonTeam(uuid)
                    dungeonTeam?.sendTeamToGameServer()
                }
            }


        }


    }

    companion object {
        fun start() {
            // A second call returns at once, so the thread is started only once.
            if (messageQueue.isRun) return
            messageQueue.isRun = true
            messageQueue.start()
        }

        fun close() {
            // Pending messages are discarded, and the loop ends once it next checks isRun.
            messageQueue.isRun = false
            messageQueue.queue.clear()
        }

        fun SubMessage.addTask() {
            messageQueue.queue.add(this)
        }

        /**
         * A single lazily created instance is shared by start, close and addTask.
         */
        private val messageQueue by lazy { MessageQueue() }
    }
}
