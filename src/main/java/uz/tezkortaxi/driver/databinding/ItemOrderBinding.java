/*
 * Binds the item_order card layout, which holds a map button plus seven text views named for
 * badge, order id, from, to, passengers, price and service. Control runs from inflate to bind to
 * the private constructor. bind tests the eight child ids one by one and either returns a fully
 * filled binding or throws, so a returned instance never holds a null field.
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

/**
 * An instance carries no state beyond these final view references; calling bind again on the same
 * card yields a new instance with the same references.
 */
public final class ItemOrderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnMap;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvPassengers;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvService;

  @NonNull
  public final TextView tvTo;

  private ItemOrderBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnMap,
      @NonNull TextView tvBadge, @NonNull TextView tvFrom, @NonNull TextView tvOrderId,
      @NonNull TextView tvPassengers, @NonNull TextView tvPrice, @NonNull TextView tvService,
      @NonNull TextView tvTo) {
    this.rootView = rootView;
    this.btnMap = btnMap;
    this.tvBadge = tvBadge;
    this.tvFrom = tvFrom;
    this.tvOrderId = tvOrderId;
    this.tvPassengers = tvPassengers;
    this.tvPrice = tvPrice;
    this.tvService = tvService;
    this.tvTo = tvTo;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the return value is the card, which bind can cast; parent only
    // supplies layout parameters here.
    View root = inflater.inflate(R.layout.item_order, parent, false);
    // A true flag with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup jumps past the constructor call to the throw below, leaving id at the
    // failing value. For example, if tv_badge is missing, btn_map passes, id becomes
    // R.id.tv_badge, the break fires, and the later lookups are skipped.
    missingId: {
      id = R.id.btn_map;
      MaterialButton btnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnMap == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_from;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tv_order_id;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      id = R.id.tv_passengers;
      TextView tvPassengers = ViewBindings.findChildViewById(rootView, id);
      if (tvPassengers == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_service;
      TextView tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a MaterialCardView throws
      // ClassCastException even after all children are found.
      return new ItemOrderBinding((MaterialCardView) rootView, btnMap, tvBadge, tvFrom, tvOrderId,
          tvPassengers, tvPrice, tvService, tvTo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
