/*
 * Drives the database screen end to end under Robolectric against a real SQLite file that is
 * rebuilt before every test with a three-row people table. Each test opens the activity through
 * one of the open helpers, types SQL or taps views, and then reads the result back from the view
 * tree: grid, table list, structure rows, error text and commit badge. Queries run off the main
 * thread, so every action that starts one is followed by waitForLoad, which keeps idling the main
 * looper until the progress view hides. Screens launched for a result are built by
 * startedForResult and answered through finishWith, which share the pending request between them.
 * Saved changes are checked by reopening the file directly with query.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.ActionMode;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.models.Reference;
import com.pelmefen.alexandr.sqlitemanager.screens.ErrorFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.TableDataFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.TablesFragment;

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
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Both storage permissions, granted or denied together; the first test also expects the
     * activity to request exactly this pair, in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Gives every test its own directory, so the database file never carries rows over from an
     * earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;
    /**
     * Kept so rotation tests can call recreate; after that, activity must be fetched again from
     * this controller.
     */
    private ActivityController<DatabaseActivity> controller;
    private DatabaseActivity activity;

    @Before
    public void makeDatabase() {
        // Runs before each test and closes its connection, so the activity is the only open user
        // of the file when a test begins.
        file = new File(folder.getRoot(), "people.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE people (id INTEGER PRIMARY KEY, name TEXT NOT NULL, photo BLOB, age INTEGER)");
        // Ann is the only row with a blob (two bytes, read back later as hex 0102); Bob has NULL
        // photo and age, which later drives the <NULL> cells and the sort order.
        db.execSQL("INSERT INTO people VALUES (1, 'Ann', x'0102', 30), (2, 'Bob', NULL, NULL), (3, 'Cid', NULL, 25)");
        db.close();
    }

    /**
     * Runs every task already queued on the main looper; it does not wait for background threads,
     * which is why waitForLoad exists.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * setup takes the activity through create, start and resume; the idle afterwards lets any
     * posts made during those steps run before assertions.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(DatabaseActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Opens the test database by Reference, the normal in-app path; the title People that later
     * tests check comes from this Reference.
     */
    private void open() {
        grantStorage();
        open(new Intent(RuntimeEnvironment.getApplication(), DatabaseActivity.class)
                .putExtra("database", new Reference(1, "People", Uri.fromFile(file))));
    }

    /** Waits until the query that runs off the main thread has shown its result. */
    private void waitForLoad() throws InterruptedException {
        View progress = activity.findViewById(R.id.activity_database_progress);
        // Polls every 5 ms and gives up after 10 seconds, so a query that never finishes ends in a
        // failed assertion rather than a hung test.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(5);
            idle();
        } while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
    }

    /**
     * Sets the editor text and presses the run menu item, exactly as a user would; the whole text
     * goes in as one batch.
     */
    private void run(String sql) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.activity_database_editor)).setText(sql);
        shadowOf(activity).clickMenuItem(R.id.activity_database_run);
        waitForLoad();
    }

    /**
     * Whatever fragment currently sits in the container, or null while nothing has been shown, for
     * example before storage is granted.
     */
    private Object screen() {
        return activity.getFragmentManager().findFragmentById(R.id.activity_database_container);
    }

    /**
     * Assumes every child is a TextView; a row holding any other view type would fail with
     * ClassCastException.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * The table view's first child holds two children: the header row at index 0 and the ListView
     * of data rows at index 1.
     */
    private ViewGroup gridContent() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fragment_table_data_table)).getChildAt(0);
    }

    /** The header and the rows that the grid shows. */
    private List<List<String>> grid() {
        idle();
        List<List<String>> grid = new ArrayList<>();
        // Index 0 of the result is always the header, so grid().get(1) is the first data row and
        // the size is the number of shown rows plus one.
        grid.add(texts((ViewGroup) gridContent().getChildAt(0)));
        // A ListView only has children for rows it has laid out, so this reads the visible rows;
        // the small tables used here fit on one screen.
        ListView rows = (ListView) gridContent().getChildAt(1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            grid.add(texts((ViewGroup) rows.getChildAt(i)));
        }
        return grid;
    }

    /**
     * Row 0 means the header and row n means data row n minus 1, matching grid(); tapCell(0, 3)
     * taps the fourth header cell.
     */
    private void tapCell(int row, int column) throws InterruptedException {
        ViewGroup rowView = row == 0 ? (ViewGroup) gridContent().getChildAt(0)
                : (ViewGroup) ((ListView) gridContent().getChildAt(1)).getChildAt(row - 1);
        rowView.getChildAt(column).performClick();
        waitForLoad();
    }

    /**
     * Reads the table names from the list's child views in display order, after idling so the
     * adapter has been laid out.
     */
    private List<String> tables() {
        idle();
        ListView list = activity.findViewById(R.id.tablesList);
        List<String> tables = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tables.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return tables;
    }

    private String error() {
        return ((TextView) activity.findViewById(R.id.fragment_error_message)).getText().toString();
    }

    /**
     * Opens its own read-only connection to the file, so what it returns is what has really been
     * written to disk, independent of the activity's session.
     */
    private List<String> query(File database, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, null);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return values;
    }

    /** Runs what the screen started for a result, as its user fills it, and hands back its result. */
    private Activity startedForResult() {
        // Takes the newest intent started for a result from the database screen; this fails if the
        // click before it launched nothing.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
            // Stored so finishWith can hand the same request intent back to the database screen;
            // call this before finishWith.
            pending = started;
            return Robolectric.buildActivity(type, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The last request taken by startedForResult; it is overwritten each time, so only one child
     * screen can be open at once.
     */
    private ShadowActivity.IntentForResult pending;

    /**
     * Presses the child screen's save item, checks that it finished, then delivers its result code
     * and data to the database screen as if it had returned.
     */
    private void finishWith(Activity screen, int saveItem) throws InterruptedException {
        shadowOf(screen).clickMenuItem(saveItem);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(pending.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        waitForLoad();
    }

    /** The count on the commit button, or null while the button is hidden. */
    private String commitCount() {
        // Advances the main looper clock by 50 ms so any work posted with a short delay runs
        // before the button is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View commit = activity.findViewById(R.id.activity_database_commit);
        return commit == null || !commit.isShown() ? null
                : ((TextView) commit.findViewById(R.id.menu_item_commit_count)).getText().toString();
    }

    /**
     * Clicking the commit button is expected to open an AlertDialog; the cast fails if it opens
     * nothing or a different dialog type.
     */
    private AlertDialog openCommitDialog() {
        activity.findViewById(R.id.activity_database_commit).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensDatabaseFromHomeAfterAskingForStorage() {
        // Permission is granted first so the home screen can list the database, then denied again
        // before the database screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper.getInstance()
                .addDatabase(new Reference(0, "People", Uri.fromFile(file)));
        home.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                new com.pelmefen.alexandr.sqlitemanager.screens.HomeFragment()).commitNow();
        idle();
        ListView list = home.findViewById(R.id.databasesList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();

        // With storage denied, the database screen must ask for both permissions and show no
        // fragment until the answer arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        open(intent);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNull(screen());

        grantStorage();
        // Simulates the user accepting both requests; the permissions were granted just before, so
        // the screen can open the file.
        activity.onRequestPermissionsResult(123, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("People", activity.getActionBar().getTitle());
        assertTrue(screen() instanceof TablesFragment);
        // android_metadata is the table Android's SQLiteDatabase adds to every file it creates, so
        // it appears next to people.
        assertEquals(Arrays.asList("android_metadata", "people"), tables());
    }

    /** Another app's provider, that serves the test's file under a content Uri. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test must set it before the
         * provider is opened.
         */
        static File served;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display name column is returned, whatever the Uri or projection; the
            // database screen is expected to use it as its title.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"shared people.db"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the served file with the caller's mode string, so writing back to the content
            // Uri writes straight into the test's file.
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void opensAndSavesFileThatAnotherAppViews() throws Exception {
        SharedFiles.served = file;
        // Registers the provider under the authority used in the content Uri below, standing in
        // for another app's files.
        Robolectric.setupContentProvider(SharedFiles.class, "other.app.files");
        grantStorage();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.app.files/documents/7"))
                .setClass(RuntimeEnvironment.getApplication(), DatabaseActivity.class));
        assertEquals("shared people.db", activity.getActionBar().getTitle());
        assertTrue(tables().contains("people"));

        run("DELETE FROM people WHERE id > 1");
        // Commits with the positive button; afterwards only Ann (id 1) should remain in the file
        // behind the content Uri.
        openCommitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1"), query(file, "SELECT id FROM people"));
    }

    @Test
    public void runsStatementsInOneTransactionAndShowsLastResult() throws Exception {
        open();
        // The INSERT and SELECT run as one batch; Dee receives id 4 because the id is an INTEGER
        // PRIMARY KEY and no value is given.
        run("INSERT INTO people (name) VALUES ('Dee'); SELECT id, name, photo, age FROM people WHERE id > 0;");

        assertTrue(screen() instanceof TableDataFragment);
        // Blobs are shown as <BLOB> and NULLs as <NULL>, never as their raw value.
        assertEquals(Arrays.asList(Arrays.asList("id", "name", "photo", "age"),
                Arrays.asList("1", "Ann", "<BLOB>", "30"), Arrays.asList("2", "Bob", "<NULL>", "<NULL>"),
                Arrays.asList("3", "Cid", "<NULL>", "25"), Arrays.asList("4", "Dee", "<NULL>", "<NULL>")), grid());
        run("PRAGMA table_info(people)");
        assertEquals("cid", grid().get(0).get(0));
        assertEquals(5, grid().size());
    }

    @Test
    public void failedQueryShowsErrorAndChangesNothing() throws Exception {
        open();
        // Each case pairs a batch with the start of the expected error; every batch but the empty
        // one begins with DELETE FROM people, so rollback of the whole batch is checked.
        String[][] cases = {
                {"", activity.getString(R.string.query_is_empty)},
                {"DELETE FROM people; SELEC 1", activity.getString(R.string.syntax_error, "SELEC")},
                {"DELETE FROM people; SELECT 'open", "Lexer error: Unclosed string at 27"},
                {"DELETE FROM people; INSERT INTO people (id, name) VALUES (9, NULL)", "NOT NULL constraint failed"},
                {"DELETE FROM people; BEGIN", activity.getString(R.string.exception_not_support_statement, "BEGIN")},
                {"DELETE FROM people; ATTACH 'x.db' AS x", activity.getString(R.string.exception_not_support_statement, "ATTACH")},
        };
        // startsWith is used because some messages carry more text after the part checked here.
        for (String[] errorCase : cases) {
            run(errorCase[0]);
            assertTrue(errorCase[0], screen() instanceof ErrorFragment);
            assertTrue(error(), error().startsWith(errorCase[1]));
        }
        // Still three rows after six batches that each began with a delete, so no failed batch
        // left anything behind.
        run("SELECT count(*) FROM people");
        assertEquals("3", grid().get(1).get(0));
        // A hidden commit button means no pending changes were recorded from the failed batches.
        assertNull(commitCount());
    }

    @Test
    public void suggestsKeywordsAndNamesAndPutsTappedOneInPlace() {
        open();
        EditText editor = activity.findViewById(R.id.activity_database_editor);
        ViewGroup suggestions = activity.findViewById(R.id.activity_database_suggestion);
        editor.setText("SELECT * FROM peo");
        editor.setSelection(editor.length());
        // The append is what triggers suggestions; setText alone is not relied on, so the caret is
        // placed at the end first.
        editor.getText().append("p");
        // Table names are suggested in backquotes; peop matches only the people table.
        assertEquals(Arrays.asList("`people`"), texts(suggestions));

        editor.setText("sel");
        editor.setSelection(3);
        editor.getText().append("e");
        assertTrue(texts(suggestions).containsAll(Arrays.asList("SELECT", "SELECT *")));
        // After inserting x and a space at the start, the text becomes x sele; appending c makes
        // it x selec with the caret at the end.
        editor.getText().insert(0, "x ");
        editor.setSelection(editor.length());
        editor.getText().append("c");
        // Tapping the suggestion replaces only the word under the caret, so selec becomes SELECT
        // and the leading x stays: x SELECT.
        suggestions.getChildAt(texts(suggestions).indexOf("SELECT")).performClick();
        assertEquals("x SELECT", editor.getText().toString());
    }

    @Test
    public void browsesTableAndSortsByTappedHeader() throws Exception {
        open();
        ListView list = activity.findViewById(R.id.tablesList);
        idle();
        // Clicking a table fills the editor with a backquoted SELECT * and runs it, so the grid
        // already shows rows once loading ends.
        list.performItemClick(list.getChildAt(tables().indexOf("people")), tables().indexOf("people"), 0);
        waitForLoad();
        assertEquals("SELECT * FROM `people`;", ((EditText) activity.findViewById(R.id.activity_database_editor)).getText().toString());
        assertEquals(Arrays.asList("1", "Ann", "<BLOB>", "30"), grid().get(1));

        // First tap on the age header sorts ascending; SQLite sorts NULL first, so the order is
        // Bob (NULL), Cid (25), Ann (30): ids 2, 3, 1.
        tapCell(0, 3);
        assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(grid().get(1).get(0), grid().get(2).get(0), grid().get(3).get(0)));
        TextView header = (TextView) ((ViewGroup) gridContent().getChildAt(0)).getChildAt(3);
        // The sort arrow is the header's right compound drawable, at index 2 of
        // getCompoundDrawables.
        assertEquals(R.mipmap.ic_arrow_up, shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());

        // A second tap on the same header reverses the order to 1, 3, 2 and flips the arrow down.
        tapCell(0, 3);
        assertEquals(Arrays.asList("1", "3", "2"), Arrays.asList(grid().get(1).get(0), grid().get(2).get(0), grid().get(3).get(0)));
        header = (TextView) ((ViewGroup) gridContent().getChildAt(0)).getChildAt(3);
        assertEquals(R.mipmap.ic_arrow_down, shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void insertsAndUpdatesRowsThroughEditScreen() throws Exception {
        open();
        run("SELECT * FROM people");
        // Child views of the edit screen follow the table's columns in order: id, name, photo,
        // age.
        activity.findViewById(R.id.addRow).performClick();
        Activity insert = startedForResult();
        ViewGroup rows = insert.findViewById(R.id.activity_edit_data_parent);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.item_edit_row_is_null)).setChecked(true);
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_edit_row_edit)).setText("Eve");
        ((CheckBox) rows.getChildAt(2).findViewById(R.id.item_edit_row_is_null)).setChecked(true);
        ((EditText) rows.getChildAt(3).findViewById(R.id.item_edit_row_edit)).setText("41");
        // name is NOT NULL, so its null checkbox is hidden; id and photo are set to NULL through
        // their checkboxes.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.item_edit_row_is_null).getVisibility());
        finishWith(insert, R.id.activity_edit_data_save);
        // With a NULL id, SQLite assigns 4; the new row is data row 4, so it is index 4 of the
        // grid.
        assertEquals(Arrays.asList("4", "Eve", "<NULL>", "41"), grid().get(4));

        tapCell(1, 1);
        Activity update = startedForResult();
        rows = update.findViewById(R.id.activity_edit_data_parent);
        // A blob cell is shown in the editor as a fixed label, not as its bytes.
        assertEquals(activity.getString(R.string.label_cell_blob),
                ((EditText) rows.getChildAt(2).findViewById(R.id.item_edit_row_edit)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_edit_row_edit)).setText("Ann O'Neil");
        finishWith(update, R.id.activity_edit_data_save);
        // The apostrophe in O'Neil must reach the database intact; Bob is checked to prove only
        // the tapped row changed.
        assertEquals(Arrays.asList("1", "Ann O'Neil", "<BLOB>", "30"), grid().get(1));
        assertEquals(Arrays.asList("Bob"), Arrays.asList(grid().get(2).get(1)));
        // Saving the row did not write the blob label over the photo; its bytes are still 01 02.
        run("SELECT hex(photo) FROM people WHERE id = 1");
        assertEquals("0102", grid().get(1).get(0));
    }

    @Test
    public void commitSavesCopyAndDontSaveReopensSource() throws Exception {
        open();
        // Three statements, but only the DELETE and the UPDATE change data, so the commit badge
        // shows 2.
        run("DELETE FROM people WHERE id = 1; UPDATE people SET age = 1; SELECT * FROM people");
        assertEquals("2", commitCount());
        AlertDialog dialog = openCommitDialog();
        // The dialog lists each changing statement on its own line, each ending with a semicolon;
        // the SELECT is left out.
        assertEquals("DELETE FROM people WHERE id = 1;\nUPDATE people SET age = 1;\n",
                ((TextView) dialog.findViewById(R.id.dialog_commit_changes_queries)).getText().toString());
        // The neutral button leaves the file untouched and keeps the pending changes, so the file
        // still holds ids 1 to 3 and the badge still reads 2.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Arrays.asList("1", "2", "3"), query(file, "SELECT id FROM people"));
        assertEquals("2", commitCount());

        // The positive button writes the changes into the file and clears them, which hides the
        // badge.
        openCommitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("2", "3"), query(file, "SELECT id FROM people"));
        assertNull(commitCount());

        // The negative button drops the pending DELETE and goes back to the table list; the count
        // read afterwards shows the two committed rows survived.
        run("DELETE FROM people");
        openCommitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen() instanceof TablesFragment);
        run("SELECT count(*) FROM people");
        assertEquals("2", grid().get(1).get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithPendingChangesAsksAndGuideShowsOnce() throws Exception {
        open();
        run("UPDATE people SET age = 2");
        // The commit guide dialog is expected to appear about 300 ms after the first pending
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_guide_commit), shadowOf(guide).getMessage().toString());
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        run("UPDATE people SET age = 3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No new dialog after the second change: the guide is shown only once.
        assertEquals(guide, ShadowDialog.getLatestDialog());

        // The first back press only leaves the result screen for the table list; the activity
        // stays open.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof TablesFragment);
        assertFalse(activity.isFinishing());
        // The second back press, with changes still pending, asks whether to save before closing
        // instead of finishing at once.
        activity.onBackPressed();
        AlertDialog commit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_dialog_save_database), shadowOf(commit).getTitle().toString());
        commit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Only the last UPDATE's value is visible: all three ages became 3 in the file once the
        // user chose to save.
        assertEquals(Arrays.asList("3", "3", "3"), query(file, "SELECT age FROM people"));
    }

    @Test
    public void comesBackAsItWasAfterRotation() throws Exception {
        open();
        run("UPDATE people SET age = 5 WHERE id = 2; SELECT name, age FROM people");
        List<List<String>> before = grid();
        // recreate destroys and rebuilds the activity as a rotation would; the fields must be read
        // again from the controller.
        controller.recreate();
        activity = controller.get();
        idle();

        assertTrue(screen() instanceof TableDataFragment);
        assertEquals(before, grid());
        assertEquals("People", activity.getActionBar().getTitle());
        // The one pending UPDATE survives recreation along with the grid, title and editor text.
        assertEquals("1", commitCount());
        assertTrue(((EditText) activity.findViewById(R.id.activity_database_editor)).getText().toString()
                .startsWith("UPDATE people"));
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof TablesFragment);

        run("SELECT * FROM people");
        controller.recreate();
        activity = controller.get();
        idle();
        // After a second recreation the negative button still discards the pending UPDATE, so the
        // badge is gone.
        openCommitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen() instanceof TablesFragment);
        assertNull(commitCount());
    }

    /**
     * Checks the row in the list's multi-choice mode, which starts the list's action mode on the
     * first checked row.
     */
    private void tapTable(String name) {
        int position = tables().indexOf(name);
        ((ListView) activity.findViewById(R.id.tablesList)).setItemChecked(position, true);
        idle();
    }

    private void tablesAction(int menuItem) {
        // The action mode is read from AbsListView's private field through reflection, so it is
        // the one the list started for its checked rows.
        ActionMode mode = ReflectionHelpers.getField(activity.findViewById(R.id.tablesList), "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(menuItem, 0);
        idle();
    }

    /** The rows of the structure screen: name, type, not null, primary key, default. */
    private List<String> structure() {
        idle();
        ViewGroup table = activity.findViewById(R.id.fragment_table_structure_container);
        List<String> rows = new ArrayList<>();
        // Child 0 is the header, so rows start at 1; each line is name, type, notnull and pk when
        // visible, then the default, for example id INTEGER pk with a trailing space for an empty
        // default.
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_table_structure_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_table_structure_type)).getText()
                    + (row.findViewById(R.id.item_table_structure_notnull).getVisibility() == View.VISIBLE ? " notnull" : "")
                    + (row.findViewById(R.id.item_table_structure_primary).getVisibility() == View.VISIBLE ? " pk" : "")
                    + " " + ((TextView) row.findViewById(R.id.item_table_structure_default)).getText());
        }
        return rows;
    }

    private void openStructure(String table) {
        tapTable(table);
        tablesAction(R.id.menu_home_edit);
    }

    /**
     * Row numbers are zero-based column positions; 1 is added to skip the header.
     */
    private void selectColumns(int... rows) {
        ViewGroup table = activity.findViewById(R.id.fragment_table_structure_container);
        // The first column is selected by long click, which starts selection mode; later ones are
        // added by plain clicks.
        table.getChildAt(rows[0] + 1).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            table.getChildAt(rows[i] + 1).performClick();
        }
        idle();
    }

    private void columnsAction(int menuItem) throws InterruptedException {
        // Reads the fragment's own private actionMode field; it is only set once selectColumns has
        // started selection.
        ActionMode mode = ReflectionHelpers.getField(screen(), "actionMode");
        mode.getMenu().performIdentifierAction(menuItem, 0);
        waitForLoad();
    }

    /**
     * type is a position in the type spinner; from these tests, 0 shows TEXT and 2 shows REAL.
     */
    private static void fillColumn(View row, String name, int type, boolean notNull, boolean primaryKey, String defaultValue) {
        ((EditText) row.findViewById(R.id.item_edit_table_name)).setText(name);
        ((Spinner) row.findViewById(R.id.item_edit_table_type)).setSelection(type);
        ((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).setChecked(notNull);
        ((CheckBox) row.findViewById(R.id.item_edit_table_primary_key)).setChecked(primaryKey);
        ((EditText) row.findViewById(R.id.item_edit_table_default)).setText(defaultValue);
    }

    @Test
    public void createsTableFromCreateScreen() throws Exception {
        open();
        activity.findViewById(R.id.addTable).performClick();
        Activity create = startedForResult();
        ((EditText) create.findViewById(R.id.activity_create_table_name)).setText("notes");
        ViewGroup rows = create.findViewById(R.id.activity_create_table_parent);
        // id is marked primary key; body is NOT NULL with a default that contains an apostrophe.
        fillColumn(rows.getChildAt(0), "id", 1, false, true, "");
        fillColumn(rows.getChildAt(1), "body", 0, true, false, "it's");
        finishWith(create, R.id.activity_create_table_save);

        assertTrue(screen() instanceof TablesFragment);
        assertTrue(tables().contains("notes"));
        // Inserting only a NULL id gives id 1 and the default it's, proving the quote in the
        // default was kept.
        run("INSERT INTO notes (id) VALUES (NULL); SELECT * FROM notes");
        assertEquals(Arrays.asList("1", "it's"), grid().get(1));
    }

    @Test
    public void createScreenRefusesBadTables() {
        open();
        activity.findViewById(R.id.addTable).performClick();
        Activity create = startedForResult();
        ViewGroup rows = create.findViewById(R.id.activity_create_table_parent);
        // Each case must raise its toast and leave the screen open; the same screen is reused, so
        // its state carries from one case to the next.
        String[][] cases = {{"", "Table name must be not empty"}, {"t", "Table must have at least one column"},
                {"t", "primary key must be once"}};
        for (int i = 0; i < cases.length; i++) {
            ((EditText) create.findViewById(R.id.activity_create_table_name)).setText(cases[i][0]);
            // Only the third case fills columns, marking both as primary key to trip the once-only
            // rule.
            if (i == 2) {
                fillColumn(rows.getChildAt(0), "a", 1, false, true, "");
                fillColumn(rows.getChildAt(1), "b", 1, false, true, "");
            }
            shadowOf(create).clickMenuItem(R.id.activity_create_table_save);
            assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
            assertFalse(create.isFinishing());
        }
    }

    @Test
    public void dropsSelectedTablesAfterConfirming() throws Exception {
        open();
        run("CREATE TABLE a (x); CREATE TABLE b (y)");
        tapTable("a");
        tapTable("people");
        tablesAction(R.id.menu_home_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message lists one DROP per checked table, each backquoted, in list order.
        assertEquals("DROP TABLE `a`;\nDROP TABLE `people`;\n", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLoad();
        // b was never checked, so it and android_metadata are all that remain.
        assertEquals(Arrays.asList("android_metadata", "b"), tables());
    }

    @Test
    public void showsStructureAndRenamesTable() throws Exception {
        open();
        run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE DEFAULT 'none', n REAL)");
        openStructure("t");
        // UNIQUE is read into the column model even though the structure rows show no unique
        // marker.
        assertTrue(QueryExecutor.getTableColumns(activity.getDatabase(), "t").get(1).isUnique());
        // The default keeps its quotes as written in the table definition, 'none'.
        assertEquals(Arrays.asList("id INTEGER pk ", "name TEXT notnull 'none'", "n REAL "), structure());

        // Renaming goes through a text dialog; after it the header and the database both carry the
        // new name.
        activity.findViewById(R.id.fragment_table_structure_edit_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.view_dialog_edit_text)).setText("renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLoad();
        assertEquals("renamed", ((TextView) activity.findViewById(R.id.fragment_table_structure_name)).getText().toString());
        assertEquals(3, structure().size());
        // Read from the activity's own connection, which sees the rename.
        assertEquals(Arrays.asList("android_metadata", "people", "renamed"), QueryUtilsTables());
    }

    /**
     * Lists table names through QueryUtils' tables query on the activity's connection, unlike
     * tables(), which reads the screen.
     */
    private List<String> QueryUtilsTables() {
        List<String> names = new ArrayList<>();
        Cursor cursor = activity.getDatabase().rawQuery(QueryUtils.getTablesQuery(), null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void addsColumn() throws Exception {
        open();
        openStructure("people");
        activity.findViewById(R.id.addColumn).performClick();
        Activity add = startedForResult();
        fillColumn(((ViewGroup) add.findViewById(R.id.activity_create_edit_columns_parent)).getChildAt(0),
                "city", 0, false, false, "Oslo");
        finishWith(add, R.id.activity_create_edit_columns_save);
        // The new column is the fifth row, after id, name, photo and age; its default appears
        // quoted.
        assertEquals("city TEXT 'Oslo'", structure().get(4));
        run("SELECT city FROM people");
        // Existing rows take the new column's default, so Ann's city is Oslo.
        assertEquals("Oslo", grid().get(1).get(0));
    }

    @Test
    public void editsColumnsKeepingRows() throws Exception {
        open();
        run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT DEFAULT 'x', n INTEGER); INSERT INTO t VALUES (7, 'a', 1)");
        activity.onBackPressed();
        openStructure("t");
        // Selects name and n, positions 1 and 2; the edit screen then gets one row per selected
        // column.
        selectColumns(1, 2);
        columnsAction(R.id.fragment_table_structure_item_edit);
        Activity edit = startedForResult();
        ViewGroup rows = edit.findViewById(R.id.activity_create_edit_columns_parent);
        // The current default reaches the editor as written, with its quotes.
        assertEquals("name", ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_table_name)).getText().toString());
        assertEquals("'x'", ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_table_default)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_table_name)).setText("title");
        fillColumn(rows.getChildAt(1), "amount", 2, true, false, "0");
        finishWith(edit, R.id.activity_create_edit_columns_save);

        // Renaming and retyping keep id as primary key, and the row's values 7, a and 1 stay in
        // place.
        assertEquals(Arrays.asList("id INTEGER pk ", "title TEXT 'x'", "amount REAL notnull 0"), structure());
        run("SELECT * FROM t");
        assertEquals(Arrays.asList("7", "a", "1"), grid().get(1));

        // A table with a composite primary key; editing only n must keep both a and b as key
        // columns.
        run("CREATE TABLE k (a TEXT, b INTEGER, n INTEGER, PRIMARY KEY (a, b)); INSERT INTO k VALUES ('x', 1, 5), ('x', 2, 6)");
        activity.onBackPressed();
        openStructure("k");
        selectColumns(2);
        columnsAction(R.id.fragment_table_structure_item_edit);
        edit = startedForResult();
        rows = edit.findViewById(R.id.activity_create_edit_columns_parent);
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_table_name)).setText("m");
        finishWith(edit, R.id.activity_create_edit_columns_save);
        assertEquals(Arrays.asList("a TEXT pk ", "b INTEGER pk ", "m INTEGER "), structure());
    }

    @Test
    public void deletesColumnsKeepingRows() throws Exception {
        open();
        run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT 'it''s', n INTEGER, m BLOB);"
                + " INSERT INTO t VALUES (7, 'a', 1, x'00')");
        activity.onBackPressed();
        openStructure("t");
        selectColumns(2, 3);
        columnsAction(R.id.fragment_table_structure_item_delete);

        // Dropping n and m leaves the doubled quote in the default as written, 'it''s'.
        assertEquals(Arrays.asList("id INTEGER pk ", "name TEXT notnull 'it''s'"), structure());
        run("INSERT INTO t (id) VALUES (8); SELECT * FROM t");
        // The default still works after the drop: the new row 8 gets it's.
        assertEquals(Arrays.asList(Arrays.asList("id", "name"), Arrays.asList("7", "a"), Arrays.asList("8", "it's")), grid());

        run("CREATE TABLE k (a TEXT, b INTEGER, n INTEGER, PRIMARY KEY (a, b)); INSERT INTO k VALUES ('x', 1, 5), ('x', 2, 6)");
        activity.onBackPressed();
        openStructure("k");
        assertEquals(Arrays.asList("a TEXT pk ", "b INTEGER pk ", "n INTEGER "), structure());
        selectColumns(2);
        columnsAction(R.id.fragment_table_structure_item_delete);
        assertEquals(Arrays.asList("a TEXT pk ", "b INTEGER pk "), structure());
        run("SELECT * FROM k");
        // Three grid entries mean the header plus both rows of k kept after dropping n.
        assertEquals(3, grid().size());
    }

    @Test
    public void structureAndColumnEditorComeBackAfterRotation() throws Exception {
        open();
        openStructure("people");
        // Selects photo and age, which sit at children 3 and 4 because the header takes child 0.
        selectColumns(2, 3);
        controller.recreate();
        activity = controller.get();
        idle();
        ViewGroup table = activity.findViewById(R.id.fragment_table_structure_container);
        // The selection survives recreation: photo and age stay activated, name does not.
        assertTrue(table.getChildAt(3).isActivated() && table.getChildAt(4).isActivated());
        assertFalse(table.getChildAt(2).isActivated());

        columnsAction(R.id.fragment_table_structure_item_edit);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<CreateEditColumnsActivity> editor =
                Robolectric.buildActivity(CreateEditColumnsActivity.class, started.intent).setup();
        View row = ((ViewGroup) editor.get().findViewById(R.id.activity_create_edit_columns_parent)).getChildAt(0);
        fillColumn(row, "years", 2, true, false, "1");
        // Recreating the column editor must keep unsaved edits: the name, the spinner at position
        // 2 (real), the not null box and the default.
        editor.recreate();
        row = ((ViewGroup) editor.get().findViewById(R.id.activity_create_edit_columns_parent)).getChildAt(0);
        assertEquals("years", ((EditText) row.findViewById(R.id.item_edit_table_name)).getText().toString());
        assertEquals("real", ((Spinner) row.findViewById(R.id.item_edit_table_type)).getSelectedItem());
        assertTrue(((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).isChecked());
        assertEquals("1", ((EditText) row.findViewById(R.id.item_edit_table_default)).getText().toString());
        row = ((ViewGroup) editor.get().findViewById(R.id.activity_create_edit_columns_parent)).getChildAt(1);
        // The second row still shows age untouched, so only the edited row changed.
        assertEquals("age", ((EditText) row.findViewById(R.id.item_edit_table_name)).getText().toString());
    }
}
