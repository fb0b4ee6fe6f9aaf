/*
 * Binds the library list layout, which holds a loading indicator, a RecyclerView, a TextView under
 * tv_number_downloadepisode and an included error-and-retry layout. bind looks these up by id in
 * that order and wraps the include in an ErrorRetryBinding, so the include's message and button
 * are checked as well. A missing view at either level ends in a NullPointerException naming its
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class MyLibraryAudioStoryListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding over the view with id retry, giving access to its errorMessage and
   * retryButton.
   */
  @NonNull
  public final ErrorRetryBinding retryLayout;

  @NonNull
  public final TextView tvNumberDownloadepisode;

  private MyLibraryAudioStoryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView progressBar, @NonNull RecyclerView recyclerView,
      @NonNull ErrorRetryBinding retryLayout, @NonNull TextView tvNumberDownloadepisode) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.retryLayout = retryLayout;
    this.tvNumberDownloadepisode = tvNumberDownloadepisode;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyLibraryAudioStoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_library_audio_story_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyLibraryAudioStoryListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fragment_my_library_progress_bar;
      AVLoadingIndicatorView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.fragment_my_library_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The include root is found here first. ErrorRetryBinding.bind then checks error_message and
      // retry_button beneath it and throws its own exception, so a failure inside the include
      // never reaches this method's missingId block and is reported with the inner id.
      id = R.id.retry;
      View retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }
      ErrorRetryBinding binding_retryLayout = ErrorRetryBinding.bind(retryLayout);

      // Looked up after the nested bind, so a broken retry include is reported before a missing
      // count text.
      id = R.id.tv_number_downloadepisode;
      TextView tvNumberDownloadepisode = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberDownloadepisode == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only now, so a root of another type throws
      // ClassCastException.
      return new MyLibraryAudioStoryListBinding((ConstraintLayout) rootView, progressBar,
          recyclerView, binding_retryLayout, tvNumberDownloadepisode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
