/*
 * Checks how HeadTrackerHelper turns rotation-vector samples into x and y movement per sample. The
 * first sample only sets a baseline. Each later sample yields the yaw change since the previous
 * one, cut by a threshold and scaled. The companion's applyThreshold and angularRounding are also
 * checked on their own. turnedBy builds the samples and is shared with the selector tests.
 */
package com.dorritix.headtrackerhelperlib

import android.view.Surface
import android.view.WindowManager
import com.dorritix.headtrackerhelperlib.HeadTrackerHelper.Companion.angularRounding
import com.dorritix.headtrackerhelperlib.HeadTrackerHelper.Companion.applyThreshold
import com.dorritix.headtrackerhelperlib.HeadTrackerHelper.Rotation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** The rotation vector of a device held upright and turned by yaw degrees about the vertical. */
internal fun turnedBy(yaw: Double): FloatArray {
    // Android's rotation vector holds a unit quaternion as x, y and z, then the cosine term. This
    // one is a quarter turn about x, which stands the device upright, followed by a turn of yaw
    // about the world's vertical z. At yaw 0 the array is about (0.707, 0, 0, 0.707).
    val half = Math.toRadians(yaw) / 2
    val c = (sqrt(0.5) * cos(half)).toFloat()
    val s = (sqrt(0.5) * sin(half)).toFloat()
    return floatArrayOf(c, s, s, c)
}

@RunWith(RobolectricTestRunner::class)
class HeadTrackerHelperTest {
    private val windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)

    @Test
    fun samplesBecomePerSampleMovement() {
        // A new helper has no baseline, so its first sample moves nothing.
        val helper = HeadTrackerHelper(windowManager)
        assertEquals(Rotation(0f, 0f), helper.calculateXY(turnedBy(30.0)))
        // 10 degrees, less the 0.1 threshold, times the x scale 25.
        val turn = helper.calculateXY(turnedBy(40.0))
        // A turn towards larger yaw comes out negative on x.
        assertEquals(-247.5f, turn.x, 0.001f)
        // A turn of yaw alone leaves y at exactly zero.
        assertEquals(0f, turn.y, 0f)
        // Inside the threshold nothing moves, and the baseline still follows.
        assertEquals(Rotation(0f, 0f), helper.calculateXY(turnedBy(40.05)))
        // The 0.05 step was dropped but still moved the baseline to 40.05, so 50.05 counts as 10
        // degrees, not 10.05, and gives 247.5 again.
        assertEquals(-247.5f, helper.calculateXY(turnedBy(50.05)).x, 0.001f)
        // Across the back, 179 to -179 is a turn of 2 degrees, not 358.
        helper.calculateXY(turnedBy(179.0))
        // (2 − 0.1) × 25 = 47.5, still negative because the yaw keeps growing past 180.
        assertEquals(-47.5f, helper.calculateXY(turnedBy(-179.0)).x, 0.001f)
    }

    @Test
    fun movementIsRoundedToFivePlaces() {
        // Threshold 0, no dampening and x scale 1 leave the raw change in degrees, so a third of a
        // degree exposes the rounding.
        val helper = HeadTrackerHelper(windowManager).apply {
            threshold = 0f
            applyDampening = false
            xScaleFactor = 1
        }
        helper.calculateXY(turnedBy(0.0))
        val x = helper.calculateXY(turnedBy(1.0 / 3)).x
        assertEquals(-0.33333f, x, 0.0001f)
        // x × 100000 must lie within 0.001 of a whole number, which holds only when x was rounded
        // to five decimal places.
        assertEquals((x * 1e5f).roundToInt().toFloat(), x * 1e5f, 0.001f)
    }

    @Test
    fun everyScreenRotationKeepsTheTurn() {
        for (rotation in listOf(Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270)) {
            // The display rotation is set before the helper is built, and every rotation must
            // still turn 10 degrees into the same -247.5.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation)
            val helper = HeadTrackerHelper(windowManager)
            helper.calculateXY(turnedBy(0.0))
            assertEquals(-247.5f, helper.calculateXY(turnedBy(10.0)).x, 0.001f)
        }
    }

    @Test
    fun thresholdIsStrictAndDampeningSubtractsIt() {
        // A value equal to the threshold counts as inside it and gives 0. With dampening the
        // threshold comes off the magnitude and the sign is kept, so 0.3 gives 0.2 and -0.3 gives
        // -0.2. Without dampening, 0.3 passes unchanged.
        assertEquals(0f, applyThreshold(0.1f, 0.1f, true), 0f)
        assertEquals(0f, applyThreshold(-0.05f, 0.1f, true), 0f)
        assertEquals(0.2f, applyThreshold(0.3f, 0.1f, true), 1e-6f)
        assertEquals(-0.2f, applyThreshold(-0.3f, 0.1f, true), 1e-6f)
        assertEquals(0.3f, applyThreshold(0.3f, 0.1f, false), 0f)
    }

    @Test
    fun anglesFoldIntoHalfATurn() {
        // Angles fold into the range from -180 up to but not including 180. 370 and 720 lose whole
        // turns, 350 becomes -10, -190 becomes 170, and 180 itself maps to -180.
        assertEquals(10f, angularRounding(370f), 1e-4f)
        assertEquals(-10f, angularRounding(350f), 1e-4f)
        assertEquals(170f, angularRounding(-190f), 1e-4f)
        assertEquals(-180f, angularRounding(180f), 0f)
        assertEquals(0f, angularRounding(720f), 0f)
    }
}
