/*
 * Framework replacement (own code, written from its callers): a scheduled task that can be cancelled.
 */
package me.geek.dungeon.taboolib.common.platform.service

interface PlatformExecutor {
    fun interface PlatformTask {
        fun cancel()
    }
}
