/*
 * Inflates R.layout.ux_controls in a host activity and checks the controls it holds. LevelControl
 * is checked for its buttons, texts, voice descriptions and colours, from XML and from code.
 * CommandBar is checked for backgrounds by position and for refusing other views. The remaining
 * tests cover the radio group's handling of GONE buttons, StyledTextView's colour and
 * MoreOptionsWidget's bottom dialog. Backgrounds are compared by the drawable resource each was
 * created from, and voice commands by the hf_commands: prefix they carry in contentDescription.
 */
package com.dorritix.ux

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorritix.ux.view.CommandButton
import com.dorritix.ux.view.LevelControl
import com.dorritix.ux.view.RoundRadioButton
import com.dorritix.ux.view.StyledTextView
import com.dorritix.ux.view.ToggleButton
import com.dorritix.ux.viewgroup.CommandBar
import com.dorritix.ux.viewgroup.MoreOptionsWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The host app's activity: it shows the controls from a layout of its own. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ux_controls)
    }
}

@RunWith(RobolectricTestRunner::class)
class UxControlsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own resumed activity and no
     * view state carries over.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    /**
     * Gives the drawable resource id the background was inflated from, as Robolectric's shadow
     * records it.
     */
    private fun backgroundOf(view: View) = shadowOf(view.background).createdFromResId

    /**
     * Every child of the button area must be a RoundRadioButton, or the cast throws.
     */
    private fun levelButtons(levelControl: View) =
        levelControl.findViewById<ViewGroup>(R.id.level_control_button_area).let { area ->
            (0 until area.childCount).map { area.getChildAt(it) as RoundRadioButton }
        }

    @Test
    fun tappingALevelSelectsItAndTellsTheListener() {
        val levelControl = activity.findViewById<LevelControl>(R.id.level_control)
        var reported: Int? = null
        levelControl.onLevelChangedListener = object : LevelControl.OnLevelChangedListener {
            override fun onLevelChanged(newLevel: Int) {
                reported = newLevel
            }
        }
        val buttons = levelButtons(levelControl)
        // The layout's range gives five buttons from -2 to 2; the fourth, level 1, starts
        // selected.
        assertEquals(listOf("-2", "-1", "0", "1", "2"), buttons.map { it.text.toString() })
        assertEquals(listOf(false, false, false, true, false), buttons.map { it.isSelected })

        // The click must set value, pass the same level to the listener and leave only the first
        // button selected.
        buttons[0].performClick()

        assertEquals(-2, levelControl.value)
        assertEquals(-2, reported)
        assertEquals(listOf(true, false, false, false, false), buttons.map { it.isSelected })
    }

    @Test
    fun levelControlTakesItsAttributesFromXml() {
        val levelControl = activity.findViewById<LevelControl>(R.id.level_control)
        val title = levelControl.findViewById<CommandButton>(R.id.level_control_title)
        val buttons = levelButtons(levelControl)

        assertEquals("Volume", title.text.toString())
        // Negative levels take the negative template with the absolute value, zero its own.
        assertEquals(
            listOf("Down 2", "Down 1", "Middle", "Up 1", "Up 2").map { "hf_commands:$it" },
            buttons.map { it.contentDescription.toString() }
        )
        // The title and the level buttons take the same text colour and tint from the control's
        // XML attributes.
        assertEquals(0xFF00FF00.toInt(), title.currentTextColor)
        assertEquals(0xFF0000FF.toInt(), title.backgroundTintList!!.defaultColor)
        assertEquals(0xFF00FF00.toInt(), buttons[0].currentTextColor)
        assertEquals(0xFF0000FF.toInt(), buttons[0].backgroundTintList!!.defaultColor)
        assertEquals(R.drawable.round_radio_button_background, backgroundOf(buttons[0]))
    }

    @Test
    fun levelControlIsSetFromCode() {
        val levelControl = LevelControl(activity)
        // Built in code with no attributes, the control runs from 0 to 5, which gives six buttons.
        assertEquals(listOf("0", "1", "2", "3", "4", "5"), levelButtons(levelControl).map { it.text.toString() })

        // min is raised before max is lowered, and the range 2..3 leaves two buttons, which are
        // read again after the changes.
        levelControl.min = 2
        levelControl.max = 3
        levelControl.positiveVoiceCommand = "Gear %d"
        levelControl.title = "Gears"

        val buttons = levelButtons(levelControl)
        // Raising min pulled the value up to it.
        assertEquals(2, levelControl.value)
        assertEquals(listOf(true, false), buttons.map { it.isSelected })
        // The %d in positiveVoiceCommand is filled with each level, while a fresh control gives
        // its zero button the default Level 0.
        assertEquals(listOf("hf_commands:Gear 2", "hf_commands:Gear 3"), buttons.map { it.contentDescription })
        assertEquals("Gears", levelControl.findViewById<CommandButton>(R.id.level_control_title).text.toString())
        assertEquals("hf_commands:Level 0", levelButtons(LevelControl(activity))[0].contentDescription)
    }

    @Test
    fun commandBarGivesEachButtonTheBackgroundForItsPlace() {
        val bar = activity.findViewById<CommandBar>(R.id.command_bar)
        // A fixed height from the layout inflates.
        assertEquals((48 * activity.resources.displayMetrics.density).toInt(), bar.layoutParams.height)
        // With three children, the first, middle and last each get their own drawable, in child
        // order.
        assertEquals(
            listOf(R.drawable.button_left, R.drawable.button_middle, R.drawable.button_right),
            (0 until bar.childCount).map { backgroundOf(bar.getChildAt(it)) }
        )

        val single = CommandBar(activity).apply { addView(ToggleButton(activity)) }
        // This bar is never attached to the activity, so it is laid out by hand before its one
        // child is checked for button_only.
        single.layout(0, 0, 100, 50)
        assertEquals(R.drawable.button_only, backgroundOf(single.getChildAt(0)))
    }

    @Test
    fun commandBarRefusesOtherViews() {
        // Adding a TextView must throw.
        val error = assertThrows(IllegalArgumentException::class.java) {
            activity.findViewById<CommandBar>(R.id.command_bar).addView(TextView(activity))
        }
        // The message is action_bar_type_error formatted with the rejected class and
        // CommandButton's class.
        assertEquals(
            activity.getString(R.string.action_bar_type_error, TextView::class.java, CommandButton::class.java),
            error.message
        )
    }

    @Test
    fun radioGroupIndexesItsVisibleButtons() {
        val title = activity.findViewById<View>(R.id.radio_title)
        val fast = activity.findViewById<View>(R.id.radio_fast)
        // The GONE button between them is skipped, so title and fast are the first and last of two.
        assertEquals(R.drawable.button_left, backgroundOf(title))
        assertEquals(R.drawable.button_right, backgroundOf(fast))
        // The GONE button itself still gets a background: the one for a lone button.
        assertEquals(R.drawable.button_only, backgroundOf(activity.findViewById(R.id.radio_gone)))

        assertEquals("hf_commands:Go fast", fast.contentDescription)
        // The title entry is disabled and carries the title_only drawable state; the other buttons
        // don't.
        assertFalse(title.isEnabled)
        assertTrue(title.drawableState.contains(R.attr.title_only))
        assertFalse(fast.drawableState.contains(R.attr.title_only))
    }

    @Test
    fun styledTextViewTakesTheThemesTextColour() {
        // The tag asks for blue; the theme's colour wins.
        val styled = activity.findViewById<StyledTextView>(R.id.styled_text)
        assertEquals(Color.WHITE, styled.currentTextColor)
    }

    @Test
    fun moreOptionsOpensAtTheBottomAndHides() {
        val widget = activity.findViewById<MoreOptionsWidget>(R.id.more_options)
        val content = TextView(activity).apply { text = "Options" }
        widget.setContentView(content)

        // A click on the widget shows a dialog, which ShadowDialog hands back as the latest one.
        widget.performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val frame = android.graphics.Rect().also { widget.getWindowVisibleDisplayFrame(it) }
        // The dialog is 65% of the visible frame's height, truncated: a 1000 px frame gives 650.
        assertEquals((frame.height() * .65f).toInt(), dialog.window!!.attributes.height)
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        // The content's parent and contentLayout share one parent inside the dialog.
        assertTrue(content.parent.parent === dialog.findViewById<View>(R.id.contentLayout).parent)

        val hide = dialog.findViewById<CommandButton>(R.id.dialogHideButton)
        assertEquals("Close", hide.text.toString())
        assertEquals(0xFFFF0000.toInt(), hide.currentTextColor)
        assertEquals(0xFF00FF00.toInt(), hide.backgroundTintList!!.defaultColor)

        // Hiding the widget first shows that closing the dialog makes it VISIBLE again.
        widget.visibility = View.GONE
        hide.performClick()
        // Idling the main looper runs whatever the hide click posted, before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, widget.visibility)
    }
}
