package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23: my groups, a group's members, editing a group and adding a user to a group. */
public class GroupsTest extends AppCase {

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The child has finished: its result goes back to the parent, as Android hands it on. */
    private static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String name(ListView list, int position) {
        return ((JSONObject) list.getAdapter().getItem(position)).getString("name");
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    /** Answers "是" in the tip dialog on screen. */
    private static void confirm() {
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tip.getContentView().findViewById(R.id.button_2).performClick();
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
        Intent started = nextStarted(groups);
        AddGroupActivity add = open(started, AddGroupActivity.class);
        ((EditText) add.findViewById(R.id.name_edit_text)).setText("朋友");
        menu(add, R.id.menu_complete);
        waitFor(add::isFinishing);
        assertEquals("添加分组成功", toast());
        back(groups, started, add);
        waitFor(() -> groupList.getAdapter().getCount() == 4);
        assertEquals("朋友", name(groupList, 3));

        // open "同事" with its member, and remove the member in the editor
        tapRow(groupList, 2);
        Intent groupIntent = nextStarted(groups);
        GroupActivity group = open(groupIntent, GroupActivity.class);
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        menu(group, R.id.menu_edit);
        started = nextStarted(group);
        EditGroupActivity edit = open(started, EditGroupActivity.class);
        ListView editMembers = list(edit, R.id.user_list);
        editMembers.getAdapter().getView(0, null, editMembers).findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> editMembers.getAdapter().getCount() == 0);
        // the name is left as it was: "complete" closes the editor and the group reloads its members
        menu(edit, R.id.menu_complete);
        back(group, started, edit);
        waitFor(() -> members.getAdapter().getCount() == 0);

        // rename: the group's title and my groups follow
        menu(group, R.id.menu_edit);
        started = nextStarted(group);
        EditGroupActivity rename = open(started, EditGroupActivity.class);
        ((EditText) rename.findViewById(R.id.name_edit_text)).setText("老同事");
        menu(rename, R.id.menu_complete);
        waitFor(rename::isFinishing);
        back(group, started, rename);
        waitFor(() -> "老同事".equals(String.valueOf(group.getSupportActionBar().getTitle())));
        menu(group, android.R.id.home);
        back(groups, groupIntent, group);
        waitFor(() -> "老同事".equals(name(groupList, 2)));

        // delete: the group screen closes and my groups drop the group
        tapRow(groupList, 2);
        Intent deletedIntent = nextStarted(groups);
        GroupActivity deleted = open(deletedIntent, GroupActivity.class);
        menu(deleted, R.id.menu_edit);
        started = nextStarted(deleted);
        EditGroupActivity remove = open(started, EditGroupActivity.class);
        remove.deleteButton.performClick();
        confirm();
        waitFor(remove::isFinishing);
        assertEquals("删除分组成功", toast());
        back(deleted, started, remove);
        back(groups, deletedIntent, deleted);
        waitFor(() -> groupList.getAdapter().getCount() == 3);
        assertEquals("朋友", name(groupList, 2));
    }

    @Test
    public void emptyNamesAreRefused() {
        login(2);
        AddGroupActivity add = start(AddGroupActivity.class);
        menu(add, R.id.menu_complete);
        assertEquals("分组名称不能为空", toast());
        assertFalse(add.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class)
                .putExtra("groupId", 901).putExtra("groupName", "同事").putExtra("users", "[]");
        EditGroupActivity edit = start(EditGroupActivity.class, intent);
        ((EditText) edit.findViewById(R.id.name_edit_text)).setText(" ");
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
        GroupActivity group = open(nextStarted(groups), GroupActivity.class);
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(3, (int) ((JSONObject) members.getAdapter().getItem(0)).getInteger("id"));
        menu(group, R.id.menu_edit);
        EditGroupActivity edit = open(nextStarted(group), EditGroupActivity.class);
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
        waitFor(() -> groupList.getAdapter().getCount() == 1);
        menu(pick, R.id.menu_add);
        Intent started = nextStarted(pick);
        AddGroupActivity add = open(started, AddGroupActivity.class);
        ((EditText) add.findViewById(R.id.name_edit_text)).setText("校友");
        menu(add, R.id.menu_complete);
        waitFor(add::isFinishing);
        back(pick, started, add);
        waitFor(() -> groupList.getAdapter().getCount() == 2);
        assertEquals("校友", name(groupList, 1));
        int groupId = ((JSONObject) groupList.getAdapter().getItem(1)).getInteger("id");
        tapRow(groupList, 1);
        waitFor(pick::isFinishing);
        assertEquals("添加成功", toast());

        GroupActivity group = start(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", "校友"));
        ListView members = list(group, R.id.user_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(5, (int) ((JSONObject) members.getAdapter().getItem(0)).getInteger("id"));
    }
}
