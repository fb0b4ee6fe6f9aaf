/*
 * Shows one ebook's store page and runs every action a reader can start from it: loading details,
 * previewing, buying, downloading, unzipping and opening. loadEbookPreview fetches the book, fills
 * the views and wires the main button, and the button's current label (buy, download or read)
 * decides which flow a tap runs. Buying goes through createPaymentOrder to a server order, then
 * either into Play Billing (initBillingClient, queryProductDetails, launchBillingFlow,
 * onPurchasesUpdated) or into PaymentOptionActivity. Downloading goes through checkDownloadLimit
 * and startEbookDownload and ends in DownloadCompletedReceiver and openDownloadedEbook, which
 * mount the EPUB on the local LimitedCache server and start a reader activity. The companion's
 * currentEbookId and currentUserId are shared statics that nearly every method reads, so
 * onCreateView and onResume restore them from the arguments.
 */
package app.ui.fragments

import app.adapters.EbookAdapter
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.subscribe.ui.PaymentSuccessFragment
import app.books.Book
import bookshelf.BooksDatabase
import bookshelf.ReaderDatabase
import bookshelf.shelfBooks
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.facebook.drawee.view.SimpleDraweeView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import app.storage.MagBookDao
import com.garvefen.vikatan.filemanager.AppDownloadInfo
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.filemanager.DownloadReceiver
import app.preferences.LocalPreferenceManager
import com.garvefen.vikatan.r2redium.audiobook.AudiobookActivity
import com.garvefen.vikatan.r2redium.comic.ComicActivity
import com.garvefen.vikatan.r2redium.comic.DiViNaActivity
import com.garvefen.vikatan.r2redium.epub.EpubActivity
import com.garvefen.vikatan.subscribe.PaymentOptionActivity
import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.DownloadLimitModel
import com.garvefen.vikatan.ui.main.models.ebook.Ebook
import com.garvefen.vikatan.ui.main.models.ebook.EbookPreviewModel
import com.garvefen.vikatan.utils.circularprogressbutton.CircularProgressButton
import entities.MagBook
import app.publication.EpubParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import net.lingala.zip4j.core.ZipFile
import org.zeroturnaround.zip.ZipUtil
import app.publication.PublicationBox
import app.dialogs.PaymentOptionsSheet
import app.publication.models.ContentOptions
import app.publication.Publication
import app.cache.LimitedCache
import app.state.RequestParams
import app.state.UiDispatcher
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.createHorizontalLayoutManager
import analytics.encodeBase64
import analytics.inflateView
import analytics.isNetworkAvailable
import analytics.showLongToast
import analytics.trackEvent
import app.viewmodels.AccountViewModel
import app.viewmodels.DownloadViewModel
import app.viewmodels.EbookViewModel
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.URL

/**
 * API results arrive through ErrorHandler's onAPISuccess and onAPIFailure, the rating listener
 * decides where to go after a rating, and the payment-sheet listener receives the chosen payment
 * mode. Subscriptions go into BaseFragment's disposables, and navigation goes through its
 * callback.
 */
