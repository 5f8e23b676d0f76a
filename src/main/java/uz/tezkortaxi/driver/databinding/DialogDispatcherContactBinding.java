/*
 * Binds the dispatcher contact dialog layout, a LinearLayout root holding buttons, text views, a
 * RecyclerView and an included phone row that gets its own nested binding. bind looks up the nine
 * ids in turn, converts the phone row's view into an ItemPhoneRowBinding as soon as that view is
 * found, and builds the object only after every lookup succeeds. Both inflate forms end in bind,
 * so they apply the same checks. Any failure surfaces as a NullPointerException naming the first
 * missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class DialogDispatcherContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDcClose;

  @NonNull
  public final Button btnDcMic;

  /**
   * Holds the result of ItemPhoneRowBinding.bind for the view found under row_dispatcher_phone,
   * not that view itself, so the row's children are reached through this object.
   */
  @NonNull
  public final ItemPhoneRowBinding rowDispatcherPhone;

  /**
   * Only the list view is bound here; nothing in this class sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvDcRecent;

  @NonNull
  public final TextView tvDcEmpty;

  @NonNull
  public final TextView tvDcMessage;

  @NonNull
  public final TextView tvDcStatus;

  @NonNull
  public final TextView tvDcTimer;

  @NonNull
  public final TextView tvDcTitle;

  private DialogDispatcherContactBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDcClose, @NonNull Button btnDcMic,
      @NonNull ItemPhoneRowBinding rowDispatcherPhone, @NonNull RecyclerView rvDcRecent,
      @NonNull TextView tvDcEmpty, @NonNull TextView tvDcMessage, @NonNull TextView tvDcStatus,
      @NonNull TextView tvDcTimer, @NonNull TextView tvDcTitle) {
    this.rootView = rootView;
    this.btnDcClose = btnDcClose;
    this.btnDcMic = btnDcMic;
    this.rowDispatcherPhone = rowDispatcherPhone;
    this.rvDcRecent = rvDcRecent;
    this.tvDcEmpty = tvDcEmpty;
    this.tvDcMessage = tvDcMessage;
    this.tvDcStatus = tvDcStatus;
    this.tvDcTimer = tvDcTimer;
    this.tvDcTitle = tvDcTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root view that bind received; callers show or attach this view, not the
    // individual fields.
    return rootView;
  }

  @NonNull
  public static DialogDispatcherContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params from the XML are dropped and nothing is attached;
    // the caller decides where getRoot goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDispatcherContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own, and parent serves only for layout params. When
    // attachToParent is true, the manual addView needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_dispatcher_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDispatcherContactBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which goes into the error message.
    int id;
    // If both btn_dc_mic and tv_dc_title were absent, only btn_dc_mic would be reported, since the
    // checks stop at the first null.
    missingId: {
      id = R.id.btn_dc_close;
      TextView btnDcClose = ViewBindings.findChildViewById(rootView, id);
      if (btnDcClose == null) {
        break missingId;
      }

      id = R.id.btn_dc_mic;
      Button btnDcMic = ViewBindings.findChildViewById(rootView, id);
      if (btnDcMic == null) {
        break missingId;
      }

      id = R.id.row_dispatcher_phone;
      // Typed as a plain View because only the binding made from it is kept, never the view.
      View rowDispatcherPhone = ViewBindings.findChildViewById(rootView, id);
      if (rowDispatcherPhone == null) {
        break missingId;
      }
      // Runs before rv_dc_recent and the later ids are checked, so anything this call throws ends
      // bind without reaching them and without the missing-id message.
      ItemPhoneRowBinding binding_rowDispatcherPhone = ItemPhoneRowBinding.bind(rowDispatcherPhone);

      id = R.id.rv_dc_recent;
      RecyclerView rvDcRecent = ViewBindings.findChildViewById(rootView, id);
      if (rvDcRecent == null) {
        break missingId;
      }

      id = R.id.tv_dc_empty;
      TextView tvDcEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvDcEmpty == null) {
        break missingId;
      }

      id = R.id.tv_dc_message;
      TextView tvDcMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDcMessage == null) {
        break missingId;
      }

      id = R.id.tv_dc_status;
      TextView tvDcStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDcStatus == null) {
        break missingId;
      }

      id = R.id.tv_dc_timer;
      TextView tvDcTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDcTimer == null) {
        break missingId;
      }

      id = R.id.tv_dc_title;
      TextView tvDcTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDcTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the given root is some other type,
      // even after all nine lookups have succeeded.
      return new DialogDispatcherContactBinding((LinearLayout) rootView, btnDcClose, btnDcMic,
          binding_rowDispatcherPhone, rvDcRecent, tvDcEmpty, tvDcMessage, tvDcStatus, tvDcTimer,
          tvDcTitle);
    }
    // id holds the last value assigned before the break; for a missing tv_dc_timer it is
    // R.id.tv_dc_timer, which getResourceName turns into a name ending in id/tv_dc_timer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
