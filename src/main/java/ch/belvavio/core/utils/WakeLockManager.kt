package ch.belvavio.core.utils

import android.os.PowerManager
import android.util.Log

/**
 * WakeLock-Manager to handle the wakelock release and wake
 */
class WakeLockManager private constructor() {

    companion object {
        private val TAG = this::class.java.simpleName
        private var wakeLockManager: WakeLockManager? = null
        private var wakeLock: PowerManager.WakeLock? = null


        /**
         * set the power manager
         */
        fun setPowerManager(powerManager: PowerManager) {
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager()
            }

            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK,
                    TAG
            )
        }

        /**
         * get the WakeLock Instance
         */
        fun getInstance(): WakeLockManager {
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager()
            }

            return wakeLockManager!!
        }


        /**
         * release the wake lock
         */
        private fun releaseWakeLock() {
            // isHeld is checked because releasing a lock that is not held throws.
            if (wakeLock != null && wakeLock!!.isHeld) {
                wakeLock!!.release()
                Log.i(TAG, "Wake lock releasing")
            }
        }


        /**
         * set the time for which the screen should be awake
         */
        fun setScreenTime(sec: Int) {
            // release the wakelock before set a new time
            releaseWakeLock()
            // Releasing first ensures only the new timeout is in effect.
            Log.i(TAG, "New lock time: " + sec + " seconds")
            // acquire the wake lock for sec seconds (in milliseconds), -1 gives 10 milliseconds
            wakeLock?.acquire((if (sec == -1) 10 else sec * 1000).toLong())
        }
    }

}
