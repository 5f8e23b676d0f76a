/*
 * Binds the item_trip card: three Buttons, five LinearLayouts, one plain View and eighteen
 * TextViews, 27 children in all. inflate creates the card unattached, optionally adds it to a
 * parent, and hands it to bind. bind looks up all 27 children in a fixed order and stops at the
 * first missing one. Only a complete set of views reaches the private constructor, so callers can
 * use every field without null checks.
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

import com.google.android.material.card.MaterialCardView;

import uz.tezkortaxi.driver.R;

public final class ItemTripBinding implements ViewBinding {
  /**
   * This is the root card returned by getRoot; bind obtains it by casting its argument rather than
   * by lookup.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnAction1;

  @NonNull
  public final Button btnAction2;

  /**
   * The lookup types this as LinearLayout, so the view with this id must be a LinearLayout or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnContactDispatcherMic;

  @NonNull
  public final Button btnMap;

  @NonNull
  public final LinearLayout phonesLayout;

  @NonNull
  public final LinearLayout standardInfoLayout;

  /**
   * This is declared as a plain View, so any view type with the id status_strip satisfies the
   * lookup, and callers get no widget-specific methods without casting.
   */
  @NonNull
  public final View statusStrip;

  /**
   * taximeterLayout and timerLayout are both required, so a layout lacking either one cannot be
   * bound even if the caller never shows it.
   */
  @NonNull
  public final LinearLayout taximeterLayout;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvMainBonus;

  @NonNull
  public final TextView tvMainExtra;

  @NonNull
  public final TextView tvMainPrice;

  @NonNull
  public final TextView tvOrderIds;

  @NonNull
  public final TextView tvStatusLabel;

  @NonNull
  public final TextView tvTariffMode;

  @NonNull
  public final TextView tvTaximeterBonus;

  @NonNull
  public final TextView tvTaximeterDist;

  @NonNull
  public final TextView tvTaximeterExtra;

  @NonNull
  public final TextView tvTaximeterPrice;

  @NonNull
  public final TextView tvTaximeterWait;

  @NonNull
  public final TextView tvTimerClock;

  @NonNull
  public final TextView tvTimerCost;

  @NonNull
  public final TextView tvTimerLabel;

  @NonNull
  public final TextView tvTo;

  @NonNull
  public final TextView tvWaitInfo;

  /**
   * The constructor takes the root plus 27 children in the same order bind passes them. Adjacent
   * parameters share types, so swapping two TextViews would still compile.
   */
  private ItemTripBinding(@NonNull MaterialCardView rootView, @NonNull Button btnAction1,
      @NonNull Button btnAction2, @NonNull LinearLayout btnContactDispatcherMic,
      @NonNull Button btnMap, @NonNull LinearLayout phonesLayout,
      @NonNull LinearLayout standardInfoLayout, @NonNull View statusStrip,
      @NonNull LinearLayout taximeterLayout, @NonNull LinearLayout timerLayout,
      @NonNull TextView tvBadge, @NonNull TextView tvFrom, @NonNull TextView tvMainBonus,
      @NonNull TextView tvMainExtra, @NonNull TextView tvMainPrice, @NonNull TextView tvOrderIds,
      @NonNull TextView tvStatusLabel, @NonNull TextView tvTariffMode,
      @NonNull TextView tvTaximeterBonus, @NonNull TextView tvTaximeterDist,
      @NonNull TextView tvTaximeterExtra, @NonNull TextView tvTaximeterPrice,
      @NonNull TextView tvTaximeterWait, @NonNull TextView tvTimerClock,
      @NonNull TextView tvTimerCost, @NonNull TextView tvTimerLabel, @NonNull TextView tvTo,
      @NonNull TextView tvWaitInfo) {
    this.rootView = rootView;
    this.btnAction1 = btnAction1;
    this.btnAction2 = btnAction2;
    this.btnContactDispatcherMic = btnContactDispatcherMic;
    this.btnMap = btnMap;
    this.phonesLayout = phonesLayout;
    this.standardInfoLayout = standardInfoLayout;
    this.statusStrip = statusStrip;
    this.taximeterLayout = taximeterLayout;
    this.timerLayout = timerLayout;
    this.tvBadge = tvBadge;
    this.tvFrom = tvFrom;
    this.tvMainBonus = tvMainBonus;
    this.tvMainExtra = tvMainExtra;
    this.tvMainPrice = tvMainPrice;
    this.tvOrderIds = tvOrderIds;
    this.tvStatusLabel = tvStatusLabel;
    this.tvTariffMode = tvTariffMode;
    this.tvTaximeterBonus = tvTaximeterBonus;
    this.tvTaximeterDist = tvTaximeterDist;
    this.tvTaximeterExtra = tvTaximeterExtra;
    this.tvTaximeterPrice = tvTaximeterPrice;
    this.tvTaximeterWait = tvTaximeterWait;
    this.tvTimerClock = tvTimerClock;
    this.tvTimerCost = tvTimerCost;
    this.tvTimerLabel = tvTimerLabel;
    this.tvTo = tvTo;
    this.tvWaitInfo = tvWaitInfo;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the card itself; with true it would return parent,
    // and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.item_trip, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTripBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets a single break per lookup skip straight to the throw. For example, if
    // btn_action1 and btn_action2 exist but btn_contact_dispatcher_mic does not, id is set to
    // R.id.btn_contact_dispatcher_mic, the lookup returns null, the break fires, and the remaining
    // 24 lookups never run.
    missingId: {
      id = R.id.btn_action1;
      Button btnAction1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAction1 == null) {
        break missingId;
      }

      id = R.id.btn_action2;
      Button btnAction2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAction2 == null) {
        break missingId;
      }

      id = R.id.btn_contact_dispatcher_mic;
      LinearLayout btnContactDispatcherMic = ViewBindings.findChildViewById(rootView, id);
      if (btnContactDispatcherMic == null) {
        break missingId;
      }

      id = R.id.btn_map;
      Button btnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnMap == null) {
        break missingId;
      }

      id = R.id.phones_layout;
      LinearLayout phonesLayout = ViewBindings.findChildViewById(rootView, id);
      if (phonesLayout == null) {
        break missingId;
      }

      id = R.id.standard_info_layout;
      LinearLayout standardInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (standardInfoLayout == null) {
        break missingId;
      }

      id = R.id.status_strip;
      // statusStrip is matched as a View, so this check only tests that the view is present, not
      // its widget type.
      View statusStrip = ViewBindings.findChildViewById(rootView, id);
      if (statusStrip == null) {
        break missingId;
      }

      id = R.id.taximeter_layout;
      LinearLayout taximeterLayout = ViewBindings.findChildViewById(rootView, id);
      if (taximeterLayout == null) {
        break missingId;
      }

      id = R.id.timer_layout;
      LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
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

      id = R.id.tv_main_bonus;
      TextView tvMainBonus = ViewBindings.findChildViewById(rootView, id);
      if (tvMainBonus == null) {
        break missingId;
      }

      id = R.id.tv_main_extra;
      TextView tvMainExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvMainExtra == null) {
        break missingId;
      }

      id = R.id.tv_main_price;
      TextView tvMainPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPrice == null) {
        break missingId;
      }

      id = R.id.tv_order_ids;
      TextView tvOrderIds = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderIds == null) {
        break missingId;
      }

      id = R.id.tv_status_label;
      TextView tvStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusLabel == null) {
        break missingId;
      }

      id = R.id.tv_tariff_mode;
      TextView tvTariffMode = ViewBindings.findChildViewById(rootView, id);
      if (tvTariffMode == null) {
        break missingId;
      }

      // The taximeter text views are checked in alphabetical order of their ids (bonus, dist,
      // extra, price, wait), which decides which one is reported when several are missing.
      id = R.id.tv_taximeter_bonus;
      TextView tvTaximeterBonus = ViewBindings.findChildViewById(rootView, id);
      if (tvTaximeterBonus == null) {
        break missingId;
      }

      id = R.id.tv_taximeter_dist;
      TextView tvTaximeterDist = ViewBindings.findChildViewById(rootView, id);
      if (tvTaximeterDist == null) {
        break missingId;
      }

      id = R.id.tv_taximeter_extra;
      TextView tvTaximeterExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvTaximeterExtra == null) {
        break missingId;
      }

      id = R.id.tv_taximeter_price;
      TextView tvTaximeterPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTaximeterPrice == null) {
        break missingId;
      }

      id = R.id.tv_taximeter_wait;
      TextView tvTaximeterWait = ViewBindings.findChildViewById(rootView, id);
      if (tvTaximeterWait == null) {
        break missingId;
      }

      id = R.id.tv_timer_clock;
      TextView tvTimerClock = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerClock == null) {
        break missingId;
      }

      id = R.id.tv_timer_cost;
      TextView tvTimerCost = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerCost == null) {
        break missingId;
      }

      id = R.id.tv_timer_label;
      TextView tvTimerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerLabel == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tv_wait_info;
      TextView tvWaitInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitInfo == null) {
        break missingId;
      }

      // This is reached only after all 27 lookups returned non-null. The argument order must match
      // the constructor's parameter list exactly, since most neighbours are TextViews and a mix-up
      // would bind one field to another's view.
      return new ItemTripBinding((MaterialCardView) rootView, btnAction1, btnAction2,
          btnContactDispatcherMic, btnMap, phonesLayout, standardInfoLayout, statusStrip,
          taximeterLayout, timerLayout, tvBadge, tvFrom, tvMainBonus, tvMainExtra, tvMainPrice,
          tvOrderIds, tvStatusLabel, tvTariffMode, tvTaximeterBonus, tvTaximeterDist,
          tvTaximeterExtra, tvTaximeterPrice, tvTaximeterWait, tvTimerClock, tvTimerCost,
          tvTimerLabel, tvTo, tvWaitInfo);
    }
    // getResourceName resolves the failing id to its full name, for example the package, the id
    // type and tv_wait_info when only the last lookup failed, so the exception points at the exact
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
