/*
 * Gives typed, non-null references to the views of the feedback form layout. inflate creates
 * R.layout.fragment_feedback and passes its root to bind, which looks up nineteen views by id,
 * wraps the included toolbar in a CustomToolBarBinding and stores everything in final fields. bind
 * can also be called directly on a root inflated elsewhere. On either path a missing id ends in a
 * NullPointerException naming that id, and getRoot returns the root that was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.garvefen.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FeedbackFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView progressBar;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final RelativeLayout emailContainer;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextInputEditText commentInput;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputEditText mobileInput;

  @NonNull
  public final TextInputEditText nameInput;

  /**
   * Each TextInputEditText above has a matching TextInputLayout under a til_ id. Both are looked
   * up separately, so every input and its layout must exist for bind to succeed.
   */
  @NonNull
  public final TextInputLayout commentLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout mobileLayout;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * Not a view but a binding built by CustomToolBarBinding.bind on the view with id
   * inc_custom_tool_bar; the toolbar's own views are reached through it.
   */
  @NonNull
  public final CustomToolBarBinding toolbar;

  @NonNull
  public final LinearLayout orLayout;

  @NonNull
  public final RelativeLayout ccpContainer;

  @NonNull
  public final RelativeLayout spinnerContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FeedbackFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull AVLoadingIndicatorView progressBar, @NonNull Button submitButton,
      @NonNull CountryCodePicker countryCodePicker, @NonNull ImageView logoImage,
      @NonNull RelativeLayout emailContainer, @NonNull LinearLayout mainContainer,
      @NonNull Spinner spinner, @NonNull TextInputEditText commentInput,
      @NonNull TextInputEditText emailInput, @NonNull TextInputEditText mobileInput,
      @NonNull TextInputEditText nameInput, @NonNull TextInputLayout commentLayout,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout mobileLayout,
      @NonNull TextInputLayout nameLayout, @NonNull CustomToolBarBinding toolbar,
      @NonNull LinearLayout orLayout, @NonNull RelativeLayout ccpContainer,
      @NonNull RelativeLayout spinnerContainer) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.countryCodePicker = countryCodePicker;
    this.logoImage = logoImage;
    this.emailContainer = emailContainer;
    this.mainContainer = mainContainer;
    this.spinner = spinner;
    this.commentInput = commentInput;
    this.emailInput = emailInput;
    this.mobileInput = mobileInput;
    this.nameInput = nameInput;
    this.commentLayout = commentLayout;
    this.emailLayout = emailLayout;
    this.mobileLayout = mobileLayout;
    this.nameLayout = nameLayout;
    this.toolbar = toolbar;
    this.orLayout = orLayout;
    this.ccpContainer = ccpContainer;
    this.spinnerContainer = spinnerContainer;
  }

  /**
   * Returns the same RelativeLayout object that was passed to bind.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach forced to false, so parent only supplies layout parameters, then adds the
   * root itself when asked. Passing true with a null parent fails at parent.addView with a
   * NullPointerException.
   */
  @NonNull
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Ids are checked in the order below, so when several views are missing only the first in this
    // sequence is reported, starting with feedback_progress_bar.
    missingId: {
      id = R.id.feedback_progress_bar;
      AVLoadingIndicatorView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_btn_submit;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_ccp;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_iv_logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_ll_email_id;
      RelativeLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_ll_main_container;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_tet_comment;
      TextInputEditText commentInput = ViewBindings.findChildViewById(rootView, id);
      if (commentInput == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_tet_email_id;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_tet_mobile_number;
      TextInputEditText mobileInput = ViewBindings.findChildViewById(rootView, id);
      if (mobileInput == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_tet_name;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_til_comment;
      TextInputLayout commentLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_til_email_id;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_til_mobile_number;
      TextInputLayout mobileLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileLayout == null) {
        break missingId;
      }

      id = R.id.fragment_feedback_til_name;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      // The toolbar is an included layout. Here only its root is found, by the include id; any
      // check of the views inside it is left to CustomToolBarBinding.bind.
      id = R.id.inc_custom_tool_bar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      CustomToolBarBinding binding_toolbar = CustomToolBarBinding.bind(toolbar);

      id = R.id.login_new_fragment_or_ll;
      LinearLayout orLayout = ViewBindings.findChildViewById(rootView, id);
      if (orLayout == null) {
        break missingId;
      }

      id = R.id.rl_fragment_feedback_ccp;
      RelativeLayout ccpContainer = ViewBindings.findChildViewById(rootView, id);
      if (ccpContainer == null) {
        break missingId;
      }

      id = R.id.rl_fragment_feedback_spinner;
      RelativeLayout spinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerContainer == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup passes, so a root that is not a
      // RelativeLayout throws ClassCastException instead of the missing-view error.
      return new FeedbackFragmentBinding((RelativeLayout) rootView, progressBar, submitButton,
          countryCodePicker, logoImage, emailContainer, mainContainer, spinner, commentInput,
          emailInput, mobileInput, nameInput, commentLayout, emailLayout, mobileLayout, nameLayout,
          binding_toolbar, orLayout, ccpContainer, spinnerContainer);
    }
    // Reached only by a break. getResourceName turns the numeric id into its full resource name,
    // so a missing spinner, for example, gives a message ending in fragment_feedback_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception is used, so callers of bind and inflate need no throws clause. The
    // message is the fixed prefix followed by the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
