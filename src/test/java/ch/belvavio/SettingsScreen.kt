package ch.belvavio

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.R
import ch.belvavio.toggle.config.ConfigActivityHolder
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/**
 * Test helper: the settings screen (ConfigActivityHolder) driven as the user does. Rows are those of the
 * list on top, each scrolled into sight before it is read or tapped, so a short screen reaches them all.
 */
object SettingsScreen {
    fun open(): ConfigActivityHolder =
        Robolectric.buildActivity(ConfigActivityHolder::class.java).setup().get().also { TestWatch.idle(100) }

    /** The view of the screen on top. */
    fun top(activity: AppCompatActivity): View = activity.supportFragmentManager.fragments.last().requireView()

    /** The rows of the list on top. */
    fun rows(activity: ConfigActivityHolder): Sequence<View> = rows(top(activity).findViewById<RecyclerView>(R.id.recyclerView))

    /** Each row of [list], scrolled into sight in turn: read a row before taking the next, which may reuse its view. */
    fun rows(list: RecyclerView): Sequence<View> = sequence {
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            TestWatch.idle(20)
            yield(list.findViewHolderForAdapterPosition(position)!!.itemView)
        }
    }

    fun titles(activity: ConfigActivityHolder) = rows(activity).map { text(it, R.id.titleView) }.toList()

    /** Title and subtitle (when shown) of each row. */
    fun texts(activity: ConfigActivityHolder) =
        rows(activity).map { listOfNotNull(text(it, R.id.titleView), text(it, R.id.subtitleView)) }.toList()

    fun row(activity: ConfigActivityHolder, title: String): View = rows(activity).first { text(it, R.id.titleView) == title }

    /** The row of the Config with [id] in the list on top. */
    fun row(activity: ConfigActivityHolder, id: Int): View {
        val listId = activity.supportFragmentManager.fragments.last().tag!!.toInt()
        val position = activity.requestConfigList(listId).indexOfFirst { it.id == id }
        assertTrue("row $id in list $listId", position >= 0)
        return rows(activity).elementAt(position)
    }

    fun tap(activity: ConfigActivityHolder, title: String) = click(row(activity, title))

    fun click(view: View) {
        view.performClick()
        TestWatch.idle(100)
    }

    /** The text of the view [id] in [view], null when there is none or it is not shown. */
    fun text(view: View, id: Int): String? =
        view.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
}
