package audiobook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.fragments.BaseFragment
import app.ui.fragments.MyLibraryAudioFragment
import com.garvefen.R

/**
 * Screen listing the reader's downloaded audiobooks. The list itself is the My Library audiobook
 * list, shown here as a child fragment.
 */
class AudioBookListFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(inflater.context).apply { id = R.id.detail_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.detail_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.detail_container, MyLibraryAudioFragment.newInstance(true))
                .commit()
        }
    }
}
