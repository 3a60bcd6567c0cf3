/*
 * Text view that takes its text colour from the wrapped theme's StyledTextView attributes when it
 * is created.
 */
package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dorritix.ux.R
import com.dorritix.ux.Utils

class StyledTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(Utils.applyDorriTixStyle(context), attrs, defStyleAttr) {

    /*
     * Initialize the styled text view.
     *
     * Apply the text color from the current theme.
     */
    init {
        // No attribute set or style is passed, so only the theme supplies the colour; if it gives
        // none, the existing colour is kept.
        val typedAttributes = context.theme.obtainStyledAttributes(R.styleable.StyledTextView)
        val colorStateList = typedAttributes.getColorStateList(R.styleable.StyledTextView_android_textColor)
        colorStateList?.let(::setTextColor)
        typedAttributes.recycle()
    }
}
