/*
 * Shows a bottom sheet where the user picks a story text size from a radio group, with the stored
 * size preselected when the view is created. Tapping apply compares the checked button's tag with
 * the size read at that time. Only a different choice is saved through AppUtils, announced with a
 * toast, and applied. It is applied by restarting the attached story fragment's pager or, when
 * none is attached, by relaunching MainActivity. Each apply tap is logged to analytics, and an
 * actual change logs one more event.
 */
package app.ui.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garvefen.R
import com.garvefen.R.id as ViewIds
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.MainActivity
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.showLongToast
import analytics.showShortToast

class ResizeTextDialogFragment : BottomSheetDialogFragment() {

    private lateinit var resizeFontRadioGroup: RadioGroup
    private lateinit var applyButton: AppCompatButton
    /**
     * Baseline for detecting a change. It is read from storage in onViewCreated, where a stored
     * "Small" is rewritten to "Medium".
     */
    private var currentFontSize : String? = null
    /**
     * Assigned in onViewCreated, so it can only be used after the view exists.
     */
    lateinit var mContext: Context

    /**
     * When set, a font change restarts this fragment's pager instead of relaunching the whole
     * activity.
     */
    private var storyDetailFragment : StoryDetailFragment? = null

    fun setStoryDetailFragment(storyDetailFragment: StoryDetailFragment) {
        this.storyDetailFragment = storyDetailFragment
    }

    /**
     * On a change it logs and reloads the content; otherwise it only shows a toast. If neither the
     * fragment nor the activity is available, the new size is saved but nothing is reloaded.
     */
    private fun applyFontChange(didFontChange : Boolean) {

        if (didFontChange) {
            logEvent("font_change_click")

            if (storyDetailFragment != null) {
                storyDetailFragment?.restartStoryPager()
            } else {
                if (activity != null) {
                    MainActivity.relaunch(activity!!)
                }
            }
        } else {
            showShortToast(
                mContext,
                getString(R.string.nothing_to_apply)
            )
        }
    }

    private fun applyResizeSelection() {
        val checkedId: Int = resizeFontRadioGroup.checkedRadioButtonId
        // No button is checked when the stored size was empty or matched no tag; this counts as
        // nothing to apply.
        if (checkedId == View.NO_ID) {
            applyFontChange(false)
            return
        }
        val radioButton: RadioButton =
            resizeFontRadioGroup.findViewById(checkedId) as RadioButton
        // Button tags hold the stored size values. For example, a stored "Small" becomes "Medium",
        // so confirming the Medium button reports no change.
        val fontSize = radioButton.tag.toString()
        logdExt("fontSize = $fontSize")
        logdExt("fontSize = $currentFontSize!!")
        // TextUtils.equals handles nulls, so a null baseline compared with any tag counts as a
        // change.
        val didFontChange = !TextUtils.equals(fontSize, currentFontSize)

        if (didFontChange) {
            AppUtils().setFontSize(mContext, fontSize)
            val fontName: String = radioButton.getText().toString()

            if (storyDetailFragment != null) {
                showLongToast(
                    mContext,
                    String.format(
                        getString(R.string.font_set_story_page),
                        fontName
                    )
                )
            } else {
                showShortToast(
                    mContext,
                    String.format(getString(R.string.font_set), fontName)
                )
            }
        }

        applyFontChange(didFontChange)
    }

    private fun onApplyClicked(view: View) {
        logdExt("Apply Button clicked")
        applyResizeSelection()
        // Logged after the selection is handled, whether or not the size changed.
        logTappedEvent("TappedTextResize_Android")
    }

    private fun logEvent(event: String?){
        AnalyticsTracker.getInstance().trackSimpleEvent(event)
        val bundle = Bundle()
        AnalyticsTracker.getInstance().logFirebaseEvent(event,bundle)
    }

    private fun logTappedEvent(action: String){
        val bundle = Bundle()
        bundle.putString("action",action)
        AnalyticsTracker.getInstance().logFirebaseEvent(action,bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.resize_text_dialog_fragment_layout, container, false)
        resizeFontRadioGroup = view.findViewById(ViewIds.settings_text_resize_radio_group) as RadioGroup
        applyButton = view.findViewById(ViewIds.resize_text_apply_button) as AppCompatButton
        applyButton.setOnClickListener { view -> onApplyClicked(view) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mContext = requireContext()
        // The cast requires the radio group to sit inside a ConstraintLayout. The group is
        // stretched to the full screen width, and its height wraps its buttons.
        val params =
            resizeFontRadioGroup.layoutParams as ConstraintLayout.LayoutParams
        params.width = AppUtils.getScreenWidth(mContext)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        resizeFontRadioGroup.layoutParams = params

        currentFontSize = AppUtils().getFontSize(mContext)
        logdExt("fontSize := $currentFontSize!!")
        // An empty or null stored size skips preselection and leaves every button unchecked.
        if (!TextUtils.isEmpty(currentFontSize)) {
            try {
                // "Small" is shown as "Medium"
                currentFontSize =
                    if (currentFontSize.equals("Small")) "Medium" else currentFontSize
                (resizeFontRadioGroup.findViewWithTag(currentFontSize) as RadioButton).isChecked = true
            } catch (ex : Exception) {
                // If no button carries the tag, findViewWithTag returns null and the cast throws.
                // Catching this lets the sheet still open with nothing selected.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Applies the BottomSheet style to this dialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheet
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }
}
