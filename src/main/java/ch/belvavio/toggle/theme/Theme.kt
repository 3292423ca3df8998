/*
 * Plain holder that pairs a numeric theme id and display name with four colour values, all
 * assigned together by the single constructor.
 */
package ch.belvavio.toggle.theme

class Theme {
    var themeId: Int = 0
    var themeName: String = ""
    var bgColor: Int = 0
    var centerCircleColor: Int = 0
    var primaryColor: Int = 0
    var secondaryColor: Int = 0

    /**
     * Parameter order puts centerCircleColor before bgColor, unlike the field order.
     */
    constructor(themeId: Int, themeName: String, centerCircleColor: Int, bgColor: Int, primaryColor: Int, secondaryColor: Int) {
        this.themeId = themeId
        this.themeName = themeName
        this.centerCircleColor = centerCircleColor
        this.bgColor = bgColor
        this.primaryColor = primaryColor
        this.secondaryColor = secondaryColor
    }
}
