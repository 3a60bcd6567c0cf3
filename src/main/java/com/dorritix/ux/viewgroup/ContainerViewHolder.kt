/*
 * Holds the views of a container row together with a wrapped holder of type VH. It looks up the
 * container, command text, state text and arrow views once, at construction.
 */
package com.dorritix.ux.viewgroup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorritix.ux.R

class ContainerViewHolder<VH: ViewHolder>(itemView: View, val viewHolder: VH)
    : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup must find its view; a missing id fails when the holder is built.
     */
    internal val containerViewHolder: ConstraintLayout = itemView.findViewById(R.id.container_view_holder)
    internal val commandTextView: TextView = itemView.findViewById(R.id.container_text_command)
    internal val stateTextView: TextView = itemView.findViewById(R.id.container_text_state)
    internal val downArrow: ImageView = itemView.findViewById(R.id.image_arrow_down)
}
