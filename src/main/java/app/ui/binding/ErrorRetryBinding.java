/*
 * Wraps an already inflated error-and-retry layout by looking up its message text and retry button
 * under the given root and keeping them in final fields. bind is the only way to build one, and it
 * throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;

public final class ErrorRetryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final AppCompatButton retryButton;

  @NonNull
  public final LinearLayout rootLayout;

  private ErrorRetryBinding(@NonNull LinearLayout rootView, @NonNull TextView errorMessage,
      @NonNull AppCompatButton retryButton, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.retryButton = retryButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static ErrorRetryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id set to the lookup
    // that failed; error_message is checked before retry_button.
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.retry_button;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // rootLayout is the root itself cast, not a child view. The cast runs only after both
      // lookups succeed, so a root that is not a LinearLayout throws ClassCastException rather
      // than the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ErrorRetryBinding((LinearLayout) rootView, errorMessage, retryButton, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
