/*
 * Stand-in server (host), not Bukkit: the base of every event the stand-in server calls.
 */
package org.bukkit.event

open class Event
