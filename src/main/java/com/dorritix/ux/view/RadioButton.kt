/*
 * Abstract radio button that reads its voice command and title-only flag from XML in init, then
 * its text colour and background tint. The two custom setters drive the content description, the
 * enabled state and an extra title_only drawable state. Subclasses supply onIndexChanged.
 */
package com.dorritix.ux.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.dorritix.ux.R
import com.dorritix.ux.Utils

/**
 * The wrapped context from Utils.applyDorriTixStyle is what the superclass receives, so theme
 * lookups in this class go through it.
 */
abstract class RadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatRadioButton(Utils.applyDorriTixStyle(context), attrs, defStyleAttr) {

    var titleOnly = false
        set(value) {
            field = value

            // Title-only buttons are disabled so they cannot be toggled; the refresh re-runs
            // onCreateDrawableState so the title_only state is added or dropped.
            isEnabled = !value
            refreshDrawableState()
        }

    var voiceCommand = ""
        set(value) {
            field = value
            // A blank command clears the description; otherwise a command such as "next" becomes
            // "hf_commands:next".
            contentDescription = when {
                value.isBlank() -> ""
                else -> "hf_commands:$value"
            }
        }

    /*
     * Called with the button's index and the total number of buttons.
     */
    abstract fun onIndexChanged(index: Int, total: Int)

    init {
        isClickable = true
        // Both values are assigned through the custom setters, so the content description, enabled
        // state and drawable state are all set here.
        voiceCommand = Utils.getStringFromAttributes(context, attrs, R.styleable.RadioButton, R.styleable.RadioButton_voice_command, "")
        titleOnly = Utils.getBooleanFromAttributes(context, attrs, R.styleable.RadioButton, R.styleable.RadioButton_title_only, false)

        setStyles(attrs)
    }

    /**
     * Set drawable state.
     *
     * @param extraSpace
     * @return [IntArray]
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One slot is reserved beyond the caller's request to hold the title_only state merged
        // below.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (titleOnly) {
            AppCompatRadioButton.mergeDrawableStates(states, intArrayOf(R.attr.title_only))
        }
        return states
    }

    /**
     * Load styles and apply them.
     *
     * @param attributeSet Attributes.
     */
    internal fun setStyles(attributeSet: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.RadioButton, 0, 0)

        val colorStateListText: ColorStateList? = a.getColorStateList(R.styleable.RadioButton_android_textColor)
        val colorStateListButton: ColorStateList? = a.getColorStateList(R.styleable.RadioButton_android_backgroundTint)

        if (colorStateListText != null) setTextColor(colorStateListText)
        if (colorStateListButton != null) backgroundTintList = colorStateListButton

        a.recycle()
    }
}
