/*
 * Bottom sheet that shows a video description passed in through its arguments, with a close
 * button. The description text comes from the "description" argument in onCreateView. Once the
 * dialog is shown, its sheet container is sized to a fixed share of the screen height and forced
 * into the expanded state. The close button cancels the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garvefen.R

class VideoDescriptionSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * The bundle should carry a "description" string. A missing key gives empty text.
         */
        fun newInstance(bundle: Bundle): VideoDescriptionSheet {
            val sheet = VideoDescriptionSheet()
            sheet.arguments = bundle
            return sheet
        }
    }

    // The sheet takes 55% of the screen height
    private val peekHeight: Int
        get() = screenHeight * 55 / 100

    /**
     * Needs activity to be non-null when read. The !! throws otherwise.
     */
    private val screenHeight: Int
        get() {
            val displayMetrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

    private fun onShowDialog(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        setupBottomSheet(dialog)
    }

    private fun onCloseClick(view: View) {
        // Uses cancel(), so closing with the button takes the same cancel path as a back press.
        if (dialog?.isShowing!!) {
            dialog?.cancel()
        }
    }

    private fun setupBottomSheet(bottomSheetDialog: BottomSheetDialog) {
        // This id is the Material library's sheet container inside BottomSheetDialog. The !! below
        // throws if it is absent.
        val mBottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val mBottomSheetBev = if (mBottomSheet != null) BottomSheetBehavior.from(mBottomSheet) else null
        val layoutParams = mBottomSheet!!.layoutParams
        layoutParams.height = peekHeight
        mBottomSheet.layoutParams = layoutParams
        // Without the expanded state the sheet would open collapsed at its default peek height
        // rather than at the height set above.
        mBottomSheetBev?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.video_description_popup, container, false)
        val args = arguments

        val videoDescription = args?.getString("description", "")
        val descriptionTv = view.findViewById<TextView>(R.id.video_description_tv)
        val closeBtnIV = view.findViewById<ImageView>(R.id.video_description_close_image)
        descriptionTv?.text = videoDescription
        closeBtnIV?.setOnClickListener { view -> onCloseClick(view) }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing is deferred until the dialog is shown, when the sheet container is in place.
        dialog.setOnShowListener { di -> onShowDialog(di) }
        return dialog
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
