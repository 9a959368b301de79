/*
 * Stand-in server (host), not Bukkit: the scheduler. Sync tasks run on the one server thread, which
 * also runs every console command; a tick lasts tickMillis (50 ms unless set otherwise).
 */
package org.bukkit.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.bukkit.plugin.java.JavaPlugin

class BukkitScheduler(private val tickMillis: Long) {
    private val main = Executors.newSingleThreadScheduledExecutor { Thread(it, "Server thread").apply { isDaemon = true } }
    private val async = Executors.newScheduledThreadPool(8) { Thread(it, "Async task").apply { isDaemon = true } }

    fun <T> sync(task: () -> T): T = main.submit(task).get()

    fun runTaskLater(plugin: JavaPlugin, task: Runnable, delay: Long): ScheduledFuture<*> =
        main.schedule(guarded(task), delay * tickMillis, TimeUnit.MILLISECONDS)

    fun runTaskLaterAsynchronously(plugin: JavaPlugin, task: Runnable, delay: Long): ScheduledFuture<*> =
        async.schedule(guarded(task), delay * tickMillis, TimeUnit.MILLISECONDS)

    fun shutdown() {
        main.shutdownNow()
        async.shutdownNow()
    }

    private fun guarded(task: Runnable) = Runnable { runCatching { task.run() }.onFailure { it.printStackTrace() } }
}
