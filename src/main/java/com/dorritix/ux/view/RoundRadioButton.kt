package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.dorritix.ux.R

class RoundRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.roundRadioButton)
    : RadioButton(context, attrs, defStyleAttr) {

    /*
     * Round radio buttons ignore their position in the group.
     */
    override fun onIndexChanged(index: Int, total: Int) = Unit

    /*
     * Initialize the round radio button.
     *
     * Apply custom background drawable.
     */
    init {
        // This init runs after the RadioButton init, so this drawable replaces any background from
        // XML or the roundRadioButton style.
        background = ContextCompat.getDrawable(context, R.drawable.round_radio_button_background)
    }
}
