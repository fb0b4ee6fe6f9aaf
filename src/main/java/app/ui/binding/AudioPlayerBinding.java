/*
 * Inflates or wraps the audio player layout and resolves each of its views once, into final
 * fields. inflate builds the view tree and passes it to bind, and bind only wraps an existing
 * tree, so both paths end in the private constructor. Every lookup there goes through find, which
 * checks the view's type before casting it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.garvefen.R;

/**
 * Typed references to the views of the audiobook player screen (activity_audio_player). Every
 * field is nullable: a view that is missing, or is not of the field's type, is left null, and the
 * player fragment skips it.
 */
public final class AudioPlayerBinding {
  /**
   * The root passed to bind. getRoot hands it back to whoever shows the screen.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final SimpleDraweeView coverImage;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final TextView authorText;

  @Nullable
  public final ImageView closeButton;

  @Nullable
  public final TextView downloadButton;

  @Nullable
  public final TextView shareButton;

  @Nullable
  public final TextView speedButton;

  @Nullable
  public final View moreButton;

  @Nullable
  public final View controlsToggle;

  @Nullable
  public final View loadingView;

  @Nullable
  public final View expandedLayout;

  @Nullable
  public final View collapsedLayout;

  @Nullable
  public final PlayerControlView playerControlView;

  /**
   * Lookups run once, here. A view added or replaced later under one of these ids is not seen by
   * the fields.
   */
  private AudioPlayerBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.coverImage = find(rootView, R.id.vip_audio_header_cover_image, SimpleDraweeView.class);
    this.titleText = find(rootView, R.id.vip_audio_tv_title, TextView.class);
    this.authorText = find(rootView, R.id.vip_audio_tv_author, TextView.class);
    this.closeButton = find(rootView, R.id.iv_close, ImageView.class);
    this.downloadButton = find(rootView, R.id.tv_download, TextView.class);
    this.shareButton = find(rootView, R.id.tv_share, TextView.class);
    this.speedButton = find(rootView, R.id.tv_speed, TextView.class);
    // Typed as plain View, so any kind of view with this id fills the field.
    this.moreButton = find(rootView, R.id.other_episode_tv, View.class);
    this.controlsToggle = find(rootView, R.id.iv_hide_arrow, View.class);
    this.loadingView = find(rootView, R.id.fl_progress_bar, View.class);
    this.expandedLayout = find(rootView, R.id.rl_audio_player_container, View.class);
    this.collapsedLayout = find(rootView, R.id.rl_player_actionbar, View.class);
    // Filled only when the view with this id is a PlayerControlView or a subclass of it.
    this.playerControlView = find(rootView, R.id.playerView, PlayerControlView.class);
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but attachToParent false lets the parent supply layout params
    // without adding the view. The view is added below only when asked.
    View root = inflater.inflate(R.layout.activity_audio_player, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerBinding bind(@NonNull View rootView) {
    return new AudioPlayerBinding(rootView);
  }

  @Nullable
  private static <T extends View> T find(@NonNull View rootView, int id, @NonNull Class<T> type) {
    // Searches the descendants of rootView and yields null when no view has the id.
    View view = ViewBindings.findChildViewById(rootView, id);
    // isInstance is false for null, so both a missing view and a view of another type give null
    // instead of a ClassCastException.
    return type.isInstance(view) ? type.cast(view) : null;
  }
}
