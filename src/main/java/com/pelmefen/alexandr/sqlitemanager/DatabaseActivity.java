/*
 * Opens a SQLite database handed in either as a viewed Uri or as a Reference extra, copies it to a
 * temporary file and runs the user's SQL against that copy, with word suggestions shown above the
 * keyboard. Queries go to a TableLoader obtained from a SessionFragment found or added under the
 * tag TAG_WORKER; its start and finish callbacks switch between the progress bar and a result
 * screen chosen by FragmentSwitcher. Each data-changing statement from a successful load is kept
 * in uncommitChanges until the user saves, which writes the copy back to the source Uri, or
 * discards, which reopens a fresh copy. Storage permissions must be granted before initDatabase
 * gets past its first step, and state saved in the bundle lets a recreated activity reuse the same
 * temporary copy instead of copying again.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pelmefen.alexandr.sqlitemanager.adapters.SuggestionAdapter;
import com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper;
import com.pelmefen.alexandr.sqlitemanager.models.QueryResult;
import com.pelmefen.alexandr.sqlitemanager.models.Reference;
import com.pelmefen.alexandr.sqlitemanager.models.SqlStatement;
import com.pelmefen.alexandr.sqlitemanager.screens.ErrorFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.GuideDialog;
import com.pelmefen.alexandr.sqlitemanager.screens.SessionFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.TableDataFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.TableStructureFragment;
import com.pelmefen.alexandr.sqlitemanager.screens.TablesFragment;
import com.pelmefen.alexandr.sqlitemanager.views.fixheadertable.SuggestionEditText;
import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.statements.AlterTableStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static com.pelmefen.alexandr.sqliteparser.Statement.StatementType.*;

/**
 * Listens to global layout passes to detect the soft keyboard, and to the loader to react to query
 * start and finish.
 */
public class DatabaseActivity extends AppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, TableLoader.LoadListener {
    /**
     * Key of a flag in the activity's private preferences, set when the guide dialog is dismissed;
     * onLoadFinished only schedules the guide while it is still false.
     */
    private static final String PREFERENCE_GUIDE_SHOWN = "preference_showing_guide";

