/*
 * Routes configuration results that fragments in one container of an AppCompatActivity send back
 * through the fragment result API. Ids in the core range are handled here by opening further
 * fragments, starting billing calls, opening Play Store pages or changing the complication layout.
 * Ids outside that range go to the host activity through IAppHolder. A stack of tags mirrors every
 * fragment added through addFragment, and the single result listener pops it when a fragment
 * reports itself finished, then calls onResume on the fragment now on top. Results are only
 * processed after setFragmentListeners has been called.
 */
package ch.belvavio.core.config

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat.startActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.complication.ComplicationSelectionFragment
import ch.belvavio.core.complication.WearOsComplicationsManager
import ch.belvavio.core.dataflow.DataSender
import ch.belvavio.core.fit.FitPermissionFragment
import ch.belvavio.core.location.LocationSearchFragment
import ch.belvavio.core.promo.PromoCodeSuccessFragment
import ch.belvavio.core.promo.PromotionInputFragment
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.weather.WeatherController

import com.google.android.gms.wearable.DataMap

import java.util.Stack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConfigResultHandler(
        private val rootActivity: AppCompatActivity,
        private val containerId: Int) {

    /**
     * Every fragment transaction in this class goes through the activity's support manager, so
     * tags looked up here are the ones given in addFragment.
     */
    private val fragManager: FragmentManager = rootActivity.supportFragmentManager
    private val context: Context = rootActivity.applicationContext
    private val TAG = this::class.java.simpleName

    /**
     * The cast throws ClassCastException when the handler is built if the activity does not
     * implement IAppHolder.
     */
    private val mainAppHolder: IAppHolder = rootActivity as IAppHolder
    private val configParser: ConfigResultParser = ConfigResultParser(context)

    // Keep track always of last attached fragment
    private val fragmentsStack: Stack<String> = Stack()

    /**
     * The weather subscription is keyed by TAG, and each update re-resumes the fragment tagged
     * "3". Purchases are refreshed on the main dispatcher only when no premium flag is stored.
     */
    init {
        WeatherController.getInstance(context).subscribe(
                TAG
        ) {
            onWeatherDataUpdate()
        }

        if (!CorePreferenceHelper.isPremium(context)) {
            CoroutineScope(Dispatchers.Main).launch {
                Core.billingManager.refreshPurchases()
            }
        }
    }

    /**
     * Host callbacks: onResultReceived gets configs whose id is outside 1..MAX_CORE_CONFIG_NUMBER,
     * and isTokenValid judges the promo code carried in config.title.
     */
    interface IAppHolder {
        fun onResultReceived(config: Config)

        fun isTokenValid(token: String): Boolean
    }

    /**
     * The listener is tied to rootActivity's lifecycle. Each bundle may carry a Config plus two
     * flags, resume and finished, which pick the fragment to refresh afterwards.
     */
    fun setFragmentListeners() {
        // Unique listener for all fragments with a fragment.setFragmentResult
        fragManager.setFragmentResultListener(
                "frag_result_request_key",
                rootActivity
        ) { _, bundle ->
            val config = bundle.getParcelable<Config>("frag_result_bundle_key")
            // The resume flag reads the top tag without popping it. The finished flag pops and
            // removes the top fragment, then takes the new top, so it wins when both flags are
            // set.
            var lastFragId: String? = null
            if (bundle.getBoolean("fragment_resume_key")) {
                lastFragId = fragmentsStack.last()
            }
            if (bundle.getBoolean("fragment_finished_key")) {
                // If this pop empties the stack, the activity is finished and lastFragId stays
                // null, so nothing is resumed.
                removeLastFrag()
                if (!fragmentsStack.empty()) {
                    lastFragId =
                            fragmentsStack.last()
                }
            }
            // A config with id 0 or a negative id, for example, skips handleResult and goes
            // straight to the host.
            if (config != null) {
                if (config.id in 1..MAX_CORE_CONFIG_NUMBER) {
                    handleResult(config)
                } else {
                    mainAppHolder.onResultReceived(config)
                }
            }
            if (lastFragId != null) {
                // onResume is called directly as a refresh signal, so the fragment redraws from
                // the config the previous step may have changed.
                val lastFragment: Fragment? = fragManager.findFragmentByTag(lastFragId)
                lastFragment?.onResume()
            }
        }
    }

    /**
     * Lists are tagged with their id in decimal, so configId 7 gets the tag "7".
     * onWeatherDataUpdate relies on this numbering.
     */
    fun addConfigListFragment(configId: Int) {
        val args = bundleOf(
                "config_list_bundle" to configId
        )
        addFragment(ConfigListFragment(), args, configId.toString())
    }

    private fun onWeatherDataUpdate() {
        val fragment: Fragment? = fragManager.findFragmentByTag("3")
        fragment?.onResume()
    }

    /**
     * Core ids open a fragment or start an action. The literal ids 4, 5, 50, 42 and 41 cover
     * premium, promo and billing test actions, and any other id in range goes to
     * ConfigResultParser.
     */
    private fun handleResult(config: Config) {
        when (config.id) {
            // Screen time first opens a confirmation. CONFIG_CONFIRM_SCREEN, sent when it is
            // accepted, then opens the screen-time list.
            CONFIG_SCREEN_TIME -> {
                askScreenTimeConfirmation()
            }
            CONFIG_CONFIRM_SCREEN -> {
                addConfigListFragment(CONFIG_SCREEN_TIME)
            }
            // GOOGLE COMPLICATIONS
            CONFIG_COMPLICATION_SELECTION -> {
                openComplicationSelection()
            }
            CONFIG_COMPLICATION_CHANGE_LAYOUT -> {
                WearOsComplicationsManager.getInstance(context).selectNextLayout(context)
            }
            CONFIG_COMPLICATION_LAYOUT -> {
                addConfigListFragment(CONFIG_COMPLICATION_LAYOUT)
            }
            CONFIG_FIT -> {
                addConfigListFragment(CONFIG_FIT)
            }
            CONFIG_FIT_ACCOUNT -> {
                addFragment(FitPermissionFragment(), Bundle(), "fit_account")
            }
            // Premium configuration tags
            4 -> {
                openPurchase()
            }
            5 -> {
                val emptyArgs = Bundle()
                addFragment(PromotionInputFragment(), emptyArgs, "promo_input")
            }
            50 -> {
                // Premium is stored only when the host accepts the token, and a rejected code just
                // shows a toast.
                if (mainAppHolder.isTokenValid(config.title)) {
                    val emptyArgs = Bundle()
                    addFragment(PromoCodeSuccessFragment(), emptyArgs, "promo_success")
                    CorePreferenceHelper.savePremiumStatus(context, true)
                } else {
                    RepeatSafeToast.show(context, R.string.promo_warning)
                }
            }
            42 -> {
                testPremiumRoutine()
            }
            41 -> {
                consumePremium()
            }
            CONFIG_MORE_DIALS -> {
                openMoreDials()
            }
            // Weather sources
            CONFIG_WEATHER_LOCATION -> {
                addFragment(WeatherConfigFragment(), Bundle(), "weather_config_fragment")
            }
            CONFIG_WEATHER -> {
                addConfigListFragment(CONFIG_WEATHER)
            }
            CONFIG_WEATHER_SEARCH_LOCATION_QUERY -> {
                addFragment(LocationSearchFragment(placesApiKey = Core.Setup.placesApiKey), Bundle(), "location_search_fragment")
            }
            else -> {
                // 'Niche' configurations will be handled directly in each app
                configParser.handleResult(config)

            }
        }
    }

    /**
     * The purchase flow is only launched while no premium flag is stored.
     */
    private fun openPurchase() {
        if (!CorePreferenceHelper.isPremium(context))
            Core.billingManager.launchPurchaseFlow(rootActivity as Activity)
        else
            RepeatSafeToast.show(context, "You are already premium")
    }

    /**
     * Each SKU is consumed in its own GlobalScope coroutine, so the calls run concurrently and are
     * not tied to the activity's lifecycle.
     */
    private fun consumePremium() {
        val skuList = Core.Setup.skus
        skuList.forEach {
            GlobalScope.launch {
                Core.billingManager.consumeInAppPurchase(it)
            }
        }
    }

    private fun testPremiumRoutine() {
        GlobalScope.launch {
            Core.billingManager.refreshPurchases()
        }
    }

    private fun openMoreDials() {
        openPlayStore(PageType.MoreDial, context.packageName)
    }

    /**
     * Intents are started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added before each start.
     */
    private fun openPlayStore(type: PageType, packageName: String) {
        val uri = when (type) {
            PageType.MoreDial -> Uri.parse("https://play.google.com/store/apps/dev?id=8500192684173188557")
            else /*PageType.Details*/ -> Uri.parse("market://details?id=$packageName")
        }
        var intent: Intent
        try {
            intent = Intent(Intent.ACTION_VIEW, uri)
            intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            // The first URI had no handler. Details pages only show a toast, while the developer
            // page falls back to this app's details web link, and to the toast when that has none.
            when (type) {
                PageType.MoreDial -> try {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    startActivity(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
                } catch (e: ActivityNotFoundException) {
                    RepeatSafeToast.show(context, "Unable to load, Please try again later!")
                }
                else /*PageType.Details*/ -> {
                    RepeatSafeToast.show(context, "Unable to load, Please try again later!")
                }
            }
        }
    }

    /**
     * Within this class only MoreDial is passed. Details is reached through the else branch.
     */
    enum class PageType {
        Details, MoreDial
    }

    /**
     * The confirmation fragment gets its title and message as arguments.
     */
    private fun askScreenTimeConfirmation() {
        val args = bundleOf(
                "title" to context.getString(R.string.confirm_title),
                "message" to context.getString(R.string.confirm_message)
        )
        addFragment(ConfirmScreentimeFragment(), args, "confirm_screen")
    }

    /**
     * The tag is pushed before the asynchronous commit and also names the back stack entry. It is
     * the key that removeLastFrag and the result listener later use with findFragmentByTag.
     */
    fun addFragment(fragment: Fragment, bundle: Bundle, fragmentTag: String) {
        fragmentsStack.add(fragmentTag)
        fragment.arguments = bundle
        fragManager.beginTransaction().apply {
            add(containerId, fragment, fragmentTag)
            addToBackStack(fragmentTag)
            commit()
        }
    }

    /**
     * The tag is popped even when no fragment with it is found. commitNow removes the fragment
     * synchronously, before the listener looks up the new top. Closing the last tracked fragment
     * finishes the activity.
     */
    private fun removeLastFrag() {
        val lastTag: String = fragmentsStack.pop()
        fragManager.findFragmentByTag(lastTag)?.apply {
            fragManager.beginTransaction().remove(this).commitNow()
        }
        if (fragmentsStack.isEmpty()) {
            rootActivity.finish()
        }
    }

    private fun openComplicationSelection() {
        val fragment = ComplicationSelectionFragment()
        addFragment(fragment, Bundle(), "ComplicationSelectionFragment")
    }

    companion object {
        /**
         * Static so it can be called without a handler. It sends a DataMap holding request_id
         * under "/settings/config/" through DataSender.
         */
        fun updateConfigDataItem(context: Context, settingId: Int) {
            DataMap().also {
                it.putInt("request_id", settingId)
                val sender = DataSender("/settings/config/", it, context)
                sender.start()
            }
        }
    }
}
