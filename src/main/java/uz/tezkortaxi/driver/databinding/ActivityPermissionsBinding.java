/*
 * Binds the permissions screen layout: one continue button plus seven LinearLayout rows, each with
 * a matching status TextView. inflate builds the tree from activity_permissions and passes its
 * root to bind. bind finds all fifteen views, building the binding only when each is present, and
 * throws a NullPointerException naming the first one missing. The root is kept privately, typed as
 * LinearLayout, and returned by getRoot. The row and status fields are public, final and non-null
 * once built, so callers can reach each row and its status text directly.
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

public final class ActivityPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContinue;

  /**
   * Rows and status views are separate fields with parallel suffixes (Battery, BgLocation, Call,
   * Fullscreen, Location, Notif, Sms); code that updates one row usually needs the status field
   * with the same suffix.
   */
  @NonNull
  public final LinearLayout rowBattery;

  @NonNull
  public final LinearLayout rowBgLocation;

  @NonNull
  public final LinearLayout rowCall;

  @NonNull
  public final LinearLayout rowFullscreen;

  @NonNull
  public final LinearLayout rowLocation;

  @NonNull
  public final LinearLayout rowNotif;

  @NonNull
  public final LinearLayout rowSms;

  @NonNull
  public final TextView statusBattery;

  @NonNull
  public final TextView statusBgLocation;

  @NonNull
  public final TextView statusCall;

  @NonNull
  public final TextView statusFullscreen;

  @NonNull
  public final TextView statusLocation;

  @NonNull
  public final TextView statusNotif;

  @NonNull
  public final TextView statusSms;

  /**
   * Private and only called by bind, so all sixteen arguments, root included, are already non-null
   * when they arrive.
   */
  private ActivityPermissionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnContinue,
      @NonNull LinearLayout rowBattery, @NonNull LinearLayout rowBgLocation,
      @NonNull LinearLayout rowCall, @NonNull LinearLayout rowFullscreen,
      @NonNull LinearLayout rowLocation, @NonNull LinearLayout rowNotif,
      @NonNull LinearLayout rowSms, @NonNull TextView statusBattery,
      @NonNull TextView statusBgLocation, @NonNull TextView statusCall,
      @NonNull TextView statusFullscreen, @NonNull TextView statusLocation,
      @NonNull TextView statusNotif, @NonNull TextView statusSms) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.rowBattery = rowBattery;
    this.rowBgLocation = rowBgLocation;
    this.rowCall = rowCall;
    this.rowFullscreen = rowFullscreen;
    this.rowLocation = rowLocation;
    this.rowNotif = rowNotif;
    this.rowSms = rowSms;
    this.statusBattery = statusBattery;
    this.statusBgLocation = statusBgLocation;
    this.statusCall = statusCall;
    this.statusFullscreen = statusFullscreen;
    this.statusLocation = statusLocation;
    this.statusNotif = statusNotif;
    this.statusSms = statusSms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller is responsible for placing getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached whatever attachToParent says; attaching happens explicitly
    // afterwards, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one ends the block and is reported.
    int id;
    // Lookups run in the order written: the button, then all seven rows, then all seven status
    // views. Because every row is checked first, a missing row is reported even when some status
    // views are missing too. If only status_call is absent, ten lookups succeed, id stays at
    // R.id.status_call, and that name goes in the message.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.row_battery;
      // Each result is cast to the declared type on assignment, so a view with the right id but a
      // different class throws ClassCastException, not the missing-view error.
      LinearLayout rowBattery = ViewBindings.findChildViewById(rootView, id);
      if (rowBattery == null) {
        break missingId;
      }

      id = R.id.row_bg_location;
      LinearLayout rowBgLocation = ViewBindings.findChildViewById(rootView, id);
      if (rowBgLocation == null) {
        break missingId;
      }

      id = R.id.row_call;
      LinearLayout rowCall = ViewBindings.findChildViewById(rootView, id);
      if (rowCall == null) {
        break missingId;
      }

      id = R.id.row_fullscreen;
      LinearLayout rowFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (rowFullscreen == null) {
        break missingId;
      }

      id = R.id.row_location;
      LinearLayout rowLocation = ViewBindings.findChildViewById(rootView, id);
      if (rowLocation == null) {
        break missingId;
      }

      id = R.id.row_notif;
      LinearLayout rowNotif = ViewBindings.findChildViewById(rootView, id);
      if (rowNotif == null) {
        break missingId;
      }

      id = R.id.row_sms;
      LinearLayout rowSms = ViewBindings.findChildViewById(rootView, id);
      if (rowSms == null) {
        break missingId;
      }

      id = R.id.status_battery;
      TextView statusBattery = ViewBindings.findChildViewById(rootView, id);
      if (statusBattery == null) {
        break missingId;
      }

      id = R.id.status_bg_location;
      TextView statusBgLocation = ViewBindings.findChildViewById(rootView, id);
      if (statusBgLocation == null) {
        break missingId;
      }

      id = R.id.status_call;
      TextView statusCall = ViewBindings.findChildViewById(rootView, id);
      if (statusCall == null) {
        break missingId;
      }

      id = R.id.status_fullscreen;
      TextView statusFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (statusFullscreen == null) {
        break missingId;
      }

      id = R.id.status_location;
      TextView statusLocation = ViewBindings.findChildViewById(rootView, id);
      if (statusLocation == null) {
        break missingId;
      }

      id = R.id.status_notif;
      TextView statusNotif = ViewBindings.findChildViewById(rootView, id);
      if (statusNotif == null) {
        break missingId;
      }

      id = R.id.status_sms;
      TextView statusSms = ViewBindings.findChildViewById(rootView, id);
      if (statusSms == null) {
        break missingId;
      }

      // Runs only when all fifteen lookups succeed; the cast also requires the layout's root to be
      // a LinearLayout.
      return new ActivityPermissionsBinding((LinearLayout) rootView, btnContinue, rowBattery,
          rowBgLocation, rowCall, rowFullscreen, rowLocation, rowNotif, rowSms, statusBattery,
          statusBgLocation, statusCall, statusFullscreen, statusLocation, statusNotif, statusSms);
    }
    // Only the break paths reach this line, so id is always the id of a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
