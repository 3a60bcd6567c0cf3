/*
 * Turns successive rotation-vector sensor samples into per-sample x and y movement amounts.
 * calculateXY builds a rotation matrix and remaps its axes for the current display rotation
 * through adjustedRotationMatrix. It then reads azimuth and pitch in degrees and subtracts the
 * previous sample's values. Each difference is wrapped by angularRounding, filtered by
 * applyThreshold, multiplied by its scale factor and rounded to five decimals. lastAzimuth,
 * lastPitch and initialized carry state between calls, so the first call only records a baseline
 * and returns (0, 0).
 */
package com.dorritix.headtrackerhelperlib

import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import java.math.BigDecimal
import java.math.RoundingMode

// Device Static HeadTracker Constants
// Threshold: Delta maximum/keepout limit for no movement when a threshold is exceeded mouse movement begins
// Dampening: Additional delta limit subtracted from the applied delta
// Scale Factor: Multiplication factor applied to the delta values giving the applied per sample movement distance
class HeadTrackerHelper (private val mWindowManager: WindowManager){

    /**
     * x holds the scaled azimuth change and y the scaled pitch change for one sample.
     */
    data class Rotation(val x: Float, val y: Float)

    // Setup defaults used by all HeadTrackers...
    companion object {
        const val THRESHOLD_DEFAULT = 0.1F
        const val DAMPENING_DEFAULT = true
        const val X_SCALE_FACTOR_DEFAULT = 25
        const val Y_SCALE_FACTOR_DEFAULT = 40

        /**
         * Deltas with magnitude at or below threshold become 0. Larger deltas pass through
         * unchanged without dampening. With dampening they are pulled toward zero by threshold, so
         * with threshold 0.1 a delta of 0.25 gives 0.15 and -0.25 gives -0.15. The result never
         * changes sign.
         */
        fun applyThreshold(delta: Float, threshold: Float, dampening: Boolean): Float{

            if (Math.abs(delta) > threshold){
                var dampening_delta = if (dampening) threshold else 0.0F

                return if (delta > 0) {
                    delta - (dampening_delta)
                } else {
                    delta + (dampening_delta)
                }
            }
            return 0.0F
        }

        // Reduces an angle in degrees to the range (-180, 180)
        fun angularRounding(rotation: Float): Float {
            // turns counts whole 360-degree turns in the magnitude, e.g. 725 gives 2 and -400
            // gives 1; the else branch is reached only for a rotation of 0.
            val turns = if (Math.abs(rotation) / 360.0F != 0.0F) {
                Math.floor((Math.abs(rotation) / 360.0F).toDouble()).toFloat()
            } else { 0.0F }

            var rotation_corrected = rotation

            // Whole turns are removed toward zero, so 725 becomes 5 and -400 becomes -40.
            if (turns != 0.0F) {
                if (rotation < 0) {
                    rotation_corrected = rotation + (turns * 360.0F)
                } else {
                    rotation_corrected = rotation - (turns * 360.0F)
                }
            }

            // The remainder, now within (-360, 360), is folded by one turn, e.g. 200 becomes -160
            // and -190 becomes 170; an input of exactly 180 returns -180 and -180 returns 180.
            if (rotation_corrected >= 180.0F) {
                rotation_corrected -= 360.0F
            }
            else if (rotation_corrected <= -180.0F) {
                rotation_corrected += 360.0F
            }

            return rotation_corrected
        }
    }

    /**
     * These tuning values are read on every calculateXY call, so changes apply from the next
     * sample on.
     */
    var threshold: Float = THRESHOLD_DEFAULT
    var applyDampening: Boolean = DAMPENING_DEFAULT
    var xScaleFactor: Int = X_SCALE_FACTOR_DEFAULT
    var yScaleFactor: Int = Y_SCALE_FACTOR_DEFAULT

    /**
     * Azimuth and pitch in degrees from the previous call, used as the base for the next delta.
     */
    private var lastAzimuth: Float = 0.0F
    private var lastPitch: Float = 0.0F

    /**
     * Stays false until the first sample has been recorded as a baseline.
     */
    private var initialized: Boolean = false

    fun calculateXY(rotationVector: FloatArray): Rotation{

        // Calculate angle differences
        var rotationMatrix = FloatArray(9)
        // The 3x3 rotation matrix is stored row by row in nine floats.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector)
        rotationMatrix = adjustedRotationMatrix(mWindowManager, rotationMatrix)

        val orientation = FloatArray(3)
        // getOrientation fills azimuth, pitch and roll in radians; roll is ignored here.
        SensorManager.getOrientation(rotationMatrix, orientation)

        // Extract the azimuth and pitch
        val azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
        val pitch   = Math.toDegrees(orientation[1].toDouble()).toFloat()

        // Calculate the Difference(from last time) and then apply threshold and Dampening
        var xOffset = azimuth - lastAzimuth
        // Wrapping keeps a crossing of the ±180 boundary small: going from 179 to -179 gives -358,
        // which wraps to 2.
        val xOffsetThreshold = applyThreshold(angularRounding(xOffset), threshold, applyDampening)

        var yOffset = pitch - lastPitch
        val yOffsetThreshold   = applyThreshold(angularRounding(yOffset), threshold, applyDampening)

       var rotation: Rotation

        if (initialized) {
            // Scale the thresholded deltas
            rotation = Rotation(round(xOffsetThreshold * xScaleFactor, 5), round(yOffsetThreshold * yScaleFactor, 5))

            lastAzimuth = azimuth
            lastPitch = pitch
        } else {
            // The first sample has no previous angles, so it only stores them and reports no
            // movement.
            initialized = true
            lastAzimuth = azimuth
            lastPitch = pitch
            rotation = Rotation(0.0F,0.0F)
        }

        return rotation
    }

    private fun round(number: Float, places: Int): Float {
        // Converting through the float's string form rounds the printed decimal digits rather than
        // the binary value, e.g. 12.500004 becomes 12.5 at five places.
        return BigDecimal(number.toString()).setScale(places, RoundingMode.HALF_UP).toFloat()
    }

    private fun adjustedRotationMatrix(windowManager: WindowManager, rotationMatrix: FloatArray): FloatArray
    {
        // Remap the axis based on screen orientation...
        val screenRotation = windowManager.defaultDisplay.rotation

        // With ROTATION_0, device X stays world X and device Z is used as world Y.
        var worldAxisX = SensorManager.AXIS_X

        var worldAxisY = SensorManager.AXIS_Z

        // Each 90-degree step swaps or negates the axes so that the same head motion moves the
        // same way on screen; any value not listed keeps the defaults.
        when (screenRotation) {

            Surface.ROTATION_90 -> {
                worldAxisX = SensorManager.AXIS_Z
                worldAxisY = SensorManager.AXIS_MINUS_X
            }

            Surface.ROTATION_180 -> {
                worldAxisX = SensorManager.AXIS_MINUS_X
                worldAxisY = SensorManager.AXIS_MINUS_Z
            }

            Surface.ROTATION_270 -> {
                worldAxisX = SensorManager.AXIS_MINUS_Z
                worldAxisY = SensorManager.AXIS_X
            }

        }

        val adjustedRotationMatrix = FloatArray(9)
        // remapCoordinateSystem needs an output array separate from its input, hence the new
        // array.
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisX, worldAxisY, adjustedRotationMatrix)
        return adjustedRotationMatrix
    }

}
