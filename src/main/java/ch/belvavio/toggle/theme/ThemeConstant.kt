/*
 * Defines a fixed catalogue of eleven themes with ids 901 through 911. All of them share the same
 * centre-circle and background colours and differ only in their primary and secondary colours.
 * Callers reach a theme by its id through getTheme, or iterate themeList directly.
 */
package ch.belvavio.toggle.theme

import ch.belvavio.toggle.R

object ThemeConstant {
    /**
     * Colour arguments are R.color resource ids, not resolved colour values, so callers must
     * resolve them against a Context before drawing.
     */
    private val theme1 = Theme(901, "Bright White", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme1_primary_color, R.color.theme1_secondary_color )
    private val theme2 = Theme(902, "Milano Red", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme2_primary_color, R.color.theme2_secondary_color )
    private val theme3 = Theme(903, "Power Orange", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme3_primary_color, R.color.theme3_secondary_color )
    private val theme4 = Theme(904, "Tangerine", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme4_primary_color, R.color.theme4_secondary_color )
    private val theme5 = Theme(905, "Lime Yellow", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme5_primary_color, R.color.theme5_secondary_color )
    private val theme6 = Theme(906, "Matrix Green", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme6_primary_color, R.color.theme6_secondary_color )
    private val theme7 = Theme(907, "Aqua Green", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme7_primary_color, R.color.theme7_secondary_color )
    private val theme8 = Theme(908, "Beach Blue", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme8_primary_color, R.color.theme8_secondary_color )
    private val theme9 = Theme(909, "Velvet Blue", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme9_primary_color, R.color.theme9_secondary_color )
    private val theme10 = Theme(910, "Deep Purple", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme10_primary_color, R.color.theme10_secondary_color )
    private val theme11 = Theme(911, "Berry Pink", R.color.theme_center_circle_color, R.color.theme_bg_color, R.color.theme11_primary_color, R.color.theme11_secondary_color )

    /**
     * List order decides which entry getTheme checks first, and it makes theme1 the fallback at
     * index 0.
     */
    val themeList = arrayListOf(theme1, theme2, theme3, theme4, theme5, theme6, theme7, theme8, theme9, theme10, theme11)


    /**
     * Scans linearly and returns the first theme whose id matches, so getTheme(905) yields Lime
     * Yellow, and a duplicated id would resolve to its earlier entry.
     */
    fun getTheme(themeId: Int): Theme {
        for (theme in themeList) {
            if (themeId == theme.themeId) {
                return theme
            }
        }
        // Unknown id: fall back to the first theme
        return themeList[0]
    }
}
