/*
 * Inter-server message and its wire form: sender, target, context and job name joined with "|".
 */
package me.geek.dungeon.service.channel

class SubMessage(
    val server: String,
    val target: String = "ALL",
    val context: String = " ",
    val job: MessageJob = MessageJob.Default
) {

    override fun toString(): String {
        return "${server}${division}${target}${division}${context}${division}" + job.name
    }

    companion object {
        const val division = "|"


        /**
         * Reverses toString: the fields between the second and the last are the context, which may
         * itself hold "|"; an unknown job name gives null.
         */
        fun format(data: List<String>): SubMessage? {
            if (data.size < 4) {
                return null
            }
            return SubMessage(
                data[0],
                data[1],
                data.subList(2, data.size - 1).joinToString(division),
                MessageJob.values().firstOrNull { it.name == data.last() } ?: return null
            )
        }

    }
}
