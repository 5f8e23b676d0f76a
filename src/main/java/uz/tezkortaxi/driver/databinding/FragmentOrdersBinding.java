/*
 * Holds typed references to the views of the fragment_orders layout: a back button, a top bar, a
 * RecyclerView, a SwipeRefreshLayout and two TextViews. Both inflate overloads build the view tree
 * and pass its root to bind. bind resolves each child by id and fails fast with a
 * NullPointerException naming the first absent one. Every reference is assigned once in the
 * private constructor, so an instance exists only when all six views were found.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class FragmentOrdersBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, typed as LinearLayout instead of the plain View the
   * interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnOrdersBack;

  @NonNull
  public final RelativeLayout ordersTopBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvOrdersTitle;

  private FragmentOrdersBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnOrdersBack,
      @NonNull RelativeLayout ordersTopBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvEmpty,
      @NonNull TextView tvOrdersTitle) {
    this.rootView = rootView;
    this.btnOrdersBack = btnOrdersBack;
    this.ordersTopBar = ordersTopBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tvEmpty = tvEmpty;
    this.tvOrdersTitle = tvOrdersTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and skips attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent is applied by hand below, so the
    // returned binding always wraps the layout root itself.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id set for the error message.
    int id;
    // Ids are checked in alphabetical order, so when several views are absent only the first is
    // reported, such as btn_orders_back ahead of tv_empty.
    missingId: {
      id = R.id.btn_orders_back;
      ImageButton btnOrdersBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOrdersBack == null) {
        break missingId;
      }

      id = R.id.orders_top_bar;
      RelativeLayout ordersTopBar = ViewBindings.findChildViewById(rootView, id);
      if (ordersTopBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_orders_title;
      TextView tvOrdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOrdersTitle == null) {
        break missingId;
      }

      return new FragmentOrdersBinding((LinearLayout) rootView, btnOrdersBack, ordersTopBar,
          recyclerView, swipeRefresh, tvEmpty, tvOrdersTitle);
    }
    // The integer id is turned into its resource name so the exception message names the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
