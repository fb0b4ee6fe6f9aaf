/*
 * Shows and hides an animated loading indicator for endless scrolling. Construction inflates a
 * layout into this view and keeps the indicator and its parent layout. showProgressBar makes the
 * parent visible before animating the indicator in, and hideProgressBar starts the hide animation
 * and then removes the parent from layout.
 */
package com.garvefen.vikatan.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.garvefen.R
import com.wang.avi.AVLoadingIndicatorView

class EndLessScrollProgressBar(context: Context?, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    val logTag: String = EndLessScrollProgressBar::class.java.simpleName

    private lateinit var indicatorView: AVLoadingIndicatorView

    private lateinit var indicatorViewParentLayout : LinearLayout

    init {
        // With a null context nothing is inflated, both lateinit views stay unset, and either
        // toggle call would throw.
        context?.let {
            setupView(context)
        }
    }

    private fun setupView(context: Context){
        LayoutInflater.from(context).inflate(R.layout.endless_scroll_progress_bar_layout,this).run {
            indicatorView = findViewById(R.id.els_pb_indicator_view)
            indicatorViewParentLayout = findViewById(R.id.els_pb_indicator_layout)
        }
    }

    fun hideProgressBar(){
        indicatorView.smoothToHide()
        indicatorViewParentLayout.visibility = View.GONE
    }

    fun showProgressBar(){
        indicatorViewParentLayout.visibility = View.VISIBLE
        indicatorView.smoothToShow()
    }




}
