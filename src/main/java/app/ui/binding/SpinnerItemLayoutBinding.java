/*
 * Binds one row layout: a TextView under tv_row_content and a plain View under view_redline inside
 * a RelativeLayout root. inflate builds R.layout.spinner_item_layout, and bind looks up the two
 * ids in that order. It throws a NullPointerException with the name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.garvefen.R;

public final class SpinnerItemLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textView;

  /**
   * Typed only as View, so a widget of any type under view_redline satisfies the lookup.
   */
  @NonNull
  public final View redLine;

  private SpinnerItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView textView,
      @NonNull View redLine) {
    this.rootView = rootView;
    this.textView = textView;
    this.redLine = redLine;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated against parent but attached only if attachToParent is true; passing true
   * with a null parent fails at addView.
   */
  @NonNull
  public static SpinnerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_row_content;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view_redline;
      View redLine = ViewBindings.findChildViewById(rootView, id);
      if (redLine == null) {
        break missingId;
      }

      // The root is cast only after both lookups, so a root that is not a RelativeLayout throws
      // ClassCastException.
      return new SpinnerItemLayoutBinding((RelativeLayout) rootView, textView, redLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
