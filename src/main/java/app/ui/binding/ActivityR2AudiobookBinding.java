/*
 * Binds the audiobook player layout to typed fields: cover image, chapter labels, seek bar and
 * transport buttons. inflate builds the tree and passes it to bind. bind looks up twelve required
 * children in a fixed order and reuses the root itself as rootLayout. It returns a holder only if
 * every child is found; otherwise it throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvefen.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityR2AudiobookBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chapterTimeText;

  @NonNull
  public final TextView chapterText;

  /**
   * The same object as the private root. It is exposed publicly and is never looked up by id.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ImageButton fastBackButton;

  @NonNull
  public final ImageButton fastForwardButton;

  @NonNull
  public final ImageView coverImage;

  /**
   * Cast to ConstraintLayout, so the layout must declare this id on a ConstraintLayout, or bind
   * throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ConstraintLayout coverLayout;

  @NonNull
  public final ImageButton nextChapterButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton prevChapterButton;

  @NonNull
  public final TextView progressTimeText;

  @NonNull
  public final SeekBar seekBar;

  private ActivityR2AudiobookBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chapterTimeText, @NonNull TextView chapterText,
      @NonNull ConstraintLayout rootLayout, @NonNull LinearLayout controlsLayout,
      @NonNull ImageButton fastBackButton, @NonNull ImageButton fastForwardButton,
      @NonNull ImageView coverImage, @NonNull ConstraintLayout coverLayout,
      @NonNull ImageButton nextChapterButton, @NonNull ImageButton playPauseButton,
      @NonNull ImageButton prevChapterButton, @NonNull TextView progressTimeText,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.chapterTimeText = chapterTimeText;
    this.chapterText = chapterText;
    this.rootLayout = rootLayout;
    this.controlsLayout = controlsLayout;
    this.fastBackButton = fastBackButton;
    this.fastForwardButton = fastForwardButton;
    this.coverImage = coverImage;
    this.coverLayout = coverLayout;
    this.nextChapterButton = nextChapterButton;
    this.playPauseButton = playPauseButton;
    this.prevChapterButton = prevChapterButton;
    this.progressTimeText = progressTimeText;
    this.seekBar = seekBar;
  }

  /**
   * The only accessor for the root view.
   */
  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityR2AudiobookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityR2AudiobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params. The addView below needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_r2_audiobook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required children in field order. The first one absent ends the search and is the
   * one named in the exception.
   */
  @NonNull
  public static ActivityR2AudiobookBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block, skipping the return and leaving id set to the view
    // that was not found.
    missingId: {
      id = R.id.audio_r2_chapterTime;
      TextView chapterTimeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.audio_r2_chapterTime);
      if (chapterTimeText == null) {
        break missingId;
      }

      id = R.id.audio_r2_chapterView;
      TextView chapterText = (TextView) ViewBindings.findChildViewById(rootView, R.id.audio_r2_chapterView);
      if (chapterText == null) {
        break missingId;
      }

      // The root is cast midway through the lookups, with no lookup of its own. A root that is not
      // a ConstraintLayout therefore throws ClassCastException after both chapter labels were
      // found, but before the remaining views are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.audio_r2_controls;
      LinearLayout controlsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.audio_r2_controls);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.audio_r2_fast_back;
      ImageButton fastBackButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.audio_r2_fast_back);
      if (fastBackButton == null) {
        break missingId;
      }

      id = R.id.audio_r2_fast_forward;
      ImageButton fastForwardButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.audio_r2_fast_forward);
      if (fastForwardButton == null) {
        break missingId;
      }

      id = R.id.audio_r2_imageView;
      ImageView coverImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.audio_r2_imageView);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.audio_r2_linearLayout;
      // Unlike rootLayout, this ConstraintLayout is found among the root's children by id.
      ConstraintLayout coverLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.audio_r2_linearLayout);
      if (coverLayout == null) {
        break missingId;
      }

      id = R.id.audio_r2_next_chapter;
      ImageButton nextChapterButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.audio_r2_next_chapter);
      if (nextChapterButton == null) {
        break missingId;
      }

      id = R.id.audio_r2_play_pause;
      ImageButton playPauseButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.audio_r2_play_pause);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.audio_r2_prev_chapter;
      ImageButton prevChapterButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.audio_r2_prev_chapter);
      if (prevChapterButton == null) {
        break missingId;
      }

      id = R.id.audio_r2_progressTime;
      TextView progressTimeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.audio_r2_progressTime);
      if (progressTimeText == null) {
        break missingId;
      }

      id = R.id.audio_r2_seekBar;
      SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, R.id.audio_r2_seekBar);
      if (seekBar == null) {
        break missingId;
      }

      // rootView is cast again for the private field, and the result is the same object already
      // passed as rootLayout.
      return new ActivityR2AudiobookBinding((ConstraintLayout) rootView, chapterTimeText,
          chapterText, rootLayout, controlsLayout, fastBackButton, fastForwardButton, coverImage,
          coverLayout, nextChapterButton, playPauseButton, prevChapterButton, progressTimeText,
          seekBar);
    }
    // For example, if audio_r2_seekBar is absent, id holds R.id.audio_r2_seekBar when the block is
    // left, and its full resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
