/*
 * Hosts the settings screen, where a ConfigResultHandler swaps list fragments in the fragment
 * holder, starting with the main list. Each list's entries come from getConfigList through
 * requestConfigList. When an entry is chosen, onResultReceived opens a sub-list for request ids.
 * For result ids it writes the new value to preferences and then calls updateConfigDataItem with
 * the same id, which the watch face listens for. Ids not handled here are ignored.
 */
package ch.belvavio.toggle.config

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.Core
import ch.belvavio.core.config.Config
import ch.belvavio.core.config.ConfigListFragment
import ch.belvavio.core.config.ConfigResultHandler
import ch.belvavio.core.config.ConfigResultHandler.Companion.updateConfigDataItem
import ch.belvavio.core.databinding.ConfigActivityHolderBinding
import ch.belvavio.toggle.PREMIUM_SKU
import ch.belvavio.toggle.R
import ch.belvavio.toggle.theme.ThemeConstant

class ConfigActivityHolder : AppCompatActivity(), ConfigListFragment.IConfigListProvider,
    ConfigResultHandler.IAppHolder {
    private val TAG = javaClass.simpleName

    private lateinit var binding: ConfigActivityHolderBinding
    private lateinit var configResultHandler: ConfigResultHandler
    private var evaluatedGauge = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen can open before the face has run: the purchase check must hold here too.
        Core.Setup.enablePremium(application, listOf(PREMIUM_SKU))
        binding = ConfigActivityHolderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The handler is given its fragment listeners first, then the main list (CONFIG_MAIN, id
        // 0) is shown in R.id.fragment_holder.
        configResultHandler = ConfigResultHandler(this, R.id.fragment_holder)
        configResultHandler.setFragmentListeners()
        configResultHandler.addConfigListFragment(CONFIG_MAIN)
    }

    override fun onResultReceived(config: Config) {
        // Request ids (101, 200) open a sub-list; result ids (110, 210, 220, 300) change a setting
        // and notify the face, always writing preferences before updateConfigDataItem so the new
        // value is stored by the time the id is sent.
        when (config.id) {
            CONFIG_COLOR_REQUEST -> {
                configResultHandler.addConfigListFragment(config.id)
            }
            CONFIG_COLOR_RESULT -> {
                // config.value holds the chosen theme's id, as set by the color list; the resolved
                // theme's id is what gets stored, as a string.
                val theme = ThemeConstant.getTheme(config.value)
                PreferencesManagerCustom.setValue(
                    applicationContext,
                    getString(R.string.key_theme_id),
                    theme.themeId.toString()
                )
                updateConfigDataItem(applicationContext, config.id)
            }
            CONFIG_DISPLAY_MODE -> {
                configResultHandler.addConfigListFragment(config.id)
            }

            CONFIG_DISPLAY_MODE_CHANGE -> {
                // Change on Tap
                val showingMode =
                    PreferencesManagerCustom.getValue(
                        applicationContext,
                        getString(R.string.key_should_change_on_tap),
                        "off"
                    )
                // Any stored value other than "off" counts as on, so "off" becomes "on" and
                // everything else, including "on", becomes "off".
                val newMode = if (showingMode == "off") "on" else "off"
                PreferencesManagerCustom.setValue(
                    applicationContext,
                    getString(R.string.key_should_change_on_tap),
                    newMode.trim().lowercase()
                )
                updateConfigDataItem(applicationContext, config.id)
            }
            CONFIG_DISPLAY_MODE_LAYOUT -> {
                // Vertical/Horizontal
                PreferencesManagerCustom.toggleLayout(applicationContext)
                updateConfigDataItem(applicationContext, config.id)
            }
            CONFIG_AMBIENT_MODE -> {
                val mode = PreferencesManagerCustom.getValue(
                    applicationContext,
                    getString(R.string.key_ambient_mode),
                    "Time"
                )
                // "Time" becomes "Full", and any other stored value, including "Full", becomes
                // "Time"; the default "Time" means a missing value flips to "Full".
                val newMode = if (mode == "Time") "Full" else "Time"
                PreferencesManagerCustom.setValue(
                    applicationContext,
                    getString(R.string.key_ambient_mode),
                    newMode
                )
                updateConfigDataItem(applicationContext, config.id)
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Called by the list fragments to fill a list; the id picks which list, as decided in
     * getConfigList.
     */
    override fun requestConfigList(configId: Int): ArrayList<Config> {
        return getConfigList(applicationContext, configId)
    }

    override fun isTokenValid(token: String): Boolean {
        return false
    }
}
