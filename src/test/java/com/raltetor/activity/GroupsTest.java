/*
 * Tests groups across MyGroupsActivity, GroupActivity, EditGroupActivity, AddGroupActivity and
 * AddUserToGroupActivity. Each child screen is reached with follow from its parent. When the child
 * finishes, back gives its result to the parent, which then reloads its list. Lists are read
 * through their adapters as JSON objects by position, so the tests rely on user 2's seeded groups:
 * three, with 我的学徒 at 1 and 同事 at 2. The last test turns the server off mid-flow and checks that a
 * failed reload or removal leaves the screens usable.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My groups, a group's members, editing a group and adding a user to a group. */
public class GroupsTest extends AppCase {

    /** The child has finished: its result goes back to the parent, as Android hands it on. */
    private static void back(Activity parent, Activity child) {
        // Guards the hand-back: a child that has not finished has no result yet, and the parent
        // would be tested against a result it could not have received.
        assertTrue(child.isFinishing());
        giveBack(child, parent);
    }

    private static String name(ListView list, int position) {
        // Every adapter item here is a JSON object; the cast fails if an adapter serves anything
        // else.
        return ((JSONObject) list.getAdapter().getItem(position)).getString("name");
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void groupsAreCreatedOpenedEditedAndDeleted() {
        login(2);
        MyGroupsActivity groups = start(MyGroupsActivity.class);
        ListView groupList = list(groups, R.id.list);
        waitFor(() -> groupList.getAdapter().getCount() == 3);
        assertEquals("同事", name(groupList, 2));

        // add a group
        menu(groups, R.id.menu_add);
        AddGroupActivity add = follow(groups, AddGroupActivity.class);
        type(add, R.id.name_edit_text, "朋友");
        menu(add, R.id.menu_complete);
        waitFor(add::isFinishing);
        assertEquals("添加分组成功", toast());
        back(groups, add);
        // The new group is appended after the seeded ones, at position 3.
        waitFor(() -> groupList.getAdapter().getCount() == 4);
        assertEquals("朋友", name(groupList, 3));

        // open "同事" with its member, and remove the member in the editor
        tapRow(groupList, 2);
        GroupActivity group = follow(groups, GroupActivity.class);
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        menu(group, R.id.menu_edit);
        EditGroupActivity edit = follow(group, EditGroupActivity.class);
        ListView editMembers = list(edit, R.id.user_list);
        // getView builds row 0 directly, so its delete button can be clicked without laying the
        // list out; the click asks for confirmation.
        editMembers.getAdapter().getView(0, null, editMembers).findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> editMembers.getAdapter().getCount() == 0);
        // the name is left as it was: "complete" closes the editor and the group reloads its members
        menu(edit, R.id.menu_complete);
        back(group, edit);
        // On the handed-back result the group screen reloads and also shows no members.
        waitFor(() -> members.getAdapter().getCount() == 0);

        // rename: the group's title and my groups follow
        menu(group, R.id.menu_edit);
        EditGroupActivity rename = follow(group, EditGroupActivity.class);
        type(rename, R.id.name_edit_text, "老同事");
        menu(rename, R.id.menu_complete);
        waitFor(rename::isFinishing);
        back(group, rename);
        // The action bar title is a CharSequence, so it is turned into a String before comparing.
        waitFor(() -> "老同事".equals(String.valueOf(group.getSupportActionBar().getTitle())));
        // Home closes the group screen; once its result goes back, my groups shows the new name at
        // the same position.
        menu(group, android.R.id.home);
        back(groups, group);
        waitFor(() -> "老同事".equals(name(groupList, 2)));

        // delete: the group screen closes and my groups drop the group
        tapRow(groupList, 2);
        GroupActivity deleted = follow(groups, GroupActivity.class);
        loaded();
        menu(deleted, R.id.menu_edit);
        EditGroupActivity remove = follow(deleted, EditGroupActivity.class);
        remove.deleteButton.performClick();
        confirm();
        waitFor(remove::isFinishing);
        assertEquals("删除分组成功", toast());
        back(deleted, remove);
        // The editor hands back to the group and the group to my groups, in that order. The list
        // then drops to three, with 朋友 moved up to position 2.
        back(groups, deleted);
        waitFor(() -> groupList.getAdapter().getCount() == 3);
        assertEquals("朋友", name(groupList, 2));
    }

