/*
 * Shows a bottom sheet where a signed-in user rates a series with stars and an optional comment,
 * then posts that rating. onCreateView reads the cover image, title and article id from the
 * fragment arguments and fills the views. It restores the last star value from a stored long
 * preference and writes it back on every change. Submit builds a JSON body and hands it to
 * postRating, which sends it on the IO scheduler and, back on the main thread, shows a thank-you
 * alert and closes the sheet. onCreateDialog and onViewCreated make the sheet resize for the
 * keyboard and open fully expanded.
 */
package series.rating

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.data.remote.AccountService
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garvefen.R
import com.garvefen.oxygen.models.story.ImageMetaData
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.google.gson.JsonObject
import com.google.gson.JsonArray

class SeriesRatingBottomSheet: BottomSheetDialogFragment() {
    var progressBar: ProgressBar ?= null
    companion object {
        /**
         * The bundle becomes the fragment arguments. onCreateView reads the keys "coverimageurl",
         * "alternateimageurl", "seriesname", "imagemetadata" and "articleId" from it, with each
         * string defaulting to an empty string.
         */
        fun newInstance(bundle: Bundle): SeriesRatingBottomSheet {
            val sheet  = SeriesRatingBottomSheet()
            sheet.arguments = bundle
            return sheet
        }
    }

