/*
 * A titled row of numbered round radio buttons, one for each integer from min to max, used to pick
 * a level by touch or by voice command. Setting min or max rebuilds the buttons, setting value
 * only changes which one is selected, and setting a command pattern rewrites the commands on the
 * existing buttons. A click reads the number back from the button's label, stores it as value and
 * notifies onLevelChangedListener. XML attributes are read once in init through Utils, overriding
 * the property defaults.
 */
package com.dorritix.ux.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import com.dorritix.ux.R
import com.dorritix.ux.Utils
import com.dorritix.ux.databinding.LevelControlBinding
import kotlin.math.abs

class LevelControl
    @JvmOverloads constructor(
        context: Context,
        private val attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ): LinearLayoutCompat(Utils.applyDorriTixStyle(context), attrs, defStyleAttr), View.OnClickListener {

        // Inflated without a parent and attached in init through addView.
        private val binding = LevelControlBinding.inflate(LayoutInflater.from(context))

        var onLevelChangedListener: OnLevelChangedListener? = null

        // Raising min pulls value up to it, and each assignment rebuilds the buttons; min is not
        // checked against max, so min greater than max gives an empty range and no buttons.
        var min: Int = 0
            set(newValue) {
                field = newValue
                if (value < field) {
                    value = field
                }
                updateRadioButtons()
            }

        // Starts at 5 because min starts at 0; lowering max clamps value down, so a value of 7
        // becomes 4 when max is set to 4.
        var max: Int = min + 5
            set(newValue) {
                field = newValue
                if (value > field) {
                    value = field
                }
                updateRadioButtons()
            }

        // The three command properties are String.format patterns that receive the absolute button
        // number, as calculateVoiceCommand shows.
        var positiveVoiceCommand: String = context.getString(R.string.level_control_default_positive_command)
            set(value) {
                field = value
                updateVoiceCommands()
            }

        var negativeVoiceCommand: String = context.getString(R.string.level_control_default_negative_command)
            set(value) {
                field = value
                updateVoiceCommands()
            }

        var zeroVoiceCommand: String = context.getString(R.string.level_control_default_zero_command)
            set(value) {
                field = value
                updateVoiceCommands()
            }

        var title: String = context.getString(R.string.level_control_default_title)
            set(value) {
                field = value
                binding.levelControlTitle.text = value
            }

        // Not clamped to min..max here; a value outside the range leaves no button selected.
        var value: Int = 0
            set(value) {
                field = value
                setSelectedNumber(field)
            }

        init {
            // attach the inflated internal view
            addView(binding.root)

            // style the internal objects
            binding.levelControlTitle.setStyles(attrs)

            // For style override we need to read them manually
            with(
                R.styleable.LevelControl
            ) {
                // Manually set dynamic attributes
                title = Utils.getStringFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_title,
                    context.getString(R.string.level_control_default_title)
                )

                // min is read before max so that max's default can be min + 5, and value is read
                // last so that its default is the final min.
                min = Utils.getIntegerFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_min, 0
                )

                max = Utils.getIntegerFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_max, min + 5
                )

                positiveVoiceCommand = Utils.getStringFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_level_command_positive,
                    context.getString(R.string.level_control_default_positive_command)
                )

                negativeVoiceCommand = Utils.getStringFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_level_command_negative,
                    context.getString(R.string.level_control_default_negative_command)
                )

                zeroVoiceCommand = Utils.getStringFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_level_command_zero,
                    context.getString(R.string.level_control_default_zero_command)
                )

                value = Utils.getIntegerFromAttributes(
                    context, attrs, this, R.styleable.LevelControl_value, min
                )

                updateRadioButtons()
            }
        }

        // Only RoundRadioButton children react, and the listener fires on every click, even when
        // that number was already selected.
        override fun onClick(view: View) {
            if (view is RoundRadioButton) {
                value = view.getRadioButtonNumber()
                onLevelChangedListener?.onLevelChanged(value)
            }
        }

        private fun setSelectedNumber(number: Int) {
            for (view in binding.levelControlButtonArea.children) {
                // Stops at the first child that is not a RoundRadioButton instead of skipping it;
                // updateRadioButtons fills the area only with these buttons.
                if (view !is RoundRadioButton) break
                view.apply {
                    isSelected = getRadioButtonNumber() == number
                    // Selection is kept in isSelected, and isChecked is reset to false on every
                    // button.
                    isChecked = false
                }
            }
        }

        private fun RoundRadioButton.getRadioButtonNumber(): Int {
            // The number is parsed back from the label written in updateRadioButtons; a label that
            // is not an integer would throw NumberFormatException.
            return text.toString().toInt()
        }

        private fun updateVoiceCommands() {
            for (view in binding.levelControlButtonArea.children) {
                if (view !is RoundRadioButton) break
                view.apply {
                    voiceCommand = calculateVoiceCommand(
                        positiveVoiceCommand,
                        negativeVoiceCommand,
                        zeroVoiceCommand,
                        getRadioButtonNumber()
                    )
                }
            }
        }

        private fun updateRadioButtons() {
            // Drops all buttons and creates one per integer, so min -2 and max 2 give five buttons
            // labelled -2 through 2.
            binding.levelControlButtonArea.removeAllViews()

            for (i in min..max) {
                with(RoundRadioButton(binding.levelControlButtonArea.context, null)) {
                    setStyles(attrs)
                    text = i.toString()
                    voiceCommand = calculateVoiceCommand(
                        positiveVoiceCommand,
                        negativeVoiceCommand,
                        zeroVoiceCommand,
                        i
                    )
                    // Only the button equal to value starts selected, and each new button sends
                    // its clicks to this control.
                    isSelected = value == i

                    setOnClickListener(this@LevelControl)
                    binding.levelControlButtonArea.addView(this)
                }
            }
        }

        interface OnLevelChangedListener {
            fun onLevelChanged(newLevel: Int)
        }

        companion object {
            /**
             * Uses the zero pattern for 0, the negative pattern below zero and the positive
             * pattern otherwise, always formatting the absolute value; with a negative pattern
             * "down %d", -3 gives "down 3".
             */
            fun calculateVoiceCommand(
                positiveVoiceCommand: String,
                negativeVoiceCommand: String,
                zeroVoiceCommand: String,
                number: Int
            ): String {
                 return when {
                     number == 0 -> String.format(zeroVoiceCommand, abs(number))
                     number < 0 -> String.format(negativeVoiceCommand, abs(number))
                    else -> String.format(positiveVoiceCommand, abs(number))
                }
            }
        }
    }
