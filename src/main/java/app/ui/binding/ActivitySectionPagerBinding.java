/*
 * Binds the section pager screen's layout, a root LinearLayout with an app bar, a toolbar and a
 * content frame, to typed fields. inflate builds the tree and defers to bind. bind checks the
 * three required views in order and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.garvefen.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySectionPagerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout homeContainer;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySectionPagerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout homeContainer, @NonNull AppBarLayout appBarLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.homeContainer = homeContainer;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  /**
   * Returns the same object as getRootView.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectionPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectionPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params. The addView below needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_section_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectionPagerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block and skips the return, leaving id set to the view
    // that was not found.
    missingId: {
      id = R.id.home_container;
      FrameLayout homeContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.home_container);
      if (homeContainer == null) {
        break missingId;
      }

      id = R.id.section_pager_appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.section_pager_appBarLayout);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.section_pager_toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.section_pager_toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a root that is not a LinearLayout
      // fails with ClassCastException at this point.
      return new ActivitySectionPagerBinding((LinearLayout) rootView, homeContainer, appBarLayout,
          toolbar);
    }
    // For example, if section_pager_toolbar is missing, the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
