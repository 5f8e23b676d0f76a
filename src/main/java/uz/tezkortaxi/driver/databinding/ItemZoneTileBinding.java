/*
 * Binds the item_zone_tile layout, a MaterialCardView root holding two text views, to typed
 * fields. inflate inflates without attaching, adds the root to the parent if asked, and hands it
 * to bind. bind resolves both children by id and fails with a NullPointerException naming the
 * missing one.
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

import com.google.android.material.card.MaterialCardView;

import uz.tezkortaxi.driver.R;

public final class ItemZoneTileBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvZoneCount;

  @NonNull
  public final TextView tvZoneName;

  private ItemZoneTileBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvZoneCount,
      @NonNull TextView tvZoneName) {
    this.rootView = rootView;
    this.tvZoneCount = tvZoneCount;
    this.tvZoneName = tvZoneName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZoneTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemZoneTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is forced to false so the returned view is the card itself. The manual
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.item_zone_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZoneTileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and stop at the first missing view, leaving its id in id.
    missingId: {
      id = R.id.tv_zone_count;
      TextView tvZoneCount = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneCount == null) {
        break missingId;
      }

      id = R.id.tv_zone_name;
      TextView tvZoneName = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneName == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws.
      return new ItemZoneTileBinding((MaterialCardView) rootView, tvZoneCount, tvZoneName);
    }
    // Reached only through a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
