/*
 * Work kinds that servers exchange. The name is sent as the fourth field of a message.
 */
package me.geek.dungeon.service.channel

enum class MessageJob {
    Default, // 无事发生

    DungeonNameGc, // 提交当前服所有副本名称回主服GC映射
    DungeonNameGcOk, // 主服GC映射更新成功
    DungeonOffName, //注销目标服映射等操作

    DungeonInitPos, //进入副本的队伍信息 (Channel模式上下文包含key, BC插件模式包含队伍Json)
    DungeonInitReady, //进入副本的队伍信息接收或读取成功
}
