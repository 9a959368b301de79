/*
 * Gson exclusion strategy: when registered on a Gson builder, any field or class annotated with
 * Expose is left out of the JSON.
 */
package me.geek.dungeon.utils

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

/**
 * Skips fields and classes that carry the [Expose] annotation.
 */
class Exclude : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Expose::class.java) != null
    override fun shouldSkipClass(clazz: Class<*>) = clazz.getAnnotation(Expose::class.java) != null
}