class EbookPreviewFragment : BaseFragment(), ErrorHandler, RateUsDialog.OnRatingSubmitListener,
    PaymentOptionsSheet.PaymentListener {
    /**
     * PaymentOptionsSheet calls this after checkBillingCountry has shown it. Nothing happens
     * unless the buy tap has already set selectedEbook. payablePrice is sent as a string because
     * startPaymentOrder parses it back to an Int.
     */
    override fun onPaymentModeSelected(paymode: String) {
        selectedEbook?.let {
            startPaymentOrder(currentEbookId, payablePrice.toString(), it, productSku,
                paymode, AppUtils().ebookPreviewUrl(selectedEbook?.slug, selectedEbook?.id))
        }

    }

    /**
     * Logs the star count, adding the user id when logged in. One to three stars open the in-app
     * feedback screen, and four or five send the user to this app's store listing.
     */
    override fun onRatingSubmitted(rating: Int) {
        val bundle = Bundle()
        bundle.putInt("starcount", rating)
        if (GarveFen.getInstance().isUserLoggedIn()) {
            bundle.putString(AppConstants.userIdKey, RequestParams.getUserDetail().userId)
        }
        AnalyticsTracker.getInstance().logEvent("rating_count", bundle)
        AnalyticsTracker.getInstance().logSimpleEvent("rating_count")
        if (rating <= 3) {
            val fragment = FeedbackFragment.newInstance()
            callback?.replaceFragment(fragment, fragment.screenName, "slide_left")
        } else {
            if (activity == null) {
                return
            }
            // The market: scheme opens the store app. When no activity can handle it, the catch
            // below opens the web listing for the same package.
            val uri: Uri = Uri.parse("market://details?id=" + this.requireActivity().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Opens the store as a separate document task that is not kept in the back stack, so
            // leaving it does not return to a stale store screen.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.requireActivity().packageName),
                ))
            }
        }
    }

    override fun onDismissed() {}

    private lateinit var categoryListAdapter: EbookAdapter
    private lateinit var downloadLimitViewModel: DownloadViewModel
    private lateinit var loginViewModel: AccountViewModel
    var preferredPayment: JsonObject? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessageView: TextView? = null
    private var retryButton: AppCompatButton? = null


    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var ebookViewModel: EbookViewModel
    /**
     * Created in onCreateView from the container's context. Queues file downloads and supplies
     * progress observables keyed by download id.
     */
    private var downloadManager: AppDownloadManager? = null
    lateinit var localPreferenceManager: LocalPreferenceManager
    private var ebookPreviewPath: String? = null
    /**
     * Holds the ebook storage directory while a download is being queued, and the full <id>.zip
     * path once onViewCreated or openDownloadedEbook sets it. DownloadCompletedReceiver checks
     * that the path held here exists before it opens anything.
     */
    var zipPath: String? = null
        private set
    /**
     * -1 means no download is known for this book. loadEbookPreview reads the value from
     * downloadTracker, and downloadEbookFiles sets it when a new download is queued.
     * observeDownloadProgress does nothing while it is -1.
     */
    private var downloadId: Long = -1L
    private var coinRedeemCheckBox: CheckBox? = null
    var buyNowButton: CircularProgressButton? = null
        private set
    private var downloadCompleted = false
    /**
     * Holds the dialog shown during preview downloads. showProgressDialog replaces it, and the
     * download receiver also dismisses it.
     */
    var progressDialog: Dialog? = null
        private set

    var progressBar: LinearLayout? = null
        private set

    var coinRedeemLayout: LinearLayout? = null
        private set
    //Views
    var titleView: TextView? = null
        private set
    var authorView: TextView? = null
        private set
    var descriptionView: TextView? = null
        private set
    var descriptionMoreView: TextView? = null
        private set
    var textEbookView: TextView? = null
        private set
    var priceView: TextView? = null
        private set
    var avatarView: SimpleDraweeView? = null
        private set
    var coverImageView: SimpleDraweeView? = null
        private set
    private var coinInfoIcon: ImageView? = null
    var previewLayout: LinearLayout? = null
        private set
    private var ebook: Ebook? = null
    /**
     * Built in onViewCreated under an app-private directory from the user and ebook ids.
     * isEbookOnDisk also treats this file as proof that the book is downloaded, and directOpen
     * opens it without unzipping.
     */
    private var ebookFilePath = ""
    /**
     * True when the local record table already holds this book for the current user.
     * openDownloadedEbook then opens ebookFilePath as is, instead of looking for or extracting the
     * zip.
     */
    private var directOpen = false
    var selectedEbook: Ebook? = null
    /**
     * Set to true only for a book that is not yet purchased. The buy branch of the button handler
     * runs only while this is true and the label is neither download nor read.
     */
    var canBuy = false

    private var billingClient: BillingClient? = null
    private var purchasesUpdatedListener: PurchasesUpdatedListener? = null
    /**
     * Amount sent when the order is created. It starts equal to originalPrice and is lowered by
     * onCoinCheckedChanged when coins are redeemed.
     */
    private var payablePrice = 0
    /**
     * List price parsed from ebook.price. It stays at its previous value, 0 at first, when that
     * string is empty.
     */
    private var originalPrice = 0
    /**
     * Whole coin units set by loadUserCoins. A value of 0 makes onCoinCheckedChanged refuse
     * redemption.
     */
    var coinBalance = 0
    /**
     * Keeps the download id and its metadata per book id. loadEbookPreview reads it so a download
     * that is still running shows progress after the page reopens.
     */
    private val downloadTracker = AppDownloadTracker.newInstance()
    /**
     * Billing product type last used by queryProductDetails. sendPurchaseForVerification forwards
     * it to the verification screen.
     */
    private var productType = ""
    /**
     * Only the exact value "SUBS" switches the product query to subscriptions. Any other value,
     * including this default, queries in-app products.
     */
    private var requestedProductType = "inapp"
    /**
     * Store product id copied from ebook.productId on the buy tap. It is used both for the billing
     * query and for PaymentOptionActivity.
     */
    private var productSku = ""
    /**
     * Local content server, created in onCreateView on a fresh port. copyScriptAssets starts it in
     * onResume, and onDestroy stops it.
     */
    protected lateinit var server: LimitedCache
    /**
     * Free port chosen in onCreateView. loadPublication saves it per publication so the reader
     * activity can reach this server.
     */
    private var publicationPort = 0
    private lateinit var magBookDao: MagBookDao
    /**
     * Passes the purchase to PaymentSuccessFragment as arguments instead of acknowledging it here.
     * Only the first product id of the purchase is passed, and the order id comes from
     * EBookPreviewActivity.orderIdValue.
     */
    private fun sendPurchaseForVerification(purchase: Purchase) {
        val paymentSuccessFragment = PaymentSuccessFragment()
        val bundle = Bundle()
        bundle.putString("payment_from", "storepage")
        bundle.putInt("payment_price", payablePrice)
        bundle.putString("payment_order_id", EBookPreviewActivity.orderIdValue())
        bundle.putString("payment_user_name", RequestParams.getUserDetail().userName)
        bundle.putString("payment_type", "inapp")
        bundle.putString("purchase_token", purchase.purchaseToken)
        bundle.putString("product_id", purchase.products[0])
        bundle.putString("inapp_orderid", purchase.orderId)
        bundle.putString("packageName", purchase.packageName)
        bundle.putString("purchaseTime", purchase.purchaseTime.toString())
        bundle.putString("purchaseState", purchase.purchaseState.toString())
        bundle.putString("quantity", purchase.quantity.toString())
        bundle.putBoolean("acknowledged", purchase.isAcknowledged)
        bundle.putString("payload", purchase.developerPayload)
        bundle.putString("product_type", productType)
        paymentSuccessFragment.arguments = bundle
        callback?.replaceFragment(paymentSuccessFragment, paymentSuccessFragment.screenName, "slide_up")
    }

    /**
     * Purchases that are bought but not yet acknowledged, and pending purchases, both go to
     * verification. A bought purchase that is already acknowledged is ignored, and any other state
     * only shows a toast.
     */
    private fun handlePurchaseState(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> if (!purchase.isAcknowledged) {
                sendPurchaseForVerification(purchase)
            }

            Purchase.PurchaseState.PENDING -> sendPurchaseForVerification(purchase)
            else -> AppUtils.showToast(
                "Purchase state unspecified ", requireContext()
            )
        }
    }

    /**
     * Does nothing at all if either stored preference is empty. A country that is outside the
     * alternate-billing list and is not "India" goes straight to a Google-inapp order. Any other
     * country gets the PaymentOptionsSheet, whose choice comes back through onPaymentModeSelected.
     * For example, a stored country missing from the list starts in-app billing, while "India"
     * always shows the sheet.
     */
    private fun checkBillingCountry() {
        val country: String? = AppUtils.getStringPref(requireContext(), "Country")
        val billingCountries: String? = AppUtils.getStringPref(requireContext(), "alternatebillingcountries")
        if (!billingCountries.isNullOrEmpty() && !country.isNullOrEmpty()) {
            if (!AppUtils().parseStringArray(billingCountries).contains(country) && country != "India") {
                selectedEbook?.let {
                    startPaymentOrder(currentEbookId, payablePrice.toString(), it, productSku, "Google-inapp", AppUtils().ebookPreviewUrl(selectedEbook?.slug, selectedEbook?.id))
                }
            } else {
                val paymentOptionsSheet = PaymentOptionsSheet()
                paymentOptionsSheet.setListener(this)
                paymentOptionsSheet.show(childFragmentManager, paymentOptionsSheet.tag)
            }
        }
    }

    /**
     * Picks the reader activity from the publication type. EPUB, and any type not listed, go to
     * EpubActivity. bookId must be numeric, because it is also sent as a Long and toLong throws
     * otherwise.
     */
    private fun openPublication(
        publicationPath: String, bookId: String, publication: Publication, cover: ByteArray? = null
    ) {
        val activityClass: Class<*> = when (publication.type) {
            Publication.Type.AUDIO -> AudiobookActivity::class.java
            Publication.Type.CBZ -> ComicActivity::class.java
            Publication.Type.DiViNa -> DiViNaActivity::class.java
            else -> EpubActivity::class.java
        }
        val intent = Intent(activity, activityClass).apply {
            putExtra("publicationPath", publicationPath)
            putExtra("publicationFileName", bookId)
            putExtra("publication", publication)
            putExtra("bookId", bookId.toLong())
            putExtra("cover", cover)
            putExtra("showRating", true)
        }
        startActivity(intent)
    }

    /**
     * Counts the book as downloaded when either the encrypted <id>.zip in the ebook directory or
     * the direct-open EPUB at ebookFilePath exists.
     */
    private fun isEbookOnDisk(): Boolean {
        return File(localPreferenceManager.storageOption.ebookPath + currentEbookId + ".zip").exists() || File(ebookFilePath).exists()
    }

    /**
     * Looks for the file that requestEbookPreview saves: the preview directory, followed by the id
     * and ".epub".
     */
    private fun isPreviewDownloaded(): Boolean {
        return File(localPreferenceManager.storageOption.ebookPreviewPath + currentEbookId + ".epub").exists()
    }

    /**
     * Returns true when reading is already allowed. Otherwise it starts a permission request with
     * code 1 and returns false, so the caller skips its action and the user must tap again after
     * granting. From API 33 it asks for READ_MEDIA_AUDIO, and from API 23 to 32 it asks for read
     * and write external storage. Below API 23 permissions are granted at install, so it simply
     * returns true.
     */
    private fun checkStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val readPermission = ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.READ_MEDIA_AUDIO
                )
                if (readPermission == PackageManager.PERMISSION_GRANTED) {
                    true
                } else {
                    ActivityCompat.requestPermissions(
                        requireActivity(), arrayOf(Manifest.permission.READ_MEDIA_AUDIO), 1
                    )
                    false
                }
            } else {
                val readPermission = ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE
                )
                if (readPermission == PackageManager.PERMISSION_GRANTED) {
                    true
                } else {
                    ActivityCompat.requestPermissions(
                        requireActivity(), arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 1
                    )
                    false
                }
            }
        } else {
            true
        }
    }

    /**
     * Registers an opened EPUB so a reader can show it. It saves the server port under the
     * publication identifier, extracts the cover bytes, mounts the publication on the local server
     * unless it is remote, and optionally puts it at the top of the shelf. A null box returns
     * early. The identifier must be non-null, and any type other than EPUB throws
     * NotImplementedError.
     */
    protected fun loadPublication(
        publicationBox: PublicationBox?,
        fileName: String,
        absolutePath: String,
        addToBookShelf: Boolean,
        isRemote: Boolean
    ) {
        if(publicationBox == null)
            return
        val publication = publicationBox.publication
        val container = publicationBox.container
        val preferences = requireActivity().getSharedPreferences(
            "org.readium.r2.settings", Context.MODE_PRIVATE
        )
        val booksDatabase = BooksDatabase(requireActivity())
        // Reloads the shared shelf list from the database, so the insert below is prepended to
        // current data rather than to a stale list.
        shelfBooks = booksDatabase.books.list()
        ReaderDatabase(requireActivity())
        val publicationIdentifier: String = publication.metadata.identifier!!
        var coverBitmap: ByteArray? = null
        when (publication.type) {
            Publication.Type.EPUB -> {
                // Stored under the key "<identifier>-publicationPort" in the reader settings
                // preferences, which ties this publication to the port of this fragment's server.
                preferences.edit().putString("$publicationIdentifier-publicationPort", publicationPort.toString()).apply()
                val categoryName = getCategoryName(publication)
                val coverImage = publication.coverLink?.href
                if (coverImage != null) {
                    try {
                        // Zip entry names have no leading slash, so an href like
                        // "/OEBPS/cover.jpg" is looked up as "OEBPS/cover.jpg". When the entry is
                        // missing, the zip exception is swallowed and the cover stays null.
                        coverBitmap = ZipUtil.unpackEntry(File(absolutePath), coverImage.removePrefix("/"))
                    } catch (e: org.zeroturnaround.zip.ZipException) {

                    }
                }
                if (!isRemote) {
                    // Mounted at "/<fileName>", together with the user style properties file from
                    // the app's files directory.
                    server.addPublication(
                        publication,
                        container,
                        "/$fileName",
                        requireActivity().filesDir.path + "/" + ContentOptions.Style.folderName + "/UserProperties.json"
                    )
                }
                val title = publication.metadata.title
                val publicationFormat: Publication.Format = Publication.Format.EPUB
                val book = Book(
                    href = absolutePath,
                    title = title,
                    author = categoryName,
                    identifier = publicationIdentifier,
                    cover = coverBitmap,
                    progression = "{}",
                    ext = publicationFormat
                )
                if (addToBookShelf) {
                    // fileName is the numeric book id, which is reused as the shelf row id. The
                    // book is added to the front of shelfBooks only when the insert returns a
                    // non-null id.
                    val bookId = booksDatabase.books.insert(book, fileName.toLong(), false)
                    if (bookId != null) {
                        book.id = fileName.toLong()
                        shelfBooks.add(0, book)
                    }
                }
            }

            else -> throw NotImplementedError()
        }

    }

    /**
     * Returns the first subject's name, or an empty string when there are no subjects.
     * loadPublication stores this value in the shelf book's author field.
     */
    private fun getCategoryName(publication: Publication): String {
        return publication.metadata.subjects.firstOrNull()?.name ?: String()
    }

    /**
     * Any exception here is caught and dropped, such as a null ebookId or a price string that is
     * not a number. In that case no order request is sent and nothing is shown.
     */
    private fun startPaymentOrder(
        ebookId: String?,
        price: String?,
        selectedEbook: Ebook?,
        productSku: String?,
        paymentMode: String?,
        navUrl: String?
    ) {
        try {
            createPaymentOrder(ebookId!!, price!!.toInt(), selectedEbook, productSku, paymentMode, navUrl)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Does nothing when offline. It builds the order JSON and posts it: the user id is Base64
     * encoded, the ebook id is the single item, the coin flag comes from the checkbox, and
     * payment_mode and navurl are added only when present. The response chooses the next step in
     * this order: a price of 0 checks the download limit, Google-inapp with an order_id starts
     * Play Billing, and a positive price with a gateway order id opens PaymentOptionActivity.
     */
    private fun createPaymentOrder(ebookId: String, price: Int, selectedEbook: Ebook?, productSku: String?, paymentMode: String?, navUrl: String?) {
        if (requireActivity().isNetworkAvailable()) {
            progressBar?.visibility = View.VISIBLE
            val orderRequest = JsonObject()
            orderRequest.addProperty("order_type", "FLP")
            val userId: String = RequestParams.getUserDetail().userId!!
            val userIdBytes = userId.toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps the encoded id on one line. For example, the user id "42" is sent as
            // "NDI=".
            val base64UserId = Base64.encodeToString(userIdBytes, Base64.NO_WRAP)
            orderRequest.addProperty("user_id", base64UserId)
            orderRequest.addProperty("order_items", ebookId)
            orderRequest.addProperty("platform", RequestParams.getInstallationDetails()?.platform)
            orderRequest.addProperty("version", "5.6.4.3")
            orderRequest.addProperty("coupon", "")
            orderRequest.addProperty("mode", "live")
            // Coin redemption is only flagged as "1" or "0". The discounted amount is already in
            // price, because callers pass payablePrice.
            if (coinRedeemCheckBox?.isChecked!!) {
                orderRequest.addProperty("coins", "1")
            } else {
                orderRequest.addProperty("coins", "0")
            }
            if (!paymentMode.isNullOrEmpty() && paymentMode == "Google-inapp") {
                orderRequest.addProperty("payment_mode", "Google-inapp")
            }
            if (!navUrl.isNullOrEmpty()) {
                orderRequest.addProperty("navurl", navUrl)
            }
            disposables.add(loginViewModel.createOrder(orderRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response: JsonObject? ->
                if (response != null) {
                    // This check runs before the payment mode check, so a book whose price reaches
                    // 0 goes to download even when Google-inapp was chosen.
                    if (price == 0) {
                        checkDownloadLimit(selectedEbook)
                        progressBar?.visibility = View.GONE
                    } else if (!paymentMode.isNullOrEmpty() && paymentMode == "Google-inapp") {
                        // The billing client starts only after the server has created an order. A
                        // JSON-null order_id hides progress and shows a failure alert instead.
                        if (!response.get("order_id").isJsonNull) {
                            initBillingClient()
                        } else {
                            progressBar?.visibility = View.GONE
                            showMessageAlert("Order generation failed please try again later")
                        }
                    } else if (price > 0) {
                        if (!response.get("razorpay_order_id").isJsonNull) {
                            progressBar?.visibility = View.GONE
                            // The gateway key, order ids and customer id are forwarded as strings.
                            // price and billing_product_ids are passed in their JSON text form.
                            showPaymentOptionActivity(
                                response.get("razorpay_key").asString,
                                response.get("id").asString,
                                response.get("razorpay_order_id").asString,
                                response.get("razorpay_customer_id").asString,
                                price,
                                response.get("price")?.toString(),
                                response.get("billing_product_ids")?.toString(),
                                productSku,
                            )
                        }
                    }
                } else {
                    progressBar?.visibility = View.GONE
                }
            }) { throwable -> onPaymentOrderError(throwable) })
        }
    }

    /**
     * Only hides the progress bar and logs. The user sees no message.
     */
    private fun onPaymentOrderError(throwable: Throwable) {
        progressBar?.visibility = View.GONE
        logdExt("error")
    }

    private fun saveDownloadRecord(ebook: Ebook?) {
        disposables.add(Observable.create { emitter: ObservableEmitter<Boolean> ->
            if (ebook != null) {
                val path = URL(ebook.coverImage).path
                val magBook = MagBook(
                    ebook.id!!,
                    RequestParams.getUserDetail().userId!!,
                    ebook.slug!!,
                    ebook.title!!,
                    path!!,
                    false,
                    System.currentTimeMillis()
                )
                magBookDao.insert(magBook)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { })
    }

    /**
     * Runs downloadEbookFiles on the IO thread. The button shows progress 1 as soon as the
     * subscription starts. On error it goes back to 0 and shows a failure toast, but only while
     * the fragment is still attached.
     */
    private fun startEbookDownload(ebook: Ebook?) {
        disposables.add(
            Observable.create { emitter: ObservableEmitter<Boolean> -> downloadEbookFiles(emitter, ebook) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { buyNowButton?.setProgress(1) }
                .subscribe({ }, { error: Throwable ->
                    if (isAdded) {
                        buyNowButton?.setProgress(0)
                        activity?.showLongToast(getString(R.string.download_failed_message))
                        logeExt(error.localizedMessage)
                    }
                }))
    }

    /**
     * Queues the encrypted ZIP into the ebook directory, with "&version=1.5" appended to its URL.
     * A non-negative id registers the download with the tracker together with the password that
     * unzipEbook later uses, saves the local record and starts progress updates. It then queues
     * the cover image and reports the download to the limit service. A null id from the download
     * manager fails the cast, which reaches startEbookDownload's error handler.
     */
    private fun downloadEbookFiles(
        emitter: ObservableEmitter<Boolean>,
        ebook: Ebook?
    ) {
        zipPath = localPreferenceManager.storageOption.ebookPath
        val newDownloadId: Long? = downloadManager?.downloadFile(ebook?.downloadUrl + "&version=1.5", zipPath as String, ebook?.id)
        val id = newDownloadId as Long
        if (id > -1L) {
            // DownloadCompletedReceiver matches on the feature type "eBook" and on the group id,
            // which is the ebook id. The password pattern here must match the one built in
            // unzipEbook.
            downloadTracker.addDownloadInfo(id, ebook?.id.toString(), "epub", "eBook", zipPath, "ZIP_PASSWORD_PREFIX$currentEbookId" + "ZIP_PASSWORD_SUFFIX")
            saveDownloadRecord(ebook)
            this.downloadId = id
            observeDownloadProgress()
        }
        val ebookCoverImagePath = localPreferenceManager.storageOption.ebookCoverImagePath
        val coverDownloadId = downloadManager?.downloadFile(ebook?.coverImage as String, ebookCoverImagePath, ebook.id)
        // The cast throws if the cover download could not be queued, which also ends the download
        // observable in error.
        coverDownloadId as Long
        // Reports the download with an empty price. The response is ignored.
        fetchDownloadLimit(currentEbookId!!, "")
        emitter.onNext(true)
        emitter.onComplete()
    }

    /**
     * When offline, it shows the retry state and stops. When online, it fetches the preview data
     * on the IO thread and works out directOpen and any running downloadId there, because both
     * need storage reads. It then fills the views on the main thread and wires the tap handlers.
     * Only the first book in the response is shown. An empty list leaves the progress bar visible
     * and never calls onAPISuccess.
     */
    private fun loadEbookPreview() {
        if (requireContext().isNetworkAvailable()) {
            retryContainer?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
            recyclerView?.adapter = categoryListAdapter
            if (!TextUtils.isEmpty(currentEbookId)) {
                disposables.add(ebookViewModel.getEbookPreview(
                    currentEbookId as String
                ).subscribeOn(Schedulers.io()).map { previewModel: EbookPreviewModel ->
                    // Opens the saved copy directly when this user already owns it and resumes a running download
                    var isSaved = false
                    if (RequestParams.getUserDetail().userId != null) {
                        if (magBookDao.getBookCount(currentEbookId!!, RequestParams.getUserDetail().userId!!) > 0) {
                            isSaved = true
                        }
                    }
                    directOpen = isSaved
                    // The tracker's stored id for this book, where -1 means none. A null result
                    // throws at the not-null assertion, and that error reaches onAPIFailure.
                    downloadId = downloadTracker.getDownloadId(currentEbookId.toString())!!
                    previewModel
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({ ebookPreviewModel: EbookPreviewModel? ->
                    if (ebookPreviewModel != null) {
                        if ((ebookPreviewModel.ebooks?.size as Int) > 0) {
                            ebook = ebookPreviewModel.ebooks!![0]
                            // The id from the response replaces the shared currentEbookId, so
                            // later file paths and requests use the server's id.
                            currentEbookId = ebook?.id
                            titleView?.text = ebook?.title?.trim()
                            authorView?.text = context?.getString(R.string.by_placeholder) + ebook?.author?.trim()
                            if (!TextUtils.isEmpty(ebook?.description)) {
                                descriptionView?.text = ebook?.description?.trim()
                                // Local toggle state that is recreated on each load. Collapsed
                                // shows 8 lines, and expanded removes the limit.
                                var isMore = false
                                descriptionMoreView?.setOnClickListener {
                                    if (isMore) {
                                        descriptionView?.maxLines = 8
                                        descriptionView?.text = ebook?.description?.trim()
                                        descriptionMoreView?.text = getString(R.string.see_more)
                                    } else {
                                        descriptionView?.maxLines = Int.MAX_VALUE
                                        descriptionView?.text = ebook?.description?.trim()
                                        descriptionMoreView?.text = getString(R.string.see_less)
                                    }
                                    isMore = !isMore
                                }
                            }
                            // Purchased books hide the price and the preview. The button reads
                            // "read" when the file is on disk and "download" when it is not. If a
                            // download is still running, the label is left unchanged and progress
                            // is shown instead.
                            if ("Y" == ebook?.purchased) {
                                priceView?.visibility = View.INVISIBLE
                                previewLayout?.visibility = View.INVISIBLE
                                if (isEbookOnDisk()) {
                                    canBuy = false
                                    if (downloadId == -1L) {
                                        buyNowButton?.text = getString(R.string.read)
                                        coinRedeemLayout?.visibility = View.GONE
                                    } else {
                                        observeDownloadProgress()
                                    }
                                } else {
                                    canBuy = false
                                    if (downloadId == -1L) {
                                        buyNowButton?.text = getString(R.string.download)
                                        coinRedeemLayout?.visibility = View.GONE
                                    } else {
                                        observeDownloadProgress()
                                    }
                                }
                            } else {
                                // The label joins the buy-now string, the currency symbol and the
                                // raw price. For example, price "199" sets originalPrice and
                                // payablePrice to 199. A price that is not a number throws in
                                // toInt, and Rx routes that to onAPIFailure.
                                buyNowButton?.text = getString(R.string.buy_now_ebook) + " " + AppUtils.currencySymbol(resources, ebook?.currency) + " " + ebook?.price
                                priceView?.text = AppUtils.currencySymbol(resources, ebook?.currency) + " " + ebook?.price
                                if (!ebook?.price.isNullOrEmpty()) {
                                    originalPrice = ebook?.price?.toInt()!!
                                }
                                // Clears any coin discount from an earlier load, since
                                // payablePrice is always recomputed from the list price.
                                payablePrice = originalPrice
                                if (GarveFen.getInstance().isUserLoggedIn()) {
                                    coinRedeemLayout?.visibility = View.VISIBLE
                                } else {
                                    coinRedeemLayout?.visibility = View.GONE
                                }
                                canBuy = true
                            }
                            // This small label is independent of purchase state: it reads "read"
                            // whenever a file exists and "preview" otherwise.
                            if (isEbookOnDisk()) {
                                textEbookView?.text = getString(R.string.read)
                            } else {
                                textEbookView?.text = getString(R.string.preview)
                            }
                            avatarView?.setImageURI(ebook?.coverImage)
                            coverImageView?.setImageURI(ebook?.coverImage)
                            previewLayout?.setOnClickListener {
                                UiDispatcher.schedule { requestEbookPreview(ebook) }
                            }
                            val relatedEbooks = ArrayList<Ebook>()
                            ebookPreviewModel.relatedEbooks?.let { relatedEbooks.addAll(it) }
                            categoryListAdapter.setItems(relatedEbooks)
                            // The label, not a separate flag, selects the action. "Download"
                            // checks permission and then the limit, "read" marks the button
                            // complete and opens the file, and any other label buys when canBuy is
                            // true. Logged-out users get the login prompt instead, and its result
                            // reloads the page in onActivityResult.
                            buyNowButton?.setOnClickListener {
                                UiDispatcher.schedule {
                                    val buttonText = buyNowButton?.text
                                    if (GarveFen.getInstance().isUserLoggedIn()) {
                                        if (buttonText == getString(R.string.download)) {
                                            logEbookEvent("TapDownload", currentEbookId)
                                            if (checkStoragePermission()) {
                                                checkDownloadLimit(ebook)
                                            }
                                        } else if (buttonText == getString(R.string.read)) {
                                            buyNowButton?.setProgress(100)
                                            if (checkStoragePermission()) {
                                                openDownloadedEbook()
                                            }
                                        } else if (canBuy) {
                                            logEbookEvent("TapBuy", currentEbookId)
                                            productSku = ebook?.productId.toString()
                                            selectedEbook = ebook
                                            checkBillingCountry()
                                            // This preference is set on every buy tap, before the
                                            // payment result is known.
                                            AppUtils.putBooleanPref(requireContext(), "purchaseHistory", true)
                                        }
                                    } else {
                                        showEbookAlert()
                                    }
                                }
                            }
                            // Called only after the views are filled, so the tutorial can point at
                            // populated views.
                            onAPISuccess()
                        }
                    }
                }) { throwable: Throwable ->
                    logdExt("eBook throwable is ==== $throwable")
                    onAPIFailure()
                })
            }
        } else {
            showNoInternetState(activity?.getText(R.string.no_internet))
        }
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    private val downloadReceiver: DownloadCompletedReceiver = DownloadCompletedReceiver()

    /**
     * Opens the book as soon as its download finishes. It acts only on broadcast info whose
     * feature type is "eBook" and whose group id equals currentEbookId, and only when the path in
     * zipPath exists. Any exception, including a missing intent, is logged and swallowed.
     */
    inner class DownloadCompletedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logdExt("Ebook, completed the download :" + intent)
            try {
                val downloadInfo = intent!!.getParcelableExtra<AppDownloadInfo>(DownloadReceiver.EXTRA_DOWNLOAD_INFO)
                if (downloadInfo != null && "eBook" == downloadInfo.mFeatureType && downloadInfo.mGroupId != null) {
                    if (downloadInfo.mGroupId!! == currentEbookId) {
                        progressDialog?.dismiss()
                        if (File(zipPath).exists()) {
                            downloadCompleted = true
                            buyNowButton?.setProgress(100)
                            openDownloadedEbook()
                        }
                    }
                }
            } catch (e: Exception) {
                logeExt("Ebook download receive Error :" + e.localizedMessage)
            }
        }
    }

    /**
     * Only values from 2 to 97 are drawn, so the 0, 1 and 100 states set on error, start and
     * completion are not overwritten. For example, 50 is drawn but 99 is skipped. Nothing
     * subscribes while downloadId is -1.
     */
    private fun observeDownloadProgress() {
        if (-1L != downloadId) {
            disposables.add(downloadManager?.getProgressObservable(downloadId)
                ?.subscribe { progress: Int ->
                    try {
                        if (isAdded) {
                            if (progress in 2..97 && buyNowButton != null) {
                                buyNowButton?.setProgress(progress)
                            }
                        }
                    } catch (e: Exception) {
                        logdExt("")
                    }
                }!!)
        }
    }

    /**
     * Starts the server if it is not running, and only after a successful start loads the CSS,
     * script and font assets plus the search and highlight resources. Start errors and resource
     * errors are swallowed, so a failed start leaves the server stopped with no message. Because
     * onResume calls this, resources are loaded again only after a fresh start.
     */
    private fun copyScriptAssets() {
        if (!server.isRunning()) {
            try {
                server.start()
            } catch (e: IOException) {

            }
            if (server.isRunning()) {
                try {
                    server.loadCssResources(requireActivity().assets)
                    server.loadScriptResources(requireActivity().assets)
                    server.loadFontResources(requireActivity().assets, requireActivity())
                    server.addResource(requireActivity().assets.open("Search/mark.js"), "mark.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("Search/search.js"), "search.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("Search/mark.css"), "mark.css", ContentOptions.Style)
                    server.addResource(requireActivity().assets.open("scripts/crypto-sha256.js"), "crypto-sha256.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("scripts/highlight.js"), "highlight.js", ContentOptions.Script)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Opens this app's system settings page so the user can grant a permission that was
     * permanently denied. The dialog arguments are not used.
     */
    private fun openAppSettings(dialogInterface: DialogInterface, which: Int) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                "package", requireActivity().packageName, null
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun stopServer() {
        if (server.isRunning()) server.stop()
    }

    /**
     * Tries three ways to open, in order. With directOpen, it opens ebookFilePath as is. If an
     * <id>.epub has already been extracted into the unzip directory, it opens that without
     * extracting. Otherwise it extracts <id>.zip on the IO thread behind a progress dialog and
     * then opens the same cache path. If no zip exists, nothing happens.
     */
    private fun openDownloadedEbook() {
        val extractPath: String = localPreferenceManager.storageOption.ebookUnzipDirectory
        if (directOpen) {
            openEbookFile(ebookFilePath, currentEbookId!!)
        } else {
            val cachePath = localPreferenceManager.storageOption.ebookUnzipDirectory + "/" + currentEbookId + ".epub"
            if (isEbookOnDisk() && File(cachePath).exists()) {
                openEbookFile(cachePath, currentEbookId!!)
            } else {
                zipPath = localPreferenceManager.storageOption.ebookPath + currentEbookId + ".zip"
                if (File(zipPath).exists()) {
                    val unzipDialog = ProgressDialog.show(activity, "", "")
                    disposables.add(
                        Observable.create { emitter: ObservableEmitter<String> ->
                            unzipEbook(extractPath, emitter)
                        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate { unzipDialog.dismiss() }.subscribe({ openEbookFile(cachePath, currentEbookId!!) })
                        { logdExt("unzip error") })
                }
            }
        }
    }

    /**
     * Builds the password from currentEbookId with the same pattern downloadEbookFiles registered.
     * Only an encrypted archive is extracted. An unencrypted one is skipped, but the path is still
     * emitted, so the caller still tries to open the cache path. Extraction must produce <id>.epub
     * directly under extractPath for the open to succeed.
     */
    private fun unzipEbook(extractPath: String, emitter: ObservableEmitter<String>) {
        val zipArchive = ZipFile(zipPath)
        val ebookPass = "ZIP_PASSWORD_PREFIX$currentEbookId" + "ZIP_PASSWORD_SUFFIX"
        if (zipArchive.isEncrypted) {
            zipArchive.setPassword(ebookPass)
            if (!File(extractPath).exists()) {
                File(extractPath).mkdirs()
            }
            zipArchive.extractAll(extractPath)
        }
        emitter.onNext(extractPath)
        emitter.onComplete()
    }

    /**
     * Parses the EPUB and opens it only if parsing succeeded and the container has no DRM.
     * Otherwise it returns without any message.
     */
    private fun openEbookFile(cachePath: String, bookId: String) {
        val file = File(cachePath)
        val publicationBox = EpubParser().parse(cachePath)
        if (publicationBox != null && publicationBox.container.drm == null) {
            openPublicationFile(publicationBox, bookId, file, cachePath, publicationBox.publication)
        }
    }

    /**
     * Order matters: the publication is added to the shelf, mounted on the local server and has
     * its port saved before the reader activity starts.
     */
    private fun openPublicationFile(
        publicationBox: PublicationBox,
        bookId: String,
        file: File,
        cachePath: String,
        publication: Publication
    ) {
        loadPublication(publicationBox, bookId, file.absolutePath, addToBookShelf = true, isRemote = false)
        openPublication(cachePath, bookId, publication)
    }

    /**
     * Asks the limit service whether this user may download this book, and keeps the button
     * disabled while the request runs. Status "1" starts the download. Any other status shows the
     * server's message in a dialog whose OK opens the main page. Network errors are only logged.
     */
    private fun checkDownloadLimit(ebook: Ebook?) {
        disposables.add(downloadLimitViewModel.checkDownloadLimit(
            RequestParams.getUserDetail().userId!!, ebook?.id!!, "", "ebook"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            buyNowButton?.isEnabled = false
        }.doOnTerminate { buyNowButton?.isEnabled = true }.subscribe({ downloadLimitModelResponse: DownloadLimitModel ->
            if ("1" == downloadLimitModelResponse.status) {
                startEbookDownload(ebook)
            } else showConfirmDialog(downloadLimitModelResponse.message!!)
        }) { logdExt("DownloadLimit error") })
    }

    /**
     * Code 9999 is the login started by showEbookAlert. When either code returns OK, it reloads
     * coins, page data and the payment preference so the button reflects the new state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 9999)) {
            loadUserCoins()
            loadEbookPreview()
            checkSubscriptionStatus()
        }
    }

    /**
     * Purchases are processed only when the result is OK and the list is present. Cancellation and
     * every other failure show the billing debug message when it is not empty and end the
     * connection, so the next purchase starts with a new client.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchaseState(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            val message = billingResult.debugMessage
            if (message.isNotEmpty()) {
                showMessageAlert(message)
            }
            billingClient?.endConnection()
        } else {
            val message = billingResult.debugMessage
            if (message.isNotEmpty()) {
                showMessageAlert(message)
            }
            billingClient?.endConnection()
        }
    }

    /**
     * Flipping the checkbox fires onCoinCheckedChanged, which does the price work.
     */
    private fun toggleCoinRedeem() {
        coinRedeemCheckBox?.let {
            it.isChecked = !it.isChecked
        }
    }

    /**
     * Posts the download count update. Both success and error are ignored.
     */
    private fun fetchDownloadLimit(ebookId: String, ebookPrice: String) {
        disposables.add(downloadLimitViewModel.updateDownloadLimit(
            RequestParams.getUserDetail().userId!!, ebookId, ebookPrice, "ebook"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { }))
    }

    /**
     * The discount is the smaller of the coin balance and 10% of the price, truncated. For
     * example, price 150 gives 15: with 40 coins the price becomes 135, and with 5 coins it
     * becomes 145. With no coins the box is unchecked again, which calls this method again with
     * false and restores the original price.
     */
    private fun onCoinCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (coinBalance > 0) {
                // Calculate 10% of original price
                val tenPercentOfPrice: Int = (originalPrice * 0.1).toInt()

                // Calculate the final price based on coin balance
                var finalPrice = originalPrice - coinBalance
                if (tenPercentOfPrice < coinBalance) {
                    // Apply the discounted price
                    finalPrice = originalPrice - tenPercentOfPrice
                }

                // Update the button's text with the final price
                buyNowButton?.text = getString(R.string.buy_now_ebook) + " " + AppUtils.currencySymbol(resources, ebook?.currency) + " " + finalPrice

                // Only payablePrice changes, and originalPrice is kept so that unchecking can
                // restore it.
                payablePrice = finalPrice
            } else {
                coinRedeemCheckBox?.isChecked = false
                Toast.makeText(
                    requireContext(), "You don't have enough coins to redeem", Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // Revert to the original price when the checkbox is not checked
            val price: Int = originalPrice

            // Update the button's text with the original price
            buyNowButton?.text = getString(R.string.buy_now_ebook) + " " + AppUtils.currencySymbol(resources, ebook?.currency) + " " + ebook?.price

            // The label shows the raw price string, while payablePrice takes the parsed
            // originalPrice.
            payablePrice = price
        }
    }

    /**
     * Shows the coin explanation in a full-width dialog 500 pixels high. The close button reads
     * alertDialog when clicked, which is after it has been assigned below.
     */
    fun showCoinsInfoDialog() {
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.MATCH_PARENT

        var alertDialog:Dialog? = null
        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val alertView = LayoutInflater.from(requireContext()).inflate(R.layout.coins_info_alert_view, null)
        dialogBuilder.setView(alertView)
        val tvMessage = alertView.findViewById<TextView>(R.id.coins_info_tv_message)
        tvMessage.movementMethod = ScrollingMovementMethod()
        val tvTitle = alertView.findViewById<TextView>(R.id.coins_info_tv_alert_title)
        tvTitle.setText(this.resources.getString(R.string.coins_info_title))

        val btnNegative = alertView.findViewById<Button>(R.id.coins_alert_btn_negative)
        btnNegative.setOnClickListener {
            val dialog = alertDialog as AlertDialog?
            dialog?.dismiss()
        }
        alertDialog = dialogBuilder.create()
        // The window size is set after create and before show, so the dialog opens at this size.
        alertDialog?.window!!.setLayout(params.width, 500)
        alertDialog?.show()
    }

    /**
     * An empty result hides progress and shows a toast. Otherwise only the first product's details
     * are used for the purchase flow.
     */
    private fun onProductDetails(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        if (productDetailsList.size == 0) {
            progressBar?.visibility = View.GONE
            AppUtils.showToast("Product not available", requireContext())
        } else {
            launchBillingFlow(productDetailsList[0])
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Builds a client on the application context with purchasesUpdatedListener, which
     * onViewCreated must already have set, and connects it. Product details are queried only after
     * a successful setup, and a disconnect just hides the progress bar. createPaymentOrder calls
     * this after a Google-inapp order exists, and each call builds a new client.
     */
    fun initBillingClient() {
        billingClient = activity?.applicationContext?.let { context ->
            BillingClient.newBuilder(context).setListener(purchasesUpdatedListener!!).enablePendingPurchases().build()
        }
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                progressBar?.visibility = View.GONE
            }
        })
    }

    private fun queryProductDetails() {
        // Example: "SUBS" queries subscriptions, while "inapp" or any other value queries in-app
        // products. The chosen type is kept for the verification bundle.
        productType = if (requestedProductType == "SUBS") BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
        logdExt("productType : $productType")
        val queryProductDetailsParams: QueryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(productSku.trim()).setProductType(productType).build()
                    )
                )
                .build()
        // Queries the single product named by the trimmed productSku. The answer arrives
        // asynchronously in onProductDetails.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, list: List<ProductDetails> -> onProductDetails(billingResult, list) }
    }

    /**
     * Launches the Play purchase sheet for one product with an empty offer token. The outcome
     * comes back through purchasesUpdatedListener to onPurchasesUpdated.
     */
    private fun launchBillingFlow(productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken("").build()
        )
        val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
        billingClient?.launchBillingFlow(requireActivity(), billingFlowParams)
    }

    /**
     * Passes the order to PaymentOptionActivity as extras, always with product type "inapp".
     * preferredPayment is added as JSON text when checkSubscriptionStatus has loaded it. The
     * activity is started without a request code.
     */
    fun showPaymentOptionActivity(key: String?, orderId: String?, razorPayorderId: String?, customerId: String?, price: Int, productList: String?, subscriptionList: String?, productSku: String?) {
        val intent = Intent(requireActivity(), PaymentOptionActivity::class.java)
        intent.putExtra("final_amount", price)
        intent.putExtra("final_product_list", productList)
        intent.putExtra("final_subscription_list", subscriptionList)
        intent.putExtra("order_id", orderId)
        intent.putExtra("razorpay_key", key)
        intent.putExtra("razorpay_order_id", razorPayorderId)
        intent.putExtra("razorpay_customer_id", customerId)
        intent.putExtra("google_product_id", productSku)
        intent.putExtra("google_product_type", "inapp")
        if (preferredPayment != null) {
            intent.putExtra("razorpay_preferred_payment", Gson().toJson(preferredPayment))
        }
        startActivity(intent)
    }

    /**
     * Shows the retry panel with the given message and wires the retry button. It is used both
     * when offline and after an API failure.
     */
    private fun showNoInternetState(message: CharSequence?) {
        progressBar?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessageView?.text = message
        retryButton?.setOnClickListener { onRetryClicked() }
    }

    private fun onRetryClicked() {
        UiDispatcher.schedule {
            reloadEbookData()
        }
    }

    /**
     * Retry reloads coins and page data, but not the payment preference.
     */
    private fun reloadEbookData() {
        loadUserCoins()
        loadEbookPreview()
    }

    /**
     * Copies the ids from the arguments into the shared companion fields, creates the view models
     * and the download manager, and prepares the local server on a fresh port before inflating the
     * layout. container must be non-null here, since its context builds both the download manager
     * and the preferences.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.getString("ebook_id")?.let { currentEbookId = it }
        arguments?.getString("user_id")?.let { currentUserId = it }
        downloadLimitViewModel = DownloadViewModel()
        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        downloadManager = AppDownloadManager(container?.context as Context)
        localPreferenceManager = LocalPreferenceManager.getInstance(container!!.context) as LocalPreferenceManager
        // A server left from an earlier view of this fragment is stopped before it is replaced.
        if (::server.isInitialized) stopServer()
        // Binding to port 0 lets the system choose a free port. The socket is closed so
        // LimitedCache can bind that port, and its number can still be read after closing.
        val serverSocket = ServerSocket(0)
        serverSocket.localPort
        serverSocket.close()
        publicationPort = serverSocket.localPort
        server = LimitedCache(publicationPort)
        val rootView = container.inflateView(R.layout.fragment_ebook_preview)
        retryContainer = rootView.findViewById(R.id.retry_container)
        errorMessageView = rootView.findViewById(R.id.error_message)
        retryButton = rootView.findViewById(R.id.retry_button)
        toolbar = rootView.findViewById(R.id.fragment_ebook_preview_toolbar)
        recyclerView = rootView.findViewById(R.id.fragment_ebook_preview_recyclerview)
        coinRedeemLayout = rootView.findViewById(R.id.coin_redeem_layout_main_ll_ebook)
        coinRedeemCheckBox = rootView.findViewById(R.id.coin_redeem_checkbox_ebook)
        buyNowButton = rootView.findViewById(R.id.fragment_ebook_preview_buy_now_cpb)
        progressBar = rootView.findViewById(R.id.fragment_ebook_preview_progress_bar)
        titleView = rootView.findViewById(R.id.fragment_ebook_preview_title)
        authorView = rootView.findViewById(R.id.fragment_ebook_preview_author)
        descriptionView = rootView.findViewById(R.id.fragment_ebook_preview_description)
        descriptionMoreView = rootView.findViewById(R.id.fragment_ebook_preview_description_more_option)
        textEbookView = rootView.findViewById(R.id.fragment_ebook_preview_text_ebook)
        priceView = rootView.findViewById(R.id.fragment_ebook_preview_price)
        avatarView = rootView.findViewById(R.id.fragment_ebook_preview_avatar)
        coverImageView = rootView.findViewById(R.id.fragment_ebook_preview_cover_image)
        coinInfoIcon = rootView.findViewById(R.id.ebook_coin_info)
        previewLayout = rootView.findViewById(R.id.fragment_ebook_preview_ll_ebook)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // The billing connection ends on every pause. initBillingClient builds a new client for
        // the next purchase.
        billingClient?.endConnection()
    }

    /**
     * Ends billing, unregisters the download receiver, deletes the extracted files in the unzip
     * directory above API 21, and stops the local server.
     */
    override fun onDestroy() {
        billingClient?.endConnection()
        activity?.unregisterReceiver(downloadReceiver)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) AppFileUtils.rxRemoveAllDirectories(localPreferenceManager.storageOption.ebookUnzipDirectory)
        stopServer()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The request code is not checked, and a grant needs no action here, so the user taps the
     * button again. If any permission is denied and the system will no longer show a rationale,
     * the dialog offers Settings. Otherwise a second dialog also leads to Settings when Allow is
     * tapped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            var permanentlyDenied = false
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission) && ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permanentlyDenied = true
                }
            }
            if (permanentlyDenied) {
                AlertDialog.Builder(requireActivity()).setTitle(getString(R.string.permissions_required)).setMessage(getString(R.string.err_some_permissions_denied)).setPositiveButton(getString(R.string.settings)) { dialog, which -> openAppSettings(dialog, which) }.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> }
                    .setCancelable(false).create().show()
            } else {
                AlertDialog.Builder(requireActivity()).setCancelable(false).setMessage(getString(R.string.error_message_deny_permission)).setNegativeButton(getString(R.string.deny)) { dialog: DialogInterface?, which: Int -> }
                    .setPositiveButton(
                        getString(R.string.allow)
                    ) { dialogInterface: DialogInterface, which: Int ->
                        openAppSettings(
                            dialogInterface,
                            which
                        )
                    }.create().show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The companion ids are shared: a preview opened on top may have replaced them.
        arguments?.getString("ebook_id")?.let { currentEbookId = it }
        arguments?.getString("user_id")?.let { currentUserId = it }
        // Starts the local server and loads its assets when it is not already running.
        copyScriptAssets()
    }

    /**
     * Order matters here. zipPath and magBookDao are set and the receiver is registered before
     * loadEbookPreview, which queries magBookDao and may trigger downloads.
     * purchasesUpdatedListener is assigned here, so initBillingClient can only work after this
     * method has run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zipPath = localPreferenceManager.storageOption.ebookPath + currentEbookId + ".zip"
        magBookDao = AppDatabase.getOrCreateDatabase(activity as Context)?.magBookDao() as MagBookDao
        // From API 26 the receiver is registered with the not-exported flag, so broadcasts from
        // other apps are not delivered to it. The action string must match the one the download
        // side sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity?.registerReceiver(
            downloadReceiver, IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"), Context.RECEIVER_NOT_EXPORTED
        ) else activity?.registerReceiver(downloadReceiver, IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"))
        ebookViewModel = ViewModelProvider(this).get(EbookViewModel::class.java)
        categoryListAdapter = EbookAdapter(callback)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(null)
            setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        }

        recyclerView?.apply {
            layoutManager = createHorizontalLayoutManager()
        }

        trackEvent(activity, TrackingSource.SCREEN, "[eBook_preview_screen] ", null, "eBook_preview_screen")
        AppUtils().logSectionView(requireContext().applicationContext, "Home", "eBook_preview_screen")
        loadUserCoins()
        loadEbookPreview()
        AppUtils.trackScreenView(context as Activity, "eBook_preview_screen", "")
        val dataDirectory = activity?.applicationContext?.getDir(
            "Vikatanfiles",
            Context.MODE_PRIVATE
        )
        // Uses currentUserId and currentEbookId as they are at this moment. Later changes to those
        // statics do not update this path.
        ebookFilePath = dataDirectory?.absolutePath + "/Android/data/com.garvefen/files/Unzip/main_" + currentUserId + "_" + currentEbookId + "/" + currentEbookId + ".epub"
        checkSubscriptionStatus()
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
            onPurchasesUpdated(billingResult, list)
        }
        coinRedeemLayout?.setOnClickListener {
            toggleCoinRedeem()
        }
        coinRedeemCheckBox?.setOnCheckedChangeListener { compoundButton, isChecked ->
            onCoinCheckedChanged(compoundButton, isChecked)
        }
        coinInfoIcon?.setOnClickListener {
            showCoinsInfoDialog()
        }
    }

    /**
     * Runs only when the user has a uid. coinBalance is total_coins divided by coins_worth with
     * integer division, for example 250 / 10 = 25. A failed division leaves the old balance in
     * place. The redeem row is shown only for a positive balance and a logged-in user, and a
     * response without the coin field hides it.
     */
    private fun loadUserCoins() {
        if (RequestParams.getUserDetail().uid != null) {
            val params = JsonObject()
            params.addProperty("uid", RequestParams.getUserDetail().uid)
            disposables.add(loginViewModel.getUserCoins(params)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { jsonObject: JsonObject ->
                        try {
                            if (jsonObject.get("vikatan_coins") != null) {
                                // These reads only confirm that the fields are present. A missing
                                // field throws, and the outer catch then skips the whole update.
                                jsonObject.get("vikatan_coins").asString
                                jsonObject.get("rupees_worth").asString
                                val coinsWorth: String =
                                    jsonObject.get("coins_worth").asString
                                val totalCoins: String =
                                    jsonObject.get("total_coins").asString
                                try {
                                    coinBalance = totalCoins.toInt() / coinsWorth.toInt()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (coinBalance > 0) coinRedeemLayout?.visibility =
                                    if (GarveFen.getInstance().isUserLoggedIn()) View.VISIBLE else View.GONE
                                else coinRedeemLayout?.visibility = View.GONE
                            } else {
                                coinRedeemLayout?.visibility = View.GONE
                            }
                        } catch (ignored: Exception) {
                        }
                    }, { })!!)
        }
    }

    /**
     * Runs the three-step spotlight once per install. The preference defaults to true and is set
     * to false when the sequence finishes or is cancelled. Any failure, such as a null button, is
     * logged.
     */
    private fun showTapTargetTutorial() {
        try {
            if (isAdded) {
                if (AppUtils.getBooleanPref(requireActivity(), "IS_EBOOK_PREVIEW_SCREEN_FIRST_TIME", true)) {
                    TapTargetSequence(activity).targets(TapTarget.forView(
                        buyNowButton!!, resources.getString(R.string.buy_now_ebook),
                        resources.getString(R.string.spot_light_buy_now_description)
                    ).outerCircleColor(R.color.colorPrimary).targetCircleColor(R.color.white).targetRadius(80).transparentTarget(true).cancelable(true), TapTarget.forView(
                        descriptionMoreView, resources.getString(R.string.see_more),
                        resources.getString(R.string.spot_light_see_more_description)
                    ).outerCircleColor(R.color.colorPrimary).targetCircleColor(R.color.white).transparentTarget(true).cancelable(true), TapTarget.forView(
                        previewLayout, resources.getString(R.string.preview),
                        resources.getString(R.string.spot_light_preview_description)
                    ).outerCircleColor(R.color.colorPrimary).targetCircleColor(R.color.white).targetRadius(100).transparentTarget(true).cancelable(true)
                    ).listener(object : TapTargetSequence.Listener {
                        override fun onSequenceCanceled(lastTarget: TapTarget) {
                            if(!isAdded)
                                return
                            activity
                            AppUtils.putBooleanPref(
                                requireActivity(),
                                "IS_EBOOK_PREVIEW_SCREEN_FIRST_TIME",
                                false
                            )
                        }

                        override fun onSequenceFinish() {
                            if(!isAdded)
                                return
                            AppUtils.putBooleanPref(
                                requireActivity(),
                                "IS_EBOOK_PREVIEW_SCREEN_FIRST_TIME",
                                false
                            )
                        }

                        override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                        }
                    }).start()
                }
            }
        } catch (e: Exception) {
            logeExt("Error :" + e.localizedMessage)
        }
    }

    /**
     * The dialog cannot be cancelled. OK navigates to the main page through MainActivity.openPage.
     */
    private fun showConfirmDialog(msg: String) {
        AlertDialog.Builder(requireActivity()).setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.ok)) { dialog, which -> openMainActivity(dialog, which) }.create().show()
    }

    private fun openMainActivity(dialog: DialogInterface, which: Int) {
        MainActivity.openPage(requireActivity())
    }

    /**
     * Loads the user's preferred payment object into preferredPayment for
     * showPaymentOptionActivity. It needs network access and a logged-in user, and it ignores
     * errors.
     */
    private fun checkSubscriptionStatus() {
        if (requireActivity().isNetworkAvailable() && GarveFen.getInstance().isUserLoggedIn()) {
            val params = JsonObject()
            val userId: String = RequestParams.getUserDetail().userId!!
            params.addProperty("user_id", userId.encodeBase64())
            disposables.add(loginViewModel.getPreferredPayment(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ jsonObject: JsonObject ->
                preferredPayment = jsonObject.get("prefered_payment").asJsonObject
            }) {})
        }
    }

    /**
     * A simple alert that cannot be cancelled and has a single OK button.
     */
    fun showMessageAlert(message: String) {
        AlertDialog.Builder(requireContext()).setTitle("Hi").setCancelable(false).setMessage(message).setNegativeButton(android.R.string.ok, null).setIcon(R.mipmap.ic_launcher_round).show()
    }

    /**
     * Asks a logged-out user to sign in. Continue starts LoginActivity with request code 9999,
     * which onActivityResult handles. The button listeners read alertDialog after it has been
     * assigned below.
     */
    fun showEbookAlert() {
        var alertDialog:Dialog? = null
        val dialogBuilder = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
        val alertView = LayoutInflater.from(requireActivity()).inflate(R.layout.custom_alert_view, null)
        dialogBuilder.setView(alertView)
        val tvMessage = alertView.findViewById<TextView>(R.id.tv_alert_message)
        val btnNegative = alertView.findViewById<Button>(R.id.btn_negative)
        val btnPositive = alertView.findViewById<Button>(R.id.btn_positive)
        tvMessage.setText(this.resources.getString(R.string.ebook_alert_msg))

        btnNegative.setText("Cancel")
        btnPositive.setText("Continue")
        btnNegative.setOnClickListener {
            val dialog = alertDialog as AlertDialog?
            dialog?.dismiss()
        }

        btnPositive.setOnClickListener {
            val dialog = alertDialog as AlertDialog?

            dialog?.dismiss()
            LoginActivity.startForResult(this, 9999)
        }
        alertDialog = dialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * ebookId must be non-null. The event goes to trackEvent before "ebookid" is added to the
     * bundle, and the analytics tracker then receives it with that key.
     */
    fun logEbookEvent(event: String, ebookId: String?) {
        val bundle = Bundle()
        bundle.putString("action", event)
        trackEvent(context, TrackingSource.EVENT, "[eBook] ", bundle, ebookId!!)
        bundle.putString("ebookid", ebookId)
        AnalyticsTracker.getInstance().logEvent(event, bundle)
        val eventAttributes = HashMap<String, String>()
        eventAttributes["action"] = event
        eventAttributes["ebookid"] = ebookId
        AnalyticsTracker.getInstance().trackCustomEvent(context as Activity, TrackingSource.EVENT, event, eventAttributes)
    }

    /**
     * Dismisses any earlier dialog first, so only one progress dialog is shown.
     */
    private fun showProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog.show(activity, "", "")
        progressDialog?.setCancelable(false)
    }

    /**
     * Downloads the preview EPUB once and opens it, and later taps open the saved file. The dialog
     * shows while downloading, and the book opens on completion only if the fragment is still
     * attached. ebook.id and previewUrl must be non-null.
     */
    private fun requestEbookPreview(ebook: Ebook?) {
        val bundle = Bundle()
        bundle.putString("action", "PreviewTapped")
        trackEvent(context, TrackingSource.EVENT, "[eBook] ", bundle, ebook?.id!!)
        ebookPreviewPath = localPreferenceManager.storageOption.ebookPreviewPath
        val outputFilePath: String = "$ebookPreviewPath/$currentEbookId.epub"
        if (!isPreviewDownloaded()) {
            disposables.add(
                downloadManager?.downloadFileWithRx(ebook!!.previewUrl!!, outputFilePath)
                    ?.doOnSubscribe { if (isAdded) showProgressDialog() }
                    ?.doOnTerminate { if (isAdded) progressDialog?.dismiss() }
                    ?.subscribe({ }, { error: Throwable ->
                        if (isAdded) {
                            activity?.showLongToast(getString(R.string.download_failed_message))
                            logeExt(error.localizedMessage)
                        }
                    }, { if (isAdded) openEbookFile(outputFilePath, currentEbookId!!) })!!
            )
        } else openEbookFile(outputFilePath, currentEbookId!!)
    }



    /**
     * Shows the generic error message in the retry panel, but only while the fragment is attached.
     */
    override fun onAPIFailure() {
        logdExt("onAPIFailure")
        if(isAdded) {
            progressBar?.visibility = View.GONE
            val errorMessage = activity?.resources?.getString(R.string.oops)
            showNoInternetState(errorMessage)
        }
    }

    /**
     * The spotlight tutorial runs only for books that are not yet on disk.
     */
    override fun onAPISuccess() {
        logdExt("onAPISuccess")
        if(isAdded) {
            if (!isEbookOnDisk())
                showTapTargetTutorial()
            retryContainer?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * loadEbookPreview may replace this with the id returned by the server.
         */
        var currentEbookId: String? = null
        var currentUserId: String? = null
        /**
         * Sets the shared ids right away and also stores them as arguments, from which
         * onCreateView and onResume restore them later.
         */
        fun openEbook(userId: String?, ebookId: String?): EbookPreviewFragment {
            currentEbookId = ebookId
            currentUserId = userId
            return EbookPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString("ebook_id", ebookId)
                    putString("user_id", userId)
                }
            }
        }
    }
}
