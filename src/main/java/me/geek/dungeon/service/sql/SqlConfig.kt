/*
 * Data storage settings from settings.yml's data_storage; setSqlite places the SQLite file in the
 * plugin's data folder.
 */
package me.geek.dungeon.service.sql

import java.io.File

data class SqlConfig(
    val type: String = "sqlite",
    val file: String = "data.db",
) {
    @Transient
    lateinit var sqlite: File
        private set

    fun setSqlite(dataFolder: File) {
        sqlite = File(dataFolder, file)
    }
}
