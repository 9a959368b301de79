/*
 * Framework replacement (own code, written from its callers): YAML files of the data folder, read
 * with SnakeYAML. @Config(file) fills a ConfigFile field, released from the plug-in's resources when
 * absent; with autoReload a change to the file reloads it and runs its onReload blocks.
 */
package me.geek.dungeon.taboolib.module.configuration

import com.google.gson.Gson
import java.io.File
import kotlin.concurrent.timer
import org.yaml.snakeyaml.Yaml

@Target(AnnotationTarget.FIELD)
annotation class Config(val value: String, val autoReload: Boolean = false)

open class Configuration(protected var root: Map<*, *>) {

    fun get(path: String): Any? = path.split('.').fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun getString(path: String) = get(path)?.toString()

    fun getStringList(path: String) = (get(path) as? List<*>)?.map { it.toString() } ?: emptyList()

    fun getBoolean(path: String, default: Boolean = false) = get(path) as? Boolean ?: default

    fun getInt(path: String) = (get(path) as? Number)?.toInt() ?: 0

    fun getConfigurationSection(path: String) = (get(path) as? Map<*, *>)?.let { Configuration(it) }

    fun getKeys(deep: Boolean) = root.keys.map { it.toString() }.toSet()

    companion object {
        // Kotlin classes whose parameters all have defaults get a no-argument constructor, so the
        // defaults stay for keys the section lacks
        inline fun <reified T> Configuration.getObject(path: String, ignoreConstructor: Boolean): T =
            Gson().run { fromJson(toJsonTree(get(path) ?: emptyMap<String, Any>()), T::class.java) }
    }
}

class ConfigFile(private val file: File) : Configuration(emptyMap<String, Any>()) {
    private val reloadBlocks = mutableListOf<() -> Unit>()

    fun onReload(block: () -> Unit) {
        reloadBlocks += block
    }

    private fun load() {
        root = file.reader().use { Yaml().load<Map<*, *>>(it) } ?: emptyMap<String, Any>()
    }

    companion object {
        fun release(dataFolder: File, name: String, autoReload: Boolean = false): ConfigFile {
            val file = File(dataFolder, name)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                ConfigFile::class.java.getResourceAsStream("/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            return ConfigFile(file).apply {
                load()
                if (autoReload) watch()
            }
        }
    }

    private fun watch() {
        var stamp = file.lastModified()
        timer("config-watch", daemon = true, period = 200) {
            if (file.lastModified() != stamp) {
                stamp = file.lastModified()
                runCatching {
                    load()
                    reloadBlocks.forEach { it() }
                }.onFailure { it.printStackTrace() }
            }
        }
    }
}
