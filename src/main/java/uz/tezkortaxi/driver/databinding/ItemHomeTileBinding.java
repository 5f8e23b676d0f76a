/*
 * Wraps one inflated item_home_tile layout and exposes its five named child views as typed final
 * fields. A caller gets an instance from inflate, which builds the view tree and passes it to
 * bind, or from bind directly on a tree it already holds. bind checks each required child in a
 * fixed order and fails on the first one absent.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import uz.tezkortaxi.driver.R;

public final class ItemHomeTileBinding implements ViewBinding {
  /**
   * This is the root card of the tile layout, which getRoot returns; bind obtains it by casting
   * the argument it was given.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivTileIcon;

  @NonNull
  public final FrameLayout tileBg;

  @NonNull
  public final TextView tvTileBadge;

  @NonNull
  public final TextView tvTileIcon;

  @NonNull
  public final TextView tvTileLabel;

  private ItemHomeTileBinding(@NonNull MaterialCardView rootView, @NonNull ImageView ivTileIcon,
      @NonNull FrameLayout tileBg, @NonNull TextView tvTileBadge, @NonNull TextView tvTileIcon,
      @NonNull TextView tvTileLabel) {
    this.rootView = rootView;
    this.ivTileIcon = ivTileIcon;
    this.tileBg = tileBg;
    this.tvTileBadge = tvTileBadge;
    this.tvTileIcon = tvTileIcon;
    this.tvTileLabel = tvTileLabel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This inflates with attachToRoot false and adds the view by hand afterwards, so root is the
    // tile itself rather than parent. If attachToParent is true and parent is null, addView
    // throws.
    View root = inflater.inflate(R.layout.item_home_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iv_tile_icon;
      ImageView ivTileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTileIcon == null) {
        break missingId;
      }

      id = R.id.tile_bg;
      FrameLayout tileBg = ViewBindings.findChildViewById(rootView, id);
      if (tileBg == null) {
        break missingId;
      }

      id = R.id.tv_tile_badge;
      TextView tvTileBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTileBadge == null) {
        break missingId;
      }

      id = R.id.tv_tile_icon;
      TextView tvTileIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTileIcon == null) {
        break missingId;
      }

      id = R.id.tv_tile_label;
      TextView tvTileLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTileLabel == null) {
        break missingId;
      }

      return new ItemHomeTileBinding((MaterialCardView) rootView, ivTileIcon, tileBg, tvTileBadge,
          tvTileIcon, tvTileLabel);
    }
    // id still holds the first lookup that returned null, for example R.id.tile_bg when the icon
    // exists but the background does not. getResourceName turns it into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
