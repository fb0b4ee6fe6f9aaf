/*
 * Runs the settings screen: it shows a fixed list of entries in a RecyclerView through
 * SettingsAdapter, and ties two switches, dark mode and do-not-disturb, to boolean preferences.
 * onCreateView finds the list and both switches. onActivityCreated then attaches the adapter and
 * loads the stored values into the switches before it sets their listeners, so this first load
 * does not fire them. Toggling dark mode stores the value, applies the night mode and recreates
 * the activity. Turning do-not-disturb on opens a dialog that cannot be dismissed: Ok stores true
 * and logs it, and Cancel flips the switch back.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppPreferences
import analytics.EventType
import analytics.inflateView
import analytics.trackEvent
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SettingsAdapter
import app.dialogs.SpacingItemDecoration
import app.models.SettingsModel
import app.storage.MagBookDao
import com.garvefen.R
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.webengage.sdk.android.WebEngage

class SettingsFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var magBookDao: MagBookDao? = null
    private var darkModeSwitch: SwitchCompat? = null
    private var dndSwitch: SwitchCompat? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true)
        val db = AppDatabase.getOrCreateDatabase(requireActivity())
        // The database result is nullable, and the cast to the non-null type throws if it is null
        // rather than leaving magBookDao null.
        magBookDao = db?.magBookDao() as MagBookDao
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu removes items added by the activity or other fragments, so the
        // settings screen shows no options items.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When container is null, the view and all three fields stay null, and every later ?. call
        // on them does nothing.
        val view: View? = container?.inflateView(R.layout.fragment_settings)
        recyclerView = view?.findViewById(R.id.fragment_settings_listview)
        darkModeSwitch = view?.findViewById(R.id.dark_mode_switch)
        dndSwitch = view?.findViewById(R.id.donot_mode_switch)
        return view
    }

    override fun getTitle2(): String {
        return getString(R.string.title_settings)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mAdapter =
            SettingsAdapter(callback, requireActivity())
        recyclerView?.adapter = mAdapter
        recyclerView?.addItemDecoration(
            SpacingItemDecoration(false, false, 0, 2, 0, 2)
        )
        val menuItems = buildSettingsItems()
        mAdapter.setItems(menuItems)
        trackEvent(activity, EventType.SCREEN, "[Settings ] ", null, "")
        AppPreferences.trackScreenView(context as Activity, "Settings ", "")

        val isDarkModeEnabled: Boolean? = activity?.let { 
            AppPreferences.getBooleanPref(requireActivity(), "enable_dark_mode", false)
        }
        // The let yields null only when there is no activity, and then !! throws; during
        // onActivityCreated the fragment is attached, so a stored or default value is set.
        darkModeSwitch?.isChecked = isDarkModeEnabled!!

        val isDndEnabled: Boolean? = activity?.let {
            AppPreferences.getBooleanPref(requireActivity(), "do_not_disturb", false)
        }
        dndSwitch?.isChecked = isDndEnabled!!


        // Only the on path asks for confirmation; the off path stores false at once.
        dndSwitch?.setOnCheckedChangeListener { _, isChecked ->
             if (isChecked) {
                 // Show custom dialog
                 activity?.let {
                     // isChecked is always true here, so the dialog always receives checkbutton =
                     // true.
                     showDndDialog(it, isChecked)

                 }
             }else {
                 // This branch also runs when Cancel in the dialog flips the switch back. The
                 // preference is still false then, so nothing is stored or logged.
                 if (activity?.let { AppPreferences.getBooleanPref(requireActivity(), "do_not_disturb", false) } == false) {
                     return@setOnCheckedChangeListener
                 }
                 activity?.let {
                     // Storing false comes first, then the DND_OFF event is logged to Firebase and
                     // the WebEngage user attribute is cleared.
                     AppPreferences.putBooleanPref(requireActivity(), "do_not_disturb", false)
                 }
                 val bundle = Bundle()
                 bundle.putString("DndmodeTapped", "DND_OFF")
                 AnalyticsTracker.getInstance().logFirebaseEvent("DndmodeTapped", bundle)
                 WebEngage.get().user().setAttribute("Do_not_disturb_mode",false)
            }
        }
         darkModeSwitch?.setOnCheckedChangeListener { _, isChecked ->
             if (isChecked) {
                 activity?.let { AppPreferences.putBooleanPref(requireActivity(), "enable_dark_mode", isChecked) }
                 AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                 // recreate rebuilds the activity and this fragment, so the work after it in this
                 // listener runs on the instance being torn down.
                 activity?.recreate()
                 val bundle = Bundle()
                 AnalyticsTracker.getInstance().logFirebaseEvent("dark_mode_enabled", bundle)
                 AnalyticsTracker.getInstance().trackSimpleEvent("dark_mode_enabled")

             } else {
                 activity?.let { AppPreferences.putBooleanPref(requireActivity(), "enable_dark_mode", isChecked) }
                 AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                 activity?.recreate()
             }
         }
    }

    /**
     * Entries come in a fixed order, giving 9 items for a guest and 10 when the user is logged in,
     * with change password inserted just before the version entry.
     */
    private fun buildSettingsItems(): ArrayList<SettingsModel> {
        val settingsItems = ArrayList<SettingsModel>()
        var id = getString(R.string.settings_font_resize)
        settingsItems.add(SettingsModel(id, R.drawable.ic_font_size))
        id = getString(R.string.settings_feeback)
        settingsItems.add(SettingsModel(id, R.drawable.ic_comment_alt_check))
        id = getString(R.string.settings_rate_this_app)
        settingsItems.add(SettingsModel(id, R.drawable.ic_star))
        id = getString(R.string.settings_faq)
        settingsItems.add(SettingsModel(id, R.drawable.ic_question))
        id = getString(R.string.settings_terms_and_conditions)
        settingsItems.add(SettingsModel(id, R.drawable.ic_file_alt_copy))
        id = getString(R.string.settings_contact_us)
        settingsItems.add(SettingsModel(id, R.drawable.ic_phone))
        id = getString(R.string.settings_storage_options)
        settingsItems.add(SettingsModel(id, R.drawable.ic_hdd))
        id = getString(R.string.settings_clear_cache)
        settingsItems.add(SettingsModel(id, R.drawable.ic_trash_alt))
        if (GarveFen.instance.isUserLoggedIn) {
            settingsItems.add(SettingsModel(getString(R.string.change_password), R.drawable.ic_myaccount))
        }
        // The version entry's label is the localized prefix followed by a fixed version text, not
        // a value read at runtime.
        id = getString(R.string.settings_version) + " 5.6.4.3"
        settingsItems.add(SettingsModel(id, R.drawable.ic_file_alt_copy))
        return settingsItems
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
    /**
     * With checkbutton true this unchecks the switch, which fires the switch listener's off
     * branch; the preference is still false there, so that branch returns without storing or
     * logging.
     */
    private fun onDndCancelClick(alertDialog: androidx.appcompat.app.AlertDialog?, fragment: SettingsFragment, checkbutton : Boolean, it: View) {
        alertDialog?.dismiss()
        fragment.dndSwitch?.isChecked = (checkbutton != true)
    }
    /**
     * The preference is stored before the switch is set. The switch is already checked, so setting
     * it to true again does not trigger the listener.
     */
    private fun enableDndConfirm(alertDialog: androidx.appcompat.app.AlertDialog?, fragment: SettingsFragment, checkbutton : Boolean, it: View) {
        alertDialog?.dismiss()
        if (fragment.activity != null) {
            AppPreferences.putBooleanPref(fragment.requireActivity(), "do_not_disturb", true)
        }
        fragment.dndSwitch?.isChecked = (checkbutton == true)
        val bundle = Bundle().apply {
            putString("DndmodeTapped", "DND_ON")
        }
        AnalyticsTracker.getInstance().logFirebaseEvent("DndmodeTapped", bundle)
            // Marks the do-not-disturb user attribute in WebEngage, in the same way the off path
            // clears it.
            WebEngage.get().user().setAttribute("Do_not_disturb_mode", true);
    }

    /**
     * alertDialog is captured by both click lambdas but assigned only after they are set. This
     * works because a click can only happen once the dialog is shown, by which point the variable
     * holds the dialog.
     */
    private fun showDndDialog(context: Context, checkbutton: Boolean) {
        var alertDialog: androidx.appcompat.app.AlertDialog? = null
        // Create the AlertDialog builder
        val builder = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)

        // Inflate the layout
        val inflater = LayoutInflater.from(requireActivity())
        val view = inflater.inflate(R.layout.custom_alert_view, null)
        builder.setView(view)

        // Find views
        val headerLayout = view.findViewById<ConstraintLayout>(R.id.alert_header)
        val titleLayout = view.findViewById<ConstraintLayout>(R.id.alert_title)
        val messageTextView = view.findViewById<TextView>(R.id.tv_alert_message)
        val headerTextView = view.findViewById<TextView>(R.id.tv_alert_title)
        val cancelButton = view.findViewById<Button>(R.id.btn_negative)
        val okButton = view.findViewById<Button>(R.id.btn_positive)

        // Configure visibility and text
        headerLayout.visibility = View.VISIBLE
        // The header block carries the title text set below, while the separate title block is
        // hidden.
        titleLayout.visibility = View.GONE
        messageTextView.text = resources.getString(R.string.do_not_disturb)
        headerTextView.text = "Do Not  Disturb"
        cancelButton.text = "Cancel"
        okButton.text = "Ok"

        // Set button click listeners
        cancelButton.setOnClickListener { onDndCancelClick(alertDialog,this,checkbutton, it) }
        okButton.setOnClickListener { enableDndConfirm(alertDialog,this,checkbutton, it) }

        // Create and show the AlertDialog
        alertDialog = builder.create()
        // Blocking back-press and outside-tap dismissal forces a choice of Cancel or Ok. Otherwise
        // the dialog could close with the switch checked while the stored preference stays false.
        alertDialog?.setCancelable(false)
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }
}
