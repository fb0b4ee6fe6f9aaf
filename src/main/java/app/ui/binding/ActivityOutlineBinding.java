/*
 * Binds the outline screen's layout to typed fields: a tab host with table-of-contents, bookmark,
 * landmark and page-list tabs. inflate builds the tree and passes it to bind. bind looks up eleven
 * required views in a fixed order and stores them in one holder, or throws naming the first id it
 * could not find. The root must be a ConstraintLayout, since bind casts it to that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvefen.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityOutlineBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView bookmarkList;

  @NonNull
  public final LinearLayout bookmarksTab;

  @NonNull
  public final ListView landmarksList;

  @NonNull
  public final LinearLayout landmarksTab;

  @NonNull
  public final ListView pageList;

  @NonNull
  public final LinearLayout pageListsTab;

  /**
   * Found under the platform id android.R.id.tabcontent rather than an app id, because a TabHost
   * expects its content frame under that id.
   */
  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TabHost tabHost;

  /**
   * Found under android.R.id.tabs, the id a TabHost looks for when it locates its tab widget.
   */
  @NonNull
  public final TabWidget tabWidget;

  @NonNull
  public final ListView tocList;

  @NonNull
  public final LinearLayout tocTab;

  private ActivityOutlineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView bookmarkList, @NonNull LinearLayout bookmarksTab,
      @NonNull ListView landmarksList, @NonNull LinearLayout landmarksTab,
      @NonNull ListView pageList, @NonNull LinearLayout pageListsTab,
      @NonNull FrameLayout tabContent, @NonNull TabHost tabHost, @NonNull TabWidget tabWidget,
      @NonNull ListView tocList, @NonNull LinearLayout tocTab) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.bookmarksTab = bookmarksTab;
    this.landmarksList = landmarksList;
    this.landmarksTab = landmarksTab;
    this.pageList = pageList;
    this.pageListsTab = pageListsTab;
    this.tabContent = tabContent;
    this.tabHost = tabHost;
    this.tabWidget = tabWidget;
    this.tocList = tocList;
    this.tocTab = tocTab;
  }

  /**
   * The only accessor for the root view.
   */
  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityOutlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params. The manual addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_outline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first view that is not found decides the id named in the
   * error.
   */
  @NonNull
  public static ActivityOutlineBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block and skips the return, so control reaches the throw
    // with id holding the view that was missing.
    missingId: {
      id = R.id.bookmark_list;
      ListView bookmarkList = (ListView) ViewBindings.findChildViewById(rootView, R.id.bookmark_list);
      if (bookmarkList == null) {
        break missingId;
      }

      id = R.id.bookmarks_tab;
      LinearLayout bookmarksTab = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bookmarks_tab);
      if (bookmarksTab == null) {
        break missingId;
      }

      id = R.id.landmarks_list;
      ListView landmarksList = (ListView) ViewBindings.findChildViewById(rootView, R.id.landmarks_list);
      if (landmarksList == null) {
        break missingId;
      }

      id = R.id.landmarks_tab;
      LinearLayout landmarksTab = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.landmarks_tab);
      if (landmarksTab == null) {
        break missingId;
      }

      id = R.id.page_list;
      ListView pageList = (ListView) ViewBindings.findChildViewById(rootView, R.id.page_list);
      if (pageList == null) {
        break missingId;
      }

      id = R.id.pagelists_tab;
      LinearLayout pageListsTab = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.pagelists_tab);
      if (pageListsTab == null) {
        break missingId;
      }

      // The id kept for the error can be a platform id. In that case getResourceName resolves it
      // under the system package instead of the app's.
      id = android.R.id.tabcontent;
      FrameLayout tabContent = (FrameLayout) ViewBindings.findChildViewById(rootView, android.R.id.tabcontent);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tabhost;
      TabHost tabHost = (TabHost) ViewBindings.findChildViewById(rootView, R.id.tabhost);
      if (tabHost == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabWidget = (TabWidget) ViewBindings.findChildViewById(rootView, android.R.id.tabs);
      if (tabWidget == null) {
        break missingId;
      }

      id = R.id.toc_list;
      ListView tocList = (ListView) ViewBindings.findChildViewById(rootView, R.id.toc_list);
      if (tocList == null) {
        break missingId;
      }

      id = R.id.toc_tab;
      LinearLayout tocTab = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.toc_tab);
      if (tocTab == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a wrong root type surfaces as
      // ClassCastException rather than a missing-view error.
      return new ActivityOutlineBinding((ConstraintLayout) rootView, bookmarkList, bookmarksTab,
          landmarksList, landmarksTab, pageList, pageListsTab, tabContent, tabHost, tabWidget,
          tocList, tocTab);
    }
    // For example, if toc_tab is missing, id still holds R.id.toc_tab, and its full resource name
    // is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
