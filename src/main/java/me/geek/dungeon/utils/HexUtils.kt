/*
 * Kotlin extension shortcuts that forward to HexUtils; the collection form returns a new list in
 * the same order, empty for empty input.
 */
package me.geek.dungeon.utils

fun String.parseRainbow() = HexUtils.parseRainbow(this)
fun String.parseGradients() = HexUtils.parseGradients(this)
fun String.colorify() = HexUtils.colorify(this)
fun Collection<String>.colorify(): List<String> = with(ArrayList<String>()) {
    if (this@colorify.isNotEmpty()) {
        for (msg in this@colorify) {
            add(msg.colorify())
        }
    }
    this
}
