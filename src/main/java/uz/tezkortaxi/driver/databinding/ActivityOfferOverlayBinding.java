/*
 * Binds the offer overlay layout: two action buttons and six text views, all held under a
 * LinearLayout root. inflate creates the tree and passes its root to bind, which must find all
 * eight views before it builds the binding. Each field is public and final and set once in the
 * private constructor, so holders of a binding can use every view without null checks. A missing
 * view ends bind with a NullPointerException naming its resource.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class ActivityOfferOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOfferAccept;

  @NonNull
  public final Button btnOfferReject;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvOfferComment;

  @NonNull
  public final TextView tvOfferGone;

  @NonNull
  public final TextView tvOfferPrice;

  @NonNull
  public final TextView tvOfferRoute;

  @NonNull
  public final TextView tvOfferTitle;

  /**
   * Reached only from bind, after all eight lookups have returned non-null.
   */
  private ActivityOfferOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnOfferAccept, @NonNull Button btnOfferReject, @NonNull TextView tvCountdown,
      @NonNull TextView tvOfferComment, @NonNull TextView tvOfferGone,
      @NonNull TextView tvOfferPrice, @NonNull TextView tvOfferRoute,
      @NonNull TextView tvOfferTitle) {
    this.rootView = rootView;
    this.btnOfferAccept = btnOfferAccept;
    this.btnOfferReject = btnOfferReject;
    this.tvCountdown = tvCountdown;
    this.tvOfferComment = tvOfferComment;
    this.tvOfferGone = tvOfferGone;
    this.tvOfferPrice = tvOfferPrice;
    this.tvOfferRoute = tvOfferRoute;
    this.tvOfferTitle = tvOfferTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfferOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach; the returned root is not in any view hierarchy until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfferOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still lets the inflater build layout params for the root
    // from that parent.
    View root = inflater.inflate(R.layout.activity_offer_overlay, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, so attaching needs a real container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfferOverlayBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one ends the block and is reported.
    int id;
    // The label lets any failed lookup jump straight to the error code below, with id still
    // holding the id that failed. For example, if tv_offer_gone is missing, the two buttons,
    // tv_countdown and tv_offer_comment are found, and the error then names tv_offer_gone.
    missingId: {
      id = R.id.btn_offer_accept;
      Button btnOfferAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnOfferAccept == null) {
        break missingId;
      }

      id = R.id.btn_offer_reject;
      Button btnOfferReject = ViewBindings.findChildViewById(rootView, id);
      if (btnOfferReject == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_offer_comment;
      TextView tvOfferComment = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferComment == null) {
        break missingId;
      }

      id = R.id.tv_offer_gone;
      TextView tvOfferGone = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferGone == null) {
        break missingId;
      }

      id = R.id.tv_offer_price;
      TextView tvOfferPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferPrice == null) {
        break missingId;
      }

      id = R.id.tv_offer_route;
      TextView tvOfferRoute = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferRoute == null) {
        break missingId;
      }

      id = R.id.tv_offer_title;
      TextView tvOfferTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferTitle == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; another root type throws
      // ClassCastException.
      return new ActivityOfferOverlayBinding((LinearLayout) rootView, btnOfferAccept,
          btnOfferReject, tvCountdown, tvOfferComment, tvOfferGone, tvOfferPrice, tvOfferRoute,
          tvOfferTitle);
    }
    // Converts the remembered id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
