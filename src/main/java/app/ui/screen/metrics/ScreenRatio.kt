package app.ui.screen.metrics

/**
 * Share of the screen height given to views sized by setHeightToScreenRatio.
 */
object ScreenRatio {

    /**
     * The screen height is divided by this value: such views take a third of the screen.
     */
    fun heightDivisor(): Double = 3.0
}
