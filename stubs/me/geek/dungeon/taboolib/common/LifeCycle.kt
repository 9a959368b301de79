/*
 * Framework replacement (own code, written from its callers): the plug-in's life-cycle steps.
 */
package me.geek.dungeon.taboolib.common

enum class LifeCycle { LOAD, ENABLE, ACTIVE, DISABLE }
