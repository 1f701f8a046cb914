/*
 * Lists the saved database references from DatabaseHelper and lets the user create, import, open,
 * rename and delete them. Creating and importing start at the floating button, which first secures
 * storage permissions and then shows AddDatabaseDialog. Dialogs and the system file picker report
 * back through onActivityResult, keyed by request code, and every successful result ends in
 * reloadDatabases. Long-press selection runs through SelectionCallback, which keeps the current
 * ActionMode in a field so the rename and delete results can close it. DatabaseAdapter reads the
 * fragment's databases list directly, so replacing that list and notifying the adapter refreshes
 * the rows.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmefen.alexandr.sqlitemanager.ContentUriHelper;
import com.pelmefen.alexandr.sqlitemanager.DatabaseActivity;
import com.pelmefen.alexandr.sqlitemanager.DatabaseValidator;
import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper;
import com.pelmefen.alexandr.sqlitemanager.models.Reference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView emptyText;
    private DatabaseAdapter adapter;
    /**
     * Held from onCreateActionMode until onDestroyActionMode; the rename and delete results call
     * finish on it to leave selection mode.
     */
    private ActionMode actionMode;
    /**
     * Replaced, not mutated, by reloadDatabases; list row positions map straight to indexes here.
     */
    private ArrayList<Reference> databases = new ArrayList<>();

    /**
     * Set when both storage permissions are granted; the add dialog is not shown in the permission
     * callback but on the next onResume() call, which checks and clears this flag.
     */
    private boolean pendingAddDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton actionButton = view.findViewById(R.id.addDatabase);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        // The adapter must exist before reloadDatabases runs, since that call notifies it.
        adapter = new DatabaseAdapter();

        emptyText = view.findViewById(R.id.emptyListText);
        listView = view.findViewById(R.id.databasesList);
        listView.setAdapter(adapter);
        // Long-press enters multi-select with a contextual action bar driven by SelectionCallback,
        // while plain taps still go to onItemClick.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new SelectionCallback());
        listView.setOnItemClickListener(this);

        reloadDatabases();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled dialog or picker leaves the list untouched and skips the reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 1 carries a new name from AddDatabaseDialog, 2 a document URI from the picker, 3
        // the delete-files choice from DeleteDatabaseDialog and 5 a new title from
        // RenameDatabaseDialog; code 4 opens the picker.
        switch (requestCode) {
            case 1: {
                String name = data.getStringExtra("extra");
                createDatabase(name);
                break;
            }
            case 2: {
                Uri uri = data.getData();
                // Only the read and write grant bits are kept, because
                // takePersistableUriPermission accepts just those; a result carrying read, write
                // and persistable flags is reduced to read|write.
                int modeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        // Persisting the grant keeps access to the document after restarts; a
                        // failure is only logged and the URI is still added.
                        getContext().getContentResolver().takePersistableUriPermission(uri, modeFlags);
                    } catch (Exception e) {
                        //throws SecurityException if not has flag FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        e.printStackTrace();
                    }
                }

                addDatabaseFromUri(uri);
                break;
            }
            case 3: {
                boolean deleteDatabaseFile = data.getBooleanExtra("extra", false);
                deleteDatabases(deleteDatabaseFile);
                // Delete and rename both read the checked positions, so the action mode is
                // finished only after that work is done.
                actionMode.finish();
                break;
            }
            case 5: {
                String name = data.getStringExtra("extra");
                renameDatabase(name);
                actionMode.finish();
                break;
            }
            case 4: {
                openFilePicker();
                break;
            }
        }

        // Runs after every OK result, including code 4, which only launches the picker.
        reloadDatabases();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 555 matches the request in checkStoragePermissions, whose results arrive in request
        // order: read first, then write.
        if (requestCode == 555 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean readPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writePermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (readPermissionGranted && writePermissionGranted) {
                pendingAddDialog = true;
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A true rationale check means the user denied without choosing not to be asked
                // again, so a plain explanation is enough.
                showPermissionDialog(false);
            } else {
                // No rationale means the system will not prompt again, so the dialog offers a way
                // to the app's settings page.
                showPermissionDialog(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingAddDialog) {
            pendingAddDialog = false;

            showAddDialog();
        }
    }

    /**
     * When shouldOpenSettings is true, the negative button opens this app's details page in system
     * settings; in both cases OK just dismisses.
     */
    private void showPermissionDialog(boolean shouldOpenSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (shouldOpenSettings) {
            builder.setMessage(R.string.message_need_permission_go_setting);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //nothing
                }
            });

            builder.setNegativeButton(R.string.label_permission_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    // Nothing here reacts to 556 beyond the generic reload, so after granting
                    // access in settings the add button has to be tapped again.
                    startActivityForResult(intent, 556);
                }
            });
        } else {
            builder.setMessage(R.string.message_need_permission);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //nothing
                }
            });
        }

        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions index the databases list directly, because the adapter serves rows from it in
        // order.
        Reference reference = databases.get(position);
        openDatabase(reference);
    }

    private void openDatabase(Reference reference) {
        Intent intent = new Intent(getActivity(), DatabaseActivity.class);
        intent.putExtra("database", reference);
        startActivity(intent);
    }

    private void reloadDatabases() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        // The adapter reads this field on each call, so assigning the new list and notifying is
        // enough to redraw; the empty-state text is then toggled to match.
        databases = helper.getDatabases();
        adapter.notifyDataSetChanged();

        if (databases.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void createDatabase(String name) {
        // Falls back to app-private storage unless external storage is mounted and an
        // SQLiteManager folder on it exists or can be created.
        File databaseDir = getActivity().getFilesDir();

        boolean isSdPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdPresent) {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                File newDir = new File(root, "/SQLiteManager");
                if(newDir.exists() || newDir.mkdir()) databaseDir = newDir;
            }
        }
        // prefer the canonical path
        String rawPath;
        try {
            rawPath = databaseDir.getCanonicalPath();
        } catch (IOException e) {
            // If canonicalizing fails, the unresolved path is used instead.
            rawPath = databaseDir.getPath();
        }
        // After trimming, spaces and line breaks become underscores in the file name, while the
        // title keeps the raw name; e.g. " My db " becomes My_db.db with the title " My db ".
        String fileName = name.trim().replace(' ', '_').replace('\n', '_').replace('\r', '_');
        String uri = rawPath + "/" + fileName + ".db";
        // Opening and closing at once creates an empty SQLite file on disk, or just opens an
        // existing one.
        SQLiteDatabase.openOrCreateDatabase(uri, null).close();
        Reference reference = new Reference(0, name, Uri.parse("file://" + uri));

        DatabaseHelper helper = DatabaseHelper.getInstance();
        // A false result shows the already-exists toast, and the file created above stays on disk
        // either way.
        if (!helper.addDatabase(reference)) {
            Toast.makeText(getActivity(), R.string.toast_database_exist, Toast.LENGTH_LONG).show();
        }
    }

    private void addDatabaseFromUri(Uri uri) {
        // The URI is checked before anything is stored, and a failure ends in a toast.
        boolean isValidDatabase = DatabaseValidator.isValidDatabase(getActivity(), uri);
        if (!isValidDatabase) {
            Toast.makeText(getActivity(), R.string.toast_cant_open_database, Toast.LENGTH_LONG).show();
            return;
        }

        Reference reference = databaseFromUri(uri);
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (!helper.addDatabase(reference)) {
            Toast.makeText(getActivity(), R.string.toast_database_exist, Toast.LENGTH_LONG).show();
        }
    }

    private void renameDatabase(String title) {
        DatabaseHelper helper = DatabaseHelper.getInstance();

        List<Reference> checkedDatabases = getCheckedDatabases();
        // Rename applies only when exactly one row is checked, matching the edit action's
        // visibility in onPrepareActionMode.
        if (checkedDatabases.size() != 1) {
            return;
        }

        helper.renameDatabase(checkedDatabases.get(0), title);
    }

    private void deleteDatabases(boolean removeDatabaseFiles) {
        DatabaseHelper helper = DatabaseHelper.getInstance();

        List<Reference> checkedDatabases = getCheckedDatabases();
        for (Reference reference : checkedDatabases) {
            // Each checked reference is removed from the saved list; its file or document is
            // deleted only when the dialog asked for it.
            helper.removeDatabase(reference);

            if (removeDatabaseFiles) {
                ContentUriHelper.deleteUri(getActivity(), reference.getUri());
            }
        }
    }

    private boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // are granted; e.g. granted plus denied gives -1 and triggers a request for both.
            int permissionChecks = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionChecks = permissionChecks + getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionChecks != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 555);
                // Returning false stops showAddDialog, and the answer arrives in
                // onRequestPermissionsResult.
                return false;
            }
        }
        // Below Android 6, permissions are granted at install, so no runtime check is made.
        return true;
    }

    private void showAddDialog() {
        if (!checkStoragePermissions()) {
            return;
        }

        DialogFragment fragment = new AddDatabaseDialog();
        // Target request code 1 routes the dialog's result to the create-database case in
        // onActivityResult.
        fragment.setTargetFragment(this, 1);
        fragment.show(getFragmentManager(), null);
    }

    private void showEditDialog() {
        List<Reference> checkedDatabases = getCheckedDatabases();
        if (checkedDatabases.size() != 1) {
            return;
        }

        Bundle args = new Bundle();
        // Pre-fills the rename dialog with the current title of the single checked database.
        args.putString("database_name", checkedDatabases.get(0).getTitle());

        DialogFragment fragment = new RenameDatabaseDialog();
        fragment.setTargetFragment(this, 5);
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), null);
    }

    private void openFilePicker() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // The persistable flag lets onActivityResult take long-term access to the chosen
            // document.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed because database files have no fixed type, while the openable
        // category limits the choices to streams that can be opened.
        intent.setType("*/*");

        try {
            Intent defaultIntent = Intent.createChooser(intent, getString(R.string.title_select_file));
            startActivityForResult(defaultIntent, 2);
        } catch (ActivityNotFoundException ex) {
            // Reached when no app can handle the picker intent.
            Toast.makeText(getActivity(), R.string.toast_no_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog() {
        DialogFragment fragment = DeleteDatabaseDialog.newInstance(listView.getCheckedItemCount());
        fragment.setTargetFragment(this, 3);
        fragment.show(getFragmentManager(), null);
    }

    private Reference databaseFromUri(Uri uri) {
        // The display name reported for the URI becomes the title, and id 0 is used as in
        // createDatabase.
        String name = ContentUriHelper.getFileName(getActivity(), uri);
        return new Reference(0, name, uri);
    }

    private List<Reference> getCheckedDatabases() {
        List<Reference> checked = new ArrayList<>();

        // The array can hold positions that were checked and then unchecked, with value false, so
        // each value is tested; getItemAtPosition then maps a position to the adapter's Reference.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                Reference item = (Reference) listView.getItemAtPosition(positions.keyAt(i));
                checked.add(item);
            }
        }

        return checked;
    }

    private class SelectionCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Unchecking the last row ends the mode, and otherwise the title shows the count;
            // invalidate re-runs onPrepareActionMode so menu visibility follows the selection.
            int checkedCount = listView.getCheckedItemCount();
            if (checkedCount == 0) {
                mode.finish();
            } else {
                updateTitle(mode, checkedCount);
            }

            mode.invalidate();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;

            mode.getMenuInflater().inflate(R.menu.fragment_home_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int checkedCount = listView.getCheckedItemCount();
            int itemCount = listView.getCount();

            // E.g. with 3 of 3 rows checked, Select all is hidden; Edit shows only when exactly
            // one row is checked.
            boolean isAllSelected = checkedCount == itemCount;
            menu.findItem(R.id.menu_home_select_all).setVisible(!isAllSelected);
            menu.findItem(R.id.menu_home_edit).setVisible(checkedCount == 1);

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_home_select_all: {
                    selectAll();
                    break;
                }
                case R.id.menu_home_delete: {
                    showDeleteDialog();
                    break;
                }
                case R.id.menu_home_edit: {
                    showEditDialog();
                    break;
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

        private void updateTitle(ActionMode mode, int checkedCount) {
            // The plural resource picks the wording for checkedCount and formats the number in,
            // e.g. one form for 1 and another for 2.
            String title = getResources().getQuantityString(R.plurals.title_selected, checkedCount, checkedCount);
            mode.setTitle(title);
        }

        private void selectAll() {
            // Each setItemChecked call fires onItemCheckedStateChanged, which updates the title
            // and the menu.
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private class DatabaseAdapter extends BaseAdapter {

        public Reference getDatabase(int position) {
            return HomeFragment.this.databases.get(position);
        }

        @Override
        public int getCount() {
            return databases.size();
        }

        @Override
        public Object getItem(int i) {
            return getDatabase(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so selection is tracked by position through
            // getCheckedItemPositions, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;

            // A recycled row reuses the holder stored in its tag to skip the view lookups, while a
            // new row is inflated and tagged.
            if (view == null) {
                holder = new ItemViewHolder();

                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.item_database, viewGroup, false);
                holder.titleView = view.findViewById(R.id.item_database_title);
                holder.pathView = view.findViewById(R.id.item_database_path);

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            holder.titleView.setText(getDatabase(i).getTitle());
            holder.pathView.setText(getDatabase(i).getUri().toString());

            return view;
        }
    }

    private class ItemViewHolder {
        TextView titleView;
        TextView pathView;
    }
}
