/*
 * Gives typed, final references to the tag list screen. It holds a nested toolbar binding, a
 * bottom progress bar for endless scrolling, an empty-state text, a loading indicator and the
 * list. inflate creates the tree from the layout resource and passes it to bind. bind resolves the
 * included toolbar first and wraps it with CustomToolBarBinding, then finds the remaining views in
 * a fixed order. A missing required view stops the process with an exception naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar;
import com.wang.avi.AVLoadingIndicatorView;

public final class BookmarkFragmentTagLayoutBinding {
  private final ConstraintLayout rootView;

  /**
   * Built by CustomToolBarBinding.bind from the included toolbar subtree, so its own rules apply:
   * that subtree must be a LinearLayout containing the back, share, switch and title views.
   */
  public final CustomToolBarBinding toolbar;

  public final EndLessScrollProgressBar endlessProgressBar;

  public final TextView emptyText;

  public final AVLoadingIndicatorView progressBar;

  public final RecyclerView recyclerView;

  private BookmarkFragmentTagLayoutBinding(ConstraintLayout rootView,
      CustomToolBarBinding toolbar, EndLessScrollProgressBar endlessProgressBar,
      TextView emptyText, AVLoadingIndicatorView progressBar,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.endlessProgressBar = endlessProgressBar;
    this.emptyText = emptyText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BookmarkFragmentTagLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookmark_fragment_tag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BookmarkFragmentTagLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.inc_toolbarview;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // CustomToolBarBinding.bind runs before any tag_list id is checked. A toolbar missing its
      // title therefore throws with the toolbar's title id, even when the list views are absent
      // too.
      CustomToolBarBinding binding_toolbar = CustomToolBarBinding.bind(toolbar);

      // Both progress views are required and resolved separately: this one under the list, and the
      // loading indicator looked up next.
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

      // Passes the nested toolbar binding, not the raw included view, so callers reach the
      // toolbar's children through its fields.
      return new BookmarkFragmentTagLayoutBinding((ConstraintLayout) rootView, binding_toolbar,
          endlessProgressBar, emptyText, progressBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
