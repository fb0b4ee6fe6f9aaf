/*
 * Binds one magazine cover card in a RecyclerView: cover and logo images, a status label and icon
 * chosen from buttonText, and download, read and progress controls. bind must run before any
 * click, because it stores the context, position, listener and download manager that the click
 * handlers and startProgressTracking read later. While a download is running, the holder looks up
 * the download id stored under its position, subscribes to progress updates and disables clicks.
 * Tapping the progress area cancels that download, and DownloadCancelCallback restores the
 * controls, deletes the saved magazine entry on a worker thread, clears disposables and notifies
 * the listener.
 */
package app.magazine

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.state.RequestParams
import app.state.UiDispatcher
import app.storage.MagBookDao
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.ui.main.activities.MagazineGridTabActivity
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class MagazineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var coverImage: SimpleDraweeView? = null
    private var logoImage: SimpleDraweeView? = null
    var downloadLayout: RelativeLayout? = null
    private var statusText: TextView? = null
    private var statusIcon: ImageView? = null
    /**
     * Turned into a string with toString() to key both the download tracker and the magazine entry
     * deletion; position 3 becomes "3".
     */
    private var position: Int? = 0
    var readNowLayout: RelativeLayout? = null
    var progressLayout: RelativeLayout? = null
    var progressBar: ProgressBar? = null
    private var previousLayout: RelativeLayout? = null
    private var mContext: Context? = null
    /**
     * Maps position strings to download ids; an id of -1 is treated as no download for that
     * position.
     */
    private val downloadTracker = AppDownloadTracker.newInstance()
    /**
     * Holds the progress and cancel subscriptions; in this class only DownloadCancelCallback
     * clears it.
     */
    val disposables = CompositeDisposable()
    var listener: MagazineActionListener? = null
    private var downloadManager: AppDownloadManager? = null
    private var isDownloading: Boolean? = false
    private var tabIdNew: String? = ""

    init {
        coverImage = view.findViewById(R.id.converimag_SimpleDrawee) as SimpleDraweeView
        logoImage = view.findViewById(R.id.magazine_logo) as SimpleDraweeView
        downloadLayout = view.findViewById(R.id.rl_download) as RelativeLayout
        statusText = view.findViewById(R.id.tv_status_magazine) as TextView
        statusIcon = view.findViewById(R.id.iv_magazine_status_icon) as ImageView
        progressBar = view.findViewById(com.razorpay.R.id.progressBar) as ProgressBar
        progressLayout = view.findViewById(R.id.rl_progressbar) as RelativeLayout
        readNowLayout = view.findViewById(R.id.rl_readnow_btn) as RelativeLayout
        previousLayout = view.findViewById(R.id.tv_magzine_previous_layout) as RelativeLayout
    }

    fun bind(
        magazine: CollectionItem,
        isLoggedIn: Boolean,
        position: Int,
        tabId: String?,
        isDownloadStart: Boolean,
        buttonText: String?,
        context: Context?,
        listener: MagazineActionListener,
        downloadManager: AppDownloadManager,
        isDownloading: Boolean?,
        subscriptionStatus: String?
    ) {
        // These fields are read later by the click handlers and the cancel callback, so they
        // always reflect the latest bind of this recycled holder.
        mContext = context
        this.position = position
        this.listener = listener
        this.downloadManager = downloadManager
        this.isDownloading = isDownloading
        tabIdNew = tabId

        val database = if (context != null) {
            AppDatabase.getInstance(context)
        } else {
            null
        }
        // The DAO is captured here for DownloadCancelCallback, which deletes the stored magazine
        // entry after a cancel.
        val magBookDao = database?.magBookDao() as MagBookDao

        // Null fallback handed to setImageDrawable whenever there is no context to load a drawable
        // from.
        val icon: Drawable? = null

        magazine.metadata?.coverImage?.coverImageUrl?.let {
            logdExt("imageurl====" + magazine.metadata?.coverImage?.coverImageUrl)
            // Adds resize query parameters asking for a webp image 500 px wide at dpr 1; nothing
            // is requested when the cover URL is null.
            val imageurl = magazine.metadata?.coverImage?.coverImageUrl + "?format=webp&w=500&dpr=1"
            logdExt("imageurl====op" + imageurl)
            coverImage?.setImageURI(imageurl)
        }
        logdExt("====values" + tabIdNew)
        // Stays null when there is no context and is passed to magazineLogoUrl as it is.
        val isDarkMode = mContext?.let { AppUtils.getBooleanPref(it, "enable_dark_mode", false) }
        // The logo is set only when the tab id is non-empty, maps to a magazine name and that name
        // yields a URL; otherwise the logo view is left as it was.
        if (!tabIdNew.isNullOrEmpty()) {
            val compat = AppUtils()
            val magazineName = compat.magazineNameById(tabIdNew!!)
            if (!magazineName.isNullOrEmpty()) {
                val url = AppUtils().magazineLogoUrl(magazineName, isDarkMode)
                if (url != null) {
                    logoImage?.setImageURI(url)
                }
            }
        }
        // buttonText picks the look: "book" shows read-now text with the PDF icon, "download"
        // hides the text and shows the read-now button, and any other non-null value shows buy-now
        // with a cart icon; a null value leaves these views untouched.
        if (status(buttonText)) {
            if (buttonText == "book") {
                statusText?.setVisibility(View.VISIBLE)

                val btnText = mContext?.resources?.getString(R.string.read_now)
                statusText?.text = btnText
                statusIcon?.setImageDrawable(
                    mContext?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_pdf_book_green
                        )
                    }
                        ?: icon
                )

                readNowLayout?.setVisibility(View.GONE)
            } else {
                if (buttonText == "download") {
                    statusText?.setVisibility(View.GONE)
                    statusIcon?.setImageDrawable(
                        mContext?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_round_download_magazine_green
                            )
                        }
                            ?: icon
                    )
                    readNowLayout?.setVisibility(View.VISIBLE)
                } else {
                    val btnText = mContext?.resources?.getString(R.string.buy_now)
                    statusText?.text = btnText
                    statusText?.setVisibility(View.VISIBLE)
                    statusIcon?.setImageDrawable(
                        mContext?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_cart_green
                            )
                        }
                            ?: icon
                    )

                    readNowLayout?.setVisibility(View.GONE)
                }
            }
        }

        // A running download disables clicks and tracks progress; otherwise progress is hidden and
        // updateButtonState may override the readNowLayout visibility chosen above.
        if (isDownloading!!) {
            startProgressTracking()
        } else {
            progressLayout?.setVisibility(View.GONE)

            enableClicks()
            updateButtonState(subscriptionStatus, buttonText)
        }

        // Opens the magazine grid only when the layout's context is a NewMagazinePreviewActivity,
        // passing 0, an empty tab list and the tab id; with no tab id nothing happens.
        previousLayout?.setOnClickListener {
            val activityContext = previousLayout?.context
            if (activityContext is Activity && activityContext is NewMagazinePreviewActivity) {
                val menuSettings = ArrayList<MagazineTabInfoModel>()
                tabIdNew?.let { id ->
                    MagazineGridTabActivity.launch(activityContext, 0, menuSettings, id)
                }

            }
        }

        // Both this and the cover handler go through UiDispatcher.schedule and read this.listener
        // when they run, so they use the listener from the latest bind; a null buttonText makes
        // them do nothing.
        downloadLayout?.setOnClickListener {
            UiDispatcher.schedule({
                buttonText?.let {
                    this.listener?.onDownload(it)
                }
            })
        }

        coverImage?.setOnClickListener {
            UiDispatcher.schedule({
                buttonText?.let {
                    this.listener?.onReadNow(it)
                }
            })
        }

        // Cancels the download stored for this position; the callback gets whether the cancel took
        // effect.
        progressLayout?.setOnClickListener {
            val id: Long = downloadTracker?.getDownloadId(this.position.toString())!!
            val disp = this.downloadManager?.cancelDownload(id)
            disp?.let {
                disposables.add(it
                    .subscribe(DownloadCancelCallback(this, buttonText, magBookDao)::invoke))
            }
        }

        readNowLayout?.setOnClickListener {
            buttonText?.let {
                this.listener?.onReadNow(it)
            }
        }
    }

    /**
     * True for any non-null buttonText, an empty string included.
     */
    private fun status(buttonText: String?): Boolean {
        if (buttonText != null) {
            return true
        }
        return false
    }

    /**
     * Each callback gets the bound buttonText as type; onCancelled is fired from
     * DownloadCancelCallback only when that value was non-null.
     */
    interface MagazineActionListener {
        fun onReadNow(type: String)
        fun onDownload(type: String)
        fun onCancelled()
    }

    /**
     * With no subscription status, "book" and "download" items hide the download button and every
     * item hides read-now; for example a null status with any other text keeps download visible
     * but still hides read-now.
     */
    private fun updateButtonState(subscriptionStatus: String?, buttonText: String?) {
        if (subscriptionStatus == null && (buttonText == "book" || buttonText == "download")) {
            downloadLayout?.setVisibility(View.GONE)
        } else {
            downloadLayout?.setVisibility(View.VISIBLE)
        }

        if (subscriptionStatus == null) {
            readNowLayout?.setVisibility(View.GONE)
        }
    }

    private fun isDownloadComplete(): Boolean {
        return false
    }

    /**
     * Turns off the download button and the cover so their click handlers don't fire while
     * progress is showing.
     */
    private fun disableClicks() {
        logdExt("==buttondisablecall")
        downloadLayout?.setClickable(false)
        downloadLayout?.setEnabled(false)

        coverImage?.setClickable(false)
        coverImage?.setEnabled(false)
    }

    /**
     * Called from bind when no download runs and from DownloadCancelCallback after a successful
     * cancel.
     */
    private fun enableClicks() {
        downloadLayout?.setClickable(true)
        downloadLayout?.setEnabled(true)

        coverImage?.setClickable(true)
        coverImage?.setEnabled(true)
    }

    private fun startProgressTracking() {
        disableClicks()

        if (isDownloadComplete()) {
            downloadLayout?.setVisibility(View.GONE)
            progressLayout?.setVisibility(View.VISIBLE)
            return
        }

        // When the tracker holds -1 for this position, clicks stay disabled and no progress view
        // is shown.
        val id: Long = downloadTracker?.getDownloadId(position.toString())!!
        logdExt("Start progress with :$id")
        if (-1L != id) {
            downloadLayout?.setVisibility(View.GONE)
            progressLayout?.setVisibility(View.VISIBLE)

            // Each emitted progress value is written straight to the bar; the subscription stays
            // in disposables until the cancel callback clears them.
            disposables.add(
                downloadManager
                    ?.getProgressObservable(id)
                    ?.subscribe { progress: Int ->
                        downloadLayout?.setVisibility(View.GONE)
                        progressLayout?.setVisibility(View.VISIBLE)

                        logdExt("Start progress with :$progress")
                        progressBar?.setProgress(progress)
                    }!!)
        }
    }

    // Restores the download controls and clears the stored entry once a download is cancelled.
    private class DownloadCancelCallback(
        private val holder: MagazineViewHolder,
        private val magazineType: String?,
        private val magBookDao: MagBookDao?
    ) : (Boolean) -> Unit {
        override fun invoke(downloadCancelled: Boolean) {

            // A false result leaves the progress view and disabled clicks in place.
            if (downloadCancelled) {
                holder.downloadLayout?.setVisibility(View.VISIBLE)
                holder.progressLayout?.setVisibility(View.GONE)
                holder.readNowLayout?.setVisibility(View.VISIBLE)
                holder.enableClicks()
                // The delete runs on a one-off single-thread executor instead of the calling
                // thread; shutdown still lets the queued task finish and then frees the thread.
                val executor = Executors.newSingleThreadExecutor()
                executor.execute {
                    // Removes the entry keyed by the position string for the current user.
                    magBookDao?.deleteMagazine(
                        holder.position.toString(),
                        RequestParams.getInstance().userDetail.userId!!
                    )
                }
                executor.shutdown()

                // Clearing disposes the current subscriptions while the composite stays usable
                // for progress subscriptions from later binds of this holder.
                holder.disposables.clear()

                // The listener hears about the cancel only when the bound buttonText was non-null.
                if (magazineType != null)
                    holder.listener?.onCancelled()
            }
        }

    }
}
