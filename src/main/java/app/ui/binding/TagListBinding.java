/*
 * Binds the tag list screen. It has two included layouts, an error-and-retry block wrapped in
 * ErrorRetryBinding and a toolbar wrapped in CustomToolBarBinding. It also has an
 * EndLessScrollProgressBar, a TextView under tag_list_empty_text_view, a loading indicator and a
 * RecyclerView. bind resolves the includes first and then the four plain views, and stores all six
 * in final fields on a ConstraintLayout root. A missing id at either level throws a
 * NullPointerException naming it.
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
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar;
import com.wang.avi.AVLoadingIndicatorView;

public final class TagListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built from the include with id inc_retry_layout; MyLibraryAudioStoryListBinding uses the same
   * ErrorRetryBinding type under the id retry.
   */
  @NonNull
  public final ErrorRetryBinding retryLayout;

  @NonNull
  public final CustomToolBarBinding toolbar;

  /**
   * bind assigns the generic lookup result to this type, so a view of another type under
   * tag_list_els_progress_bar fails with ClassCastException at that assignment.
   */
  @NonNull
  public final EndLessScrollProgressBar endlessProgressBar;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final AVLoadingIndicatorView progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private TagListBinding(@NonNull ConstraintLayout rootView, @NonNull ErrorRetryBinding retryLayout,
      @NonNull CustomToolBarBinding toolbar, @NonNull EndLessScrollProgressBar endlessProgressBar,
      @NonNull TextView emptyText, @NonNull AVLoadingIndicatorView progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.retryLayout = retryLayout;
    this.toolbar = toolbar;
    this.endlessProgressBar = endlessProgressBar;
    this.emptyText = emptyText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order matters for error reporting: if the retry include lacks error_message, the nested
      // ErrorRetryBinding.bind throws for that id before the toolbar or any list view is looked
      // up.
      id = R.id.inc_retry_layout;
      View retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }
      ErrorRetryBinding binding_retryLayout = ErrorRetryBinding.bind(retryLayout);

      // Only the include's root is checked here; the views inside it are left to
      // CustomToolBarBinding.bind.
      id = R.id.inc_toolbarview;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      CustomToolBarBinding binding_toolbar = CustomToolBarBinding.bind(toolbar);

      id = R.id.tag_list_els_progress_bar;
      EndLessScrollProgressBar endlessProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (endlessProgressBar == null) {
        break missingId;
      }

      id = R.id.tag_list_empty_text_view;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.tag_list_progress_bar;
      AVLoadingIndicatorView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tag_list_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after all six lookups pass, so a root that is not a ConstraintLayout
      // throws ClassCastException.
      return new TagListBinding((ConstraintLayout) rootView, binding_retryLayout, binding_toolbar,
          endlessProgressBar, emptyText, progressBar, recyclerView);
    }
    // id still holds the lookup that failed. For example, a missing RecyclerView leaves id at
    // tag_list_recycler_view, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
