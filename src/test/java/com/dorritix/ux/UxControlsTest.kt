package com.dorritix.ux

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorritix.ux.view.LevelControl
import com.dorritix.ux.view.RoundRadioButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The host app's activity: it shows the controls from a layout of its own. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ux_controls)
    }
}

@RunWith(RobolectricTestRunner::class)
class UxControlsTest {
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    @Test
    fun tappingALevelSelectsIt() {
        val levelControl = activity.findViewById<LevelControl>(R.id.level_control)
        var reported: Int? = null
        levelControl.onLevelChangedListener = object : LevelControl.OnLevelChangedListener {
            override fun onLevelChanged(newLevel: Int) {
                reported = newLevel
            }
        }
        val buttons = (activity.findViewById<android.view.ViewGroup>(R.id.level_control_button_area))
        assertEquals(5, buttons.childCount)
        (buttons.getChildAt(0) as RoundRadioButton).performClick()
        assertEquals(-2, levelControl.value)
        assertEquals(-2, reported)
    }
}
