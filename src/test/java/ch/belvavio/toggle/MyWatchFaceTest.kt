package ch.belvavio.toggle

import android.content.Context
import ch.belvavio.TestWatch
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.utils.CorePreferenceHelper
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyWatchFaceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var face: TestWatch.Face? = null

    @Before
    fun setUp() = TestWatch.reset()

    @After
    fun tearDown() {
        face?.stop()
    }

    @Test
    fun watchFaceStyleFollowsTheNotificationSetting() {
        // 4 = ShowNone hides the status bar and the notification indicator
        CorePreferenceHelper.saveNotificationStatus(context, NotificationStatus.ShowNone)
        face = TestWatch.startFace()
        val style = face!!.engine.watchFaceStyle
        assertTrue(style.acceptsTapEvents)
        assertTrue(style.hideStatusBar)
        assertTrue(style.hideNotificationIndicator)
    }

    @Test
    fun creatingTheEngineHoldsTheWakeLockForTheStoredScreenTime() {
        CorePreferenceHelper.saveScreenTime(context, ScreenTime.Time10)
        face = TestWatch.startFace(visible = false)
        val lock = ShadowPowerManager.getLatestWakeLock()
        TestWatch.idle(9_000)
        assertTrue(lock.isHeld)
        TestWatch.idle(2_000)
        assertFalse(lock.isHeld)
    }
}
