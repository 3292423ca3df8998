/*
 * Shows a Wear list of Config entries supplied by the host activity and reports clicks as a
 * fragment result. On create it takes the activity as IConfigListProvider and registers a
 * broadcast receiver. finishInit reads the list id from the arguments. The list is requested again
 * on every resume and on each refresh broadcast. A click sends the entry and its finish and
 * refresh flags under FRAGMENT_RESULT_KEY, leaving navigation to whoever listens for that result.
 */
package ch.belvavio.core.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.R

/**
 * Keys of the result bundle built in onItemClick; CONFIG_LIST_BUNDLE instead keys the argument
 * holding the list id.
 */
const val BUNDLE_CONFIG: String = "frag_result_bundle_key"
const val CONFIG_LIST_BUNDLE: String = "config_list_bundle"
const val FRAGMENT_FINISHED: String = "fragment_finished_key"
const val FRAGMENT_RESULT_KEY: String = "frag_result_request_key"
const val FRAGMENT_RESUME: String = "fragment_resume_key"

class ConfigListFragment : SwipeDismissFragment(R.layout.config_list_fragment),
    ConfigMenuAdapter.ItemClickListener<Config> {
    private val TAG = javaClass.simpleName

    private val configAdapter: ConfigMenuAdapter = ConfigMenuAdapter()

    private lateinit var recyclerView: WearableRecyclerView
    private lateinit var configList: ArrayList<Config>
    private var configId: Int = NO_ID

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            populateConfigList()
        }
    }

    override fun inflateElements(inflatedView: View) {
        recyclerView = inflatedView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = WearableLinearLayoutManager(fragContext)
        recyclerView.adapter = configAdapter
        recyclerView.setScrollDegreesPerScreen(90f)
    }

    override fun finishInit() {
        // getInt yields 0, equal to NO_ID, when the key is absent, so only a null arguments bundle
        // leaves configId untouched.
        arguments?.getInt(CONFIG_LIST_BUNDLE)?.let { id ->
            configId = id
        }
        configAdapter.itemClickListener = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView = WearableRecyclerView(requireContext())
        // The cast is unchecked, so the host activity must implement IConfigListProvider or this
        // throws ClassCastException.
        configListProvider = activity as IConfigListProvider
        registerReceiver()
    }

    override fun onResume() {
        super.onResume()
        populateConfigList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver is removed once per created
        // fragment.
        unregisterReceiver()
    }

    private lateinit var configListProvider: IConfigListProvider

    /**
     * Replaces the adapter's options with a fresh list for configId; called on resume and on each
     * broadcast.
     */
    private fun populateConfigList() {
        configAdapter.itemClickListener = this
        configList = configListProvider.requestConfigList(configId)
        configAdapter.setConfigOptions(configList)
    }

    private fun registerReceiver() {
        IntentFilter().apply {
            addAction("com.action.refresh.inAppPurchaseData")
        }.also { intentFilter ->
            activity?.registerReceiver(receiver, intentFilter)
        }
    }

    private fun unregisterReceiver() {
        activity?.unregisterReceiver(receiver)
    }

    interface IConfigListProvider {
        fun requestConfigList(configId: Int): ArrayList<Config>
    }

    override fun onItemClick(position: Int, item: Config) {
        setFragmentResult(
            FRAGMENT_RESULT_KEY, bundleOf(
                BUNDLE_CONFIG to item,
                FRAGMENT_FINISHED to item.finishAfterClick,
                FRAGMENT_RESUME to item.refresh
            )
        )
    }
}
