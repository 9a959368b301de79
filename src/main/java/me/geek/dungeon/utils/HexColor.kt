/*
 * Colour codes for chat text: '&' codes and hex colours ("#rrggbb" or "&#rrggbb") become '§' codes,
 * <rainbow>text</rainbow> colours each letter along the hue circle, and
 * <gradient:#rrggbb>text</gradient:#rrggbb> blends from the first colour to the second.
 */
package me.geek.dungeon.utils

import java.awt.Color

object HexUtils {
    private val hex = Regex("&?#([0-9a-fA-F]{6})")
    private val rainbow = Regex("<rainbow>(.*?)</rainbow>")
    private val gradient = Regex("<gradient:#([0-9a-fA-F]{6})>(.*?)</gradient:#([0-9a-fA-F]{6})>")
    private val code = Regex("&([0-9a-fk-orA-FK-OR])")

    fun colorify(text: String) = hex.replace(parseGradients(parseRainbow(text))) { toCode(it.groupValues[1].toInt(16)) }
        .replace(code, "§$1")

    fun parseRainbow(text: String) = rainbow.replace(text) { match ->
        val letters = match.groupValues[1]
        letters.mapIndexed { i, c -> toCode(Color.HSBtoRGB(i.toFloat() / letters.length, 1f, 1f)) + c }.joinToString("")
    }

    fun parseGradients(text: String) = gradient.replace(text) { match ->
        val (from, letters, to) = match.destructured
        val a = Color(from.toInt(16))
        val b = Color(to.toInt(16))
        letters.mapIndexed { i, c ->
            val t = if (letters.length > 1) i.toFloat() / (letters.length - 1) else 0f
            fun mix(x: Int, y: Int) = (x + (y - x) * t).toInt()
            toCode(Color(mix(a.red, b.red), mix(a.green, b.green), mix(a.blue, b.blue)).rgb) + c
        }.joinToString("")
    }

    private fun toCode(rgb: Int) = "§x" + "%06x".format(rgb and 0xFFFFFF).map { "§$it" }.joinToString("")
}
