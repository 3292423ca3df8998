package ch.belvavio.toggle.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.TestWatch
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.config.ConfigResultHandler
import ch.belvavio.core.config.IN_APP_PURCHASE_ACTION
import ch.belvavio.core.enums.NotificationStatus
import ch.belvavio.core.enums.ScreenTime
import ch.belvavio.core.enums.TimeFormat
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.widget.CircledImageView
import ch.belvavio.toggle.R
import ch.belvavio.toggle.theme.ThemeConstant
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1600dp")
class ConfigActivityHolderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var face: TestWatch.Face
    private val sent = mutableListOf<Int>()
    private val listener = DataClient.OnDataChangedListener { events ->
        events.filter { it.dataItem.uri.path == "/settings/config/" }
            .forEach { sent += DataMapItem.fromDataItem(it.dataItem).dataMap.getInt("request_id") }
    }

    @Before
    fun setUp() {
        TestWatch.reset()
        (RepeatSafeToast::class.java.getDeclaredField("lastShown").apply { isAccessible = true }
            .get(RepeatSafeToast) as MutableMap<*, *>).clear()
        face = TestWatch.startFace()
        Wearable.getDataClient(context).addListener(listener)
    }

    @After
    fun tearDown() = face.stop()

    private fun open() = Robolectric.buildActivity(ConfigActivityHolder::class.java).setup().visible().get()
        .also { TestWatch.idle(100) }

    private fun ConfigActivityHolder.top() = supportFragmentManager.fragments.last().requireView()

    private fun ConfigActivityHolder.rows(): List<View> {
        val list = top().findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int): String? =
        findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun ConfigActivityHolder.titles() = rows().map { it.text(R.id.titleView) }

    private fun ConfigActivityHolder.row(title: String) = rows().first { it.text(R.id.titleView) == title }

    private fun ConfigActivityHolder.tap(title: String) = click(row(title))

    private fun click(view: View) {
        view.performClick()
        TestWatch.idle(100)
    }

    private fun View.icon(): Drawable? = findViewById<CircledImageView>(R.id.configIcon).imageDrawable

    private fun Drawable?.isRes(res: Int) =
        (this as BitmapDrawable).bitmap.sameAs((context.getDrawable(res) as BitmapDrawable).bitmap)

    /** The user swipes the top screen away to the right. */
    private fun ConfigActivityHolder.swipe() {
        val view = top()
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        fun send(action: Int, x: Float, dt: Long) =
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, 10f + it * view.width * 0.08f, it * 20L) }
        send(MotionEvent.ACTION_UP, view.width * 0.9f, 220)
        TestWatch.idle(1000)
    }

    /** The screen sends its data items on a thread of their own; waits until they reach the listener. */
    private fun awaitSent(count: Int): List<Int> {
        repeat(300) { if (sent.size >= count) return sent.toList(); Thread.sleep(10); TestWatch.idle() }
        return sent.toList()
    }

    private fun field(owner: Any, name: String, type: Class<*> = owner.javaClass): Any =
        type.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun stored(key: Int) = PreferencesManagerCustom.getValue(context, context.getString(key))

    @Test
    fun mainListShowsTheFaceRowsThenTheCoreRows() {
        val rows = open().rows()
        val expected = listOf(
            Triple("Settings", null, 0),
            Triple("Color", "Bright White", R.drawable.ic_color),
            Triple("Display Mode", null, R.drawable.ic_tap),
            Triple("Ambient Mode", "Time", R.drawable.ic_ambient),
            Triple("Complications", null, R.drawable.ic_add_circle_outline),
            Triple("Show tap", "On", R.drawable.ic_tap),
            Triple("Screen time", "5 s", R.drawable.ic_brightness),
            Triple("Notifications", "Top and bottom", R.drawable.ic_notif),
            Triple("Time format", "24 hour", R.drawable.ic_access_time),
            Triple("More dials", null, R.drawable.ic_more),
            Triple("Buy premium", null, R.drawable.ic_buy),
            Triple("Promotion code", null, R.drawable.gift_icon),
            Triple("", null, 0)
        )
        assertEquals(expected.map { it.first to it.second }, rows.map { it.text(R.id.titleView) to it.text(R.id.subtitleView) })
        rows.zip(expected).filter { it.second.third != 0 }.forEach { (row, e) ->
            assertTrue(e.first, row.icon().isRes(e.third))
        }
    }

    @Test
    fun colorIsPremiumThenChoosingAThemeStoresItAndTellsTheFace() {
        val locked = open()
        val color = locked.row("Color")
        assertEquals(Color.GRAY, color.findViewById<TextView>(R.id.titleView).currentTextColor)
        click(color)
        assertEquals(context.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast())
        assertEquals(1, locked.supportFragmentManager.fragments.size)

        CorePreferenceHelper.savePremiumStatus(context, true)
        val activity = open()
        activity.tap("Color")
        val themes = ThemeConstant.themeList
        assertEquals(listOf("Color") + themes.map { it.themeName } + listOf("", ""), activity.titles())
        activity.rows().drop(1).zip(themes).forEach { (row, theme) ->
            val circle = row.findViewById<CircledImageView>(R.id.configIcon).circleColorStateList.defaultColor
            assertEquals(theme.themeName, context.getColor(theme.secondaryColor), circle)
        }
        activity.tap("Milano Red")
        assertEquals("902", stored(R.string.key_theme_id))
        assertEquals(listOf(110), awaitSent(1))
        activity.swipe()
        assertEquals("Milano Red", activity.row("Color").text(R.id.subtitleView))
    }

    @Test
    fun displayModeSubListTogglesChangeOnTapAndTheLayout() {
        val activity = open()
        activity.tap("Display Mode")
        assertEquals(listOf("Display Mode", "Change on Tap", "Vertical/Horizontal", ""), activity.titles())
        assertEquals("off", activity.row("Change on Tap").text(R.id.subtitleView))
        assertTrue(activity.row("Change on Tap").icon().isRes(R.drawable.ic_tap))
        assertEquals("vertical", activity.row("Vertical/Horizontal").text(R.id.subtitleView))
        assertTrue(activity.row("Vertical/Horizontal").icon().isRes(R.drawable.ic_vertical))

        activity.tap("Change on Tap")
        assertEquals("on", stored(R.string.key_should_change_on_tap))
        assertEquals(listOf(210), awaitSent(1))
        activity.tap("Vertical/Horizontal")
        assertEquals("horizontal", stored(R.string.key_time_showing_mode))
        assertEquals(listOf(210, 220), awaitSent(2))

        activity.swipe()
        activity.tap("Display Mode")
        assertEquals("on", activity.row("Change on Tap").text(R.id.subtitleView))
        assertTrue(activity.row("Change on Tap").icon().isRes(R.drawable.ic_touch))
        assertEquals("horizontal", activity.row("Vertical/Horizontal").text(R.id.subtitleView))
        assertTrue(activity.row("Vertical/Horizontal").icon().isRes(R.drawable.ic_horizontal))
        activity.tap("Change on Tap")
        assertEquals("off", stored(R.string.key_should_change_on_tap))
    }

    @Test
    fun ambientModeTogglesTimeAndFull() {
        CorePreferenceHelper.savePremiumStatus(context, true)
        val activity = open()
        activity.tap("Ambient Mode")
        assertEquals("Full", stored(R.string.key_ambient_mode))
        activity.tap("Ambient Mode")
        assertEquals("Time", stored(R.string.key_ambient_mode))
        assertEquals(listOf(300, 300), awaitSent(2))
    }

    @Test
    fun showTapTogglesTheSettingAndTellsTheFeedbackPainter() {
        open().tap("Show tap")
        assertFalse(CorePreferenceHelper.shouldShowTap(context))
        val painters = field(face.service, "painterManager")
        val feedback = field(painters, "feedBackPainter", painters.javaClass.superclass)
        assertEquals(false, field(feedback, "isVisible", feedback.javaClass.superclass))
    }

    @Test
    fun screenTimeAsksFirstThenStoresTheChoiceAndHoldsTheWakeLock() {
        val activity = open()
        activity.tap("Screen time")
        assertEquals(context.getString(R.string.confirm_title), activity.top().text(R.id.titleView))
        assertEquals(context.getString(R.string.confirm_message), activity.top().text(R.id.messageView))
        click(activity.top().findViewById(R.id.closeBtn))
        assertEquals(listOf("Settings"), activity.titles().take(1))
        assertEquals(ScreenTime.Time5, CorePreferenceHelper.getScreenTime(context))

        activity.tap("Screen time")
        click(activity.top().findViewById(R.id.okBtn))
        assertEquals(
            listOf("Screen time") + listOf(5, 10, 15, 20, 30, 60).map { "$it seconds" } + "",
            activity.titles()
        )
        activity.tap("30 seconds")
        assertEquals(ScreenTime.Time30, CorePreferenceHelper.getScreenTime(context))
        val lock = ShadowPowerManager.getLatestWakeLock()
        TestWatch.idle(29_000)
        assertTrue(lock.isHeld)
        TestWatch.idle(2_000)
        assertFalse(lock.isHeld)
    }

    @Test
    fun notificationsCycleThroughTheFourPlaces() {
        val activity = open()
        val seen = (1..4).map {
            activity.tap("Notifications")
            CorePreferenceHelper.getNotificationStatus(context)
        }
        assertEquals(
            listOf(NotificationStatus.ShowTop, NotificationStatus.ShowBottom, NotificationStatus.ShowNone, NotificationStatus.ShowBoth),
            seen
        )
        assertEquals(listOf(12, 12, 12, 12), awaitSent(4))
    }

    @Test
    fun timeFormatTogglesAndTheFaceShowsAmPm() {
        // In ambient the face draws the time alone; AM/PM goes in the band under it.
        fun amPmInk() = (280 until 330).sumOf { y -> (180 until 274).count { x -> face.holder.bitmap.getPixel(x, y) != 0 } }
        face.engine.onAmbientModeChanged(true)
        face.engine.onTimeTick()
        face.run()
        assertEquals(0, amPmInk())
        open().tap("Time format")
        assertEquals(TimeFormat.Format12, CorePreferenceHelper.getTimeFormat(context))
        assertEquals(listOf(11), awaitSent(1))
        face.engine.onTimeTick()
        face.run()
        assertTrue(amPmInk() > 0)
    }

    @Test
    fun moreDialsOpensTheStoreDeveloperPage() {
        open().tap("More dials")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/dev?id=8500192684173188557", intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun promotionCodeIsCheckedByTheAppAndRefused() {
        val activity = open()
        val handler = ConfigActivityHolder::class.java.getDeclaredField("configResultHandler").apply { isAccessible = true }.get(activity)
        val holderField = ConfigResultHandler::class.java.getDeclaredField("mainAppHolder").apply { isAccessible = true }
        val tokens = mutableListOf<String>()
        holderField.set(handler, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigResultHandler.IAppHolder::class.java)) { _, m, args ->
            if (m.name == "isTokenValid") tokens += args[0] as String
            m.invoke(activity, *args)
        })
        listOf("  Summer2024 ", "").forEach { code ->
            activity.tap("Promotion code")
            activity.top().findViewById<TextView>(R.id.etToken).text = code
            click(activity.top().findViewById(R.id.btRedeem))
            assertEquals(listOf("Settings"), activity.titles().take(1))
            assertEquals(context.getString(R.string.promo_warning), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            (RepeatSafeToast::class.java.getDeclaredField("lastShown").apply { isAccessible = true }
                .get(RepeatSafeToast) as MutableMap<*, *>).clear()
        }
        assertEquals(listOf("summer2024", ""), tokens)
        assertFalse(CorePreferenceHelper.isPremium(context))
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun complicationSlotsOpenTheChooserAndTakeItsResult() {
        CorePreferenceHelper.savePremiumStatus(context, true)
        val activity = open()
        activity.tap("Complications")
        val cm = WearOsComplicationsManager.getInstance(context)
        val ids = cm.getComplicationsIds().map { it.value }
        val slots = ids.map { id -> id to (activity.top() as android.view.ViewGroup).getChildAt(ids.indexOf(id) + 1) }
        slots.forEach { (id, slot) ->
            val bounds = cm.findBoundsById(id)
            assertEquals(bounds, Rect(slot.left, slot.top, slot.right, slot.bottom))
            assertTrue(slot.findViewById<ImageView>(R.id.complication_background).drawable.isRes(R.drawable.add_complication))
        }
        val (id, slot) = slots[0]
        fun choose(): Intent {
            click(slot.findViewById(R.id.complication_icon))
            val request = shadowOf(activity).nextStartedActivityForResult
            val chooser = Robolectric.buildActivity(ComplicationHelperActivity::class.java, request.intent).create().get()
            shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
            TestWatch.idle(100)
            return request.intent
        }
        val intent = choose()
        assertEquals(id, intent.getIntExtra("android.support.wearable.complications.EXTRA_COMPLICATION_ID", -1))
        assertArrayEquals(cm.getSupportedTypesFromId(id), intent.getIntArrayExtra("android.support.wearable.complications.EXTRA_SUPPORTED_TYPES"))
        assertTrue(CorePreferenceHelper.isFlagSet(context, id.toString()))
        assertTrue(slot.findViewById<ImageView>(R.id.complication_background).drawable.isRes(R.drawable.added_complication))
        assertTrue(slot.findViewById<ImageView>(R.id.complication_icon).drawable != null)
        assertEquals(listOf(60), awaitSent(1))

        val date = ComplicationHelperActivity.getChosenProvider(cm.componentName, id)
        ComplicationHelperActivity.setNextChoice(null)
        try { choose() } finally { ComplicationHelperActivity.setNextChoice(date) }
        assertFalse(CorePreferenceHelper.isFlagSet(context, id.toString()))
        assertNull(slot.findViewById<ImageView>(R.id.complication_icon).drawable)
    }

    @Test
    fun swipingClosesTheTopScreenAndTheLastOneFinishes() {
        val activity = open()
        activity.tap("Display Mode")
        activity.swipe()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertFalse(activity.isFinishing)
        activity.swipe()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseDataBroadcastRebuildsTheOpenList() {
        val activity = open()
        CorePreferenceHelper.savePremiumStatus(context, true)
        context.sendBroadcast(Intent(IN_APP_PURCHASE_ACTION).setPackage(context.packageName))
        TestWatch.idle(100)
        assertFalse(activity.titles().contains("Buy premium"))
        assertFalse(activity.titles().contains("Promotion code"))
    }
}
