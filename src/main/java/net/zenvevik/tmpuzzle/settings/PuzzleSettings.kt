package net.zenvevik.tmpuzzle.settings

import com.dramerio.tmelib.TmeCustomSettings
import net.zenvevik.tmpuzzle.model.PromotedTheme

/**
 * The app's custom settings, read by TmeLib from its settings file.
 */
class PuzzleSettings : TmeCustomSettings() {
    var promotedThemes: Array<PromotedTheme> = arrayOf()
}
