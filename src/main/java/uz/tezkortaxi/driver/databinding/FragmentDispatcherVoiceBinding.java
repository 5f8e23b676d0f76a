/*
 * Binds the dispatcher voice screen layout, a LinearLayout with a back image button, a mic button,
 * two plain pulse-ring views, a message list and two status text views. inflate creates the tree
 * from the layout resource and passes it to bind. bind requires all seven views in a fixed order
 * and calls the private constructor only when every lookup succeeds. A missing view causes a
 * NullPointerException that names its id, so callers never receive a binding with a null field.
 */
package uz.tezkortaxi.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uz.tezkortaxi.driver.R;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class FragmentDispatcherVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageButton, unlike the plain Button used for btnMic, so the layout element must be
   * an ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton btnDvBack;

  @NonNull
  public final Button btnMic;

  /**
   * Both pulse rings are held as plain View, so any view type in the layout satisfies bind as long
   * as the id is present.
   */
  @NonNull
  public final View pulseRing1;

  @NonNull
  public final View pulseRing2;

  /**
   * Only the list view is bound; its adapter and layout manager are set elsewhere.
   */
  @NonNull
  public final RecyclerView rvVoiceMessages;

  @NonNull
  public final TextView tvDvStatus;

  @NonNull
  public final TextView tvDvTimer;

  /**
   * Private: bind is the only path to an instance, and it has already checked each argument for
   * null.
   */
  private FragmentDispatcherVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDvBack, @NonNull Button btnMic, @NonNull View pulseRing1,
      @NonNull View pulseRing2, @NonNull RecyclerView rvVoiceMessages,
      @NonNull TextView tvDvStatus, @NonNull TextView tvDvTimer) {
    this.rootView = rootView;
    this.btnDvBack = btnDvBack;
    this.btnMic = btnMic;
    this.pulseRing1 = pulseRing1;
    this.pulseRing2 = pulseRing2;
    this.rvVoiceMessages = rvVoiceMessages;
    this.tvDvStatus = tvDvStatus;
    this.tvDvTimer = tvDvTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDispatcherVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied and the view is not
    // attached; the caller adds getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDispatcherVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only supplies layout params. When attachToParent is true,
    // addView below attaches the view and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dispatcher_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDispatcherVoiceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which goes into the error message.
    int id;
    // Lookups stop at the first null, so if pulse_ring_1 and tv_dv_timer are both absent, only
    // pulse_ring_1 is reported.
    missingId: {
      id = R.id.btn_dv_back;
      ImageButton btnDvBack = ViewBindings.findChildViewById(rootView, id);
      if (btnDvBack == null) {
        break missingId;
      }

      id = R.id.btn_mic;
      Button btnMic = ViewBindings.findChildViewById(rootView, id);
      if (btnMic == null) {
        break missingId;
      }

      id = R.id.pulse_ring_1;
      View pulseRing1 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing1 == null) {
        break missingId;
      }

      id = R.id.pulse_ring_2;
      View pulseRing2 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing2 == null) {
        break missingId;
      }

      id = R.id.rv_voice_messages;
      RecyclerView rvVoiceMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvVoiceMessages == null) {
        break missingId;
      }

      id = R.id.tv_dv_status;
      TextView tvDvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDvStatus == null) {
        break missingId;
      }

      id = R.id.tv_dv_timer;
      TextView tvDvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDvTimer == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root has another type, even
      // after all seven lookups pass.
      return new FragmentDispatcherVoiceBinding((LinearLayout) rootView, btnDvBack, btnMic,
          pulseRing1, pulseRing2, rvVoiceMessages, tvDvStatus, tvDvTimer);
    }
    // id still holds the value assigned just before the failed lookup; for a missing
    // rv_voice_messages it is R.id.rv_voice_messages, reported as a name of the form
    // package:id/rv_voice_messages.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
