/*
 * Shows the stories of one audio book from the local library as a list, and handles deleting
 * stories and playback updates. The book arrives as a MyLibraryItemModel argument, and its
 * imageUrl is used as the key for the database queries. On each resume the fragment checks login,
 * then loads stories on an IO thread and keeps only those with no download-tracker entry. When the
 * load completes, it replaces stories and hands them to the adapter; an empty result marks the
 * book migrated and tells the ActionListener. Deleting a story removes its local file and database
 * row, then reloads the list. The fragment binds to MusicService in onStart and unbinds in
 * onDestroy, and passes the bound service to the adapter along with playback updates from the mini
 * player.
 */
package app.audiobook.player

import analytics.AppUtils
import analytics.createVerticalLayoutManager
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.library.adapters.StoryListAdapter
import app.library.adapters.StoryListAdapter.StoryListener
import app.preferences.LocalPreferenceManager
import app.progress.AudioStoryEntity
import app.state.RequestParams
import app.storage.MagBookDao
import app.ui.binding.MyLibraryAudioStoryListBinding
import app.ui.fragments.BaseFragment
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import app.playback.HomeSectionListener
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AudioBookLibraryFragment : BaseFragment(), StoryListener , HomeSectionListener, ServiceConnection {
    private var preferences: LocalPreferenceManager? = null
    private var musicService: MusicService? = null
    /**
     * isServiceBound follows the connection callbacks, while isBindRequested records that
     * bindService was called; only isBindRequested decides whether onDestroy unbinds.
     */
    private var isServiceBound = false
    private var isBindRequested = false
    /**
     * The completion handler of each load clears and refills this list, and the same list object
     * is passed to the adapter.
     */
    val stories = ArrayList<Story>()
    private lateinit var adapter: StoryListAdapter
    private var listener: ActionListener? = null
    /**
     * Set from the "audio_book" argument; its imageUrl keys every DAO query in this fragment.
     */
    private var audioBookItem: MyLibraryItemModel? = null

    private lateinit var magBookDao: MagBookDao

    lateinit var binding: MyLibraryAudioStoryListBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe-call result is cast to MagBookDao, so a null database or DAO throws here rather
        // than at first use.
        magBookDao = AppDatabase.getOrCreateDatabase(activity as FragmentActivity)?.magBookDao() as MagBookDao
        preferences = LocalPreferenceManager.getInstance(activity as Context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =  MyLibraryAudioStoryListBinding.inflate(inflater,container, false)
        // This key matches the one newInstance writes; when the argument is absent, audioBookItem
        // stays null.
        val item = arguments?.getParcelable<MyLibraryItemModel>("audio_book")
        if(item!=null){
            audioBookItem = item
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding a connection that was never bound throws IllegalArgumentException, so the flag
        // set in onStart guards the call.
        if (isBindRequested) {
            requireActivity().unbindService(this)
            isBindRequested = false
            isServiceBound = false
        }
    }


    /**
     * Registers this fragment as playbackCallback only when the fragment in
     * layout_mini_player_frame is an AudioMiniPlayerFragment; any other fragment, or none, is left
     * untouched. This runs on every resume, so the registration follows whichever mini player is
     * currently attached.
     */
    fun attachToMiniPlayer() {
        try {
            if (activity != null && isAdded) { // Ensure the fragment is attached to an active activity
                val playerFragmentVisible = activity?.supportFragmentManager?.findFragmentById(R.id.layout_mini_player_frame)
                if (playerFragmentVisible is AudioMiniPlayerFragment) {
                    playerFragmentVisible.playbackCallback = this
                }
            } else {
                logdExt("HomeScreenFragment is not attached to an activity")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Forwards mini player state to the adapter. The adapter is created in onViewCreated, which
     * runs before onResume, where this callback is registered.
     */
    override fun updatePlayback(
        isPlaying: Boolean,
        story: Story?,
        letterSpotlight: String?,
        musicService: MusicService?
    ) {
        adapter.updatePlayback(isPlaying, story, letterSpotlight, musicService)
    }

    override fun onResume() {
        super.onResume()
            // Runs the login check on every resume, which also reloads the list for a logged-in
            // user.
            updateLoginState()
        attachToMiniPlayer()
    }


    override fun onStart() {
        super.onStart()
        val intent = Intent(requireContext(), MusicService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. musicService is set only when
        // onServiceConnected arrives, so an earlier load may pass null to the adapter.
        requireActivity().bindService(intent, this, Context.BIND_AUTO_CREATE)
        isBindRequested = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here because it needs audioBookItem, which onCreateView sets; the book's
        // imageUrl is passed to the adapter.
        adapter = StoryListAdapter(callback, this, context, false, audioBookItem?.imageUrl)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        binding.recyclerView?.layoutManager =
            binding.recyclerView?.createVerticalLayoutManager()
        binding.recyclerView?.adapter = adapter
    }

    /**
     * A logged-out user sees the login message with no retry button, and no query runs. For a
     * logged-in user the message is hidden and a fresh load starts.
     */
    private fun updateLoginState() {
        when {
            !GarveFen.instance.isUserLoggedIn -> {
                binding.retryLayout.rootLayout?.visibility = View.VISIBLE
                binding.retryLayout.retryButton?.visibility = View.GONE
                binding.retryLayout.errorMessage?.text = getString(R.string.info_login)
            }
            else -> {
                binding.retryLayout.rootLayout?.visibility = View.GONE
                loadAudioBooks()
            }
        }

    }

     private fun loadAudioBooks() {
        // Loads repeat on every resume and after a delete: the completion swaps in the new stories.
        // dataList is rebuilt locally.
        binding.progressBar?.show()
        // Throws if the book or its imageUrl is null; the same value keys the getAudioStories
        // query below.
        val getID = audioBookItem?.imageUrl!!
         logdExt("====getID$getID")
         // Both lists are filled inside map on the IO thread and read only in the completion
         // handler on the main thread, after map has finished.
         val dataList = ArrayList<MyLibraryItemModel>()
         val storyList = ArrayList<Story>()
         val disposable: Disposable =
             Observable.create<List<AudioStoryEntity>> { emitter: ObservableEmitter<List<AudioStoryEntity>> ->
                 val bookDao = magBookDao
                 // Reached only through updateLoginState after its login check; userId must still
                 // be non-null, or the emitter fails and the error consumer runs.
                 val data = bookDao.getAudioStories(RequestParams.instance.userDetail.userId!!,audioBookItem?.imageUrl!!)
                 logdExt(data.toString())
                 emitter.onNext(data)
                 emitter.onComplete()
             }
                 .map { items ->
                     for (entry in items) {
                         val item = MyLibraryItemModel()
                         // item.imageUrl is given the story id, not an image address.
                         item.imageUrl = entry.story_id
                         item.title = entry.headline
                         item.isDownloaded = entry.isMigrated
                         item.type = "audioBook_story"
                         item.isSelected = true
                         if (entry.isMigrated) {
                             item.itemId = entry.wrapper
                         } else {
                             item.itemId = entry.wrapper
                         }
                       logdExt(" == coverImage-off ${item.itemId}")
                         // only stories that the download tracker has no entry for are listed
                         val downloadTracker = AppDownloadTracker.newInstance()!!
                         val downloadId = downloadTracker.getDownloadId(entry.story_id)
                         // The stored JSON gives the base Story, and the entity columns then
                         // overwrite its id, headline, author, cover, encoded download URL and
                         // slug.
                         val story: Story = Gson().fromJson<Story>(
                             entry.jsondata,
                             Story::class.java
                         )
                         story.id = entry.story_id
                         story.headline =entry.headline
                         story.authorName =entry.author
                         story.collectioncoverImageUrl =entry.wrapper
                         story.enc_downloadurl =entry.downloadedurl
                         story.slug =entry.slug
                         // Example: if the DAO returns three entries and the tracker knows one
                         // story id, the result is two items and two stories, kept in the DAO's
                         // order.
                         if (downloadId == (-1).toLong()) {
                             if (dataList.isEmpty()) {
                                 dataList.add(item)
                                 storyList.add(story)
                             } else {
                                 dataList.add(item)
                                 storyList.add(story)
                             }
                         }
                     }
                     // The raw entity list passes through unchanged, so onNext only logs it; the
                     // built lists are used on completion.
                     items
                 }
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe( {
                     logdExt(it.toString())
                     // onNext hides the progress bar. On error the bar is hidden and the error is
                     // logged, and the stories already shown stay on screen.
                     binding.progressBar?.hide()
                 }, {
                     binding.progressBar?.hide()
                     logeExt(it.toString())
                 }, {
                     // The swap happens only on completion, so a failed load never clears the
                     // shown list.
                     stories.clear()
                     stories.addAll(storyList)
                     showLoadResult(dataList)
                 })
         disposables.add(disposable)
    }

    private fun deleteAudioBook(story: Story?) {
        // doOnTerminate dismisses this dialog on both success and error.
        val progressDialog = ProgressDialog.show(activity, "", "")
        val disposable: Disposable =
            Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
                val bookDao = magBookDao
                // A null story id, user id or entry throws inside the emitter and goes to the
                // error consumer, so no reload follows.
                val entry = bookDao.getAudioStory(story?.id!!,RequestParams.instance.userDetail.userId!!)
                logdExt(entry.toString())
                // Only non-migrated entries are removed. For a migrated entry the emitter still
                // reports true, and the list reloads unchanged.
                if (!entry!!.isMigrated) {
                    val audioUrl = AppUtils.decodeBase64(story.enc_downloadurl)
                    // The file is located from the decoded URL and the story id. The database row
                    // is deleted only after deleteFile is called, and not at all when no local
                    // file exists.
                    if (AppUtils().audioFileExists(audioUrl, preferences!!,story.id)) {
                        // need to remove local file
                        val localPath = preferences?.let { AppUtils().getLocalAudioPath(audioUrl, it,story.id) }
                        if (localPath != null) {
                            AppFileUtils.deleteFile(localPath)
                            bookDao.deleteAudioStory(story.id!!,RequestParams.instance.userDetail.userId!!)
                        }
                    }
                }


                emitter.onNext(true)
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { progressDialog.dismiss() }
                .subscribe({ successful ->
                    logdExt(successful.toString())
                    // Going through updateLoginState re-checks login and rebuilds the list without
                    // the deleted story.
                    updateLoginState()
                }, {
                    logeExt(it.toString())
                })
        disposables.add(disposable)
    }

    /**
     * Called on the main thread after a load completes, with dataList and stories filled in step.
     */
    private fun showLoadResult(dataList: ArrayList<MyLibraryItemModel>) {
        binding.progressBar?.hide()
        if (stories.isEmpty()) {
            logdExt("===listsize:" + "isEmpty")
            binding.retryLayout.rootLayout?.visibility = View.VISIBLE
            binding.retryLayout.retryButton?.visibility = View.GONE
            binding.retryLayout.errorMessage?.text = getString(R.string.err_no_audio)
            // An empty book is marked migrated in the database before the listener hears of it.
            notifyListenerAsync()
        }
        // Equals stories.size, since every item added to dataList is added together with its
        // story; after the last episode is deleted, the list and its count show none.
        binding.tvNumberDownloadepisode?.text = "Downloaded Episodes (${dataList.size})"
        logdExt("===listsize:" + dataList.size)
        // musicService may still be null if the service has not connected yet.
        adapter.setStories(stories, musicService)
    }

    /**
     * Deletion runs only after the user confirms. Both buttons send the same audio event, which
     * differs only in one boolean flag.
     */
    override fun onDeleteClick(story: Story?, position: Int) {
logdExt("===onDelete called")
        val builder =
            AlertDialog.Builder(requireActivity())
        builder.setMessage(getString(R.string.info_remove_magbook))
            .setCancelable(false)
            .setPositiveButton(
                R.string.yes
            ) { _: DialogInterface?, _: Int ->
                AppUtils().trackAudioEvent(requireActivity(),story, "AudioBookLibraryDelete","","","","",false,true,"")
                deleteAudioBook(story)
            }
            .setNegativeButton(
                R.string.cancel
            ) { _: DialogInterface?, _: Int ->
                AppUtils().trackAudioEvent(requireActivity(),story, "AudioBookLibraryDelete","","","","",false,false,"")
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Marks the current book migrated for the user on the IO thread, then calls onListUpdated on
     * the main thread. With no imageUrl nothing is marked, but the listener is still called.
     * Exceptions thrown while showing the dialog or subscribing are caught and printed.
     */
    private fun notifyListenerAsync() {
        try {
            val progressDialog = ProgressDialog.show(activity, "", "")
            val disposable: Disposable = Observable.create { emitter: ObservableEmitter<Boolean> ->
                audioBookItem?.imageUrl?.let {
                    magBookDao.markMigrated(it,RequestParams.instance.userDetail.userId!!)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { progressDialog.dismiss() }
                .subscribe { successful ->
                    logdExt(successful.toString())
                    listener?.let {
                        it.onListUpdated()
                    }
                }
            disposables.add(disposable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets the host learn that this book's list became empty and the book was marked migrated.
     */
    interface ActionListener {
        fun onListUpdated()
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast requires MusicService to return its MyBinder; any other binder type throws
        // here.
        val binder = service as MusicService.MyBinder
        musicService = binder.getService()
        isServiceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The binding request is still in place, so isBindRequested stays set and onDestroy still
        // unbinds.
        musicService = null
        isServiceBound = false
    }



    companion object {
        fun newInstance(item: MyLibraryItemModel): AudioBookLibraryFragment {
            val fragment = AudioBookLibraryFragment()
            val args = Bundle()
            // Stored under "audio_book", the key that onCreateView reads back.
            args.putParcelable("audio_book", item)
            fragment.setArguments(args)
            return fragment
        }
    }
}
