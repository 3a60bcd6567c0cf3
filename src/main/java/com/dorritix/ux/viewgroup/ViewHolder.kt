/*
 * Wraps the item view that HorizontalSelectorAdapter places in its containers.
 */
package com.dorritix.ux.viewgroup

import android.view.View

open class ViewHolder(val itemView: View)
