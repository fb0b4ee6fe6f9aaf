/*
 * Gson type token that captures SingleMagazineDetailModel for generic deserialization.
 */
package app.ui.fragments

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.ui.main.models.SingleMagazineDetailModel

class MagazineDetailTypeToken : TypeToken<SingleMagazineDetailModel>()
