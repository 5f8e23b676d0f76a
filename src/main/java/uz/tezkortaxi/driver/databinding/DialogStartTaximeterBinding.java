/*
 * Binds the layout for the start-taximeter prompt, a LinearLayout with a yes button and a no
 * button. inflate builds the tree and passes it to bind, which finds both buttons before calling
 * the private constructor. If either button is absent, bind throws a NullPointerException naming
 * its id instead of returning a partial binding.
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

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class DialogStartTaximeterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStartTaximeterNo;

  @NonNull
  public final Button btnStartTaximeterYes;

  private DialogStartTaximeterBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnStartTaximeterNo, @NonNull Button btnStartTaximeterYes) {
    // Fields are final and set only here, so a binding always refers to the same two buttons for
    // its lifetime.
    this.rootView = rootView;
    this.btnStartTaximeterNo = btnStartTaximeterNo;
    this.btnStartTaximeterYes = btnStartTaximeterYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStartTaximeterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root LinearLayout loses its XML layout params and stays detached
    // until the caller adds getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStartTaximeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; parent only shapes layout params, and attachToParent true
    // with a null parent fails on addView.
    View root = inflater.inflate(R.layout.dialog_start_taximeter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStartTaximeterBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which goes into the error message.
    int id;
    // The no button is checked first, so if both buttons are absent the message names
    // btn_start_taximeter_no.
    missingId: {
      id = R.id.btn_start_taximeter_no;
      Button btnStartTaximeterNo = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTaximeterNo == null) {
        break missingId;
      }

      id = R.id.btn_start_taximeter_yes;
      Button btnStartTaximeterYes = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTaximeterYes == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, even though both
      // buttons were found.
      return new DialogStartTaximeterBinding((LinearLayout) rootView, btnStartTaximeterNo,
          btnStartTaximeterYes);
    }
    // For a missing yes button, id is R.id.btn_start_taximeter_yes, which becomes a name of the
    // form package:id/btn_start_taximeter_yes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
