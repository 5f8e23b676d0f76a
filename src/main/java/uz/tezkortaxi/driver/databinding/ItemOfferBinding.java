/*
 * Holds typed references to the root card, the accept and reject buttons and the from, to and
 * price text views of the item_offer layout. inflate builds the tree and passes it to bind. bind
 * alone resolves the children, stopping at the first absent id in the order it checks them, then
 * calls the private constructor, which stores each reference once.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import uz.tezkortaxi.driver.R;

public final class ItemOfferBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAcceptOffer;

  @NonNull
  public final MaterialButton btnRejectOffer;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTo;

  private ItemOfferBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAcceptOffer, @NonNull MaterialButton btnRejectOffer,
      @NonNull TextView tvFrom, @NonNull TextView tvPrice, @NonNull TextView tvTo) {
    this.rootView = rootView;
    this.btnAcceptOffer = btnAcceptOffer;
    this.btnRejectOffer = btnRejectOffer;
    this.tvFrom = tvFrom;
    this.tvPrice = tvPrice;
    this.tvTo = tvTo;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the card itself; if attaching is requested, the
    // next lines do it.
    View root = inflater.inflate(R.layout.item_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfferBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btn_accept_offer;
      MaterialButton btnAcceptOffer = ViewBindings.findChildViewById(rootView, id);
      if (btnAcceptOffer == null) {
        break missingId;
      }

      id = R.id.btn_reject_offer;
      MaterialButton btnRejectOffer = ViewBindings.findChildViewById(rootView, id);
      if (btnRejectOffer == null) {
        break missingId;
      }

      id = R.id.tv_from;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      // This line is reached only when all five lookups succeeded; the cast is not checked until
      // run time.
      return new ItemOfferBinding((MaterialCardView) rootView, btnAcceptOffer, btnRejectOffer,
          tvFrom, tvPrice, tvTo);
    }
    // The thrown NullPointerException names the missing child, for example btn_reject_offer when
    // only the accept button was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
