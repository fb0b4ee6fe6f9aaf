/*
 * Binds the audio player screen's layout to typed fields, so callers reach its views without
 * repeated lookups. The inflate methods build the view tree and hand it to bind. bind finds
 * fifteen required child views by id, casts each to its widget type and builds one immutable
 * holder. If any view is absent, bind throws instead of returning a partial binding. The root must
 * be a NestedScrollView, since bind casts it to that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.garvefen.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityAudioPlayerBinding {
  /**
   * Root of the inflated tree. It is private and exposed through getRootView and getRoot, which
   * both return this same object.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout audioHeaderContainer;

  @NonNull
  public final FrameLayout progressBarContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView hideArrow;

  @NonNull
  public final TextView otherEpisodeText;

  /**
   * Player controls widget; this class only looks it up and stores it.
   */
  @NonNull
  public final PlayerControlView playerView;

  @NonNull
  public final RelativeLayout audioPlayerContainer;

  @NonNull
  public final RelativeLayout playerActionBar;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView shareText;

  @NonNull
  public final TextView speedText;

  @NonNull
  public final SimpleDraweeView coverImage;

  @NonNull
  public final TextView totalDurationText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView titleText;

  private ActivityAudioPlayerBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout audioHeaderContainer, @NonNull FrameLayout progressBarContainer,
      @NonNull ImageView closeButton, @NonNull ImageView hideArrow,
      @NonNull TextView otherEpisodeText, @NonNull PlayerControlView playerView,
      @NonNull RelativeLayout audioPlayerContainer, @NonNull RelativeLayout playerActionBar,
      @NonNull TextView downloadText, @NonNull TextView shareText, @NonNull TextView speedText,
      @NonNull SimpleDraweeView coverImage, @NonNull TextView totalDurationText,
      @NonNull TextView authorText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.audioHeaderContainer = audioHeaderContainer;
    this.progressBarContainer = progressBarContainer;
    this.closeButton = closeButton;
    this.hideArrow = hideArrow;
    this.otherEpisodeText = otherEpisodeText;
    this.playerView = playerView;
    this.audioPlayerContainer = audioPlayerContainer;
    this.playerActionBar = playerActionBar;
    this.downloadText = downloadText;
    this.shareText = shareText;
    this.speedText = speedText;
    this.coverImage = coverImage;
    this.totalDurationText = totalDurationText;
    this.authorText = authorText;
    this.titleText = titleText;
  }

  @NonNull
  public NestedScrollView getRootView() {
    return rootView;
  }

  /**
   * Returns the same object as getRootView.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout's root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params; the view
    // is added by hand below, which means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is this layout's root, including one inflated elsewhere. Lookups
   * run in field order, and the first absent id ends the search.
   */
  @NonNull
  public static ActivityAudioPlayerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and falling through to the
    // throw with id still set to the view that was not found.
    missingId: {
      id = R.id.audio_header_container;
      // If the id exists but belongs to a different widget type, this cast throws
      // ClassCastException rather than the missing-view error.
      LinearLayout audioHeaderContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.audio_header_container);
      if (audioHeaderContainer == null) {
        break missingId;
      }

      id = R.id.fl_progress_bar;
      FrameLayout progressBarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_progress_bar);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_close);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.iv_hide_arrow;
      ImageView hideArrow = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_hide_arrow);
      if (hideArrow == null) {
        break missingId;
      }

      id = R.id.other_episode_tv;
      TextView otherEpisodeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.other_episode_tv);
      if (otherEpisodeText == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerControlView playerView = (PlayerControlView) ViewBindings.findChildViewById(rootView, R.id.playerView);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.rl_audio_player_container;
      RelativeLayout audioPlayerContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rl_audio_player_container);
      if (audioPlayerContainer == null) {
        break missingId;
      }

      id = R.id.rl_player_actionbar;
      RelativeLayout playerActionBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rl_player_actionbar);
      if (playerActionBar == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView downloadText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_download);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView shareText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_share);
      if (shareText == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView speedText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_speed);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.vip_audio_header_cover_image;
      SimpleDraweeView coverImage = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, R.id.vip_audio_header_cover_image);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.vip_audio_total_durtion;
      TextView totalDurationText = (TextView) ViewBindings.findChildViewById(rootView, R.id.vip_audio_total_durtion);
      if (totalDurationText == null) {
        break missingId;
      }

      id = R.id.vip_audio_tv_author;
      TextView authorText = (TextView) ViewBindings.findChildViewById(rootView, R.id.vip_audio_tv_author);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.vip_audio_tv_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.vip_audio_tv_title);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only here, so a root of another type fails with ClassCastException after
      // every child has been found.
      return new ActivityAudioPlayerBinding((NestedScrollView) rootView, audioHeaderContainer,
          progressBarContainer, closeButton, hideArrow, otherEpisodeText, playerView,
          audioPlayerContainer, playerActionBar, downloadText, shareText, speedText, coverImage,
          totalDurationText, authorText, titleText);
    }
    // Turns the numeric id into its full resource name. For example, if iv_close was absent, id
    // still holds R.id.iv_close, and the message ends with that view's package-qualified resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
