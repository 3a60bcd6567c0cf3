package com.dorritix.ux.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import com.dorritix.ux.R
import com.dorritix.ux.Utils
import com.dorritix.ux.view.CommandButton
import com.dorritix.ux.view.ToggleButton

class CommandBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayoutCompat(Utils.applyDorriTixStyle(context), attrs) {

    /*
     * Initialize the CommandBar and apply custom XML styling and attributes.
     */
    init {
        /*
         * Attributes set directly on the tag take precedence.
         * Otherwise, the CommandBar style supplies the defaults.
         */
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.DorriTixViewGroup, 0 /* defStyleAttr -> ignored */, R.style.CommandBar)
        // A divider set on the tag wins. Otherwise the CommandBar style supplies it.
        dividerDrawable = attributes.getDrawable(R.styleable.DorriTixViewGroup_android_divider)
        layoutParams = LinearLayoutCompat.LayoutParams(
                attributes.getLayoutDimension(R.styleable.DorriTixViewGroup_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT),
                attributes.getLayoutDimension(R.styleable.DorriTixViewGroup_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT))
        gravity = attributes.getInt(R.styleable.DorriTixViewGroup_android_gravity, Gravity.CENTER_HORIZONTAL)
        attributes.recycle()

        /*
         * Apply the CommandBar style only (ignore other attributes, if specified).
         */
        val styleAttributes = context.theme.obtainStyledAttributes(R.style.CommandBar, R.styleable.DorriTixViewGroup)
        // Orientation and showDividers come only from the style, so values set on the tag are
        // overwritten here.
        orientation = styleAttributes.getInt(R.styleable.DorriTixViewGroup_android_orientation, HORIZONTAL)
        showDividers = styleAttributes.getInt(R.styleable.DorriTixViewGroup_android_showDividers, SHOW_DIVIDER_MIDDLE)
        styleAttributes.recycle()
    }

    /**
     * Configure bar layout for rendering background of command buttons correctly.
     *
     * @param changed Has button layout changed.
     * @param l Left position, relative to parent.
     * @param t Top position, relative to parent.
     * @param r Right position, relative to parent.
     * @param b Bottom position, relative to parent.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are positioned first. Their backgrounds are then chosen by position among all
        // children.
        super.onLayout(changed, l, t, r, b)

        // Check child count to render correct background drawable
        val total = childCount - 1
        // With zero children the else branch visits nothing. Three children get left, middle,
        // right, and two get left and right.
        when (childCount) {
            1 -> getChildAt(0).background = ContextCompat.getDrawable(context, R.drawable.button_only)// only a single button
            else -> forEachIndexed { index, child ->
                child.background = when (index) {
                    0 -> ContextCompat.getDrawable(context, R.drawable.button_left) // first button
                    // total is the last index, e.g. 4 children gives total 3.
                    total -> ContextCompat.getDrawable(context, R.drawable.button_right) // last button
                    else -> ContextCompat.getDrawable(context, R.drawable.button_middle) // middle button
                }
            }
        }
    }

    /**
     * Only command buttons and toggle buttons may be added.
     *
     * @param child The view itself belonging to the view hierarchy.
     * @param index The index position of child.
     * @param params The layout parameters associated with child.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // ViewGroup's other addView overloads end up here, so inflated children are checked too. A
        // null child is also rejected.
        if (child !is CommandButton && child !is ToggleButton) {
            throw IllegalArgumentException(context.getString(R.string.action_bar_type_error, child?.javaClass, CommandButton::class.java))
        }
        super.addView(child, index, params)
    }
}
