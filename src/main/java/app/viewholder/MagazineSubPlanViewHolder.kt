/*
 * Holds the views of one magazine subscription plan row: name, description, price, actual price,
 * checkbox and container. They are looked up once when the holder is created; this class has no
 * bind method, and nothing here writes to them.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class MagazineSubPlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    private var planNameText: TextView = view.findViewById(R.id.magazine_sub_plan_name)
    private var planDescText: TextView = view.findViewById(R.id.magazine_sub_plan_desc)
    private var priceText: TextView = view.findViewById(R.id.magazine_sub_price_tv)
    private var actualPriceText: TextView = view.findViewById(R.id.magazine_sub_actual_price_tv)
    private var planCheckBox: CheckBox = view.findViewById(R.id.magazine_checkbox)
    private var planContainer: ConstraintLayout = view.findViewById(R.id.magazine_sub_container)

}
