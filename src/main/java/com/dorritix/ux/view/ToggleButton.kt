package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatToggleButton
import com.dorritix.ux.Utils

/**
 * The toggle button that a CommandBar holds beside its CommandButtons.
 */
class ToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatToggleButton(Utils.applyDorriTixStyle(context), attrs)
