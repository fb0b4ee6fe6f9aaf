/*
 * Bottom-sheet paywall that asks the user to log in before going on with a story. newInstance
 * packs the collection id and story into the arguments, which onViewCreated reads back. The
 * continue button records preferences and launches the login activity. When the user comes back
 * logged in, onResume dismisses the sheet. The binding is only set in onCreateView, so it must not
 * be read before then.
 */
package app.dialogs

import analytics.AppUtils
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.AudioLoginPaywallBottomBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity

class StoryPaywallFragment : BottomSheetDialogFragment() {
    private var story: Story? = null
    private var collectionId: String? = null
    lateinit var binding: AudioLoginPaywallBottomBinding

    private fun onLoginClicked(view: View) {

        AppUtils.putStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN" , "N")
        if (activity != null) {
            // Stores the name of the screen the login comes from, then passes 2000 to
            // LoginActivity.launch.
            AppUtils.putStringPref(requireActivity(), "previousScreenName" , "audioPaywallLogin")
            LoginActivity.launch(requireActivity(), 2000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudioLoginPaywallBottomBinding.inflate(inflater, container, false)
        return binding.root

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        story = arguments?.getParcelable("Story")
        // getString returns the default for both a missing key and a stored null, so a null id
        // becomes an empty string.
        collectionId = arguments?.getString("collectionID", "") ?: ""
        binding.continueButton.setOnClickListener {
            onLoginClicked(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from a successful login closes the paywall.
        if(GarveFen.getInstance().isUserLoggedIn) {
            dismiss()
        }
    }

    companion object {
        fun newInstance(collectionId: String?, story: Story?): StoryPaywallFragment {
            val fragment = StoryPaywallFragment()
            val args = Bundle()
            args.putString("collectionID", collectionId)
            args.putParcelable("Story", story)
            fragment.arguments = args
            return fragment
        }
    }
}
