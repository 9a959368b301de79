/*
 * Framework replacement (own code, written from its callers): a reflected method; only named as a type.
 */
package me.geek.dungeon.taboolib.library.reflex

class ClassMethod
