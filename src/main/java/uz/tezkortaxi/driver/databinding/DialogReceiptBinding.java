/*
 * Binds the receipt dialog layout, whose root is a ScrollView, to eleven views: a close button, a
 * divider, three row containers and six text views for the amounts and notes. inflate turns the
 * layout resource into a view tree and passes it to bind. bind requires every one of the eleven
 * views, including the bonus, wait and extra-service rows, and fails with a NullPointerException
 * naming the first one not found. Once built, the binding never changes, since all fields are
 * final and assigned only in the private constructor.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class DialogReceiptBinding implements ViewBinding {
  /**
   * The root is a ScrollView, not a LinearLayout like most dialog bindings here, so bind's final
   * cast and getRoot use that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClose;

  /**
   * Typed as a plain View because the binding treats the divider only as a view to show, hide or
   * style.
   */
  @NonNull
  public final View dividerBonus;

  /**
   * The three row fields are the containers themselves, so they can be changed as a whole while
   * the amount text views inside them are set separately.
   */
  @NonNull
  public final LinearLayout llBonusRow;

  @NonNull
  public final LinearLayout llExtraServicesRow;

  @NonNull
  public final LinearLayout llWaitRow;

  @NonNull
  public final TextView tvBonusAmount;

  @NonNull
  public final TextView tvBonusNote;

  @NonNull
  public final TextView tvExtraServicesAmount;

  @NonNull
  public final TextView tvNetPrice;

  @NonNull
  public final TextView tvTotalPrice;

  @NonNull
  public final TextView tvWaitCost;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed a
   * null check there.
   */
  private DialogReceiptBinding(@NonNull ScrollView rootView, @NonNull Button btnClose,
      @NonNull View dividerBonus, @NonNull LinearLayout llBonusRow,
      @NonNull LinearLayout llExtraServicesRow, @NonNull LinearLayout llWaitRow,
      @NonNull TextView tvBonusAmount, @NonNull TextView tvBonusNote,
      @NonNull TextView tvExtraServicesAmount, @NonNull TextView tvNetPrice,
      @NonNull TextView tvTotalPrice, @NonNull TextView tvWaitCost) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.dividerBonus = dividerBonus;
    this.llBonusRow = llBonusRow;
    this.llExtraServicesRow = llExtraServicesRow;
    this.llWaitRow = llWaitRow;
    this.tvBonusAmount = tvBonusAmount;
    this.tvBonusNote = tvBonusNote;
    this.tvExtraServicesAmount = tvExtraServicesAmount;
    this.tvNetPrice = tvNetPrice;
    this.tvTotalPrice = tvTotalPrice;
    this.tvWaitCost = tvWaitCost;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView bound in bind; callers should hand this view to the dialog rather
    // than any inner container.
    return rootView;
  }

  @NonNull
  public static DialogReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the ScrollView keeps no layout params from its XML and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params. When attachToParent is
    // true, addView below attaches the view and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReceiptBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which goes into the error message.
    int id;
    // The eleven lookups run in field order, and the first null leaves the block at once, so later
    // views are never searched.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.divider_bonus;
      // A plain View lookup accepts any view type under divider_bonus, so only its presence is
      // checked.
      View dividerBonus = ViewBindings.findChildViewById(rootView, id);
      if (dividerBonus == null) {
        break missingId;
      }

      id = R.id.ll_bonus_row;
      // The row containers must exist in the layout even when a row may be hidden at runtime; if
      // one is removed from the XML, bind fails here.
      LinearLayout llBonusRow = ViewBindings.findChildViewById(rootView, id);
      if (llBonusRow == null) {
        break missingId;
      }

      id = R.id.ll_extra_services_row;
      LinearLayout llExtraServicesRow = ViewBindings.findChildViewById(rootView, id);
      if (llExtraServicesRow == null) {
        break missingId;
      }

      id = R.id.ll_wait_row;
      LinearLayout llWaitRow = ViewBindings.findChildViewById(rootView, id);
      if (llWaitRow == null) {
        break missingId;
      }

      id = R.id.tv_bonus_amount;
      TextView tvBonusAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusAmount == null) {
        break missingId;
      }

      id = R.id.tv_bonus_note;
      TextView tvBonusNote = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusNote == null) {
        break missingId;
      }

      id = R.id.tv_extra_services_amount;
      TextView tvExtraServicesAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraServicesAmount == null) {
        break missingId;
      }

      id = R.id.tv_net_price;
      TextView tvNetPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvNetPrice == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.tv_wait_cost;
      TextView tvWaitCost = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitCost == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed root is not a ScrollView, which can
      // happen when bind is called on a tree from a different layout.
      return new DialogReceiptBinding((ScrollView) rootView, btnClose, dividerBonus, llBonusRow,
          llExtraServicesRow, llWaitRow, tvBonusAmount, tvBonusNote, tvExtraServicesAmount,
          tvNetPrice, tvTotalPrice, tvWaitCost);
    }
    // If ll_wait_row is the first absent view, id is R.id.ll_wait_row here and the message reads
    // "Missing required view with ID: " followed by a name of the form package:id/ll_wait_row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
