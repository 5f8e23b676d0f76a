/*
 * Binds the main screen layout, with its header, GPS-off overlay and fragment container, to typed
 * fields. inflate creates the tree from the activity_main layout and passes the root to bind. bind
 * looks up nine required views in a fixed order and builds the binding only when all of them are
 * present. The root is kept privately and returned by getRoot, typed as FrameLayout. Any missing
 * view ends the lookup with a NullPointerException that names its resource.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import uz.tezkortaxi.driver.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnEnableGps;

  @NonNull
  public final MaterialButton btnLogout;

  /**
   * Typed as FrameLayout, so bind needs the view with this id to be one; otherwise the assignment
   * from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout gpsOffOverlay;

  @NonNull
  public final LinearLayout headerInfo;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvCallsign;

  @NonNull
  public final TextView tvDriverName;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button btnEnableGps,
      @NonNull MaterialButton btnLogout, @NonNull FrameLayout fragmentContainer,
      @NonNull LinearLayout gpsOffOverlay, @NonNull LinearLayout headerInfo,
      @NonNull RelativeLayout headerLayout, @NonNull TextView tvBalance,
      @NonNull TextView tvCallsign, @NonNull TextView tvDriverName) {
    this.rootView = rootView;
    this.btnEnableGps = btnEnableGps;
    this.btnLogout = btnLogout;
    this.fragmentContainer = fragmentContainer;
    this.gpsOffOverlay = gpsOffOverlay;
    this.headerInfo = headerInfo;
    this.headerLayout = headerLayout;
    this.tvBalance = tvBalance;
    this.tvCallsign = tvCallsign;
    this.tvDriverName = tvDriverName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and no attach, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here on purpose; the explicit addView below does the attaching,
    // which makes parent required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one ends the block and is reported.
    int id;
    // Views are checked in the order written, and only the first missing one is reported. If
    // header_layout is absent, five lookups succeed first and id stays at R.id.header_layout. If
    // btn_logout and tv_balance are both absent, only btn_logout is named.
    missingId: {
      id = R.id.btn_enable_gps;
      Button btnEnableGps = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableGps == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.gps_off_overlay;
      LinearLayout gpsOffOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gpsOffOverlay == null) {
        break missingId;
      }

      id = R.id.header_info;
      LinearLayout headerInfo = ViewBindings.findChildViewById(rootView, id);
      if (headerInfo == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_callsign;
      TextView tvCallsign = ViewBindings.findChildViewById(rootView, id);
      if (tvCallsign == null) {
        break missingId;
      }

      id = R.id.tv_driver_name;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      // Needs the layout root to be a FrameLayout; any other type fails this cast.
      return new ActivityMainBinding((FrameLayout) rootView, btnEnableGps, btnLogout,
          fragmentContainer, gpsOffOverlay, headerInfo, headerLayout, tvBalance, tvCallsign,
          tvDriverName);
    }
    // The id left from the failed step is turned into a resource name, so the error points at the
    // view to restore in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
