/*
 * Builds a HorizontalSelector in code over a three-item adapter and drives it as a user would:
 * speech broadcasts, taps, page actions and game rotation vector events from a shadow sensor. A
 * selection calls onCommand, shows the item's page in the ViewPager2 and narrows the list's voice
 * commands. A timer then hides the page again; by these tests it runs out 4 to 5 seconds after the
 * last page action. Head turns scroll the list only while no page is shown. The main looper is
 * advanced by hand, so every delay is simulated time.
 */
package com.dorritix.ux.viewgroup

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorritix.headtrackerhelperlib.turnedBy
import com.dorritix.ux.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

class Page : HorizontalSelector.ViewPagerFragment()

/** The caller's adapter: three items, the second with a page of its own. */
class ItemAdapter(context: Context) : HorizontalSelectorAdapter<ViewHolder>(context) {
    /**
     * The one page: only item 1 returns it, and the other items return null.
     */
    val page = Page()
    /**
     * Holds the indexes passed to onCommand, in call order, so a test can tell whether a phrase
     * selected anything.
     */
    val commanded = mutableListOf<Int>()
    private val commands = listOf("Alpha", "Beta", "Gamma")

    override val itemCount = 3
    override fun getViewPagerFragment(index: Int) = if (index == 1) page else null
    override fun onCreateViewHolder(parent: ViewGroup) =
        ViewHolder(TextView(context).apply { layoutParams = ViewGroup.LayoutParams(80, 40) })
    override fun onBindViewHolder(viewHolder: ViewHolder, index: Int) {
        (viewHolder.itemView as TextView).text = commands[index]
    }
    override fun getCommand(index: Int) = commands[index]
    /**
     * Only item 0 has a state; the others' empty state hides their state container.
     */
    override fun getState(index: Int) = if (index == 0) "On" else ""
    override fun onCommand(index: Int) {
        commanded += index
    }
}

@RunWith(RobolectricTestRunner::class)
class HorizontalSelectorTest {
    private val looper = shadowOf(Looper.getMainLooper())
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val sensorManager = activity.getSystemService(SensorManager::class.java)
    /**
     * Properties initialise in order, so this sensor is registered with the shadow manager before
     * the selector below is built.
     */
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR)
        .also { shadowOf(sensorManager).addSensor(it) }
    private val adapter = ItemAdapter(activity)

    /** Created in code once the activity has resumed, as a later fragment would do. */
    private val selector = HorizontalSelector(activity).also {
        it.setAdapter(adapter)
        activity.setContentView(it)
        // Idling runs whatever the activity and selector posted, so the rows exist when tests read
        // them.
        looper.idle()
    }
    private val list = selector.findViewById<RecyclerView>(R.id.recycler_view)
    private val pager = selector.findViewById<ViewPager2>(R.id.horizontal_selector_view_pager)
    /**
     * The list's voice description while nothing is selected: no scrolling by voice, each command,
     * and a Select phrase for each index.
     */
    private val listCommands = "hf_scroll_none|hf_add_commands:Alpha|Beta|Gamma|Select 0|Select 1|Select 2"

    private fun say(phrase: String) {
        // The phrase travels as the command extra of the speech event action. The 500 ms of looper
        // time lets the receiver and any posted work run.
        activity.sendBroadcast(Intent("com.dorritix.wearhf.intent.action.SPEECH_EVENT").putExtra("command", phrase))
        looper.idleFor(Duration.ofMillis(500))
    }

    /**
     * Throws if the row at that position has no view holder.
     */
    private fun row(index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

    @Test
    fun speakingAnItemsCommandSelectsItUntilTheTimerRunsOut() {
        assertEquals(listCommands, list.contentDescription)
        assertEquals(0, selector.focusedItemIndex)
        assertEquals("Alpha", selector.findViewById<TextView>(R.id.horizontal_selector_text_command).text.toString())
        assertEquals("On", selector.findViewById<TextView>(R.id.horizontal_selector_text_state).text.toString())
        // Row 1's empty state hides its state box, and only row 1, the one with a page, shows the
        // down arrow.
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.container_text_state).visibility)
        assertEquals(View.INVISIBLE, row(0).findViewById<View>(R.id.image_arrow_down).visibility)
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.image_arrow_down).visibility)
        assertEquals("Beta", (row(1).findViewById<ViewGroup>(R.id.relative_layout_container).getChildAt(0) as TextView).text)

        say("Beta")

        assertEquals(listOf(1), adapter.commanded)
        assertEquals(1, selector.focusedItemIndex)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(1, pager.currentItem)
        assertTrue(adapter.page.isAdded)
        // While a page is shown, the list keeps only hf_scroll_none.
        assertEquals("hf_scroll_none", list.contentDescription)

        // Five more seconds of looper time end the selection: the pager is hidden and the full
        // command list returns.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, pager.visibility)
        assertEquals(listCommands, list.contentDescription)
    }

    @Test
    fun aDefaultPhraseOrATapSelectsAndAnUnknownPhraseDoesNot() {
        say("Select 2")
        assertEquals(listOf(2), adapter.commanded)
        // The default phrase selects item 2 although it has no page, and the pager still moves to
        // position 2.
        assertEquals(2, pager.currentItem)
        looper.idleFor(Duration.ofSeconds(5))

        say("Delta")
        // An unknown phrase calls nothing and leaves the pager hidden.
        assertEquals(listOf(2), adapter.commanded)
        assertEquals(View.GONE, pager.visibility)

        row(1).performClick()
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(1, pager.currentItem)
        assertEquals(1, selector.focusedItemIndex)
    }

    @Test
    fun aPageActionRestartsTheTimer() {
        say("Beta")
        looper.idleFor(Duration.ofSeconds(4))
        // The action comes 4.5 s after the selection. The page is still visible 4 s later but gone
        // 5 s later, so the timer restarted from the action.
        adapter.page.notifyFragmentAction()
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, pager.visibility)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, pager.visibility)
    }

    @Test
    fun headTurnsScrollTheListWhileNothingIsSelected() {
        fun turn(yaw: Double) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(turnedBy(yaw)).build()
            )
            looper.idle()
        }
        turn(0.0)
        // From the baseline at yaw 0, a turn of one degree scrolls the list.
        turn(-1.0)
        val scrolled = list.computeHorizontalScrollOffset()
        assertNotEquals(0, scrolled)

        say("Beta")
        val selectedAt = list.computeHorizontalScrollOffset()
        // Once Beta is selected, a further turn leaves the scroll offset where it was.
        turn(-2.0)
        assertEquals(selectedAt, list.computeHorizontalScrollOffset())
    }
}
