/*
 * Groups complication intents under an id (default -1), an optional name and an icon resource.
 */
package ch.belvavio.core.complication

import java.util.ArrayList

data class ComplicationsLayout(
    var id: Int = -1,
    var intents : ArrayList<ComplicationIntent>,
    var name : String? = null,
    var iconRes: Int? = null
)
