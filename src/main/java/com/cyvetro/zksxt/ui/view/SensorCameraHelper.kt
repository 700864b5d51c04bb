package com.cyvetro.zksxt.ui.view

import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Refocuses the camera after the phone has been moved: the accelerometer marks a clear movement,
 * and once the readings have stayed calm for a moment the camera autofocuses. stopHelper() ends it.
 */
@Suppress("DEPRECATION") // android.hardware.Camera, as CheckCameraActivity uses it
class SensorCameraHelper(private val camera: Camera?, context: Context) {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var hasLast = false
    private var moving = false
    private var lastMoveAt = 0L

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val now = SystemClock.uptimeMillis()
            if (hasLast) {
                val dx = x - lastX
                val dy = y - lastY
                val dz = z - lastZ
                val delta = sqrt(dx * dx + dy * dy + dz * dz)
                if (delta > MOVE_THRESHOLD) {
                    moving = true
                    lastMoveAt = now
                } else if (moving && now - lastMoveAt > SETTLE_MS) {
                    // The phone has come to rest after a movement: focus on the new scene.
                    moving = false
                    focus()
                }
            }
            lastX = x
            lastY = y
            lastZ = z
            hasLast = true
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            // Only the readings matter here, not their accuracy.
        }
    }

    init {
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun focus() {
        try {
            camera?.autoFocus(null)
        } catch (e: RuntimeException) {
            // The camera may be released or not previewing any more.
            e.printStackTrace()
        }
    }

    fun stopHelper() {
        sensorManager?.unregisterListener(listener)
    }

    private companion object {
        /** m/s² of change between two readings that counts as a movement */
        const val MOVE_THRESHOLD = 1.4f
        /** how long the readings must stay calm before focusing */
        const val SETTLE_MS = 500L
    }
}
