/*
 * Binds the fragment_zone_orders layout, rooted in a FrameLayout, to two LinearLayout screens,
 * three RecyclerViews, two SwipeRefreshLayouts and six TextViews, two of them bound under btn_
 * ids. The inflate overloads create the tree and call bind. bind resolves all thirteen ids in
 * alphabetical order and throws a NullPointerException with the resource name of the first absent
 * one. Only a fully resolved tree produces an instance, so every public field is non-null
 * afterwards.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class FragmentZoneOrdersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * btnZoneBack and btnZoneRefresh are typed TextView, so the layout may use a TextView or any
   * subclass such as Button under these ids; another view class fails in bind with a
   * ClassCastException.
   */
  @NonNull
  public final TextView btnZoneBack;

  @NonNull
  public final TextView btnZoneRefresh;

  @NonNull
  public final RecyclerView recyclerOffers;

  @NonNull
  public final RecyclerView recyclerZoneOrders;

  @NonNull
  public final RecyclerView recyclerZones;

  /**
   * Both screen containers are bound at once, so screen_zones and screen_zone_orders must both be
   * present in the inflated tree together.
   */
  @NonNull
  public final LinearLayout screenZoneOrders;

  @NonNull
  public final LinearLayout screenZones;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshZoneOrders;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshZones;

  @NonNull
  public final TextView tvZoneOrdersEmpty;

  @NonNull
  public final TextView tvZoneTitle;

  @NonNull
  public final TextView tvZonesEmpty;

  @NonNull
  public final TextView tvZonesLabel;

  /**
   * Private; the thirteen arguments come from bind in the same order as the fields. Because
   * several share a type, a swapped pair would compile but wire the wrong views.
   */
  private FragmentZoneOrdersBinding(@NonNull FrameLayout rootView, @NonNull TextView btnZoneBack,
      @NonNull TextView btnZoneRefresh, @NonNull RecyclerView recyclerOffers,
      @NonNull RecyclerView recyclerZoneOrders, @NonNull RecyclerView recyclerZones,
      @NonNull LinearLayout screenZoneOrders, @NonNull LinearLayout screenZones,
      @NonNull SwipeRefreshLayout swipeRefreshZoneOrders,
      @NonNull SwipeRefreshLayout swipeRefreshZones, @NonNull TextView tvZoneOrdersEmpty,
      @NonNull TextView tvZoneTitle, @NonNull TextView tvZonesEmpty,
      @NonNull TextView tvZonesLabel) {
    this.rootView = rootView;
    this.btnZoneBack = btnZoneBack;
    this.btnZoneRefresh = btnZoneRefresh;
    this.recyclerOffers = recyclerOffers;
    this.recyclerZoneOrders = recyclerZoneOrders;
    this.recyclerZones = recyclerZones;
    this.screenZoneOrders = screenZoneOrders;
    this.screenZones = screenZones;
    this.swipeRefreshZoneOrders = swipeRefreshZoneOrders;
    this.swipeRefreshZones = swipeRefreshZones;
    this.tvZoneOrdersEmpty = tvZoneOrdersEmpty;
    this.tvZoneTitle = tvZoneTitle;
    this.tvZonesEmpty = tvZonesEmpty;
    this.tvZonesLabel = tvZonesLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZoneOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZoneOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the manual addView below does that only when requested, so
    // bind always gets the layout root.
    View root = inflater.inflate(R.layout.fragment_zone_orders, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZoneOrdersBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id set for the error message.
    int id;
    // Each failed lookup breaks out of this block with id still set, which lets one error path
    // below serve all thirteen checks.
    missingId: {
      id = R.id.btn_zone_back;
      TextView btnZoneBack = ViewBindings.findChildViewById(rootView, id);
      if (btnZoneBack == null) {
        break missingId;
      }

      id = R.id.btn_zone_refresh;
      TextView btnZoneRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnZoneRefresh == null) {
        break missingId;
      }

      id = R.id.recycler_offers;
      RecyclerView recyclerOffers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOffers == null) {
        break missingId;
      }

      id = R.id.recycler_zone_orders;
      RecyclerView recyclerZoneOrders = ViewBindings.findChildViewById(rootView, id);
      if (recyclerZoneOrders == null) {
        break missingId;
      }

      id = R.id.recycler_zones;
      RecyclerView recyclerZones = ViewBindings.findChildViewById(rootView, id);
      if (recyclerZones == null) {
        break missingId;
      }

      id = R.id.screen_zone_orders;
      LinearLayout screenZoneOrders = ViewBindings.findChildViewById(rootView, id);
      if (screenZoneOrders == null) {
        break missingId;
      }

      id = R.id.screen_zones;
      LinearLayout screenZones = ViewBindings.findChildViewById(rootView, id);
      if (screenZones == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_zone_orders;
      SwipeRefreshLayout swipeRefreshZoneOrders = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshZoneOrders == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_zones;
      SwipeRefreshLayout swipeRefreshZones = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshZones == null) {
        break missingId;
      }

      id = R.id.tv_zone_orders_empty;
      TextView tvZoneOrdersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneOrdersEmpty == null) {
        break missingId;
      }

      id = R.id.tv_zone_title;
      TextView tvZoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneTitle == null) {
        break missingId;
      }

      id = R.id.tv_zones_empty;
      TextView tvZonesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvZonesEmpty == null) {
        break missingId;
      }

      id = R.id.tv_zones_label;
      TextView tvZonesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvZonesLabel == null) {
        break missingId;
      }

      // The cast expects a FrameLayout root; a different root class throws a ClassCastException
      // here even though every child was found.
      return new FragmentZoneOrdersBinding((FrameLayout) rootView, btnZoneBack, btnZoneRefresh,
          recyclerOffers, recyclerZoneOrders, recyclerZones, screenZoneOrders, screenZones,
          swipeRefreshZoneOrders, swipeRefreshZones, tvZoneOrdersEmpty, tvZoneTitle, tvZonesEmpty,
          tvZonesLabel);
    }
    // For example, a tree without tv_zones_label reaches here with id equal to
    // R.id.tv_zones_label, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
