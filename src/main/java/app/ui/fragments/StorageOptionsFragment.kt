/*
 * Lets the user choose whether app files live on internal or external storage, and shows a usage
 * bar and a size line for each volume. Once the activity exists, the screen checks read
 * permission. When it is granted, either at once or later through onRequestPermissionsResult, it
 * checks the radio for the saved choice, disables external when there is no SD card, and then
 * attaches the radio listener. Checking a radio opens a confirmation dialog. On yes, files are
 * copied on an io thread, the old folder is removed and the preference is saved. On no or on
 * failure, the radio is flipped back with the listener detached.
 */
package app.ui.fragments

import analytics.ViewUtils
import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.preferences.LocalPreferenceManager
import app.preferences.storageOption
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.filemanager.StorageOption
import java.io.File
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The disposables list that holds the move subscription and getTitle2 both come from BaseFragment.
 */
class StorageOptionsFragment : BaseFragment() {

    /**
     * The view fields stay null when onCreateView gets no container, so every use goes through a
     * safe call.
     */
    private var internalRadio: RadioButton? = null
    private var externalRadio: RadioButton? = null
    private var storageRadioGroup: RadioGroup? = null
    private var externalProgressBar: ProgressBar? = null
    private var externalInfoText: TextView? = null
    private var internalProgressBar: ProgressBar? = null
    private var internalInfoText: TextView? = null

    private lateinit var mAppDownloadManager: AppDownloadManager
    private lateinit var mLocalPreferenceManager: LocalPreferenceManager

    override fun getTitle2(): String {
        return getString(R.string.settings_storage_options)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both managers are built here, before any view exists, so later methods can read the
        // saved option and SD state without null checks.
        mAppDownloadManager = AppDownloadManager(activity as Context)
        mLocalPreferenceManager = LocalPreferenceManager(activity as Context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null container nothing is inflated, the lookups below all yield null and the
        // fragment shows no view.
        val view = container?.let {
            ViewUtils.inflateView(it, R.layout.fragment_storage_options)
        }
        internalRadio = view?.findViewById(R.id.fragment_storage_options_rb_internal)
        externalRadio = view?.findViewById(R.id.fragment_storage_options_rb_external)
        storageRadioGroup = view?.findViewById(R.id.fragment_storage_options_rgroup)
        externalProgressBar =
            view?.findViewById(R.id.fragment_storage_options_rb_external_progress)
        externalInfoText = view?.findViewById(R.id.fragment_storage_options_rb_external_info)
        internalProgressBar =
            view?.findViewById(R.id.fragment_storage_options_rb_internal_progress)
        internalInfoText = view?.findViewById(R.id.fragment_storage_options_rb_internal_info)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When permission is missing, a request has just been sent and the selection is set up
        // later in onRequestPermissionsResult instead.
        val hasPermissions = checkStoragePermission()
        if (hasPermissions) {
            updateStorageSelection()
        }
    }

    private fun checkStoragePermission(): Boolean {
        // Below API 23 permissions are granted at install time, so the method falls through and
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 33 the media-audio permission is checked in place of the general external
            // storage read permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val readAudioGranted = ContextCompat.checkSelfPermission(
                    requireActivity(),
                    android.Manifest.permission.READ_MEDIA_AUDIO
                )

                if (readAudioGranted == PackageManager.PERMISSION_GRANTED) {
                    return true
                } else {
                    // Asked through the fragment, so that the answer comes to its onRequestPermissionsResult
                    requestPermissions(
                        arrayOf(android.Manifest.permission.READ_MEDIA_AUDIO),
                        1
                    )
                    return false
                }
            } else {
                val readGranted = ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )

