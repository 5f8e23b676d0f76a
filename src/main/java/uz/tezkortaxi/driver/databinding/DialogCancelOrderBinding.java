/*
 * Binds the cancel-order dialog layout to three typed buttons under a LinearLayout root. inflate
 * builds the tree and passes its root to bind. bind finds the dismiss, hard-cancel and soft-cancel
 * buttons in that order and creates the binding only when all three exist. A missing button stops
 * bind with a NullPointerException naming its resource.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class DialogCancelOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final Button btnHardCancel;

  @NonNull
  public final Button btnSoftCancel;

  /**
   * Private, so instances come only from bind, which guarantees all three buttons are non-null.
   */
  private DialogCancelOrderBinding(@NonNull LinearLayout rootView, @NonNull Button btnDismiss,
      @NonNull Button btnHardCancel, @NonNull Button btnSoftCancel) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnHardCancel = btnHardCancel;
    this.btnSoftCancel = btnSoftCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCancelOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller places getRoot() in the view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCancelOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attaching is done separately and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.dialog_cancel_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCancelOrderBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one ends the block and is reported.
    int id;
    // If btn_hard_cancel is missing, btn_dismiss is found first, id stays at R.id.btn_hard_cancel,
    // and btn_soft_cancel is never looked up.
    missingId: {
      id = R.id.btn_dismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btn_hard_cancel;
      Button btnHardCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnHardCancel == null) {
        break missingId;
      }

      id = R.id.btn_soft_cancel;
      Button btnSoftCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSoftCancel == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogCancelOrderBinding((LinearLayout) rootView, btnDismiss, btnHardCancel,
          btnSoftCancel);
    }
    // Turns the id of the failed lookup into a readable resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
