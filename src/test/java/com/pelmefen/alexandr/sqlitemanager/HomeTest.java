/*
 * Drives MainActivity's home screen under Robolectric the way a user would: each test launches the
 * activity, clicks views and dialog buttons, and then reads back the database list, toasts and
 * started intents. The helpers build on each other, and every action ends by idling the main
 * looper, so that work posted during the action runs before the next check. The activity field is
 * replaced on each launch or recreation, so helpers always read the current instance.
 * DatabaseHelper.getInstance() is read directly to reach the stored references and their file
 * paths.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper;
import com.pelmefen.alexandr.sqlitemanager.models.Reference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Holds the SQLite and text files that tests hand to the picker; JUnit gives each test a fresh
     * folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void grantStorage() {
        // Runs before every test, so any storage permission check made at launch already sees both
        // permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launch() {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, like a tap on the home screen, so the
        // activity starts with the same intent it gets there.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before idle runs what it posted.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The cast fails with a ClassCastException if the dialog shown last is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // getButton gives null for a button that the dialog lacks, so a wrong constant fails here
        // with a NullPointerException.
        dialog.getButton(button).performClick();
        idle();
    }

    private AlertDialog openAddDialog() {
        activity.findViewById(R.id.addDatabase).performClick();
        idle();
        return dialog();
    }

    private void createDatabase(String name) {
        AlertDialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.databaseName)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private ListView list() {
        return activity.findViewById(R.id.databasesList);
    }

    /** The titles and paths that the list shows. */
    private List<String> shown() {
        idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View item = list().getChildAt(i);
            shown.add(((TextView) item.findViewById(R.id.item_database_title)).getText() + " "
                    + ((TextView) item.findViewById(R.id.item_database_path)).getText());
        }
        return shown;
    }

    private void selectionAction(int menuItem) {
        // ListView has no public getter for the action mode of its modal multi-choice selection,
        // so it is read by reflection; it is null until a row is checked, which is why every
        // caller checks one first.
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(menuItem, 0);
        idle();
    }

    private File sqliteFile(String name) {
        File file = new File(folder.getRoot(), name);
        // Makes a real SQLite file with one table, so the picked file holds a schema and is not
        // empty.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE t (a)");
        db.close();
        return file;
    }

    private void pick(File file) {
        AlertDialog dialog = openAddDialog();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent only wraps the real request, which travels in EXTRA_INTENT.
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void startShowsHomeUnderUpdateDialogWhoseOkOpensStore() {
        launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListText).getVisibility());
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void updateDialogNoOrDismissClosesActivity() {
        // Both the negative button and a cancel must finish the activity; the second launch gives
        // a fresh activity within the same test.
        launch();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        launch();
        dialog().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createsDatabaseFromAddDialog() {
        // The title keeps the typed name, while the file name turns spaces into underscores and
        // adds .db: "my test db" gives my_test_db.db. The stored reference's path must also exist
        // on disk.
        launch();
        createDatabase("my test db");

        assertEquals(View.GONE, activity.findViewById(R.id.emptyListText).getVisibility());
        List<String> shown = shown();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("my test db file://"));
        assertTrue(shown.get(0).endsWith("/my_test_db.db"));
        Reference reference = DatabaseHelper.getInstance().getDatabases().get(0);
        assertTrue(new File(reference.getUri().getPath()).exists());
    }

    @Test
    public void blankNameKeepsCreateDisabledAndSameFileGivesExistsToast() {
        // The positive button stays disabled for an empty name and for one of only spaces;
        // creating "db" a second time must give the exists toast and leave one row.
        launch();
        AlertDialog dialog = openAddDialog();
        EditText name = dialog.findViewById(R.id.databaseName);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("   ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("db");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        createDatabase("db");
        assertEquals(activity.getString(R.string.toast_database_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown().size());
    }

    @Test
    public void opensDatabaseFileFromPicker() throws Exception {
        launch();
        File file = sqliteFile("picked.sqlite");
        pick(file);

        assertEquals(Arrays.asList("picked.sqlite " + Uri.fromFile(file)), shown());
    }

    @Test
    public void fileThatIsNoDatabaseIsRefused() throws Exception {
        // Plain text that is no SQLite file must give the can't-open toast and add no row.
        launch();
        File file = new File(folder.getRoot(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("These are no database pages, just some text that is long enough.".getBytes("UTF-8"));
        out.close();
        pick(file);

        assertEquals(activity.getString(R.string.toast_cant_open_database), ShadowToast.getTextOfLatestToast());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void renamesCheckedDatabaseOnly() {
        // Only the checked row, index 1, is renamed: the edit dialog starts with its current title
        // "second", and after the rename the path still ends in /second.db, so only the title
        // changes.
        launch();
        createDatabase("first");
        createDatabase("second");
        list().setItemChecked(1, true);
        idle();
        selectionAction(R.id.menu_home_edit);
        AlertDialog dialog = dialog();
        EditText name = dialog.findViewById(R.id.view_dialog_edit_text);
        assertEquals("second", name.getText().toString());
        name.setText("renamed");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        List<String> shown = shown();
        assertTrue(shown.get(0), shown.get(0).startsWith("first "));
        assertTrue(shown.get(1), shown.get(1).startsWith("renamed ") && shown.get(1).endsWith("/second.db"));
    }

    @Test
    public void removesCheckedDatabasesAndTheirFilesWhenAsked() {
        // Two rounds. Removing row 0 with the dialog's checkbox left unchecked keeps its file;
        // then select all plus a checked box removes the last two rows and deletes their files.
        launch();
        createDatabase("one");
        createDatabase("two");
        createDatabase("three");
        // Taken before any removal, in list order, so the paths can still be checked after the
        // rows are gone.
        List<Reference> references = DatabaseHelper.getInstance().getDatabases();

        list().setItemChecked(0, true);
        idle();
        selectionAction(R.id.menu_home_delete);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shown().size());
        assertTrue(new File(references.get(0).getUri().getPath()).exists());

        list().setItemChecked(0, true);
        idle();
        selectionAction(R.id.menu_home_select_all);
        selectionAction(R.id.menu_home_delete);
        AlertDialog dialog = dialog();
        assertEquals("Remove 2 databases from the list?", shadowOf(dialog).getTitle().toString());
        ((CheckBox) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setChecked(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(shown().isEmpty());
        assertTrue(new File(references.get(0).getUri().getPath()).exists());
        assertFalse(new File(references.get(1).getUri().getPath()).exists());
        assertFalse(new File(references.get(2).getUri().getPath()).exists());
    }

    @Test
    public void addDialogComesBackWithItsNameAfterRotation() {
        // recreate() destroys the activity and rebuilds it from saved state; the add dialog must
        // come back holding "kept", with create enabled because the name is not blank.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        ((EditText) openAddDialog().findViewById(R.id.databaseName)).setText("kept");
        controller.recreate();
        activity = controller.get();
        idle();

        AlertDialog dialog = dialog();
        assertEquals("kept", ((EditText) dialog.findViewById(R.id.databaseName)).getText().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown().get(0).startsWith("kept "));
    }

    @Test
    public void pickedFileReachesHomeAfterRecreation() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        click(openAddDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The request code is kept so that the result can go with the same code to the recreated
        // activity; the list must then show the file, so the pending request has to survive the
        // saved state.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        activity = controller.get();
        File file = sqliteFile("after.db");
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        assertEquals(Arrays.asList("after.db " + Uri.fromFile(file)), shown());
    }
}
