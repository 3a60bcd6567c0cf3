package com.dorritix.ux.viewgroup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes
import androidx.core.math.MathUtils
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dorritix.headtrackerhelperlib.HeadTrackerHelper
import com.dorritix.ux.R
import com.dorritix.ux.Utils
import com.dorritix.ux.databinding.HorizontalSelectorBinding
import com.dorritix.ux.view.StyledTextView

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A view that displays a list of options to choose from that moves from side to side automatically.
 * Users move their head to the option they wish to select.
 *
 */
class HorizontalSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(Utils.applyDorriTixStyle(context), attrs, defStyleAttr), SensorEventListener {

    companion object {
        private val TAG = HorizontalSelector::class.simpleName

        private const val DEFAULT_ITEM_WIDTH = 110.0

        private const val DEFAULT_LIST_ITEM_SPACE = 65 // dp

        private const val DEFAULT_ITEM_COUNT = 33.0

        /**
         * The reference area, 110 * 33 = 3630, is the list size at which the default modifier of 6
         * applies.
         */
        private const val DEFAULT_SCROLLABLE_AREA = DEFAULT_ITEM_WIDTH * DEFAULT_ITEM_COUNT

        /**
         * Time for the delay in milliseconds to automatically deselect an option.
         */
        private const val PAUSE_LENGTH: Long = 5000

        private const val DEFAULT_SPEED_MODIFIER = 6

        /**
         * The minimum speed modifier a {@link HorizontalSelector} can have.
         * */
        const val MINIMUM_SPEED_MODIFIER = 3.5

        /**
         * Sensor sampling period in microseconds (25 Hz).
         *
         * See {@link SensorManager#registerListener}
         */
        private const val DEFAULT_SENSOR_DELAY = 40000

        private const val ACTION_SPEECH_EVENT = "com.dorritix.wearhf.intent.action.SPEECH_EVENT"

        private const val EXTRA_RESULT = "command"

        /*
            Set opacity to box on the fly based upon position on screen
        */
        fun calculateOpacity(distanceFromCenter: Int, width: Int): Float {
            // partialCalculation is 1 at the center and falls to 0 at a fifth of the width away,
            // going negative beyond that. With width 1000 (a fifth is 200): distance 0 gives 1,
            // distance 100 gives 0.5, distance 190 gives 0.05.
            val partialCalculation: Float = (width / 5.0f - distanceFromCenter) / (width / 5.0f)

            // Below 0.1 (more than 180 px away at width 1000) items are fully opaque. Nearer in,
            // opacity is 0.8 minus the ratio, clamped: 0.5 gives 0.3, and 1 gives 0. So the item
            // at the center is invisible, and the center TextViews show its command and state.
            return if(partialCalculation < 0.1f) {
                1f
            } else {
                MathUtils.clamp(0.8f - partialCalculation, 0f, 1f)
            }
        }

        fun calculateHeight(distanceFromCenter: Int, width: Int, commandHeight: Int, stateHeight: Int): Float {
            val partialCalculation: Float = (width / 5.0f - distanceFromCenter) / (width / 5.0f)

            // At ratio 1, with a command height of 30 and a state height of 20, the offset is (10
            // + 5) * 1.5 = 22.5 px down. It shrinks linearly toward the edge of the zone and is 0
            // when the ratio is below 0.1.
            return if(partialCalculation < 0.1f) {
                //Far from the center, no offset
                0f
            } else {
                (commandHeight / 3.0f + stateHeight / 4.0f) * 1.5f * partialCalculation
            }
        }

        /**
         * Estimates the item width from the visible items and the scrollable area of the whole list from it,
         * then scales the default speed modifier by the ratio to the default scrollable area.
         * The result is never below {@link #MINIMUM_SPEED_MODIFIER}.
         */
        fun computeSpeedModifier(
            firstVisibleChildX: Float,
            lastVisibleChildX: Float,
            maxItemsOnScreen: Int,
            adapterItemCount: Int
        ): Double {
            // The x span between the first and last visible child covers maxItemsOnScreen item
            // pitches, spacing included. Span 600 over 3 items gives 200 per item. With 20 items
            // that is 4000, and 6 * 4000 / 3630 ≈ 6.61.
            with(lastVisibleChildX - firstVisibleChildX) {
                val childWidth = this / maxItemsOnScreen
                val scrollableArea = childWidth * adapterItemCount
                val speedModifier = DEFAULT_SPEED_MODIFIER * scrollableArea / DEFAULT_SCROLLABLE_AREA

                // A zero span over zero items gives NaN, which fails this comparison and yields
                // the minimum.
                return if (speedModifier > MINIMUM_SPEED_MODIFIER) {
                    speedModifier
                } else {
                    MINIMUM_SPEED_MODIFIER
                }
            }
        }
    }

