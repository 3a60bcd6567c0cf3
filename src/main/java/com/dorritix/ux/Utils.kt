/*
 * Helpers for custom views: one merges the DorriTix theme into a context, and the others read one
 * string, integer or boolean from a view's XML attributes, returning a fallback when the attribute
 * is absent. Each reader obtains a TypedArray through getAttributes and recycles it before
 * returning.
 */
package com.dorritix.ux

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

internal object Utils {

    /**
     * applyStyle with force false keeps attributes the theme already defines, so DorriTixTheme
     * only fills the gaps. The same context instance is returned.
     */
    fun applyDorriTixStyle(context: Context): Context {
        with(context) {
            if (theme != null) {
                theme.applyStyle(R.style.DorriTixTheme, false)
            } else {
                // With no theme present, DorriTixTheme becomes the whole theme instead of being
                // merged.
                setTheme(R.style.DorriTixTheme)
            }
        }
        return context
    }

    fun getStringFromAttributes(
        context: Context,
        attributeSet: AttributeSet?,
        attrs: IntArray,
        index: Int,
        defaultValue: String
    ): String {
        val attrValue: String?
        context.getAttributes(attributeSet, attrs).let {
            attrValue = it.getString(index)
            it.recycle()
        }
        // getString gives null for an unset attribute, so defaultValue applies then.
        return attrValue ?: defaultValue
    }

    fun getIntegerFromAttributes(
        context: Context,
        attributeSet: AttributeSet?,
        attrs: IntArray,
        index: Int,
        defaultValue: Int
    ): Int {
        var attrValue = defaultValue
        context.getAttributes(attributeSet, attrs).let {
            attrValue = it.getInteger(index, defaultValue)
            it.recycle()
        }
        return attrValue
    }

    fun getBooleanFromAttributes(
        context: Context,
        attributeSet: AttributeSet?,
        attrs: IntArray,
        index: Int,
        defaultValue: Boolean
    ): Boolean {
        var attrValue = defaultValue
        context.getAttributes(attributeSet, attrs).let {
            attrValue = it.getBoolean(index, defaultValue)
            it.recycle()
        }
        return attrValue
    }

    private fun Context.getAttributes(
        attributeSet: AttributeSet?,
        attrs: IntArray
    ): TypedArray {
        return with(theme) {
            // Zero defStyleAttr and defStyleRes mean values come only from the XML attributes and
            // the theme, not from any default style.
            obtainStyledAttributes(attributeSet, attrs, 0, 0)
        }
    }
}
