/*
 * Binds the fragment_profile layout to an object exposing its back ImageButton, a
 * SwipeRefreshLayout and fifteen TextViews as final public fields. inflate creates the view tree
 * from fragment_profile and delegates to bind. bind looks up all seventeen children by id before
 * constructing the instance, so a caller never receives a binding with a null view. An id missing
 * from the inflated tree makes bind throw instead of returning.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a LinearLayout; bind casts the given view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The back control is an ImageButton, so the view with btn_profile_back must be one or a
   * subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ImageButton btnProfileBack;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshProfile;

  /**
   * All fields from here down are TextViews. bind assigns each from findChildViewById, whose
   * generic result is cast on assignment, so a different view class under the same id fails in
   * bind, not later.
   */
  @NonNull
  public final TextView tvProfileBalance;

  @NonNull
  public final TextView tvProfileCallsign;

  @NonNull
  public final TextView tvProfileCar;

  @NonNull
  public final TextView tvProfileCommissionTotal;

  @NonNull
  public final TextView tvProfileCreated;

  @NonNull
  public final TextView tvProfileName;

  @NonNull
  public final TextView tvProfilePhone;

  @NonNull
  public final TextView tvProfilePlate;

  @NonNull
  public final TextView tvProfileService;

  @NonNull
  public final TextView tvProfileStatus;

  @NonNull
  public final TextView tvProfileTariff;

  @NonNull
  public final TextView tvTodayEarned;

  @NonNull
  public final TextView tvTodayOrders;

  @NonNull
  public final TextView tvTotalEarned;

  @NonNull
  public final TextView tvTotalOrders;

  /**
   * Private so instances come only from bind, which has already checked every one of the seventeen
   * arguments for null.
   */
  private FragmentProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnProfileBack, @NonNull SwipeRefreshLayout swipeRefreshProfile,
      @NonNull TextView tvProfileBalance, @NonNull TextView tvProfileCallsign,
      @NonNull TextView tvProfileCar, @NonNull TextView tvProfileCommissionTotal,
      @NonNull TextView tvProfileCreated, @NonNull TextView tvProfileName,
      @NonNull TextView tvProfilePhone, @NonNull TextView tvProfilePlate,
      @NonNull TextView tvProfileService, @NonNull TextView tvProfileStatus,
      @NonNull TextView tvProfileTariff, @NonNull TextView tvTodayEarned,
      @NonNull TextView tvTodayOrders, @NonNull TextView tvTotalEarned,
      @NonNull TextView tvTotalOrders) {
    this.rootView = rootView;
    this.btnProfileBack = btnProfileBack;
    this.swipeRefreshProfile = swipeRefreshProfile;
    this.tvProfileBalance = tvProfileBalance;
    this.tvProfileCallsign = tvProfileCallsign;
    this.tvProfileCar = tvProfileCar;
    this.tvProfileCommissionTotal = tvProfileCommissionTotal;
    this.tvProfileCreated = tvProfileCreated;
    this.tvProfileName = tvProfileName;
    this.tvProfilePhone = tvProfilePhone;
    this.tvProfilePlate = tvProfilePlate;
    this.tvProfileService = tvProfileService;
    this.tvProfileStatus = tvProfileStatus;
    this.tvProfileTariff = tvProfileTariff;
    this.tvTodayEarned = tvTodayEarned;
    this.tvTodayOrders = tvTodayOrders;
    this.tvTotalEarned = tvTotalEarned;
    this.tvTotalOrders = tvTotalOrders;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment, leaving the root without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in this call and honoured separately below, so bind always
    // receives the fragment_profile root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Requires a non-null parent when true; a null parent here ends in a NullPointerException from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id set for the error message.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still
    // holding the id that failed. Lookups follow alphabetical id order, so btn_profile_back is the
    // first candidate reported and tv_total_orders the last.
    missingId: {
      id = R.id.btn_profile_back;
      ImageButton btnProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileBack == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_profile;
      SwipeRefreshLayout swipeRefreshProfile = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshProfile == null) {
        break missingId;
      }

      id = R.id.tv_profile_balance;
      TextView tvProfileBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileBalance == null) {
        break missingId;
      }

      id = R.id.tv_profile_callsign;
      TextView tvProfileCallsign = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCallsign == null) {
        break missingId;
      }

      id = R.id.tv_profile_car;
      TextView tvProfileCar = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCar == null) {
        break missingId;
      }

      id = R.id.tv_profile_commission_total;
      TextView tvProfileCommissionTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCommissionTotal == null) {
        break missingId;
      }

      id = R.id.tv_profile_created;
      TextView tvProfileCreated = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCreated == null) {
        break missingId;
      }

      id = R.id.tv_profile_name;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      id = R.id.tv_profile_phone;
      TextView tvProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePhone == null) {
        break missingId;
      }

      id = R.id.tv_profile_plate;
      TextView tvProfilePlate = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePlate == null) {
        break missingId;
      }

      id = R.id.tv_profile_service;
      TextView tvProfileService = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileService == null) {
        break missingId;
      }

      id = R.id.tv_profile_status;
      TextView tvProfileStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileStatus == null) {
        break missingId;
      }

      id = R.id.tv_profile_tariff;
      TextView tvProfileTariff = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileTariff == null) {
        break missingId;
      }

      id = R.id.tv_today_earned;
      TextView tvTodayEarned = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayEarned == null) {
        break missingId;
      }

      id = R.id.tv_today_orders;
      TextView tvTodayOrders = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayOrders == null) {
        break missingId;
      }

      id = R.id.tv_total_earned;
      TextView tvTotalEarned = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarned == null) {
        break missingId;
      }

      id = R.id.tv_total_orders;
      TextView tvTotalOrders = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalOrders == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded. Arguments go in constructor order,
      // which must match the parameter list exactly, since most of them share the TextView type
      // and a swap would compile silently.
      return new FragmentProfileBinding((LinearLayout) rootView, btnProfileBack, swipeRefreshProfile,
          tvProfileBalance, tvProfileCallsign, tvProfileCar, tvProfileCommissionTotal,
          tvProfileCreated, tvProfileName, tvProfilePhone, tvProfilePlate, tvProfileService,
          tvProfileStatus, tvProfileTariff, tvTodayEarned, tvTodayOrders, tvTotalEarned,
          tvTotalOrders);
    }
    // For example, if tv_profile_tariff were absent, id would still hold R.id.tv_profile_tariff
    // and the message would end with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
