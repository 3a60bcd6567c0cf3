package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.dorritix.ux.R
import com.dorritix.ux.Utils

/**
 * The button that a CommandBar holds. LevelControl shows one as its title and MoreOptionsDialog as
 * its hide button.
 */
class CommandButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatButton(Utils.applyDorriTixStyle(context), attrs) {

    /**
     * Applies android:textColor and android:backgroundTint from a LevelControl's attributes.
     *
     * @param attributeSet Attributes.
     */
    internal fun setStyles(attributeSet: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.LevelControl, 0, 0)
        a.getColorStateList(R.styleable.LevelControl_android_textColor)?.let(::setTextColor)
        a.getColorStateList(R.styleable.LevelControl_android_backgroundTint)?.let { backgroundTintList = it }
        a.recycle()
    }
}
