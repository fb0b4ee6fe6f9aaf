/*
 * Gives typed, final references to the my-library audiobook screen: a loading indicator, the list,
 * and a nested binding for the included retry layout. inflate creates the tree from the layout
 * resource and delegates to bind. bind finds the two direct views, then the retry container, which
 * it wraps with ErrorRetryBinding before building the instance. Any absent required id ends in a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class AudiobookFragmentMyLibraryBinding {
  private final ConstraintLayout rootView;

  public final AVLoadingIndicatorView progressBar;

  public final RecyclerView recyclerView;

  /**
   * A nested binding built from the subtree found under R.id.retry, not a single view.
   */
  public final ErrorRetryBinding retryLayout;

  private AudiobookFragmentMyLibraryBinding(ConstraintLayout rootView,
      AVLoadingIndicatorView progressBar, RecyclerView recyclerView,
      ErrorRetryBinding retryLayout) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.retryLayout = retryLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AudiobookFragmentMyLibraryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audiobook_fragment_mylibray, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AudiobookFragmentMyLibraryBinding bind(View rootView) {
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

      id = R.id.retry;
      // The container is looked up as a plain View, then passed to ErrorRetryBinding.bind. That
      // call happens only after the container itself is found, so a missing container is reported
      // with this screen's id.
      View retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }
      ErrorRetryBinding retryLayout = ErrorRetryBinding.bind(retry);

      // The root is cast to ConstraintLayout only after all lookups succeed, so a wrong root type
      // surfaces as ClassCastException at this point.
      return new AudiobookFragmentMyLibraryBinding((ConstraintLayout) rootView, progressBar,
          recyclerView, retryLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
