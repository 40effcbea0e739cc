/*
 * View binding for the activity_red_packet_records layout: a ScrollView root plus nine child views
 * looked up by ID. inflate creates the tree and hands it to bind, which resolves every ID in one
 * loop and throws at the first one absent, so a returned binding has all fields set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.chat.base.ui.components.AvatarView;
import com.sylavio.com.R;

/** Binds the red-packet records layout. */
public final class ActivityRedPacketRecordsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AvatarView avatarSender;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final LinearLayout layoutMyReceive;

  @NonNull
  public final TextView tvMyAmount;

  @NonNull
  public final TextView tvWalletHint;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final LinearLayout layoutRecords;

  private ActivityRedPacketRecordsBinding(@NonNull ScrollView rootView, @NonNull AvatarView avatarSender,
      @NonNull TextView tvTitle, @NonNull TextView tvGreeting, @NonNull LinearLayout layoutMyReceive,
      @NonNull TextView tvMyAmount, @NonNull TextView tvWalletHint, @NonNull TextView tvStatus,
      @NonNull TextView tvSummary, @NonNull LinearLayout layoutRecords) {
    this.rootView = rootView;
    this.avatarSender = avatarSender;
    this.tvTitle = tvTitle;
    this.tvGreeting = tvGreeting;
    this.layoutMyReceive = layoutMyReceive;
    this.tvMyAmount = tvMyAmount;
    this.tvWalletHint = tvWalletHint;
    this.tvStatus = tvStatus;
    this.tvSummary = tvSummary;
    this.layoutRecords = layoutRecords;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRedPacketRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRedPacketRecordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_red_packet_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRedPacketRecordsBinding bind(@NonNull View rootView) {
    // The order of this array is the order of the constructor's arguments below: views[0] must be
    // the avatar and views[8] the records list, so an ID added here needs a matching cast and
    // argument.
    int[] ids = {R.id.avatarSender, R.id.tvTitle, R.id.tvGreeting, R.id.layoutMyReceive, R.id.tvMyAmount,
        R.id.tvWalletHint, R.id.tvStatus, R.id.tvSummary, R.id.layoutRecords};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // Searches only below rootView, so a view with the same ID elsewhere in the window is not
      // picked up.
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The message names the first missing ID in array order; IDs after it are not checked.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Each cast assumes the layout's widget type for that ID; a type change in the XML shows up
    // here as a ClassCastException.
    return new ActivityRedPacketRecordsBinding((ScrollView) rootView, (AvatarView) views[0], (TextView) views[1],
        (TextView) views[2], (LinearLayout) views[3], (TextView) views[4], (TextView) views[5],
        (TextView) views[6], (TextView) views[7], (LinearLayout) views[8]);
  }
}
