/*
 * Lets the user decorate a greeting frame image with a text label and a camera or gallery photo,
 * drag both around, then share the result. The frame URL and category name arrive as intent
 * extras. The share button logs an event and captures the editable FrameLayout into a bitmap
 * through captureView, whose OnBitmapListener callback is this activity's onBitmap. onBitmap saves
 * the bitmap as a PNG in the cache, shares it through a FileProvider URI and closes the activity.
 * The two drag handlers share one pair of touch offset fields, and each gesture resets them on
 * ACTION_DOWN.
 */
package com.garvefen.vikatan.photoeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.content.Intent
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.OnBitmapListener
import app.state.RequestParams
import com.facebook.drawee.view.SimpleDraweeView
import com.mikhaellopez.circularimageview.CircularImageView
import com.garvefen.R
import com.garvefen.vikatan.GarveFen
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EditImageActivity:AppCompatActivity(), OnBitmapListener {
    private var editableImage: FrameLayout? = null
    private var frameImage: SimpleDraweeView? = null
    var addedText: TextView? = null
    private var addedImage: CircularImageView? = null
    /**
     * Distance from the touch point to the dragged view's left and top margins. It is set on
     * ACTION_DOWN and reused on every ACTION_MOVE.
     */
    private var touchOffsetX = 0
    private var touchOffsetY = 0
    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult.
     */
    private val requestImageCapture = 52
    private val requestPickImage = 53
    private var imageUrl = ""
    private var categoryName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editor)
        val extras: Bundle? = intent.extras
        // Both extras must be present as Strings, since the casts here are to non-null String.
        imageUrl = extras?.get("ImageUrl") as String
        categoryName = extras?.get("category_name") as String
        editableImage = findViewById<View>(R.id.editable_image) as FrameLayout
        frameImage = findViewById<View>(R.id.frame_image) as SimpleDraweeView
        addedText = findViewById<View>(R.id.added_text) as TextView
        addedImage = findViewById<View>(R.id.added_image) as CircularImageView
        val addButton: ImageView = findViewById(R.id.add_text)
        val cameraImage: ImageView = findViewById(R.id.from_camera)
        val galleryButton: ImageView = findViewById(R.id.from_gallery)
        val shareButton: ImageView = findViewById(R.id.share_image)
        frameImage!!.setImageURI(imageUrl)
        addButton.setOnClickListener { view ->
            val addText = DiscoverWidget.show(this)
            addText.setOnTextAddedListener(object : DiscoverWidget.OnTextAddedListener {
                override fun onTextAdded(text: String?, color: Int) {
                    addedText!!.text = text
                    addedText!!.setTextColor(color)
                }

            })
        }
        cameraImage.setOnClickListener {
            // No EXTRA_OUTPUT is set, so the camera app returns a small thumbnail in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestImageCapture)

        }
        galleryButton.setOnClickListener {
            val pickPhoto = Intent()
            pickPhoto.type = "image/*"
            pickPhoto.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(pickPhoto , "Select Picture"), requestPickImage)

        }
        shareButton.setOnClickListener {
            logShareEvent()
            // Captures what is currently on screen in the editable area, including the dragged
            // label and photo.
            captureView(editableImage!!, this@EditImageActivity)
        }

        // Drag the view around by moving its margins
        addedText!!.setOnTouchListener { view, event ->
            val X = event.rawX.toInt()
            val Y = event.rawY.toInt()
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    val lParams = view
                        .layoutParams as FrameLayout.LayoutParams
                    touchOffsetX = X - lParams.leftMargin
                    touchOffsetY = Y - lParams.topMargin
                }

                MotionEvent.ACTION_UP -> {
                }

                MotionEvent.ACTION_MOVE -> {
                    val layoutParams = view
                        .layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = X - touchOffsetX
                    layoutParams.topMargin = Y - touchOffsetY
                    // Right and bottom margins are zeroed so that only left and top place the
                    // view.
                    layoutParams.rightMargin = 0
                    layoutParams.bottomMargin = 0
                    view.layoutParams = layoutParams
                }
            }
            addedText?.invalidate()
            // Returning true consumes the whole gesture, so this view keeps receiving MOVE events.
            true
        }

        // Same margin-based drag as the label, using the same offset fields.
        addedImage!!.setOnTouchListener { view, event ->
            val X = event.rawX.toInt()
            val Y = event.rawY.toInt()
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    val lParams = view
                        .layoutParams as FrameLayout.LayoutParams
                    touchOffsetX = X - lParams.leftMargin
                    touchOffsetY = Y - lParams.topMargin
                }

                MotionEvent.ACTION_UP -> {
                }

                MotionEvent.ACTION_MOVE -> {
                    val layoutParams = view
                        .layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = X - touchOffsetX
                    layoutParams.topMargin = Y - touchOffsetY
                    layoutParams.rightMargin = 0
                    layoutParams.bottomMargin = 0
                    view.layoutParams = layoutParams
                }
            }
            addedImage?.invalidate()
            true
        }
    }

    private fun logShareEvent() {
        // Any analytics failure is swallowed so that sharing still goes ahead.
        try {
            val bundle = Bundle()
            bundle.putString("deviceid", AppConstants.getAndroidId(applicationContext))
            bundle.putString("greetings_image_url", imageUrl)
            bundle.putString("Category", categoryName)
            if (GarveFen.getInstance().isUserLoggedIn()) {
                bundle.putString(
                    AppConstants.getUserIdKey(),
                    RequestParams.userDetail?.userId
                )
            }
            AnalyticsTracker().logFirebaseEvent("greetings_share", bundle)
        } catch (ignored: Exception) {

        }
    }

    /**
     * Overwrites the same cache file on each share. If writing fails, the method returns before
     * sharing and the activity stays open; otherwise the activity finishes right after launching
     * the chooser.
     */
    override fun onBitmap(bitmap: Bitmap) {
        try {
            val cachePath = File(cacheDir, "images")
            cachePath.mkdirs()

            val stream = FileOutputStream("$cachePath/image.png")
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        val newFile = File(cacheDir, "images")
        val imagePath = File(newFile, "image.png")
        // The authority is the app's package name, so it must match the authority of a
        // FileProvider declared for this app whose paths cover cache/images.
        val contentUri = FileProvider.getUriForFile(
            this@EditImageActivity,
            getApplicationContext().packageName,
            imagePath
        )
        if (contentUri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
            shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.greetings_share_text))
            startActivity(Intent.createChooser(shareIntent, "Choose an app"))
        }
        finish()
    }

    fun captureView(view: View, callback: OnBitmapListener) {
        // From API 26, PixelCopy reads the rendered pixels of the window region that the view
        // covers. Older versions redraw the view into a canvas instead.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            val bitmap: Bitmap = Bitmap.createBitmap(
                view.width, view
                    .height, Bitmap.Config.ARGB_8888
            )

            // getLocationInWindow gives the view's top-left in window coordinates, and the
            // rectangle spans from there by the view's width and height. Example: a 1080x1080 view
            // at (0, 200) copies Rect(0, 200, 1080, 1280).
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // The callback runs on the main thread through the Handler. onBitmap is called only on
            // SUCCESS; on any other result nothing happens.
            PixelCopy.request(
                window, Rect(
                    location[0], location[1],
                    view.width + location[0], location[1] + view.height
                ), bitmap,
                { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        callback.onBitmap(bitmap)
                    }
                }, Handler(Looper.getMainLooper())
            )
        }
        else {
            // This path is synchronous, so onBitmap runs before captureView returns.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            callback.onBitmap(bitmap)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK && requestCode == requestImageCapture){
            val extras: Bundle? = data?.extras
            val bitmap: Bitmap? = extras!!.get("data") as Bitmap?
            addedImage?.setImageBitmap(bitmap)
        } else if(resultCode == RESULT_OK && requestCode == requestPickImage) {
            try {
                // ImageDecoder needs API 28; older versions use MediaStore.Images.Media.getBitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val uri = data?.data
                    val source = ImageDecoder.createSource(this.contentResolver, uri!!)
                    val bitmap = ImageDecoder.decodeBitmap(source)
                    addedImage?.setImageBitmap(bitmap)
                } else {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data?.data)
                    addedImage?.setImageBitmap(bitmap)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