    private val displayMetrics: DisplayMetrics

    /**
     * Holds the visual representation of the selector,
     * with TextViews for showing the focused item's command and state in the center of the HorizontalSelector.
     * Items that scroll (both in the list and view pager) are views from the adapter.
     */
    private val binding: HorizontalSelectorBinding

    private var adapter: HorizontalSelectorAdapter<*>? = null
    private var viewPagerAdapter: ViewPagerFragmentPageAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * To measure the speed of moving between items
     * and trying to calculate the speed modifier for the movement for all items to be reachable in a specified time
     */
    private var speedModifier: Double
    private var selectedItemIndex: Int = -1
    var focusedItemIndex: Int = -1
        private set

    /**
     * The space between the list items, in dp.
     */
    var listItemSpace: Int = DEFAULT_LIST_ITEM_SPACE
        set(value) {
            // Negative values are ignored, and the previous spacing is kept.
            if (value >= 0) {
                field = value
            }
        }

    private val deselectTimerHandler: Handler
    private var headTrackerPaused: Boolean = false
    private val sensorManager: SensorManager
    private val rotationSensor: Sensor?
    private val headTrackerHelper: HeadTrackerHelper

    private val asrReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_SPEECH_EVENT -> {
                    val result = intent.getStringExtra(EXTRA_RESULT)

                    if (!result.isNullOrEmpty()) {
                        val voiceCommandPosition = adapter?.onVoiceCommand(result) ?: -1
                        // onVoiceCommand returns the matching position, or -1 when the phrase is
                        // not one of the list's commands.
                        if (voiceCommandPosition > -1) {
                            selectListItem(voiceCommandPosition)
                        }
                    }
                }
            }
        }
    }

    init {
        displayMetrics = context.resources.displayMetrics
        selectedItemIndex = -1
        focusedItemIndex = -1

        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
        headTrackerHelper = HeadTrackerHelper(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)

        // Stays at the minimum until the first completed layout computes a real value.
        speedModifier = MINIMUM_SPEED_MODIFIER
        listItemSpace = DEFAULT_LIST_ITEM_SPACE
        deselectTimerHandler = Handler(Looper.getMainLooper())

        binding = HorizontalSelectorBinding.inflate(LayoutInflater.from(context))

        addView(binding.root)

        binding.apply {
            recyclerView.setHasFixedSize(true)

            layoutManager = object : LinearLayoutManager(context) {
                override fun onLayoutCompleted(state: RecyclerView.State?) {
                    super.onLayoutCompleted(state)
                    setSpeedModifier()

                    // Posted so that the focus and per-item styling run after the current layout
                    // pass has finished.
                    post {
                        focusCenterView()
                    }
                }
            }
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = layoutManager

            recyclerView.addOnScrollListener(ScrollListener())

            recyclerView.addItemDecoration(ItemDecoration())

            // The receiver and sensor are only ever registered from onResume. Without a
            // LifecycleOwner context, neither head tracking nor voice selection is active.
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(object : DefaultLifecycleObserver {

                    override fun onResume(owner: LifecycleOwner) {
                        registerReceiver()
                        sensorManager.registerListener(this@HorizontalSelector, rotationSensor, DEFAULT_SENSOR_DELAY)
                    }

                    override fun onPause(owner: LifecycleOwner) {
                        unregisterReceiver()
                        sensorManager.unregisterListener(this@HorizontalSelector)
                    }

                    // Detaches from the lifecycle so that the observer does not outlive the host.
                    override fun onDestroy(owner: LifecycleOwner) {
                        context.lifecycle.removeObserver(this)
                    }

                })
            } else {
                Log.e(TAG, "Context not supported: $context")
            }

            try {
                // Without a FragmentActivity there is no page adapter, and the ViewPager stays
                // empty.
                if (context is FragmentActivity) {
                    viewPagerAdapter = ViewPagerFragmentPageAdapter(context)
                } else {
                    Log.w(TAG, "Unable to initialize ViewPagerFragmentPageAdapter with context: $context")
                }
            } catch (ex: NullPointerException) {
                Log.e(TAG, "Error getting FragmentManager from context.", ex)
            }
            horizontalSelectorViewPager.apply {
                // Swiping is disabled so that the page always matches the selected list item.
                isUserInputEnabled = false
                adapter = viewPagerAdapter
                visibility = View.GONE
            }
        }
    }

    /**
     * Compute which item of the list in View is the closest to the center and return the position
     *
     * @return Return the index of the RecyclerView position closest to center or -1
     */
    private fun calculateCenterPosition(): Int {
        // Returns -1 when no list adapter is set, or when no children are attached.
        if (adapter?.internalAdapter == null) return -1

        var lastMinimumDistanceFromCenter = Int.MAX_VALUE
        var centerItemIndex = -1
        // Besides finding the closest item, this pass restyles every attached child. Ties keep the
        // earlier child because of the strict comparison.
        for (i in 0 until binding.recyclerView.childCount) {
            val itemView = binding.recyclerView.getChildAt(i)
            val viewCenterX = itemView.x + itemView.width / 2.0f
            val absoluteHorizontalSelectorCenter = width / 2.0f

            val distanceToCenter = abs(absoluteHorizontalSelectorCenter - viewCenterX).toInt()
            if (distanceToCenter < lastMinimumDistanceFromCenter) {
                lastMinimumDistanceFromCenter = distanceToCenter
                centerItemIndex = binding.recyclerView.getChildAdapterPosition(itemView)
            }

            val opacity: Float = calculateOpacity(distanceToCenter, width)

            setContainerViewsOpacity(itemView, opacity)

            val commandTextView: StyledTextView = itemView.findViewById(R.id.container_text_command)
            val stateTextView: StyledTextView = itemView.findViewById(R.id.container_text_state)
            val containerWithText: RelativeLayout = itemView.findViewById(R.id.relative_layout_container)

            val height = calculateHeight(distanceToCenter, width, commandTextView.height, stateTextView.height)

            containerWithText.translationY = height
        }
        return centerItemIndex
    }

    /**
     * Sets the center item as focused.
     */
    internal fun focusCenterView () {
        focusedItemIndex = calculateCenterPosition()
        // On -1, the center texts keep whatever they last showed.
        if (focusedItemIndex > -1) {
            binding.horizontalSelectorTextCommand.text = adapter?.getCommand(focusedItemIndex)
            binding.horizontalSelectorTextState.text = adapter?.getState(focusedItemIndex)
        }
    }

    /**
     * Set the speed modifier to align with the performance of the device.
     */
    internal fun setSpeedModifier (){
        val firstVisibleChild = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleChild = layoutManager.findLastVisibleItemPosition()
        val maxItemsOnScreen = lastVisibleChild - firstVisibleChild

        val firstChildView = layoutManager.findViewByPosition(firstVisibleChild)
        val lastChildView = layoutManager.findViewByPosition(lastVisibleChild)

        // The previous modifier is kept while either child view is unavailable.
        if (firstChildView != null && lastChildView != null) {
            speedModifier = computeSpeedModifier(
                firstChildView.x,
                lastChildView.x,
                maxItemsOnScreen,
                adapter?.itemCount ?: 0
            )
        }
    }

    /**
     * Sets up the list adapter which will supply the RecyclerView with the views, and register listener
     *
     * @param adapter
     */
    fun setAdapter(adapter: HorizontalSelectorAdapter<*>) {
        this.adapter = adapter
        this.adapter?.onItemClickedListener = object : HorizontalSelectorAdapter.OnItemClickedListener {
            override fun onItemClicked(index: Int) {
                selectListItem(index)
            }
        }
        binding.recyclerView.adapter = this.adapter?.internalAdapter
        setVoiceCommands()
    }

    /**
     * Activates the speech recognition commands.
     */
    private fun setVoiceCommands() {
        val voiceCommands = adapter?.getVoiceCommands()
        val defaultCommands = adapter?.getDefaultCommands()
        // With no voice commands, the content description is left as it is, including
        // "hf_scroll_none" after a selection.
        if (voiceCommands.isNullOrBlank()) {
            Log.w(TAG, "No speech commands added for HorizontalSelector.")
            return
        }
        // The list keeps normal scrolling disabled and adds the adapter's commands together with
        // its defaults.
        binding.recyclerView.contentDescription = "hf_scroll_none|hf_add_commands:$voiceCommands|$defaultCommands"
    }

    /**
     * Remove voice commands added to {@link #binding}
     */
    private fun clearVoiceCommands() {
        binding.recyclerView.contentDescription = "hf_scroll_none"
    }

    /**
     * Moves the RecyclerView so that the indexed item is focused
     *
     * @param index
     */
    private fun moveToPosition(index: Int) {
        val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
            // Returns the shift that puts the target's center on the RecyclerView's center. For a
            // RecyclerView at x 0 and width 1000, and a view at x 700 and width 200: 500 - 100 -
            // 700 = -300.
            override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                return (
                    binding.recyclerView.x + binding.recyclerView.width / 2.0f -
                            view.width / 2.0f - view.x
                ).roundToInt()
            }
        }
        smoothScroller.targetPosition = index

        layoutManager.startSmoothScroll(smoothScroller)
    }

    private fun registerReceiver() {
        context.registerReceiver(asrReceiver, IntentFilter(ACTION_SPEECH_EVENT))
    }

    private fun unregisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is swallowed so that a pause without a prior registration does not crash.
        try {
            context.unregisterReceiver(asrReceiver)
        } catch (ex: IllegalArgumentException) {}
    }

    /**
     * Selects the item at the passed index, moves to the passed index and start the head tracking pause
     * Sets the ViewPager adapter to the same position so it can display the corresponding fragment.
     *
     * @param index
     */
    fun selectListItem(index: Int) {
        selectedItemIndex = index

        moveToPosition(index)
        // Paused before the deselect timer starts; deselectListItem is the only place that resumes
        // it.
        headTrackerPaused = true

        // The list's commands are withdrawn while a page is shown, and restored on deselect.
        clearVoiceCommands()

        binding.apply {
            // Jumps without animation. User swiping is disabled, so pages change only here.
            horizontalSelectorViewPager.setCurrentItem(index, false)

            // pages without their own content description get "hf_scroll_none"
            horizontalSelectorViewPager.children.forEach { layout ->
                if (layout.contentDescription.isNullOrEmpty()) {
                    layout.contentDescription = "hf_scroll_none"
                }
            }

            horizontalSelectorViewPager.visibility = View.VISIBLE
        }

        // The selection ends on its own after PAUSE_LENGTH, unless a page action resets the timer.
        resetDeselectTimer()
    }

    /**
     * Restarts the timer that deselects the selected item after {@link #PAUSE_LENGTH} milliseconds.
     * Each interaction resets the timer.
     */
    fun resetDeselectTimer() {
        // Clears every pending callback on this handler, so at most one deselect is ever queued.
        deselectTimerHandler.removeCallbacksAndMessages(null)
        deselectTimerHandler.postDelayed({
            deselectListItem()
        }, PAUSE_LENGTH)
    }

    /**
     * Deselects list item, resumes head tracking and resets speech recognition commands.
     */
    fun deselectListItem() {
        selectedItemIndex = -1
        headTrackerPaused = false

        setVoiceCommands()

        binding.horizontalSelectorViewPager.visibility = View.GONE
    }

    /**
     * Scrolls the RecyclerView horizontally by the head rotation, unless head tracking is paused.
     *
     * @param event
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (isAttachedToWindow) {
            // The framework may reuse the event, so its values are copied before being handed on.
            val rotation = headTrackerHelper.calculateXY(event.values.clone())
            if (!headTrackerPaused) {
                // Head tracking is ignored while an item is selected, so it cannot fight the
                // smooth scroll. The product is truncated toward zero, so 0.9 scrolls nothing.
                binding.recyclerView.scrollBy((rotation.x * speedModifier).toInt(), 0)
            }
        }
    }

    /**
     * Sets the visibility of the border around the center item.
     */
    fun setCenterBorderVisibility(visibility: Int) {
        binding.viewCenterBorder.visibility = visibility
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Something is changing for the item in view regarding its position.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            focusCenterView()
        }
    }

    /**
     * Makes the first item to be displayed on the RecyclerViewer centered
     * as well as the last one.
     */
    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The spacing is in dp: 65 dp at density 2 is 130 px.
            val spaceBetweenItems = (listItemSpace * resources.displayMetrics.density).toInt()
            // Item 0 gets a left inset of half the spare screen width, so it can sit centered.
            // With a width of 1280 and a first item of 200, that is 540. In a one-item list only
            // this branch applies.
            when(parent.getChildAdapterPosition(view)) {
                0 -> {
                    //first item centered
                    outRect.set((displayMetrics.widthPixels - (adapter?.firstViewHolderWidth ?: 0)) / 2,
                        0,
                        0,
                        0
                    )
                }
                // The last item gets the normal spacing on the left and a matching half-spare
                // inset on the right, so it can also reach the center.
                state.itemCount -1 -> {
                    //last item centered
                    outRect.set(spaceBetweenItems,
                        0,
                        (displayMetrics.widthPixels - (adapter?.lastViewHolderWidth ?: 0)) / 2,
                        0
                    )
                }
                else -> {
                    //all other items
                    outRect.set(spaceBetweenItems, 0, 0, 0)
                }
            }
        }
    }

    /**
     * When a line is changing from transparent to opaque, we traverse and check both TextViews from that line
     * and change their transparency accordingly
     *
     * @param container
     * @param alphaValue
     */
    private fun setContainerViewsOpacity(container: View, alphaValue: Float) {
        container.findViewById<StyledTextView>(R.id.container_text_command).alpha = alphaValue
        container.findViewById<StyledTextView>(R.id.container_text_state).alpha = alphaValue
        container.findViewById<ImageView>(R.id.image_arrow_down).alpha = alphaValue
    }

    /**
     * A fragment which is inflated within the {@link HorizontalSelector ViewPager}.
     * For interaction with the parent handle via the listener.
     */
    open class ViewPagerFragment : Fragment {

        interface OnActionListener {
            fun onAction()
        }

        internal var actionListener: OnActionListener? = null

        constructor() : super()
        constructor(@LayoutRes layoutId: Int) : super(layoutId)

        /**
         * Notify parent of an action occurring on fragment, such as visibility change,
         * or selection etc.
         */
        fun notifyFragmentAction() {
            actionListener?.onAction()
        }
    }

    /**
     * Creates a fragment which will be inflated within the state pager. The fragement can be provided by the source
     * along with a layout. If a layout is not provided a basic ViewPagerFragment will be returned.
     */
    private inner class ViewPagerFragmentPageAdapter(
        fragmentActivity: FragmentActivity
    ) : FragmentStateAdapter(fragmentActivity), ViewPagerFragment.OnActionListener {
        override fun getItemCount(): Int {
            // The page count follows the list adapter, so page i corresponds to list item i.
            return adapter?.itemCount ?: 0
        }

        override fun createFragment(position: Int): ViewPagerFragment {
            var viewPagerFragment = adapter?.getViewPagerFragment(position)
            if (viewPagerFragment == null) {
                viewPagerFragment = ViewPagerFragment()
            }

            // Every page, including the fallback, reports its actions here, and each action
            // restarts the deselect timer.
            viewPagerFragment.actionListener = this

            return viewPagerFragment
        }

        override fun onAction() {
            resetDeselectTimer()
        }

    }
}
