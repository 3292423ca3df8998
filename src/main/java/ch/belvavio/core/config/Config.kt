/*
 * Describes one parcelable entry of a settings list: a header or an item according to the type
 * constants, text given as a string or a resource id, and flags that ConfigListFragment puts into
 * its fragment result on click.
 */
package ch.belvavio.core.config

import android.os.Parcelable
import ch.belvavio.core.R
import kotlinx.parcelize.Parcelize

/**
 * Default for id; ConfigListFragment also starts its requested list id at this value.
 */
const val NO_ID: Int = 0
const val TYPE_HEADER: Int = 1
const val TYPE_ITEM: Int = 2

@Parcelize
data class Config(
    val iconBgColor: Int = R.color.app_color_primary_light,
    val imageId: Int = 0,
    val imageTint: Int = 0,
    var id: Int = NO_ID,
    val title: String = "",
    val titleRes: Int = 0,
    var subtitle: String? = null,
    var subtitleRes: Int = 0,
    val textColor: Int = R.color.config_entry_text_default_color,
    var enabled: Boolean = true,
    val disabledMessage: String? = null,
    val type: Int = TYPE_ITEM,
    val value: Int = 0,
    val textValue: String = "",
    val replace: Boolean = false,
    val finishAfterClick: Boolean = false,
    val refresh: Boolean = false,
    var isIconRotating: Boolean = false,
    val isPremium: Boolean = false
) : Parcelable