    private var titleView: TextView? = null
    private var submitButton: Button? = null
    private var commentEditText: EditText? = null
    var editTextCharactersCountTextView: TextView? = null
    private var ratingBar: RatingBar? = null
    /**
     * Holds whole stars only, because changes arrive through rating.toLong(). The posted rating is
     * read from the bar itself, not from this field.
     */
    var userRating: Long = 0
    private var imageRequestBuilder: ImageUrlBuilder2? = null
    private var closeButton: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.rating_bottom_sheet, container, false)
        val imageUrl = arguments?.getString("coverimageurl", "")
        val alternateImageUrl = arguments?.getString("alternateimageurl", "")
        val seriesName = arguments?.getString("seriesname", "")
        val imageMetaData = arguments?.getParcelable<ImageMetaData>("imagemetadata")
        val articleId = arguments?.getString("articleId", "")

        // Falls back to 4 when nothing is stored. The key is the same for every article, so the
        // last rating given to any series pre-fills the bar for the next one.
        userRating = AppUtils.getLongPref(requireContext(), "userRating", 4);
        // Sets keyboard resizing on the host activity's window. onCreateDialog sets the same mode
        // on the sheet's own dialog window.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        titleView = root.findViewById<TextView>(R.id.vip_series_bottom_sheet_text_title)
        val imageView = root.findViewById<SimpleDraweeView>(R.id.vip_series_bottom_sheet_hero_img)
        submitButton = root.findViewById<Button>(R.id.vip_series_bottom_sheet_submit)
        commentEditText = root.findViewById<EditText>(R.id.vip_series_comment_edit_text)
        ratingBar = root.findViewById<RatingBar>(R.id.vip_series_bottom_sheet_rating_bar)
        closeButton = root.findViewById<ImageButton>(R.id.btn_close)
        editTextCharactersCountTextView = root.findViewById<TextView>(R.id.vip_series_comment_count)
        progressBar = root.findViewById<ProgressBar>(R.id.rating_loading_progressBar)
        val sharedPreference: LocalPreferenceManager = LocalPreferenceManager.getInstance(root.context) as LocalPreferenceManager
        val cdnImageName: String? = sharedPreference.getString("SP_CDN_IMAGE_NAME")
        // The builder is created from the stored CDN image name. The width of 500 and the caching
        // setting on the next line only affect the cover-URL branch below, which passes the
        // builder to loadCollectionImage.
        imageRequestBuilder = ImageUrlBuilder2(cdnImageName).build()
        imageRequestBuilder!!.setWidth(500).setCacheEnabled(true)
        titleView?.text = seriesName
        // Image source is chosen in order. A non-empty alternate URL is shown as is. Otherwise a
        // non-empty cover URL goes through the builder along with its metadata. Otherwise the
        // placeholder drawable is shown. For example, alternate "" with a cover URL present takes
        // the middle branch. TextUtils.isEmpty treats null the same as "".
        if (!TextUtils.isEmpty(alternateImageUrl)) {
            imageView?.setImageURI(alternateImageUrl)
        } else if (!TextUtils.isEmpty(imageUrl)){
            val imageSourceDataModel = ImageSourceDataModel().apply {
                sourceUrl = imageUrl
                metaData = imageMetaData
                // imageUrl is known to be non-empty here, because the branch condition already
                // checked it.
                isEnabled = imageRequestBuilder!!.isEnabledFor(imageUrl!!)
            }
            AppUtils.loadCollectionImage(imageRequestBuilder!!, imageSourceDataModel, imageView)
        }else{
            imageView?.setActualImageResource(R.drawable.placeholder)
        }
        ratingBar?.rating = userRating.toFloat()
        ratingBar?.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                println("Rating Bar value 111111== $rating")
                // Truncates fractional stars, so 3.5 from a half-step bar is stored as 3.
                userRating = rating.toLong()
                AppUtils.putLongPref(requireContext(), "userRating", userRating);
            }
        closeButton?.setOnClickListener {
            println("Rating Bar value == ${ratingBar?.rating}")
            val dialog: Dialog? = getDialog()
            // Cancels only if the dialog is currently showing.
            if (dialog?.isShowing!!) dialog?.cancel()
        }
        submitButton?.setOnClickListener{
            // Only logged-in users post. Otherwise the login screen opens and nothing is sent on
            // this tap.
            if (GarveFen.getInstance().isUserLoggedIn) {
                val userDetail = RequestParams.getUserDetail()
                val userId = userDetail?.userId!!

                val jsonObject = JsonObject()
                // The body has the shape {articleID, articleTitle, ratings: [ {userID, rating,
                // timestamp, comment} ]}, with exactly one entry in the ratings array.
                jsonObject.addProperty("articleID",articleId)
                jsonObject.addProperty("articleTitle", seriesName)
                val jsonObjectUser = JsonObject()
                jsonObjectUser.addProperty("userID",userId)
                // The float value straight from the bar, for example 4.0, is sent rather than the
                // truncated userRating.
                jsonObjectUser.addProperty("rating",ratingBar?.rating)
                // Milliseconds since the Unix epoch, taken on the device at submit time.
                jsonObjectUser.addProperty("timestamp", System.currentTimeMillis())
                jsonObjectUser.addProperty("comment", commentEditText?.text.toString())
                val data = JsonArray()
                data.add(jsonObjectUser)
                jsonObject.add("ratings",data)
                logdExt("Post Story viewed percentage json data === $jsonObject")
                postRating(jsonObject, articleId!!)
            } else {
                // Launched with request code 9999.
                LoginActivity.launch(requireActivity(), 9999)
            }
        }
        commentEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                println("Edit comment length == ${s.length}")
                // Only updates the counter label, for example 12 typed characters show "12/1000".
                // The watcher itself does not cut the text.
                editTextCharactersCountTextView?.text = s.length.toString()+"/1000"
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        return root
    }
    @SuppressLint("CheckResult")
    private fun postRating(jsonObject: JsonObject, articleId: String) {
        logeExt("Post Series Rating Review  Request=== $jsonObject ==== $articleId")
        // Shown before the request starts. It is hidden again on each of the three outcomes:
        // success, an exception inside the success block, or the error callback.
        progressBar?.visibility = View.VISIBLE
        AccountService().postSeriesRating(jsonObject, articleId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data: JsonObject? ->
                try {
                    logeExt("Post Series Rating Review  Response=== $data")
                    progressBar?.visibility = View.GONE
                    // The thank-you alert is built with requireContext(), so it is created here
                    // before dismiss() removes the sheet.
                    showThankYouDialog()
                    dismiss()
                } catch (e: Exception) {
                    logeExt("Post Series Rating Review  error : $e")
                    progressBar?.visibility = View.GONE
                }
            }, { e: Throwable ->
                logeExt("Post Series Rating Review error : " + e.message)
                progressBar?.visibility = View.GONE
                        }
            )
    }
    /**
     * Reuses a generic alert layout. It hides the title block and the Cancel button, which leaves
     * a single "ok" button that dismisses the alert. alertDialog is captured by both click lambdas
     * and is assigned from create() before show(), so the buttons always act on the created
     * dialog.
     */
    fun showThankYouDialog(){
        var alertDialog: AlertDialog? = null
        val alertBuilder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val dialogOfflineLayout = LayoutInflater.from(requireContext()).inflate(R.layout.custom_alert_view, null)
        alertBuilder.setView(dialogOfflineLayout)
        val clAlertHeader = dialogOfflineLayout.findViewById<View>(R.id.alert_header) as ConstraintLayout
        val clContentTitle = dialogOfflineLayout.findViewById<View>(R.id.alert_title) as ConstraintLayout
        val tvTitle = dialogOfflineLayout.findViewById<View>(R.id.tv_alert_title) as TextView
        val tvAlertMessage = dialogOfflineLayout.findViewById<View>(R.id.tv_alert_message) as TextView
        val alertImageView = dialogOfflineLayout.findViewById<View>(R.id.alert_imageView) as ImageView
        val btnPositive = dialogOfflineLayout.findViewById<View>(R.id.btn_positive) as Button
        val btnNegative = dialogOfflineLayout.findViewById<View>(R.id.btn_negative) as Button

        tvTitle.text="Thank You!"
        tvAlertMessage.text = resources.getString(R.string.txt_thanks_content)
        btnNegative.text = "Cancel"
        btnPositive.text = "ok"
        clAlertHeader.visibility = View.VISIBLE
        clContentTitle.visibility = View.GONE
        btnNegative.visibility = View.GONE
        btnNegative.setOnClickListener {
            alertDialog?.dismiss()
        }
        btnPositive.setOnClickListener {
            alertDialog?.dismiss()
        }
        alertDialog = alertBuilder.create()
        alertDialog?.show()

    }
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Open the sheet fully expanded once it is shown
        dialog?.setOnShowListener { dialog->
            val bottomSheetDialog = dialog as BottomSheetDialog
            var bottomSheet: View? =
                bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                // Setting STATE_EXPANDED opens the sheet at full height instead of its peek
                // height. requestLayout on the container's grandparent makes the new state lay out
                // immediately.
                bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.parent.parent.requestLayout()
            }
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog. Setting
        // ADJUST_RESIZE on the dialog's own window lets the keyboard shrink the sheet instead of
        // covering the comment field.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val bottomSheetDialog = dialog
        bottomSheetDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return bottomSheetDialog
    }
}
