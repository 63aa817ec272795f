/*
 * Stores the whole node list as one JSON string under node_list; load returns an empty list when
 * nothing is stored.
 */
package unnamed

import com.google.gson.Gson
import com.star.link.sl.starlinkv.data.Node
import com.tencent.mmkv.MMKV

object NodeListCache {
    private val kv get() = MMKV.defaultMMKV()

    fun saveNodes(nodes: List<Node>) { kv.encode("node_list", Gson().toJson(nodes)) }
    fun load(): List<Node> = kv.decodeString("node_list")?.let { Gson().fromJson(it, Array<Node>::class.java)?.toList() } ?: emptyList()
}
