package com.dorritix.ux.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import com.dorritix.ux.R
import com.dorritix.ux.Utils
import com.dorritix.ux.view.RadioButton

/**
 * A radio group styled from the DorriTix view group style, which keeps its visible RadioButtons informed of their
 * index within the group.
 */
class RadioGroup : android.widget.RadioGroup {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(Utils.applyDorriTixStyle(context), attrs) {
        val attributes =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.DorriTixViewGroup,
                0,
                R.style.DorriTixViewGroup,
            )
        // The divider comes from the element's attributes, with the DorriTixViewGroup style as the
        // default.
        dividerDrawable = attributes.getDrawable(R.styleable.DorriTixViewGroup_android_divider)
        attributes.recycle()
        // These three values come only from the DorriTixViewGroup style, so the same attributes
        // set on the element in XML are overwritten. HORIZONTAL and SHOW_DIVIDER_MIDDLE apply when
        // the style lacks them.
        val style = context.theme.obtainStyledAttributes(R.style.DorriTixViewGroup, R.styleable.DorriTixViewGroup)
        orientation = style.getInt(R.styleable.DorriTixViewGroup_android_orientation, HORIZONTAL)
        showDividers = style.getInt(R.styleable.DorriTixViewGroup_android_showDividers, SHOW_DIVIDER_MIDDLE)
        contentDescription = style.getString(R.styleable.DorriTixViewGroup_android_contentDescription)
        style.recycle()
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        super.onLayout(changed, l, t, r, b)
        // Indexes are recomputed on every layout pass, so visibility changes take effect on the
        // next layout.
        updateRadioButtonIndexes()
    }

    /**
     * Updates RadioButtons to index themselves based on their index in the RadioGroup they belong to.
     */
    private fun updateRadioButtonIndexes() {
        // Filter out the gone RadioButtons
        val children = children.filter { it is RadioButton && it.visibility != View.GONE }
        // Only visible RadioButtons count. For buttons A, B (gone) and C, A gets 0 and C gets 1,
        // with a total of 2.
        children.forEachIndexed { index: Int, radioButton: View ->
            (radioButton as RadioButton).onIndexChanged(index = index, total = children.count())
        }
    }
}
