package com.garvefen.vikatan.photoeditor

import android.app.Activity
import android.graphics.Color
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * Text entry for the image editor: a dialog with a text field and a choice of text colours. The
 * listener hears the entered text and the chosen colour when the user confirms.
 */
class DiscoverWidget private constructor(private val activity: Activity) {

    interface OnTextAddedListener {
        fun onTextAdded(text: String?, color: Int)
    }

    private var listener: OnTextAddedListener? = null
    private var selectedColor = COLORS[0]

    fun setOnTextAddedListener(listener: OnTextAddedListener?) {
        this.listener = listener
    }

    private fun showDialog() {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setView(input)
            .setSingleChoiceItems(COLOR_NAMES, 0) { _, which -> selectedColor = COLORS[which] }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                listener?.onTextAdded(input.text?.toString(), selectedColor)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        private val COLORS = intArrayOf(Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN)
        private val COLOR_NAMES = arrayOf("White", "Black", "Red", "Yellow", "Blue", "Green")

        fun show(activity: Activity): DiscoverWidget {
            val widget = DiscoverWidget(activity)
            widget.showDialog()
            return widget
        }
    }
}
