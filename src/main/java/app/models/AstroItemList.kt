/*
 * Builds a fixed list of twelve AstroModel entries in the initializer, each pairing a drawable
 * resource id with a title string resource id.
 */
package app.models

import com.garvefen.R

class AstroItemList {

    /**
     * Filled once in init, but the list is mutable, so callers can change it after construction.
     */
    val items = ArrayList<AstroModel>()

    /**
     * Insertion order sets each entry's index, so index 0 is aries and index 11 is pisces.
     */
    init {
        items.add(AstroModel(R.drawable.ic_aries, R.string.astro_aries_title))
        items.add(AstroModel(R.drawable.ic_taurus, R.string.astro_taurus_title))
        items.add(AstroModel(R.drawable.ic_gemini, R.string.astro_gemini_title))
        items.add(AstroModel(R.drawable.ic_cancer, R.string.astro_cancer_title))
        items.add(AstroModel(R.drawable.ic_leo, R.string.astro_leo_title))
        items.add(AstroModel(R.drawable.ic_virgo, R.string.astro_virgo_title))
        items.add(AstroModel(R.drawable.ic_libra, R.string.astro_libra_title))
        items.add(AstroModel(R.drawable.ic_scorpio, R.string.astro_scorpio_title))
        items.add(AstroModel(R.drawable.ic_sagitarius, R.string.astro_sagitarius_title))
        items.add(AstroModel(R.drawable.ic_capricon, R.string.astro_capricon_title))
        items.add(AstroModel(R.drawable.ic_aquarius, R.string.astro_aquarius_title))
        items.add(AstroModel(R.drawable.ic_pisces, R.string.astro_pisces_title))
    }
}
