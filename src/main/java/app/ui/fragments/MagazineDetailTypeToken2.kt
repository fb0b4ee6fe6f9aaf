/*
 * A second Gson type token for SingleMagazineDetailModel, matching MagazineDetailTypeToken.
 */
package app.ui.fragments

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.ui.main.models.SingleMagazineDetailModel

class MagazineDetailTypeToken2 : TypeToken<SingleMagazineDetailModel>()
