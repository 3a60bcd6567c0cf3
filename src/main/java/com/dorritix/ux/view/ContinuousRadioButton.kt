/*
 * A radio button whose background shape follows its place in a row, so neighbouring buttons can
 * look joined; it starts with the single-button shape until onIndexChanged reports its position.
 */
package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.dorritix.ux.R

class ContinuousRadioButton
    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.continuousRadioButton
    ): RadioButton(context, attrs, defStyleAttr) {

        init {
            background = ContextCompat.getDrawable(context, R.drawable.button_only)
        }

        override fun onIndexChanged(index: Int, total: Int) {
            // With total 3, index 0 gets the left shape, 1 the middle and 2 the right; total 1
            // takes the single shape before index is checked.
            background = when {
                total == 1 -> ContextCompat.getDrawable(context, R.drawable.button_only)
                index == 0 -> ContextCompat.getDrawable(context, R.drawable.button_left)
                index == total - 1 -> ContextCompat.getDrawable(context, R.drawable.button_right)
                else -> ContextCompat.getDrawable(context, R.drawable.button_middle)
            }
        }
    }
