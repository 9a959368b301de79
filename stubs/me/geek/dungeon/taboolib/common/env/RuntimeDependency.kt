/*
 * Framework replacement (own code, written from its callers): runtime-dependency annotations. Here
 * the build puts those libraries on the class path, so nothing reads them.
 */
package me.geek.dungeon.taboolib.common.env

enum class DependencyScope { PROVIDED }

annotation class RuntimeDependency(
    val value: String,
    val test: String = "",
    val relocate: Array<String> = [],
    val transitive: Boolean = true,
    val ignoreOptional: Boolean = false,
    val scopes: Array<DependencyScope> = [],
)

annotation class RuntimeDependencies(val value: Array<RuntimeDependency>)
