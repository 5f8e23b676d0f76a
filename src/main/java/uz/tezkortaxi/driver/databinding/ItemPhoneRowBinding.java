/*
 * Exposes the three text views of one item_phone_row line, under a LinearLayout root, as final
 * fields. inflate produces the row and defers to bind, which checks the icon, label and number ids
 * in that order before building the binding.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

public final class ItemPhoneRowBinding implements ViewBinding {
  /**
   * The row root is a LinearLayout rather than a card, so getRoot and the cast in bind use that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRowIcon;

  @NonNull
  public final TextView tvRowLabel;

  @NonNull
  public final TextView tvRowNumber;

  private ItemPhoneRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRowIcon,
      @NonNull TextView tvRowLabel, @NonNull TextView tvRowNumber) {
    this.rootView = rootView;
    this.tvRowIcon = tvRowIcon;
    this.tvRowLabel = tvRowLabel;
    this.tvRowNumber = tvRowNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhoneRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhoneRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so that the row itself, not parent, comes back and reaches
    // bind.
    View root = inflater.inflate(R.layout.item_phone_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhoneRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tv_row_icon;
      TextView tvRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvRowIcon == null) {
        break missingId;
      }

      id = R.id.tv_row_label;
      TextView tvRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRowLabel == null) {
        break missingId;
      }

      id = R.id.tv_row_number;
      TextView tvRowNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvRowNumber == null) {
        break missingId;
      }

      // All three children were found at this point; if rootView is not a LinearLayout, this cast
      // throws.
      return new ItemPhoneRowBinding((LinearLayout) rootView, tvRowIcon, tvRowLabel, tvRowNumber);
    }
    // For a row lacking tv_row_number, id equals R.id.tv_row_number here and the message carries
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
