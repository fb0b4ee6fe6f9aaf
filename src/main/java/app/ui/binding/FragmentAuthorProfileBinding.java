/*
 * Gives typed, final references to the author profile screen. It holds a bottom progress bar for
 * endless scrolling, a loading indicator, the list, and nested bindings for the included retry
 * layout and toolbar. inflate creates the tree from the layout resource and delegates to bind.
 * bind resolves the three direct views first, then each include container, wrapping each with its
 * own binding class. The first absent id ends the process with an exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentAuthorProfileBinding {
  private final ConstraintLayout rootView;

  public final EndLessScrollProgressBar endlessProgressBar;

  public final AVLoadingIndicatorView progressBar;

  public final RecyclerView recyclerView;

  public final ErrorRetryBinding retryLayout;

  public final CustomToolBarBinding toolbar;

  private FragmentAuthorProfileBinding(ConstraintLayout rootView,
      EndLessScrollProgressBar endlessProgressBar,
      AVLoadingIndicatorView progressBar, RecyclerView recyclerView,
      ErrorRetryBinding retryLayout, CustomToolBarBinding toolbar) {
    this.rootView = rootView;
    this.endlessProgressBar = endlessProgressBar;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.retryLayout = retryLayout;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is called with attach set to false; addView follows only when attachToParent is
   * true, which requires parent to be non-null.
   */
  public static FragmentAuthorProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_author_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAuthorProfileBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_author_profile_pb_end_progress;
      EndLessScrollProgressBar endlessProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (endlessProgressBar == null) {
        break missingId;
      }

      id = R.id.fragment_author_profile_progress_bar;
      AVLoadingIndicatorView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.fragment_author_profile_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.inc_retry_layout;
      // The retry container is found as a plain View and then wrapped by ErrorRetryBinding.bind.
      // This wrapping happens before the toolbar is checked, so it runs even if the toolbar
      // include is absent.
      View incRetryLayout = ViewBindings.findChildViewById(rootView, id);
      if (incRetryLayout == null) {
        break missingId;
      }
      ErrorRetryBinding binding_incRetryLayout = ErrorRetryBinding.bind(incRetryLayout);

      id = R.id.inc_toolbarview;
      // This include id is the same as the one BookmarkFragmentTagLayoutBinding uses for its
      // toolbar, and both wrap the view with CustomToolBarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // A toolbar missing one of its own children throws from CustomToolBarBinding.bind with that
      // child's id, not inc_toolbarview.
      CustomToolBarBinding binding_toolbar = CustomToolBarBinding.bind(toolbar);

      return new FragmentAuthorProfileBinding((ConstraintLayout) rootView, endlessProgressBar,
          progressBar, recyclerView, binding_incRetryLayout, binding_toolbar);
    }
    // id holds the last value assigned before the break; for a missing retry container it is
    // inc_retry_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
