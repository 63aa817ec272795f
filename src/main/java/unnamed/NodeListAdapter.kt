/*
 * Shows Node entries in a RecyclerView. updateNodes replaces the backing list, and
 * onBindViewHolder fills each row with a flag, an English name and a delay. The row whose id
 * matches NodeSelection's current node is highlighted, and a row click reports its adapter
 * position to the optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.data.Node

class NodeListAdapter(private val context: Context, private val listener: ((Int) -> Unit)?) :
    RecyclerView.Adapter<NodeListAdapter.NodeViewHolder>() {

    private val nodes = mutableListOf<Node>()


    /**
     * The caller's elements are copied into the adapter's own list, so later changes to the
     * caller's list don't reach it.
     */
    fun updateNodes(refresh: Boolean, nodes: List<Node>) {
        try {
            this.nodes.clear()
            this.nodes.addAll(nodes)
        } catch (_: Exception) {
        }
    }


    override fun getItemCount(): Int {
        return nodes.size
    }

    override fun onBindViewHolder(holder: NodeViewHolder, position: Int) {
        try {
            val info = nodes[position]
            // 高亮当前选中的节点
            if (NodeSelection.Instance.currentNodeId() == info.id) {
                holder.itemView.setBackgroundResource(R.drawable.adapter_node_bg_select)
                holder.delay.setTextColor(StarAppInstance.instance.resources.getColor(R.color.pm))
            } else {
                holder.itemView.setBackgroundResource(R.drawable.adapter_node_bg)
                holder.delay.setTextColor(StarAppInstance.instance.resources.getColor(R.color.p9))
            }
            // The flag is looked up by the node's enSimpleName and loaded into the icon by Glide.
            Glide.with(context).load(World.getFlagOf(info.enSimpleName)).into(holder.icon)
            // A node with no name shows empty text.
            holder.name.text = nodes[position].nodeNames?.en ?: ""
            // Shows nodeDelay divided by 3; for an integer delay of 100 this is 33.
            holder.delay.text = (info.nodeDelay/3).toString()
        } catch (_: Exception) {
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ch, parent, false)
        val holder = NodeViewHolder(view)
        // The listener is attached once per holder and reads adapterPosition at click time, so it
        // reports the row's current position, or -1 if the row is no longer bound.
        holder.itemView.setOnClickListener(View.OnClickListener{
            listener?.invoke(holder.adapterPosition)
        })
        return holder
    }


    inner class NodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.b9)
        val name: TextView = view.findViewById(R.id.b_)
        val delay: TextView = view.findViewById(R.id.b8)
    }
}
