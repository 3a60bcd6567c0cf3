/*
 * Shows a client's item views in a RecyclerView of selectable items, each wrapped in a container
 * layout that adds a command label, a state label and a down arrow. Subclasses supply the item
 * count, the item views and a command, state and fragment for each index. internalAdapter calls
 * back into them when it creates and binds rows. The same commands, plus a numbered default taken
 * from a string resource, are joined into pipe-separated voice command lists and matched in
 * onVoiceCommand, which runs onCommand for the first match.
 */
package com.dorritix.ux.viewgroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorritix.ux.R
import kotlin.math.abs

abstract class HorizontalSelectorAdapter<T : ViewHolder>(val context: Context) {
    abstract val itemCount: Int

    interface OnItemClickedListener {
        fun onItemClicked(index: Int)
    }

    /**
     * Receives the bound position when a container is clicked; while this is null, clicks do
     * nothing.
     */
    internal var onItemClickedListener: OnItemClickedListener? = null

    abstract fun getViewPagerFragment(index: Int): HorizontalSelector.ViewPagerFragment?

    abstract fun onCreateViewHolder(parent: ViewGroup): T

    abstract fun onBindViewHolder(viewHolder: T, index: Int)

    abstract fun getCommand(index: Int): String?

    abstract fun getState(index: Int): String?

    abstract fun onCommand(index: Int)

    /**
     * Set from layoutParams.width when position 0 or the last position is bound, so each stays 0
     * until then and can hold the negative MATCH_PARENT or WRAP_CONTENT constants.
     */
    internal var firstViewHolderWidth = 0
    internal var lastViewHolderWidth = 0

    companion object {
        /**
         * Formats the absolute index into the given format, so index 3 and index -3 both fill it
         * with 3.
         */
        fun calculateVoiceCommand(defaultVoiceCommand: String, index: Int): String =
            String.format(defaultVoiceCommand, abs(index))
    }

    val internalAdapter: RecyclerView.Adapter<ContainerViewHolder<T>> =
        object : RecyclerView.Adapter<ContainerViewHolder<T>>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int,
            ): ContainerViewHolder<T> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        R.layout.container_view_holder,
                        parent,
                        false,
                    )
                val container = view.findViewById<RelativeLayout>(R.id.relative_layout_container)
                // The client's itemView must already carry layout params, because they are copied
                // into RelativeLayout params when the view is added to the container.
                val viewHolder = onCreateViewHolder(container)
                container.addView(viewHolder.itemView, RelativeLayout.LayoutParams(viewHolder.itemView.layoutParams))
                return ContainerViewHolder(view, viewHolder)
            }

            override fun getItemCount() = this@HorizontalSelectorAdapter.itemCount

            override fun onBindViewHolder(holder: ContainerViewHolder<T>, position: Int) {
                onBindViewHolder(holder.viewHolder, position)

                // Reports the position passed to this bind call.
                holder.containerViewHolder.setOnClickListener {
                    onItemClickedListener?.onItemClicked(position)
                }

                // A null or blank command clears the label and hides it with GONE, so it takes no
                // space; otherwise the text is shown.
                getCommand(position).let {
                    if (it.isNullOrBlank()) {
                        holder.commandTextView.text = ""
                        holder.commandTextView.visibility = View.GONE
                    } else {
                        holder.commandTextView.text = it
                        holder.commandTextView.visibility = View.VISIBLE
                    }
                }

                // Follows the same rule as the command label.
                getState(position).let {
                    if (it.isNullOrBlank()) {
                        holder.stateTextView.text = ""
                        holder.stateTextView.visibility = View.GONE
                    } else {
                        holder.stateTextView.text = it
                        holder.stateTextView.visibility = View.VISIBLE
                    }
                }

                getViewPagerFragment(position).let {
                    // INVISIBLE rather than GONE keeps the arrow's space in the layout when the
                    // index has no fragment.
                    holder.downArrow.visibility = if (it == null) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }

                // With a single item, position 0 is both first and last, but only
                // firstViewHolderWidth is set because of the else-if.
                if (position == 0) {
                    firstViewHolderWidth = holder.viewHolder.itemView.layoutParams.width
                } else if (position == this@HorizontalSelectorAdapter.itemCount - 1) {
                    lastViewHolderWidth = holder.viewHolder.itemView.layoutParams.width
                }
            }
        }

    fun notifyDataSetChanged() {
        internalAdapter.notifyDataSetChanged()
    }

    internal fun getVoiceCommands(): String? {
        return ArrayList<String>()
            .apply {
                // Null or blank commands are skipped, so commands a, null and b give a|b; when
                // none remain, the method returns null.
                repeat(itemCount) {
                    val command = getCommand(it)
                    if (!command.isNullOrBlank()) {
                        add(command)
                    }
                }
            }
            .let {
                if (it.size == 0) {
                    null
                } else {
                    it.joinToString("|")
                }
            }
    }

    internal fun getDefaultCommands(): String {
        return ArrayList<String>()
            .apply {
                repeat(itemCount) {
                    // Adds one entry per item, so three items give the formatted defaults for
                    // indexes 0, 1 and 2, joined by pipes.
                    add(calculateVoiceCommand(context.getString(R.string.default_selection), it))
                }
            }
            .joinToString("|")
    }

    fun onVoiceCommand(asrCommand: String): Int {
        repeat(itemCount) {
            // A spoken command matches either the item's own command or its numbered default. The
            // lowest matching index wins: onCommand runs for it and that index is returned,
            // otherwise the result is -1.
            if (asrCommand == getCommand(it) ||
                asrCommand == calculateVoiceCommand(context.getString(R.string.default_selection), it)
            ) {
                onCommand(it)
                return it
            }
        }
        return -1
    }
}
