package app.models

import com.garvefen.oxygen.models.story.Card

/**
 * The card of one zodiac sign, shown when its group is expanded.
 */
class RasipalanChildItem(val story: Card)
