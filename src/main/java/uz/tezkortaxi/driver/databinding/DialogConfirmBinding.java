/*
 * Wraps the confirm dialog layout, a LinearLayout with two buttons and two text views, as a
 * ViewBinding whose fields are found once and then read directly. Callers either use inflate,
 * which builds the view tree and passes it to bind, or call bind on a tree they already have. bind
 * checks every view and only then calls the private constructor. A binding therefore either holds
 * all four views or is never created, because a missing view ends in a NullPointerException.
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

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class DialogConfirmBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view passed to bind, cast to
   * LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirmNo;

  @NonNull
  public final Button btnConfirmYes;

  @NonNull
  public final TextView tvConfirmMessage;

  @NonNull
  public final TextView tvConfirmTitle;

  private DialogConfirmBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirmNo,
      @NonNull Button btnConfirmYes, @NonNull TextView tvConfirmMessage,
      @NonNull TextView tvConfirmTitle) {
    this.rootView = rootView;
    this.btnConfirmNo = btnConfirmNo;
    this.btnConfirmYes = btnConfirmYes;
    this.tvConfirmMessage = tvConfirmMessage;
    this.tvConfirmTitle = tvConfirmTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout params from the XML are not applied and the view is
    // left unattached, so the caller must place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater uses parent only to build layout params.
    // Attaching is done below by hand, and passing attachToParent true with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which goes into the error message.
    int id;
    // Lookups run in a fixed order and stop at the first null, so if several views are absent only
    // the first one is reported.
    missingId: {
      id = R.id.btn_confirm_no;
      Button btnConfirmNo = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmNo == null) {
        break missingId;
      }

      id = R.id.btn_confirm_yes;
      Button btnConfirmYes = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmYes == null) {
        break missingId;
      }

      id = R.id.tv_confirm_message;
      TextView tvConfirmMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmMessage == null) {
        break missingId;
      }

      id = R.id.tv_confirm_title;
      TextView tvConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmTitle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the tree's root is not a LinearLayout, even when
      // every child was found.
      return new DialogConfirmBinding((LinearLayout) rootView, btnConfirmNo, btnConfirmYes,
          tvConfirmMessage, tvConfirmTitle);
    }
    // If btn_confirm_yes is missing, id still holds R.id.btn_confirm_yes when the block is left,
    // and the message names it in the form package:id/btn_confirm_yes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
