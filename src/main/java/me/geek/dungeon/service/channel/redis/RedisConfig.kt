/*
 * Redis connection settings, defaulting to localhost:6379 without password or SSL.
 */
package me.geek.dungeon.service.channel.redis

data class RedisConfig(
    val use: Boolean = false,
    val host: String = "127.0.0.1",
    val port: Int = 6379,
    val password: String = "",
    val ssl: Boolean = false,
)
