/*
 * Shows the logged-in user's audiobook collections from the local database in a two-column grid,
 * or shows a message when the user is logged out or no item is listed. Each onResume, and each
 * onListUpdated call from an opened AudioBookLibraryFragment, re-checks the login and reloads the
 * list. Loading reads the collections through MagBookDao on an io thread and maps each one to a
 * MyLibraryItemModel. It keeps those for which the download tracker returns -1L, and hands the
 * list to the adapter on the main thread when the stream completes.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import analytics.createGridLayoutManager
import app.audiobook.player.AudioBookLibraryFragment
import app.library.adapters.AudioItemAdapter
import app.progress.AudioCollectionEntity
import app.state.RequestParams
import app.storage.MagBookDao
import app.ui.binding.AudiobookFragmentMyLibraryBinding
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Serves as the adapter's item listener and as the detail screen's ActionListener, so taps and
 * detail-screen updates both come back here.
 */
class MyLibraryAudioFragment : BaseFragment(), AudioItemAdapter.AudioItemListener, AudioBookLibraryFragment.ActionListener {

    /**
     * Set in onCreateView; every view access below goes through it, so those methods must run
     * after onCreateView.
     */
    lateinit var binding : AudiobookFragmentMyLibraryBinding
    private lateinit var mMagBookDao : MagBookDao
    /**
     * Built once in onCreate, before any view exists, and attached again by setupRecyclerView each
     * time the view is created.
     */
    private lateinit var myLibraryAudioAdapter: AudioItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is cast to FragmentActivity, so onCreate must run while the fragment is
        // attached.
        val appDatabase = AppDatabase.getOrCreateDatabase(activity as FragmentActivity)
        // The cast throws if the database or its magBookDao() is null, so onCreate fails at once instead of
        // leaving the DAO unset.
        mMagBookDao = appDatabase?.magBookDao() as MagBookDao
        myLibraryAudioAdapter = AudioItemAdapter(this.callback ,this, context, true , null )

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AudiobookFragmentMyLibraryBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list when the user comes back from another
        // screen.
        updateLoginState()
    }

    override fun onItemClick(model: MyLibraryItemModel, title: String) {
        logdExt("===onITemClick")
        // Only collection items open a detail screen; taps on any other type do nothing.
        if("audioBook_collection" == model.type) {

            val fragment = AudioBookLibraryFragment.newInstance(model)
            // Registering this fragment as listener lets the detail screen call onListUpdated, which
            // reloads this list.
            fragment.setListener(this)
            callback?.replaceFragment(
                fragment,
                fragment.screenName,
                "slide_left"
            )
        }
    }

    override fun onListUpdated() {
        updateLoginState()
    }

    private fun setupRecyclerView() {
        // Two columns per row, built through the createGridLayoutManager extension.
        binding.recyclerView?.layoutManager = binding.recyclerView?.createGridLayoutManager(2)
        binding.recyclerView?.adapter = myLibraryAudioAdapter
    }

    private fun updateLoginState() {
        // When the user is logged out, the login prompt is shown with the retry button hidden, and
        // no load starts.
        if (!GarveFen.getInstance().isUserLoggedIn) {
            binding.retryLayout.rootLayout?.visibility = View.VISIBLE
            binding.retryLayout.retryButton?.visibility = View.GONE
            binding.retryLayout.errorMessage?.text = getString(R.string.info_login)

        } else {
            loadLibraryItems()
        }
    }

    private fun loadLibraryItems() {
        // Shown here and hidden in onNext, onError and onLoadComplete, so it is hidden however the
        // stream ends.
        binding.progressBar?.show()
        // Filled inside map on the io thread and read by onComplete on the main thread.
        val itemList = ArrayList<MyLibraryItemModel>()
        disposables.add(Observable.create<List<AudioCollectionEntity>> { emitter -> fetchBooksFromDao(emitter) }
            .map { ebooks ->
                for(ebook in  ebooks) {
                    val item = MyLibraryItemModel()
                    item.itemId = ebook.collection_id

                    item.title = ebook.audiobookName
                    item.downloaded = ebook.isMigrated
                    item.type = "audioBook_collection"
                    item.isSelected = true
                    if(ebook.isMigrated == true) {
                        item.imageUrl = ebook.collection_id
                    } else {
                        item.imageUrl = ebook.collection_id
                    }
                    logdExt(" == coverImage-off ${item.imageUrl}")

                    // A null here throws inside map and sends the stream to onError. onError only
                    // hides the progress bar and logs, so onLoadComplete does not run and the
                    // adapter keeps its earlier items.
                    val androidDownloader = AppDownloadTracker.newInstance()!!
                    // For example, collections whose ids come back as -1L, 7L and -1L yield two
                    // listed items.
                    val downloadId = androidDownloader.getDownloadId(ebook.collection_id)

                    // Only items that are not downloaded are listed
                    if(downloadId == -1L) {
                        if (itemList.isEmpty()) {
                            itemList.add(item)
                        } else {
                            itemList.add(item)
                        }
                    }
                }
                // The DAO list passes through unchanged; the built items reach the UI only through
                // itemList in onComplete.
                return@map ebooks
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ebooks -> logdExt(ebooks.toString())
                    // onNext only logs and hides progress; the adapter is filled later, in
                    // onComplete.
                    binding.progressBar?.hide()},
                {  binding.progressBar?.hide()
                    logeExt(it.toString()) },
                {  onLoadComplete(itemList) }
            )
        )
    }

    private fun fetchBooksFromDao(emitter: ObservableEmitter<List<AudioCollectionEntity>>) {
        // Runs inside Observable.create on the io thread, so a null userId throws here and the
        // exception reaches the onError handler.
        val userId = RequestParams.getInstance().userDetail.userId!!

        // A blocking query; it stays off the main thread because of subscribeOn(Schedulers.io()).
        val audiobooks = mMagBookDao.getAudioCollections(userId)
        logdExt(audiobooks.toString())
        // One emission, then completion, so map has gone over the whole list before onComplete
        // fires.
        emitter.onNext(audiobooks)
        emitter.onComplete()
    }

    private fun onLoadComplete(itemList: ArrayList<MyLibraryItemModel>) {

        // The progress bar is hidden again here because onComplete can arrive without a visible
        // onNext effect.
        binding.progressBar?.hide()

        // With nothing to show, the error view takes over and the adapter is cleared.
        if (itemList.isEmpty()) {
            myLibraryAudioAdapter.setItems(itemList)
            binding.retryLayout.rootLayout?.visibility = View.VISIBLE
            binding.retryLayout.retryButton?.visibility = View.GONE
            binding.retryLayout.errorMessage?.text = getString(R.string.err_no_audio)
            return
        }
        // Hides any earlier login or empty-list message before showing the items.
        binding.retryLayout.rootLayout?.visibility = View.GONE
        myLibraryAudioAdapter.setItems(itemList)
    }

    companion object FACTORY {
        /**
         * Puts the flag in the arguments under EXTRA_IS_FROM_AUDIOBOOK; Android keeps the
         * arguments when it re-creates the fragment.
         */
        fun newInstance(isFromAudiobook: Boolean): MyLibraryAudioFragment {
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_IS_FROM_AUDIOBOOK", isFromAudiobook)
            val fragment = MyLibraryAudioFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