    private Reference databaseInfo;
    private LinearLayout parentLayout;
    private FrameLayout containerLayout;
    private ProgressBar progressBar;
    private SuggestionEditText editor;
    private RecyclerView suggestionList;
    /**
     * Kept from onCreate because initDatabase may run again later, from a permission or settings
     * callback, and still has to restore from it; discardChanges clears it to force a fresh start.
     */
    private Bundle savedState;
    /**
     * Updated by onGlobalLayout, saved in the bundle and read by restoreKeyboardState to choose
     * the soft input mode.
     */
    private boolean keyboardOpen = false;
    /**
     * True once the temporary copy has been made and opened; saved in the bundle so openDatabase
     * on recreation returns early and the edited copy is kept rather than replaced.
     */
    private boolean databaseInit = false;
    /**
     * Path of the working copy that every query runs on and that saveChanges writes back to the
     * source.
     */
    private String tempFilePath;
    private SuggestionAdapter suggestionAdapter;
    private FragmentSwitcher fragments;
    private TableLoader worker;
    /**
     * Table of the most recent load, or null when none has finished or it was taken from a loader
     * with no table.
     */
    private SqlStatement result;
    /**
     * May be null after recreation, because openDatabase returns early when databaseInit is set;
     * getDatabase reopens it on demand.
     */
    private SQLiteDatabase database;
    /**
     * SQL text of each data-changing statement, in run order. Every assignment in this class is an
     * ArrayList, which the cast in onSaveInstanceState depends on.
     */
    private List<String> uncommitChanges = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        // Stored before initDatabase so a later call, after permissions are granted, can still
        // restore the previous state.
        savedState = savedInstanceState;
        // past this point in time the build asks the user to update
        if (System.currentTimeMillis() / 1000 >= 1559347200L) {
            showUpdateDialog();
        }
        // Returns early without permissions; views, fragments and the loader then stay unset until
        // a permission or settings callback calls it again.
        initDatabase();
    }

    /**
     * The order matters: saved fields are restored before openDatabase so it sees databaseInit and
     * tempFilePath, and views are set up before the loader listener is attached, since
     * onLoadStarted and onLoadFinished touch them.
     */
    private void initDatabase() {
        if (!checkPermissions()) {
            return;
        }
        fragments = new FragmentSwitcher(getSupportFragmentManager(), R.id.activity_database_container);
        boolean hasResult = false;
        if (savedState != null) {
            fragments.restoreState(savedState);
            databaseInit = savedState.getBoolean("isDatabaseInit", false);
            databaseInfo = savedState.getParcelable("mDatabase");
            tempFilePath = savedState.getString("mTempFilePath");
            uncommitChanges = savedState.getStringArrayList("uncommitChanges");
            hasResult = savedState.getBoolean("hasResult");
        }
        // A database that cannot be opened ends the activity after a toast.
        if (!openDatabase()) {
            Toast.makeText(this, R.string.toast_cant_open_database, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initViews();
        restoreKeyboardState(savedState);
        registerLayoutListener();
        setupActionBar();
        // On recreation the FragmentSwitcher restored its own screen above, so the tables list is
        // only shown on a first start or after discardChanges cleared savedState.
        if (savedState == null) {
            showDefaultFragment();
        }
        // Reuses a fragment the fragment manager already holds under this tag instead of adding a
        // second one.
        SessionFragment sessionFragment = (SessionFragment) getSupportFragmentManager().findFragmentByTag("TAG_WORKER");
        if (sessionFragment == null) {
            sessionFragment = new SessionFragment();
            getSupportFragmentManager().beginTransaction().add(sessionFragment, "TAG_WORKER").commit();
        }
        worker = sessionFragment.getState();
        worker.addListener(this);
        // Picking up the loader's table lets a result loaded before recreation be shown again
        // without rerunning the query. If a result existed before but the loader has none, the
        // tables list is shown instead.
        result = worker.getTable();
        if (result == null && hasResult) {
            fragments.showFragment(TablesFragment.newInstance());
        }
        invalidateOptionsMenu();
    }

    /**
     * Below Android M the install-time grant is enough. PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1, so the sum equals GRANTED only when both are granted: 0 + 0 = 0,
     * while 0 + -1 = -1 triggers the request. Returning false stops initDatabase, and
     * onRequestPermissionsResult resumes it.
     */
    private boolean checkPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermissionCheck = checkSelfPermission( READ_EXTERNAL_STORAGE );
            int writePermissionCheck = checkSelfPermission( WRITE_EXTERNAL_STORAGE );
            if(readPermissionCheck + writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 123);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 123 matches the request made in checkPermissions. When both are granted
        // initDatabase runs again with the kept savedState. Otherwise a rationale is shown if the
        // system still allows asking, and the settings dialog if the user chose not to be asked
        // again.
        if(requestCode == 123 && grantResults.length > 0) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean granted1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean granted2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!granted1 || !granted2) {
                    boolean shouldShowRationale1 = shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);
                    boolean shouldShowRationale2 = shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE);
                    if (shouldShowRationale1 || shouldShowRationale2) {
                        showPermissionRationale();
                    } else {
                        showPermissionSettingsDialog();
                    }
                } else {
                    initDatabase();
                }
            }
        }
    }

    /**
     * The OK button calls initDatabase, whose checkPermissions asks again; the dialog cannot be
     * cancelled, so the user cannot leave it without a database.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.message_need_permission)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initDatabase();
                }
            })
            .setCancelable(false)
            .create()
            .show();
    }

    /**
     * Opens this app's details page in system settings with request code 124, which
     * onActivityResult answers by calling initDatabase to check again; declining finishes the
     * activity.
     */
    private void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.message_need_permission_go_setting)
            .setPositiveButton(R.string.label_permission_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myAppSettings = new Intent();
                    myAppSettings.setAction( ACTION_APPLICATION_DETAILS_SETTINGS );
                    myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(myAppSettings, 124);
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setCancelable(false)
            .create()
            .show();
    }

    /**
     * Null until initDatabase has passed the permission check.
     */
    public FragmentSwitcher getFragments() {
        return fragments;
    }

    /**
     * Typing in the editor refreshes the suggestion list for the current word. Tapping a
     * suggestion puts that word into the editor through setSuggestedWord, then resets the list to
     * the results for an empty word.
     */
    private void initViews() {
        parentLayout = (LinearLayout) findViewById(R.id.activity_database_parent);
        containerLayout = (FrameLayout) findViewById(R.id.activity_database_container);
        progressBar = (ProgressBar) findViewById(R.id.activity_database_progress);
        editor = (SuggestionEditText) findViewById(R.id.activity_database_editor);
        editor.setOnWordChangeListener(new SuggestionEditText.OnWordChangeListener() {
            @Override
            public void onWordChanged(String word) {
                updateSuggestions(word);
            }
        });
        suggestionAdapter = new SuggestionAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        suggestionList = (RecyclerView) findViewById(R.id.activity_database_suggestion);
        suggestionList.setLayoutManager(layoutManager);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String word = ((TextView) view).getText().toString();
                editor.setSuggestedWord(word);
                updateSuggestions("");
            }
        });
        updateSuggestions("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // suggestionList is null when permissions were not yet granted. The bar follows
        // keyboardOpen so it only shows together with the keyboard.
        if (suggestionList != null) {
            if (keyboardOpen) {
                suggestionList.setVisibility(View.VISIBLE);
            } else {
                suggestionList.setVisibility(View.GONE);
            }
        }
    }

    private void showDefaultFragment() {
        fragments.showFragment(TablesFragment.newInstance());
    }

    /**
     * Searches DatabaseHelper's word list, which openDatabase refreshes with words from the opened
     * database.
     */
    private void updateSuggestions(String word) {
        List<String> list = DatabaseHelper.getInstance().searchWords(word);
        suggestionAdapter.setSuggestions(list);
    }

    /**
     * Runs with 0 as both sort column and sort order.
     */
    public void runQuery(String query) {
        runQueryAt(query, 0, 0);
    }

    /**
     * Puts the query into the editor so it shows what actually ran, including queries arriving
     * through onActivityResult. The sort values are set on the loader before the load starts, and
     * getDatabase reopens the connection if it was closed.
     */
    public void runQueryAt(String query, int sortColumn, int sortOrder) {
        hideKeyboard();
        editor.setText(query);
        worker.setSortColumn(sortColumn);
        worker.setSortOrder(sortOrder);
        worker.load(getDatabase(), query);
    }

    public SqlStatement getResult() {
        return result;
    }

    /**
     * The editor is disabled so no new query can be typed while a load runs; hideLoading reverses
     * all three steps.
     */
    private void showLoading() {
        containerLayout.setVisibility(View.GONE);
        editor.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        containerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        editor.setEnabled(true);
    }

    /**
     * Keys here must match those read in initDatabase and restoreKeyboardState. Only whether a
     * result existed is saved, not the result itself. fragments is null when permissions were
     * never granted.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isDatabaseInit", databaseInit);
        outState.putBoolean("isKeyboardOpen", keyboardOpen);
        outState.putParcelable("mDatabase", databaseInfo);
        outState.putString("mTempFilePath", tempFilePath);
        outState.putStringArrayList("uncommitChanges", (ArrayList<String>) uncommitChanges);
        outState.putBoolean("hasResult", result != null);
        if (fragments != null) {
            fragments.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private void registerLayoutListener() {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Skipped when the keyboard is not open; otherwise it is hidden using the window token of the
     * focused view, if there is one.
     */
    private void hideKeyboard() {
        if (!keyboardOpen) {
            return;
        }
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * ALWAYS_VISIBLE reopens a keyboard that was open before recreation, and ALWAYS_HIDDEN keeps
     * it closed otherwise. ADJUST_RESIZE in both modes shrinks the window for the keyboard, which
     * is the height difference onGlobalLayout measures.
     */
    private void restoreKeyboardState(Bundle savedState) {
        if (savedState != null) {
            keyboardOpen = savedState.getBoolean("isKeyboardOpen", false);
        }
        int mode = keyboardOpen
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getWindow().setSoftInputMode(mode);
    }

    /**
     * A VIEW intent supplies a Uri directly, and any other intent supplies a Reference extra. The
     * source is recorded in Crashlytics before opening. Copying to a temporary file means every
     * change lands in the copy until saveChanges writes it back. Any exception from copying or
     * opening ends in false, and databaseInit stays false.
     */
    private boolean openDatabase() {
        if (databaseInit) return true;
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            Crashlytics.setString("INIT_DATABASE", "DIRECT: "+uri);
            if (uri == null) {
                return false;
            }
            databaseInfo = databaseInfoFromUri(uri);
        } else {
            databaseInfo = getIntent().getParcelableExtra("database");
            Crashlytics.setString("INIT_DATABASE", "FROM HOME: "+databaseInfo.getUri());
        }
        try {
            File tempFile = ContentUriHelper.copyUriToTempFile(this, databaseInfo.getUri());
            tempFilePath = tempFile.getAbsolutePath();
            database = SQLiteDatabase.openDatabase(tempFilePath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return false;
        }
        DatabaseHelper.getInstance().refreshUserWords(database);
        databaseInit = true;
        return true;
    }

    /**
     * Builds a Reference with id 0, the display file name and the given Uri.
     */
    private Reference databaseInfoFromUri(Uri uri) {
        String fileName = ContentUriHelper.getFileName(this, uri);
        return new Reference(0, fileName, uri);
    }

    /**
     * Reopens the temporary copy read-write when there is no connection or it was closed, for
     * example after recreation, when openDatabase returned early.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(tempFilePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    public Reference getDatabaseInfo() {
        return databaseInfo;
    }

    /**
     * Shows the up arrow without the home icon, removes the bar's shadow and uses the database
     * title.
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setTitle(databaseInfo.getTitle());
        }
    }

    /**
     * Compares the root height with the visible frame. With a root of 1920 px and a visible frame
     * from 0 to 1100, heightDiff is 820, above 128, so the keyboard counts as open. The suggestion
     * bar only changes visibility when the state flips, not on every layout pass.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        parentLayout.getWindowVisibleDisplayFrame(r);
        int heightDiff = parentLayout.getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff > 128) { // if more than 128 pixels, its probably a keyboard...
            if (!keyboardOpen) {
                keyboardOpen = true;
                suggestionList.setVisibility(View.VISIBLE);
            }
        } else {
            if (keyboardOpen) {
                keyboardOpen = false;
                suggestionList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadStarted(TableLoader loader) {
        showLoading();
    }

    /**
     * Every data-changing statement of a successful load is appended to uncommitChanges, and the
     * last statement picks the screen. Given rows with an INSERT then a SELECT, the INSERT is
     * recorded and the SELECT leads to TableDataFragment.
     */
    @Override
    public void onLoadFinished(TableLoader loader) {
        result = loader.getTable();
        if (result == null) {
            return;
        }
        Fragment targetFragment = null;
        if (!result.hasError()) {
            for (QueryResult row : result.getRows()) {
                if (isDataChanging(row.getStatement())) {
                    uncommitChanges.add(row.getStatement().toString());
                }
            }
            Statement last = result.getRows().get(result.getRows().size() - 1).getStatement();
            targetFragment = fragmentFor(last);
        } else {
            // hasError() being true leads to the error screen instead of a result screen.
            targetFragment = ErrorFragment.newInstance();
        }
        if (targetFragment != null) {
            fragments.showFragment(targetFragment);
        }
        hideLoading();
        // Refreshing the menu updates the commit badge with the new count.
        supportInvalidateOptionsMenu();
        if (uncommitChanges.size() > 0 && !getPreferences(MODE_PRIVATE).getBoolean(PREFERENCE_GUIDE_SHOWN, false)) {
            // The 200 ms delay gives the menu, invalidated just above, time to show the commit
            // item whose view showGuide anchors on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 200);
        }
    }

    private boolean isDataChanging(Statement statement) {
        Statement.StatementType type = statement.getType();
        return type != SELECT && type != PRAGMA;
    }

    /**
     * Statements that create or drop schema objects lead back to the tables list. For an ALTER
     * TABLE with a rename target, the structure screen opens under the new name; otherwise it
     * opens under the altered table's name. An empty name falls back to the tables list, and every
     * other statement shows the table data.
     */
    private Fragment fragmentFor(Statement statement) {
        Fragment targetFragment;
        if (statement.getType() == DROP_TABLE || statement.getType() == DROP_VIEW
                || statement.getType() == DROP_TRIGGER || statement.getType() == DROP_INDEX
                || statement.getType() == CREATE_TABLE || statement.getType() == CREATE_INDEX
                || statement.getType() == CREATE_VIEW || statement.getType() == CREATE_TRIGGER
                || statement.getType() == CREATE_VIRTUAL_TABLE) {
            targetFragment = TablesFragment.newInstance();
        } else if (statement.getType() == ALTER_TABLE) {
            AlterTableStatement alterStatement = (AlterTableStatement) statement;
            String tableName;
            if (alterStatement.hasRenameTarget()) {
                tableName = alterStatement.getRenameTarget().name;
            } else {
                tableName = alterStatement.getTable().name;
            }
            if (!TextUtils.isEmpty(tableName)) {
                targetFragment = TableStructureFragment.newInstance(tableName);
            } else {
                targetFragment = TablesFragment.newInstance();
            }
        } else {
            targetFragment = TableDataFragment.newInstance();
        }
        return targetFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 124 comes back from the settings page opened by showPermissionSettingsDialog, and
        // initDatabase checks the permissions again. Any other request returning RESULT_OK carries
        // a "query" extra, which is run.
        if(requestCode == 124) {
            initDatabase();
        }
        else if (resultCode == RESULT_OK) {
            String newQuery = data.getStringExtra("query");
            runQuery(newQuery);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // worker is null when initDatabase never got past the permission check.
        if (worker != null) {
            worker.removeListener(this);
            // On a configuration change the load keeps running and the recreated activity attaches
            // again in initDatabase. The load is cancelled, and the database closed, only when
            // leaving for good.
            if (isFinishing()) {
                worker.cancelLoad();
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onBackPressed() {
        // When returnToHome returns false, leaving with pending changes first offers the commit
        // dialog, which finishes the activity after saving or discarding.
        if (!fragments.returnToHome()) {
            if (uncommitChanges.size() > 0) {
                showCommitDialog(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_database, menu);
        // The commit item uses an action view, whose clicks do not reach onOptionsItemSelected, so
        // the dialog is opened from its own listener.
        menu.findItem(R.id.activity_database_commit).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommitDialog(false);
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem commitItem = menu.findItem(R.id.activity_database_commit);
        TextView badgeText = (TextView) commitItem.getActionView().findViewById(R.id.menu_item_commit_count);
        // With 3 pending statements the badge reads "3" and the item shows; with none it is
        // hidden, and showGuide then finds no view to anchor on.
        badgeText.setText(uncommitChanges.size() + "");
        commitItem.setVisible(uncommitChanges.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up works like back, but hides the keyboard first and calls finish directly
                // instead of the default back handling.
                hideKeyboard();
                if (!fragments.returnToHome()) {
                    if (uncommitChanges.size() > 0) {
                        showCommitDialog(true);
                    } else {
                        finish();
                    }
                }
                return true;
            case R.id.activity_database_run:
                String query = editor.getText().toString();
                runQuery(query);
                return true;
            case R.id.activity_database_commit:
                showCommitDialog(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists each pending statement, trimmed, one per line, in a scrollable view. Save and don't
     * save either write the copy back or reopen a fresh one, then finish only when finishAfter is
     * set; cancel leaves everything as it is.
     */
    private void showCommitDialog(final boolean finishAfter) {
        StringBuilder sb = new StringBuilder();
        for (String sql : uncommitChanges) {
            sb.append(sql.trim()).append("\n");
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_commit_changes, null);
        TextView sqlText = (TextView) contentView.findViewById(R.id.dialog_commit_changes_queries);
        sqlText.setMovementMethod(new ScrollingMovementMethod());
        sqlText.setText(sb.toString());
        TextView msgText = (TextView) contentView.findViewById(R.id.dialog_commit_changes_msg);
        msgText.setText(getString(R.string.msg_dialog_save_database, getDatabaseInfo().getTitle()));
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_dialog_save_database)
            .setView(contentView)
            .setPositiveButton(R.string.label_save_database_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveChanges();
                    if (finishAfter) {
                        finish();
                    }
                }
            })
            .setNegativeButton(R.string.label_dont_save_database_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardChanges();
                    if (finishAfter) {
                        finish();
                    }
                }
            })
            .setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create()
            .show();
    }

    private void saveChanges() {
        // Writes the temporary copy back to the source Uri. Only on success is the list cleared
        // and the menu refreshed, which hides the badge; on failure the changes stay pending so
        // the user can try again.
        if (ContentUriHelper.saveFile(this, tempFilePath, databaseInfo.getUri())) {
            uncommitChanges = new ArrayList<>();
            invalidateOptionsMenu();
        } else {
            Toast.makeText(this, R.string.toast_cant_save_database, Toast.LENGTH_SHORT).show();
        }
    }

    private void discardChanges() {
        // Clearing databaseInit makes openDatabase copy the source again. Clearing savedState
        // makes initDatabase show the default screen instead of restoring the old one. After
        // recreation the database is null until something opens it.
        if (database != null) {
            database.close();
        }
        databaseInit = false;
        editor.setText("");
        savedState = null;
        uncommitChanges = new ArrayList<>();
        // The listener is removed because initDatabase adds it again; otherwise this activity
        // would be notified twice per load.
        worker.removeListener(this);
        initDatabase();
    }

    private void showGuide() {
        View target = findViewById(R.id.activity_database_commit);
        // The commit view exists only while there are pending changes. An activity destroyed by
        // recreation leaves the guide to the new one.
        if (target == null || isDestroyed()) {
            return;
        }
        GuideDialog dlg = GuideDialog.newInstance(target);
        dlg.show(getSupportFragmentManager(), "guide_changes");
        // Running the pending transaction makes the dialog fragment create its dialog, so
        // getDialog returns it for the dismiss listener.
        getSupportFragmentManager().executePendingTransactions();
        dlg.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once dismissed, the flag keeps onLoadFinished from showing the guide again.
                getPreferences(MODE_PRIVATE).edit().putBoolean(PREFERENCE_GUIDE_SHOWN, true).apply();
            }
        });
    }

    /**
     * Both buttons dismiss the dialog, and the dismiss listener finishes the activity, so every
     * way out of this dialog ends the activity, including after opening the store.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_dialog_update)
            .setMessage(R.string.msg_dialog_update)
            .setPositiveButton(R.string.label_dialog_update_ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPlayStore();
                }
            })
            .setNegativeButton(R.string.label_dialog_update_no_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            })
            .create()
            .show();
    }

    /**
     * Tries the store app's market scheme first, and falls back to the store's web page when no
     * app handles that scheme.
     */
    private void openPlayStore() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
        }
    }
}
