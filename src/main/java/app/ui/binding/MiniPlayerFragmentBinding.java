/*
 * Binds the mini player layout. inflate builds R.layout.mini_player_fragment, and bind finds the
 * close image and the player control view by id and uses the root FrameLayout itself as the
 * container field. A missing view throws a NullPointerException naming the first id that could not
 * be found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.garvefen.R;

public final class MiniPlayerFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeImage;

  /**
   * The same object as rootView; no lookup is done for it.
   */
  @NonNull
  public final FrameLayout miniPlayerContainer;

  @NonNull
  public final PlayerControlView playerView;

  private MiniPlayerFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeImage,
      @NonNull FrameLayout miniPlayerContainer, @NonNull PlayerControlView playerView) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.miniPlayerContainer = miniPlayerContainer;
    this.playerView = playerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Adds the root to parent only when attachToParent is true, and in that case parent must be
   * non-null.
   */
  @NonNull
  public static MiniPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mini_player_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPlayerFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_mini_close;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // This cast runs between the two lookups. Once iv_mini_close is found, a root that is not a
      // FrameLayout throws ClassCastException, even if pc_mini_playerView is also missing.
      FrameLayout miniPlayerContainer = (FrameLayout) rootView;

      id = R.id.pc_mini_playerView;
      PlayerControlView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new MiniPlayerFragmentBinding((FrameLayout) rootView, closeImage, miniPlayerContainer,
          playerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
