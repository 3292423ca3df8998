package ch.belvavio.core.config

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.TestWatch
import ch.belvavio.core.R
import ch.belvavio.toggle.config.ConfigActivityHolder
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/** Opens the settings screen and reaches its rows as the user does: scrolls the shown list to a row, taps it. */
object ConfigRows {
    fun open(): ConfigActivityHolder =
            Robolectric.buildActivity(ConfigActivityHolder::class.java).setup().get().also { TestWatch.idle(100) }

    /** The row with [id] in the list the screen shows for [listId]. */
    fun row(activity: ConfigActivityHolder, listId: Int, id: Int): View {
        val list = activity.supportFragmentManager.findFragmentByTag(listId.toString())!!
                .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val position = activity.requestConfigList(listId).indexOfFirst { it.id == id }
        assertTrue("row $id in list $listId", position >= 0)
        list.scrollToPosition(position)
        TestWatch.idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun tap(activity: ConfigActivityHolder, listId: Int, id: Int) {
        row(activity, listId, id).findViewById<View>(R.id.itemLayout).performClick()
        TestWatch.idle(100)
    }

    fun subtitle(row: View) = row.findViewById<TextView>(R.id.subtitleView).text.toString()
}
