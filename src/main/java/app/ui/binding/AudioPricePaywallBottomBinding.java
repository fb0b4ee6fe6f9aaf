/*
 * Gives typed, final references to the seventeen required child views of the audio price paywall
 * bottom layout. These cover the loading indicator, the price and saving texts, the subscribe and
 * proceed controls, and the story image containers. inflate creates the tree from the layout
 * resource and delegates to bind. bind resolves each child by id in a fixed order and stops at the
 * first one that is absent, throwing with that id's resource name. Once built, the instance never
 * changes its references, so it must be rebuilt if the view tree is inflated again.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvefen.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class AudioPricePaywallBottomBinding {
  /**
   * The top-level ConstraintLayout, obtained by casting the view passed to bind rather than by an
   * id lookup; it is exposed through getRoot.
   */
  private final ConstraintLayout rootView;

  public final AVLoadingIndicatorView progressBar;

  public final LinearLayout priceLayout;

  public final LinearLayout saveSubscriptionLayout;

  public final LinearLayout subPriceLayout;

  public final LinearLayout placeholderExclusiveLayout;

  public final TextView proceedToPayButton;

  public final CardView subscribeButtonCard;

  public final TextView priceText;

  public final TextView priceValueText;

  public final RelativeLayout subscribeButtonLayout;

  public final TextView discountPriceText;

  public final TextView priceSaveMessage;

  public final TextView subSaveMessage;

  public final TextView subscribeButton;

  public final SimpleDraweeView heroIcon;

  public final ConstraintLayout storyImageContainer;

  public final ConstraintLayout storyImageTileContainer;

  private AudioPricePaywallBottomBinding(ConstraintLayout rootView,
      AVLoadingIndicatorView progressBar, LinearLayout priceLayout,
      LinearLayout saveSubscriptionLayout, LinearLayout subPriceLayout,
      LinearLayout placeholderExclusiveLayout, TextView proceedToPayButton,
      CardView subscribeButtonCard, TextView priceText,
      TextView priceValueText, RelativeLayout subscribeButtonLayout,
      TextView discountPriceText, TextView priceSaveMessage,
      TextView subSaveMessage, TextView subscribeButton,
      SimpleDraweeView heroIcon, ConstraintLayout storyImageContainer,
      ConstraintLayout storyImageTileContainer) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.priceLayout = priceLayout;
    this.saveSubscriptionLayout = saveSubscriptionLayout;
    this.subPriceLayout = subPriceLayout;
    this.placeholderExclusiveLayout = placeholderExclusiveLayout;
    this.proceedToPayButton = proceedToPayButton;
    this.subscribeButtonCard = subscribeButtonCard;
    this.priceText = priceText;
    this.priceValueText = priceValueText;
    this.subscribeButtonLayout = subscribeButtonLayout;
    this.discountPriceText = discountPriceText;
    this.priceSaveMessage = priceSaveMessage;
    this.subSaveMessage = subSaveMessage;
    this.subscribeButton = subscribeButton;
    this.heroIcon = heroIcon;
    this.storyImageContainer = storyImageContainer;
    this.storyImageTileContainer = storyImageTileContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attach is forced to false on the inflater so the parent only supplies layout parameters;
   * addView is then called only when attachToParent is true, which needs a non-null parent.
   */
  public static AudioPricePaywallBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_price_paywall_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast at the end means rootView must be a ConstraintLayout. All seventeen lookups still run
   * before that cast, so a missing child is reported ahead of a wrong root type.
   */
  public static AudioPricePaywallBottomBinding bind(View rootView) {
    int id;
    // Lookups stop at the first failure, so the order here decides which id is reported. If both
    // price_tv and tv_subscribe_btn are absent, only price_tv appears in the message, because it
    // is checked earlier.
    missingId: {
      id = R.id.audio_progress_bar;
      // findChildViewById is generic and takes its type from the assignment. A view of another
      // class under this id therefore throws ClassCastException here instead of the missing-view
      // exception.
      AVLoadingIndicatorView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.ll_price_layout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.ll_savesubscribtionlayout;
      LinearLayout saveSubscriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveSubscriptionLayout == null) {
        break missingId;
      }

      id = R.id.ll_sub_price_layout;
      LinearLayout subPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (subPriceLayout == null) {
        break missingId;
      }

      id = R.id.paywall_placeholder_overall_exclusive_tv;
      LinearLayout placeholderExclusiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeholderExclusiveLayout == null) {
        break missingId;
      }

      id = R.id.paywall_proceedtopay_btn;
      TextView proceedToPayButton = ViewBindings.findChildViewById(rootView, id);
      if (proceedToPayButton == null) {
        break missingId;
      }

      id = R.id.paywall_subscribe_btn_card_view;
      CardView subscribeButtonCard = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonCard == null) {
        break missingId;
      }

      id = R.id.price_tv;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.price_value_tv;
      TextView priceValueText = ViewBindings.findChildViewById(rootView, id);
      if (priceValueText == null) {
        break missingId;
      }

      id = R.id.rl_subscribe_btn;
      RelativeLayout subscribeButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButtonLayout == null) {
        break missingId;
      }

      id = R.id.tv_discount_price;
      TextView discountPriceText = ViewBindings.findChildViewById(rootView, id);
      if (discountPriceText == null) {
        break missingId;
      }

      id = R.id.tv_price_save_msg;
      TextView priceSaveMessage = ViewBindings.findChildViewById(rootView, id);
      if (priceSaveMessage == null) {
        break missingId;
      }

      id = R.id.tv_sub_save_msg;
      TextView subSaveMessage = ViewBindings.findChildViewById(rootView, id);
      if (subSaveMessage == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_btn;
      TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.vip_audio_iv_hero_icon;
      SimpleDraweeView heroIcon = ViewBindings.findChildViewById(rootView, id);
      if (heroIcon == null) {
        break missingId;
      }

      id = R.id.vip_series_story_cv_img_container;
      ConstraintLayout storyImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (storyImageContainer == null) {
        break missingId;
      }

      id = R.id.vip_series_story_image_tile_container;
      ConstraintLayout storyImageTileContainer = ViewBindings.findChildViewById(rootView, id);
      if (storyImageTileContainer == null) {
        break missingId;
      }

      return new AudioPricePaywallBottomBinding((ConstraintLayout) rootView, progressBar,
          priceLayout, saveSubscriptionLayout, subPriceLayout, placeholderExclusiveLayout,
          proceedToPayButton, subscribeButtonCard, priceText, priceValueText, subscribeButtonLayout,
          discountPriceText, priceSaveMessage, subSaveMessage, subscribeButton, heroIcon,
          storyImageContainer, storyImageTileContainer);
    }
    // id still holds the value set just before the failed lookup, so the resource name resolves to
    // that one child, for example the name for tv_price_save_msg when only that text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
