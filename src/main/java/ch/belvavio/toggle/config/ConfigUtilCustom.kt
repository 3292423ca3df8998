/*
 * Defines the settings ids and builds the lists of entries the settings screen shows. Ids in 1..99
 * belong to the core lists, while the constants here mark the face's own request and result
 * entries. getConfigList picks a list by id and appends a blank header as the last entry.
 * Subtitles and icons come from current preferences, so those lists are rebuilt on each request;
 * only the color list is built once and reused.
 */
package ch.belvavio.toggle.config

import android.content.Context
import ch.belvavio.core.config.Config
import ch.belvavio.core.config.TYPE_HEADER
import ch.belvavio.core.config.getCoreConfigList
import ch.belvavio.toggle.R
import ch.belvavio.toggle.theme.ThemeConstant

/**
 * Ids that open a list are 0, 101 and 200; ids sent back when an entry is chosen are 110, 210, 220
 * and 300.
 */
const val CONFIG_MAIN = 0
const val CONFIG_COLOR_REQUEST = 101
const val CONFIG_COLOR_RESULT = 110
const val CONFIG_DISPLAY_MODE = 200
const val CONFIG_DISPLAY_MODE_CHANGE = 210
const val CONFIG_DISPLAY_MODE_LAYOUT = 220
const val CONFIG_AMBIENT_MODE = 300

// Custom start
private val colorList = ArrayList<Config>().apply {
    // Header
    add(
        Config(
            iconBgColor = 0, title = "Color", type = TYPE_HEADER
        )
    )
    // Added list of themes
    ThemeConstant.themeList.forEach {
        // Each theme becomes an entry with id CONFIG_COLOR_RESULT and its themeId as value, which
        // the settings screen turns back into a theme.
        add(
            Config(
                id = CONFIG_COLOR_RESULT,
                title = it.themeName,
                value = it.themeId,
                iconBgColor = it.secondaryColor
            )
        )
    }
    // A blank header closes the color list; getConfigList then adds another one after it.
    add(
        Config(
            iconBgColor = 0,
            title = "",
            type = TYPE_HEADER
        )
    )
}

/**
 * Example: configId 50 falls in 1..99 and gets the core list, 101 gets the color list, and 210
 * matches nothing, so the result holds only the trailing blank header. Entries are copied into a
 * new list, so the appended header never lands in colorList itself.
 */
fun getConfigList(ctx: Context, configId: Int): ArrayList<Config> {
    val list = ArrayList<Config>()
    val configList = when (configId) {
        CONFIG_MAIN -> getMainConfigList(ctx)
        in 1..99 -> getCoreConfigList(
            ctx,
            configId
        )
        CONFIG_COLOR_REQUEST -> getColorList()
        CONFIG_DISPLAY_MODE -> getChangeOnTapOptions(ctx)
        else -> arrayListOf()
    }
    configList.forEach { list.add(it) }
    list.apply {
        add(
            Config(
                iconBgColor = 0,
                title = "",
                type = TYPE_HEADER
            )
        )
    }
    return list
}

/**
 * Face-specific entries come first, followed by the core entries for the main list.
 */
private fun getMainConfigList(ctx: Context): ArrayList<Config> {
    return ArrayList<Config>().apply {
        getCustomConfigList(ctx).forEach {
            this.add(
                it
            )
        }
        getCoreConfigList(ctx, CONFIG_MAIN).forEach {
            this.add(
                it
            )
        }
    }
}
// Custom start
private fun getCustomConfigList(ctx: Context): ArrayList<Config> {
    val list = ArrayList<Config>()
    // The theme id is stored as a string; toInt throws NumberFormatException if the stored value
    // is not numeric.
    val themeId = getStringFromPreference(ctx, R.string.key_theme_id, "901").toInt()
    val theme = ThemeConstant.getTheme(themeId)
    val mode = getStringFromPreference(ctx, R.string.key_ambient_mode, "Time")
    list.apply {
        // Header
        add(
            Config(
                id = 0,
                title = ctx.getString(R.string.setting_title),
                type = TYPE_HEADER
            )
        )
        // Theme
        add(
            Config(
                id = CONFIG_COLOR_REQUEST,
                title = "Color",
                subtitle = theme.themeName,
                imageId = R.drawable.ic_color,
                isPremium = true
            )
        )
        // Display Mode has no subtitle because it opens a sub-list that shows its two settings.
        add(
            Config(
                id = CONFIG_DISPLAY_MODE,
                title = "Display Mode",
                imageId = R.drawable.ic_tap
            )
        )

        // Ambient Mode
        add(
            Config(
                id = CONFIG_AMBIENT_MODE,
                title = "Ambient Mode",
                subtitle = mode,
                imageId = R.drawable.ic_ambient,
                isPremium = true,
                refresh = true
            )
        )
    }

    return list
}

/**
 * Returns the same list instance on every call, built once when this file's properties are
 * initialised.
 */
fun getColorList(): ArrayList<Config> {
    return colorList
}

fun getChangeOnTapOptions(ctx: Context): ArrayList<Config> {
    val list = ArrayList<Config>()
    val layoutMode =
        PreferencesManagerCustom.getValue(
            ctx,
            ctx.getString(R.string.key_time_showing_mode),
            "vertical"
        )
    val showingMode =
        PreferencesManagerCustom.getValue(
            ctx,
            ctx.getString(R.string.key_should_change_on_tap),
            "off"
        )
    // Icons follow the stored values: "on" shows ic_touch and any other value ic_tap; "vertical"
    // shows ic_vertical and any other value ic_horizontal.
    val iconShowingMode = if (showingMode == "on") R.drawable.ic_touch else R.drawable.ic_tap
    val iconLayoutMode = if (layoutMode == "vertical") R.drawable.ic_vertical else R.drawable.ic_horizontal

    list.apply {
        add(
            Config(
                iconBgColor = 0,
                title = "Display Mode",
                type = TYPE_HEADER
            )
        )

        // Change on tap
        add(
            Config(
                id = CONFIG_DISPLAY_MODE_CHANGE,
                title = "Change on Tap",
                subtitle = showingMode,
                imageId = iconShowingMode,
                refresh = true
            )
        )
        // Vertical/Horizontal
        add(
            Config(
                id = CONFIG_DISPLAY_MODE_LAYOUT,
                title = "Vertical/Horizontal",
                subtitle = layoutMode,
                imageId = iconLayoutMode,
                refresh = true
            )
        )
    }

    return list
}

// Custom end

// Custom start
private fun getStringFromPreference(
    ctx: Context,
    stringResId: Int,
    defaultValue: String,
): String {
    // Resolves the key from a string resource before reading, so callers pass R.string ids instead
    // of key strings.
    val key = ctx.getString(stringResId)
    return PreferencesManagerCustom.getValue(ctx, key, defaultValue)
}
// Custom end