                return if (readGranted == PackageManager.PERMISSION_GRANTED) {
                    true
                } else {
                    // Asked through the fragment, so that the answer comes to its onRequestPermissionsResult
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        1
                    )
                    false
                }
            }
        }
        // Reached only on devices older than API 23.
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result decides. For the two-permission request below API 33, that
        // is the read permission.
        if (grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            updateStorageSelection()
        } else {
            // A permission counts as forever denied when it is still not granted and the system no
            // longer offers a rationale for it.
            var somePermissionsForeverDenied = false
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        permission
                    )
                    && ContextCompat.checkSelfPermission(
                        requireActivity(),
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    //set to never ask again
                    somePermissionsForeverDenied = true
                }
            }
            // Both dialogs below open this app's system settings page on the positive button; they
            // differ only in their wording.
            if (somePermissionsForeverDenied) {
                AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.permissions_required))
                    .setMessage(getString(R.string.err_some_permissions_denied))
                    .setPositiveButton(getString(R.string.settings)) { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The package URI scopes ACTION_APPLICATION_DETAILS_SETTINGS to this app's
                        // own details page.
                        val uri = Uri.fromParts(
                            "package", requireActivity().packageName, null
                        )
                        intent.data = uri
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    .setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
                    .setCancelable(false).create().show()
            } else {
                AlertDialog.Builder(requireActivity())
                    .setCancelable(false)
                    .setMessage(getString(R.string.error_message_deny_permission))
                    .setNegativeButton(getString(R.string.deny)) { dialog, which -> }
                    .setPositiveButton(getString(R.string.allow)) { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts(
                            "package", requireActivity().packageName, null
                        )
                        intent.data = uri
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }.create().show()
            }
        }
    }

    private fun updateStorageSelection() {
        // The saved choice is checked only when its volume reports a total size above zero, so a
        // missing volume leaves both radios unchecked.
        if (StorageOption.INTERNAL == mLocalPreferenceManager.storageOption && AppFileUtils.getTotalSpace(
                StorageOption.INTERNAL.mRootPath
            ) > 0
        ) {
            // The listener is attached only further down, so checking a radio here does not open
            // the move dialog.
            internalRadio?.isChecked = true
        } else if (StorageOption.EXTERNAL == mLocalPreferenceManager.storageOption && AppFileUtils.getTotalSpace(
                StorageOption.EXTERNAL.mRootPath
            ) > 0
        ) {
            externalRadio?.isChecked = true
        }
        // With no SD card, external is greyed out and the choice is forced to internal and saved,
        // whatever was saved before.
        if (!mAppDownloadManager.isSdCardAvailable) {
            externalRadio?.isEnabled = false
            externalRadio?.setTextColor(ContextCompat.getColor(
                activity as Context,
                R.color.grey
            ))
            internalRadio?.isChecked = true
            mLocalPreferenceManager.setStorageOption(StorageOption.INTERNAL.ordinal)
        }
        // Attaching the listener last keeps the programmatic checks above from triggering a
        // storage move.
        storageRadioGroup?.setOnCheckedChangeListener(checkedChangeListener)
        // Storage figures are filled in only after permission is known, since this method runs
        // only on that path.
        updateStorageSpaceInfo()
    }

    /**
     * Each change of the checked radio asks for confirmation, passing true when internal was
     * picked.
     */
    private val checkedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.fragment_storage_options_rb_external -> {
                    //external
                    showChangeStorageDialog(false)
                }
                R.id.fragment_storage_options_rb_internal -> {
                    //internal
                    showChangeStorageDialog(true)
                }
            }
        }

    /**
     * Reverts the group to the volume that was in use before the rejected change. isInternal is
     * the side the user tried to pick, so the opposite radio is checked.
     */
    private fun restoreRadioSelection(isInternal: Boolean) {
        // The listener is detached while checking so the revert does not open another confirmation
        // dialog.
        storageRadioGroup?.setOnCheckedChangeListener(null)
        if (isInternal) {
            externalRadio?.isChecked = true
        } else {
            internalRadio?.isChecked = true
        }
        storageRadioGroup?.setOnCheckedChangeListener(checkedChangeListener)
    }

    /**
     * For example, picking internal gives a source of the external app files folder and a target
     * of the internal one.
     */
    private fun showChangeStorageDialog(isInternal: Boolean) {
        var from = ""
        var to = ""
        if (isInternal) {
            to = StorageOption.INTERNAL.appFilesPath
            from = StorageOption.EXTERNAL.appFilesPath
        } else {
            to = StorageOption.EXTERNAL.appFilesPath
            from = StorageOption.INTERNAL.appFilesPath
        }
        // Read-only copies are kept for the lambdas below, which need values that no longer
        // change.
        val finalFrom = from
        val finalTo = to
        AlertDialog.Builder(activity as Context)
            .setTitle(R.string.confirm)
            .setCancelable(false)
            .setMessage(R.string.message_change_storage_option)
            .setPositiveButton(R.string.yes
            ) { _, _ ->
                var pDialog: Dialog? = null
                // The subscription is added to the shared disposables so it can be disposed along
                // with the fragment.
                disposables.add(
                    Observable.create { theEmitter: ObservableEmitter<Boolean> ->
                        AppFileUtils.copyFile(
                            File(
                                finalFrom
                            ), File(
                                finalTo
                            )
                        )
                        // A true value is emitted only after copyFile returns, so an exception
                        // from the copy goes straight to the error handler. In that case the
                        // source is not removed and the preference is not changed.
                        theEmitter.onNext(true)
                        theEmitter.onComplete()
                    }.map { isCopied: Boolean ->
                        AppFileUtils.removeDirectory(
                            File(finalFrom)
                        )
                        // The preference is written inside map, on the io thread, and only after
                        // the old folder has been removed.
                        if (isInternal) {
                            mLocalPreferenceManager.setStorageOption(StorageOption.INTERNAL.ordinal)
                        } else {
                            mLocalPreferenceManager.setStorageOption(StorageOption.EXTERNAL.ordinal)
                        }
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
                    ).doOnSubscribe { disposable ->
                        pDialog = ProgressDialog.show(
                            activity,
                            getString(R.string.info_storage_change),
                            ""
                        )
                        // The progress dialog cannot be dismissed by the user, so it stays until
                        // doOnTerminate runs on success or error.
                        pDialog?.setCanceledOnTouchOutside(false)
                        pDialog?.setCancelable(false)
                    }.doOnTerminate {
                        // doOnTerminate runs on both completion and error, so the progress dialog
                        // always closes.
                        pDialog?.dismiss()
                    }.doOnComplete {
                        // Storage figures are refreshed only after a move succeeds.
                        updateStorageSpaceInfo()
                    }.subscribe({ success: Unit ->
                        logdExt(
                            "Copy files :$success"
                        )
                    }, { error: Throwable ->
                        logdExt(
                            "Copy files failed :${error.message}"
                        )
                        // On failure the radio flips back, but the preference keeps its old value
                        // because map was never reached.
                        restoreRadioSelection(isInternal)
                    })
                )
            }.setNegativeButton(R.string.no
            ) { _, _ -> restoreRadioSelection(isInternal) }
            .create().show()
    }

    /**
     * Both volumes are measured directly each time this is called; nothing is cached between
     * calls.
     */
    private fun updateStorageSpaceInfo() {
        // External figures appear only when an SD card is present and its root reports a total
        // size above zero. Otherwise the bar is hidden and the radio disabled.
        if (mAppDownloadManager.isSdCardAvailable && AppFileUtils.getTotalSpace(
                StorageOption.EXTERNAL.mRootPath
            ) > 0
        ) {
            logdExt(
                "Available External :" + AppFileUtils.formatSize(
                    AppFileUtils.getAvailableSpace(StorageOption.EXTERNAL.mRootPath)
                )
            )
            logdExt(
                "Total External :" + AppFileUtils.formatSize(
                    AppFileUtils.getTotalSpace(StorageOption.EXTERNAL.mRootPath)
                )
            )
            val totalSize = AppFileUtils.getTotalSpace(StorageOption.EXTERNAL.mRootPath)
            val availableSize = AppFileUtils.getAvailableSpace(StorageOption.EXTERNAL.mRootPath)
            // Used space is total minus available. For example, 64 GB total with 16 GB available
            // gives 48 GB used.
            val usedSize = totalSize - availableSize
            // The share is computed in floating point and then truncated. For example, 48 / 64 ×
            // 100 gives a progress of 75.
            val progress = (usedSize.toFloat() / totalSize * 100.0).toInt()
            externalProgressBar?.progress = progress
            // The text shows the total first, then the available space, and not the used space.
            externalInfoText?.text = String.format(
                "%s / %s", AppFileUtils.formatSize(totalSize),
                AppFileUtils.formatSize(availableSize)
            )
        } else {
            // The radio is disabled here even when updateStorageSelection did not disable it, for
            // example when the card reports a total size of zero.
            externalProgressBar?.visibility = View.INVISIBLE
            externalRadio?.isEnabled = false
        }
        logdExt(
            "Available Internal :" + AppFileUtils.formatSize(
                AppFileUtils.getAvailableSpace(StorageOption.INTERNAL.mRootPath)
            )
        )
        logdExt(
            "Total Internal :" + AppFileUtils.formatSize(
                AppFileUtils.getTotalSpace(StorageOption.INTERNAL.mRootPath)
            )
        )
        // Internal figures are always computed, with no check for a zero total like the one used
        // for external.
        val totalSize = AppFileUtils.getTotalSpace(StorageOption.INTERNAL.mRootPath)
        val availableSize = AppFileUtils.getAvailableSpace(StorageOption.INTERNAL.mRootPath)
        val usedSize = totalSize - availableSize
        // Uses the same percentage formula as the external bar.
        val progress = (usedSize.toFloat() / totalSize * 100.0).toInt()
        internalProgressBar?.progress = progress
        internalInfoText?.text = String.format(
            "%s / %s", AppFileUtils.formatSize(totalSize),
            AppFileUtils.formatSize(availableSize)
        )
    }

    companion object {
        /**
         * Takes no arguments, so the fragment keeps no state from its caller.
         */
        fun newInstance(): StorageOptionsFragment {
            return StorageOptionsFragment()
        }
    }
}
