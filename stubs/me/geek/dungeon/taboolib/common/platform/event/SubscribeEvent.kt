/*
 * Framework replacement (own code, written from its callers): marks a listener; its parameter's
 * type is the event.
 */
package me.geek.dungeon.taboolib.common.platform.event

@Target(AnnotationTarget.FUNCTION)
annotation class SubscribeEvent
