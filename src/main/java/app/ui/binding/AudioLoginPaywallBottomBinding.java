/*
 * Gives typed, final references to the views of the audio login paywall bottom layout, so callers
 * avoid repeated lookups. inflate builds the view tree from the layout resource and passes it to
 * bind. bind finds each required child by id in a fixed order. It either returns a fully populated
 * instance or throws, naming the first id it could not find. getRoot hands back the top-level
 * LinearLayout for placing on screen.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;

public final class AudioLoginPaywallBottomBinding {
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind fills it by casting the root rather than by an
   * id lookup.
   */
  public final LinearLayout container;

  public final TextView continueButton;

  public final TextView headerText;

  public final TextView exclusiveText;

  public final TextView readerText;

  public final CardView subscribeButtonCard;

  public final ConstraintLayout subscribeContainer;

  public final RelativeLayout headerLayout;

  public final RelativeLayout readerPlaceholderLayout;

  private AudioLoginPaywallBottomBinding(LinearLayout rootView,
      LinearLayout container, TextView continueButton,
      TextView headerText, TextView exclusiveText, TextView readerText,
      CardView subscribeButtonCard, ConstraintLayout subscribeContainer,
      RelativeLayout headerLayout, RelativeLayout readerPlaceholderLayout) {
    this.rootView = rootView;
    this.container = container;
    this.continueButton = continueButton;
    this.headerText = headerText;
    this.exclusiveText = exclusiveText;
    this.readerText = readerText;
    this.subscribeButtonCard = subscribeButtonCard;
    this.subscribeContainer = subscribeContainer;
    this.headerLayout = headerLayout;
    this.readerPlaceholderLayout = readerPlaceholderLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is always called with attach set to false, so the parent only supplies layout
   * parameters; the view is then added by hand only when asked. parent must be non-null when
   * attachToParent is true, or addView throws.
   */
  public static AudioLoginPaywallBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_login_paywall_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; otherwise the cast below throws ClassCastException before any
   * child is looked up.
   */
  public static AudioLoginPaywallBottomBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block. id is set before every lookup, so after
    // the break it still holds the id that was not found.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.paywall_Continue_btn;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.paywall_header;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.paywall_placeholder_overall_exclusive_tv;
      TextView exclusiveText = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveText == null) {
        break missingId;
      }

      id = R.id.paywall_placeholder_reader_tv;
      TextView readerText = ViewBindings.findChildViewById(rootView, id);
      if (readerText == null) {
        break missingId;
      }

      id = R.id.paywall_subscribe_btn_card_view;
      CardView subscribeButtonCard = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonCard == null) {
        break missingId;
      }

      id = R.id.paywall_subscribe_container;
      ConstraintLayout subscribeContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscribeContainer == null) {
        break missingId;
      }

      id = R.id.rl_header;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.rl_paywall_placeholder_reader_tv;
      RelativeLayout readerPlaceholderLayout = ViewBindings.findChildViewById(rootView, id);
      if (readerPlaceholderLayout == null) {
        break missingId;
      }

      return new AudioLoginPaywallBottomBinding((LinearLayout) rootView, container, continueButton,
          headerText, exclusiveText, readerText, subscribeButtonCard, subscribeContainer,
          headerLayout, readerPlaceholderLayout);
    }
    // getResourceName turns the numeric id into package:id/name form, so a missing header gives a
    // message ending in id/paywall_header. It throws Resources.NotFoundException for an id these
    // resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
