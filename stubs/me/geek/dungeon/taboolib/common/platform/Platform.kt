/*
 * Framework replacement (own code, written from its callers): the platform marker, the plug-in's
 * main object and the annotation that runs a function at a life-cycle step.
 */
package me.geek.dungeon.taboolib.common.platform

import me.geek.dungeon.taboolib.common.LifeCycle

enum class Platform { BUKKIT }

@Target(AnnotationTarget.CLASS)
annotation class PlatformSide(val value: Array<Platform>)

@Target(AnnotationTarget.FUNCTION)
annotation class Awake(val value: LifeCycle)

abstract class Plugin {
    open fun onLoad() {}
    open fun onEnable() {}
    open fun onDisable() {}
}
