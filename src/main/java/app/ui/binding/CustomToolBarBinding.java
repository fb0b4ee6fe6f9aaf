/*
 * Gives typed, final references to the views of the shared custom toolbar: back and share images,
 * a notification switch and a title. It has only bind and no inflate, so it is built from a
 * subtree another binding has already found. Both BookmarkFragmentTagLayoutBinding and
 * FragmentAuthorProfileBinding do this through their toolbar include id. A missing child throws a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;

public final class CustomToolBarBinding {
  private final LinearLayout rootView;

  public final ImageView backButton;

  public final ImageView shareButton;

  /**
   * Refers to the same LinearLayout as rootView, since bind assigns it from the cast root.
   */
  public final LinearLayout toolbarLayout;

  public final SwitchCompat notificationSwitch;

  public final TextView titleText;

  private CustomToolBarBinding(LinearLayout rootView, ImageView backButton,
      ImageView shareButton, LinearLayout toolbarLayout,
      SwitchCompat notificationSwitch, TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.shareButton = shareButton;
    this.toolbarLayout = toolbarLayout;
    this.notificationSwitch = notificationSwitch;
    this.titleText = titleText;
  }

  /**
   * Named getRootView rather than getRoot, unlike the other bindings; both return the top-level
   * view.
   */
  public LinearLayout getRootView() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout. The cast for toolbarLayout happens after the back and share
   * lookups, so a missing image is reported before a wrong root type.
   */
  public static CustomToolBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.custom_tool_bar_iv_back_image;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.custom_tool_bar_iv_share_image;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // No id lookup is needed here: the toolbar layout is the root itself, so there is nothing
      // that can be missing.
      LinearLayout toolbarLayout = (LinearLayout) rootView;

      id = R.id.custom_tool_bar_notification_toggle_switch;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.custom_tool_bar_tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CustomToolBarBinding((LinearLayout) rootView, backButton, shareButton,
          toolbarLayout, notificationSwitch, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