    @Test
    public void emptyNamesAreRefused() {
        login(2);
        AddGroupActivity add = start(AddGroupActivity.class);
        menu(add, R.id.menu_complete);
        // An empty name raises a toast and leaves the screen open.
        assertEquals("分组名称不能为空", toast());
        assertFalse(add.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class)
                .putExtra("groupId", 901).putExtra("groupName", "同事").putExtra("users", "[]");
        EditGroupActivity edit = start(EditGroupActivity.class, intent);
        // A name of only a space is refused like an empty one.
        type(edit, R.id.name_edit_text, " ");
        menu(edit, R.id.menu_complete);
        assertEquals("分组名称不能为空", toast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aSystemGroupShowsMyApprenticesAndCannotBeRenamedOrDeleted() {
        login(2);
        MyGroupsActivity groups = start(MyGroupsActivity.class);
        ListView groupList = list(groups, R.id.list);
        waitFor(() -> groupList.getAdapter().getCount() == 3);
        assertEquals("我的学徒", name(groupList, 1));
        tapRow(groupList, 1);
        GroupActivity group = follow(groups, GroupActivity.class);
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        // The cast unboxes the Integer, so assertEquals compares two ints rather than an int with
        // an Object.
        assertEquals(3, (int) ((JSONObject) members.getAdapter().getItem(0)).getInteger("id"));
        menu(group, R.id.menu_edit);
        EditGroupActivity edit = follow(group, EditGroupActivity.class);
        // (the member rows carry delete buttons of the same id, so the screen's own is read from its field)
        assertEquals(View.GONE, edit.partA.getVisibility());
        assertEquals(View.GONE, edit.deleteButton.getVisibility());
    }

    @Test
    public void aUserIsAddedToAGroupCreatedOnTheWay() {
        login(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserToGroupActivity.class).putExtra("userId", 5);
        AddUserToGroupActivity pick = start(AddUserToGroupActivity.class, intent);
        ListView groupList = list(pick, R.id.list);
        // User 2 has one group to pick from on this screen.
        waitFor(() -> groupList.getAdapter().getCount() == 1);
        menu(pick, R.id.menu_add);
        AddGroupActivity add = follow(pick, AddGroupActivity.class);
        type(add, R.id.name_edit_text, "校友");
        menu(add, R.id.menu_complete);
        waitFor(add::isFinishing);
        back(pick, add);
        waitFor(() -> groupList.getAdapter().getCount() == 2);
        assertEquals("校友", name(groupList, 1));
        // The id is read before the tap, because tapping the row adds user 5 to that group and
        // closes the picker.
        int groupId = ((JSONObject) groupList.getAdapter().getItem(1)).getInteger("id");
        tapRow(groupList, 1);
        waitFor(pick::isFinishing);
        assertEquals("添加成功", toast());

        // A new group screen for that id confirms the membership from the server.
        GroupActivity group = start(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", "校友"));
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(5, (int) ((JSONObject) members.getAdapter().getItem(0)).getInteger("id"));
    }

    @Test
    public void aReloadOrRemovalThatFailsLeavesTheScreenUsable() {
        // login returns the user as JSON; wrapping user 3 in brackets makes a one-member users
        // extra for the editor.
        String member = "[" + login(3).toJSONString() + "]";
        login(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserToGroupActivity.class).putExtra("userId", 5);
        AddUserToGroupActivity pick = start(AddUserToGroupActivity.class, intent);
        ListView groupList = list(pick, R.id.list);
        // getChildCount counts rows actually laid out, unlike the adapter counts, because the
        // touch below needs a row on screen.
        waitFor(() -> groupList.getChildCount() == 1);
        menu(pick, R.id.menu_add);
        // The server goes down after the add screen is launched and before its result arrives, so
        // the reload that follows fails.
        server.down(true);
        // a group was made: the list reloads, and the user touches the row shown before
        shadowOf(pick).receiveResult(nextStarted(pick), 0, new Intent());
        // A raw down touch aimed at where the first row was drawn before the reload.
        groupList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, groupList.getChildAt(0).getTop() + 10, 0));
        pass(500);
        assertEquals(0, groupList.getChildCount());

        EditGroupActivity edit = start(EditGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class)
                .putExtra("groupId", 901).putExtra("groupName", "同事").putExtra("users", member));
        ListView members = list(edit, R.id.user_list);
        members.getAdapter().getView(0, null, members).findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        // The failed removal closes its dialog and keeps the member in the list.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, members.getAdapter().getCount());
    }
}
