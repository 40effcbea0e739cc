/*
 * Robolectric tests that bind group-member, mute-duration, device and call-member adapters into a
 * laid-out RecyclerView and check what each row shows: role labels and their background colours,
 * manage controls, checked marks, the device model and checkbox state. Every lookup goes through
 * row(), which builds and lays out a fresh list, so changes made to an adapter between lookups are
 * seen on the next lookup.
 */
package com.chat.security.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.groupmanage.entity.ForbiddenTime;
import com.chat.base.ui.components.CheckBox;
import com.chat.groupmanage.entity.GroupMemberEntity;
import com.chat.rtc.multi.ChooseMemberAdapter;
import com.chat.security.entity.DeviceEntity;
import com.sylavio.com.R;
import com.xinbida.wukongim.entity.WKChannelMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.group.adapter.ForbiddenTimeAdapter;
import app.group.adapter.GroupMemberAdapter;
import app.group.adapter.GroupMemberRoleAdapter;
import theme.ThemeColors;

/** The list adapters' row rules, as the rows show them in a laid-out list. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * activity to inflate rows against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measuring and laying out at a fixed 1080 by 1920 is what creates the view holders; without
     * it findViewHolderForAdapterPosition returns null. A position whose row does not fit on that
     * screen also gives null and fails with a NullPointerException.
     */
    private View row(RecyclerView.Adapter<?> adapter, int position, int viewId) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds a type-1 row, the kind checked here as a member row, against type 2 for the extra
     * row. The role passes straight through, so member(2) gives uid "u2" and name "Member 2".
     */
    private static GroupMemberEntity member(int role) {
        GroupMemberEntity entity = new GroupMemberEntity();
        entity.itemType = 1;
        entity.channelMember = new WKChannelMember();
        entity.channelMember.memberUID = "u" + role;
        entity.channelMember.memberName = "Member " + role;
        entity.channelMember.role = role;
        return entity;
    }

    @Test
    public void rowsShowRolesCheckedTimeAndDeviceModelByTheirRules() {
        GroupMemberEntity extra = new GroupMemberEntity();
        extra.itemType = 2;
        List<GroupMemberEntity> members = new ArrayList<>(List.of(member(1), member(2), member(0), extra));
        GroupMemberRoleAdapter roles = new GroupMemberRoleAdapter(members);
        // With viewer role 1, the role-1 row gets the owner label in owner_role_color and no
        // manage view. The role-2 row gets the default theme colour and a manage view. The role-0
        // row hides its label but shows the manage view.
        roles.setViewerRole(1);
        int owner = activity.getColor(R.color.owner_role_color);
        assertEquals("群主", text(row(roles, 0, R.id.roleText)));
        assertEquals(owner, ((GradientDrawable) row(roles, 0, R.id.roleText).getBackground()).getColor().getDefaultColor());
        assertEquals(View.GONE, row(roles, 0, R.id.manageView).getVisibility());
        assertEquals("管理员", text(row(roles, 1, R.id.roleText)));
        assertEquals(ThemeColors.defaultColor, ((GradientDrawable) row(roles, 1, R.id.roleText).getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, row(roles, 1, R.id.manageView).getVisibility());
        assertEquals(View.GONE, row(roles, 2, R.id.roleText).getVisibility());
        assertEquals(View.VISIBLE, row(roles, 2, R.id.manageView).getVisibility());
        // The next row() call rebinds from scratch, so the role-0 row's manage view now reflects
        // viewer role 2 and is hidden.
        roles.setViewerRole(2);
        assertEquals(View.GONE, row(roles, 2, R.id.manageView).getVisibility());

        // The same list in the plain adapter shows no role label, and the type-2 extra row at
        // index 3 is named with the add text.
        GroupMemberAdapter plain = new GroupMemberAdapter(members);
        assertEquals(View.GONE, row(plain, 0, R.id.roleText).getVisibility());
        assertEquals("添加", text(row(plain, 3, R.id.nameText)));

        ForbiddenTime minute = new ForbiddenTime();
        minute.text = "1分钟";
        ForbiddenTime hour = new ForbiddenTime();
        hour.text = "1小时";
        hour.isChecked = true;
        ForbiddenTimeAdapter times = new ForbiddenTimeAdapter();
        times.setList(List.of(minute, hour));
        // An unchecked duration hides its mark with INVISIBLE rather than GONE, so the row keeps
        // its space.
        assertEquals(View.INVISIBLE, row(times, 0, R.id.checkedView).getVisibility());
        assertEquals(View.VISIBLE, row(times, 1, R.id.checkedView).getVisibility());

        DeviceEntity phone = new DeviceEntity();
        phone.device_name = "Ann's phone";
        phone.device_model = "Pixel 8";
        DeviceEntity web = new DeviceEntity();
        web.device_name = "Web";
        // The web device never gets a model set, and its model view is expected to be GONE.
        DeviceListAdapter devices = new DeviceListAdapter(List.of(phone, web));
        assertEquals("Pixel 8", text(row(devices, 0, R.id.deviceModel)));
        assertEquals(View.GONE, row(devices, 1, R.id.deviceModel).getVisibility());
    }

    private static com.chat.rtc.multi.GroupMemberEntity callMember(int checked, int canCheck) {
        com.chat.rtc.multi.GroupMemberEntity entity = new com.chat.rtc.multi.GroupMemberEntity();
        entity.checked = checked;
        entity.isCanCheck = canCheck;
        entity.member = new WKChannelMember();
        entity.member.memberName = "Ann";
        return entity;
    }

    @Test
    public void callMemberPickerShowsFixedMembersCheckedAndLocked() {
        ChooseMemberAdapter adapter = new ChooseMemberAdapter();
        // The second member has checked 0 but isCanCheck 0, and its box is still expected to show
        // checked and disabled.
        adapter.setList(List.of(callMember(0, 1), callMember(0, 0)));
        CheckBox free = (CheckBox) row(adapter, 0, R.id.checkBox);
        CheckBox fixed = (CheckBox) row(adapter, 1, R.id.checkBox);
        assertFalse(free.isChecked());
        assertTrue(free.isEnabled());
        assertTrue(fixed.isChecked());
        assertFalse(fixed.isEnabled());
    }
}
