/*
 * Turns a button into the trigger for a MoreOptionsDialog: a click calls showMoreOptions, which
 * shows the dialog and makes this button VISIBLE again when the dialog is dismissed. Styling is
 * read once during construction. Margins come from attributes or dimension defaults and are held
 * until onAttachedToWindow applies them to the layout params. Text color and background tint style
 * this button and, unless overridden, the dialog's hide button. The hide button's text, color and
 * tint change only through the private setters, which keep the matching fields in step.
 */
package com.dorritix.ux.viewgroup

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.dorritix.ux.R
import com.dorritix.ux.Utils

/**
 * The [MoreOptionsWidget] is a button that reveals more information about an application's current state in a modal
 * dialog shown at the bottom of the screen.
 *
 * The content of the dialog is assigned with [setContentView].
 */
class MoreOptionsWidget
    @JvmOverloads
    constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.moreOptionsWidget,
    ) : AppCompatButton(Utils.applyDorriTixStyle(context), attributeSet, defStyleAttr),
        View.OnClickListener {
        // Passing this as the parent lets the dialog align its hide button with this widget.
        // Property initializers run before the init block below, so the dialog and its binding
        // already exist when setStyles runs.
        private val dialog = MoreOptionsDialog(context, this)
        // setStyles overwrites all four margins, so these parsed values serve only as a holder.
        private var customLayoutMargins: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(context, attributeSet)

        private val binding = dialog.binding

        // Initial values are read from the dialog's freshly inflated button.
        private var hideOptionsCommand: CharSequence = binding.dialogHideButton.text
        private var hideOptionsTextColor: ColorStateList = binding.dialogHideButton.textColors
        private var hideOptionsBackgroundTint: ColorStateList? =
            binding.dialogHideButton.backgroundTintList

        // Each setter writes the button first and then the field, so the field mirrors what the
        // button shows.
        private fun setHideOptionsCommand(value: CharSequence) {
            binding.dialogHideButton.text = value
            hideOptionsCommand = value
        }

        private fun setHideOptionsTextColor(value: ColorStateList) {
            binding.dialogHideButton.setTextColor(value)
            hideOptionsTextColor = value
        }

        private fun setHideOptionsBackgroundTint(value: ColorStateList) {
            binding.dialogHideButton.backgroundTintList = value
            hideOptionsBackgroundTint = value
        }

        /**
         * Set the view displayed when this More Options Widget is revealed.
         */
        fun setContentView(theContent: View) {
            dialog.updateContentView(theContent)
        }

        /**
         * Manually show the modal More Options dialog.
         */
        fun showMoreOptions() {
            // The listener is replaced on every call, so only one is ever attached.
            dialog.setOnDismissListener {
                visibility = VISIBLE
            }
            dialog.showInPosition()
        }

        /**
         * Hide the More Options dialog
         */
        fun hideMoreOptions() {
            dialog.dismiss()
        }

        /**
         * Set up styles. If a style attribute is set directly in the widget, then that will take precedence over the default
         * style from the theme colors.
         */
        private fun setStyles(attributeSet: AttributeSet?) {
            val typedArray =
                context.theme.obtainStyledAttributes(
                    attributeSet,
                    R.styleable.MoreOptionsWidget,
                    0,
                    0,
                )

            // Each margin uses the attribute from the XML or style when present, else the matching
            // dimension resource; toInt truncates the float, so 12.7 px becomes 12.
            customLayoutMargins.apply {
                marginStart =
                    typedArray
                        .getDimension(
                            R.styleable.MoreOptionsWidget_android_layout_marginStart,
                            resources.getDimension(R.dimen.more_options_margin_start),
                        ).toInt()
                marginEnd =
                    typedArray
                        .getDimension(
                            R.styleable.MoreOptionsWidget_android_layout_marginEnd,
                            resources.getDimension(R.dimen.more_options_margin_end),
                        ).toInt()
                topMargin =
                    typedArray
                        .getDimension(
                            R.styleable.MoreOptionsWidget_android_layout_marginTop,
                            resources.getDimension(R.dimen.more_options_margin_top),
                        ).toInt()
                bottomMargin =
                    typedArray
                        .getDimension(
                            R.styleable.MoreOptionsWidget_android_layout_marginBottom,
                            resources.getDimension(R.dimen.more_options_margin_bottom),
                        ).toInt()
            }

            val textColorStateList =
                typedArray.getColorStateList(R.styleable.MoreOptionsWidget_android_textColor)
            val backgroundTintStateList =
                typedArray.getColorStateList(R.styleable.MoreOptionsWidget_android_backgroundTint)

            val hideOptionsCommandStyleString =
                typedArray.getString(R.styleable.MoreOptionsWidget_hide_options_command)
            // The hide button's tint and text color fall back to the widget's own, so setting only
            // android:textColor colors both buttons; when neither is set, the inflated values
            // stay.
            val hideOptionsBackgroundTintStateList =
                typedArray.getColorStateList(R.styleable.MoreOptionsWidget_hide_options_background_tint)
                    ?: backgroundTintStateList
            val hideOptionsTextColorStateList =
                typedArray.getColorStateList(R.styleable.MoreOptionsWidget_hide_options_text_color)
                    ?: textColorStateList

            textColorStateList?.let {
                setTextColor(it)
            }

            backgroundTintStateList?.let {
                backgroundTintList = it
            }

            hideOptionsCommandStyleString?.let {
                // A blank string leaves the button's inflated text in place.
                if (!it.isNullOrBlank()) {
                    setHideOptionsCommand(it)
                }
            }

            hideOptionsBackgroundTintStateList?.let {
                setHideOptionsBackgroundTint(it)
            }

            hideOptionsTextColorStateList?.let {
                setHideOptionsTextColor(it)
            }

            // A default description is set only when none came from XML or code.
            if (contentDescription == null) {
                contentDescription = "hf_no_number"
            }

            // The typed array is recycled only after every value has been read and must not be
            // used afterwards.
            typedArray.recycle()
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Margins wait until attach because the parent assigns layout params when the view is
            // added; requestLayout makes the new margins take effect.
            layoutParams?.let { params ->
                // Only apply the custom margins when the parent's layout params support margins.
                if (params is ViewGroup.MarginLayoutParams) {
                    params.setMargins(
                        customLayoutMargins.marginStart,
                        customLayoutMargins.topMargin,
                        customLayoutMargins.marginEnd,
                        customLayoutMargins.bottomMargin,
                    )
                    requestLayout()
                }
            }
        }

        override fun onClick(view: View) {
            showMoreOptions()
        }

        // setStyles must run before any show, since it sets the hide button text and colors that
        // the dialog displays.
        init {
            setStyles(attributeSet)
            setOnClickListener(this)
        }
    }
