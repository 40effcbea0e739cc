/*
 * Binds a settings layout whose LinearLayout root holds three rows, four SwitchView toggles, a
 * description text and a SmartRefreshLayout, exposing each as a field. The inflate overloads
 * inflate the layout and pass its root to bind, which looks up nine children in a fixed
 * interleaved order and constructs the binding only when all exist. Otherwise it throws a
 * NullPointerException naming the missing view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.chat.base.ui.components.SwitchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class SettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * The numbered fields match the numbered ids in bind: switch1 comes from ViewIds.firstSwitch,
     * row2 from ViewIds.secondRow and so on, so renumbering one side needs the other changed too.
     */
    @NonNull
    public final SwitchView switch2;

    @NonNull
    public final LinearLayout row2;

    @NonNull
    public final SwitchView switch3;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final LinearLayout row1;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final SwitchView switch1;

    @NonNull
    public final LinearLayout row3;

    @NonNull
    public final SwitchView switch4;

    /**
     * Four SwitchViews share a type, as do three rows, and all appear here in lookup order, which
     * differs from field order; swapping switch2 and switch3 in a call would still compile.
     */
    private SettingsBinding(@NonNull LinearLayout root, @NonNull LinearLayout row1,
            @NonNull SwitchView switch1, @NonNull SwitchView switch2, @NonNull LinearLayout row2,
            @NonNull LinearLayout row3, @NonNull SmartRefreshLayout refreshLayout,
            @NonNull SwitchView switch3, @NonNull TextView descriptionText,
            @NonNull SwitchView switch4) {
        this.root = root;
        this.row1 = row1;
        this.switch1 = switch1;
        this.switch2 = switch2;
        this.row2 = row2;
        this.row3 = row3;
        this.refreshLayout = refreshLayout;
        this.switch3 = switch3;
        this.descriptionText = descriptionText;
        this.switch4 = switch4;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have nothing to build layout params
        // against until the caller attaches the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by hand below, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        // The order is first row, first and second switch, second and third row, refresh layout,
        // third switch, description, fourth switch. With everything present except the description
        // text, id is left at ViewIds.descriptionText and the fourth switch is never looked up.
        missingId: {
            id = ViewIds.firstRow;
            LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
            if (row1 == null) {
                break missingId;
            }

            id = ViewIds.firstSwitch;
            SwitchView switch1 = ViewBindings.findChildViewById(rootView, id);
            if (switch1 == null) {
                break missingId;
            }

            id = ViewIds.secondSwitch;
            SwitchView switch2 = ViewBindings.findChildViewById(rootView, id);
            if (switch2 == null) {
                break missingId;
            }

            id = ViewIds.secondRow;
            LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
            if (row2 == null) {
                break missingId;
            }

            id = ViewIds.thirdRow;
            LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
            if (row3 == null) {
                break missingId;
            }

            id = ViewIds.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ViewIds.thirdSwitch;
            SwitchView switch3 = ViewBindings.findChildViewById(rootView, id);
            if (switch3 == null) {
                break missingId;
            }

            id = ViewIds.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = ViewIds.fourthSwitch;
            SwitchView switch4 = ViewBindings.findChildViewById(rootView, id);
            if (switch4 == null) {
                break missingId;
            }

            // Reached only when every lookup found its view; the root cast needs a LinearLayout
            // root, which the child lookups do not check.
            return new SettingsBinding((LinearLayout) rootView, row1, switch1, switch2, row2, row3,
                    refreshLayout, switch3, descriptionText, switch4);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
