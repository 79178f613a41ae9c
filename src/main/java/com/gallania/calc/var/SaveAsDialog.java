/*
 * Asks for a file name and a folder, then writes the variables there through the controller's
 * storeVariablesToDisk. The last used folder and export file name are kept in CalcMemSingleton:
 * onCreate shows them, the folder picker's reply updates the folder, and a successful export
 * records both. Folders are chosen through an external PICK_DIRECTORY activity, whose reply comes
 * back through onActivityResult. OK builds the target file, asks before overwriting an existing
 * one, and closes the screen only after a successful write.
 */
package com.gallania.calc.var;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.com.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This Activity appears as a dialog. It asks for a folder and a file name and
 * exports the variables to that file.
 */
public class SaveAsDialog extends Activity {

    /**
     * Request code for the folder picker, checked in doActivityResult.
     */
    private static final int ACTIVITY_PICK_DIRECTORY = 0;
    private EditText mEditTextFilename;
    private TextView mLabelFolderValue;

    private final Handler mGuiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_as_dialog);
        AdsUtils.addAdsToView(this, R.id.root_layout);
        final CalcMemSingleton app = getApp();
        setTitle(getString(R.string.mnu_history_export));

        mLabelFolderValue = (TextView) findViewById(R.id.labelFolderValue);
        mLabelFolderValue.setText(app.getLastSelectedDirectory());

        mEditTextFilename = (EditText) findViewById(R.id.editTextFilename);
        mEditTextFilename.setText(app.getLastVariablesExportFilename());

        final Button btnOk = (Button) findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exportVariables();
            }
        });

        final Button btnCancel = (Button) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final Button btnFolder = (Button) findViewById(R.id.btn_folder);
        btnFolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker opens at the last selected folder; the title and button text extras
                // label its screen.
                Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
                intent.setData(Uri.fromFile(new File(app.getLastSelectedDirectory())));
                intent.putExtra("org.openintents.extra.TITLE", getResources().getString(R.string.save_as_title)); //$NON-NLS-1$
                intent.putExtra("org.openintents.extra.BUTTON_TEXT", getResources().getString(R.string.ok)); //$NON-NLS-1$

                try {
                    startActivityForResult(intent, ACTIVITY_PICK_DIRECTORY);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SaveAsDialog.this, R.string.folder_io_file_manager_required, Toast.LENGTH_LONG).show();
                    app.openAndroidMarket(SaveAsDialog.this, "details?id=org.openintents.filemanager"); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * Resolves the target file and writes it, asking first when the file already exists.
     */
    private void exportVariables() {
        final CalcMemSingleton app = getApp();
        String filename = mEditTextFilename.getText().toString();
        // A blank entry falls back to the last export name, which is also written back into the
        // field so the user sees the name that was used.
        if (StringUtils.isBlank(filename)) {
            filename = app.getLastVariablesExportFilename();
            mEditTextFilename.setText(filename);
        }

        // A name with no dot anywhere gets ".txt": "vars" becomes "vars.txt", while "my.vars" is
        // kept as typed.
        if (filename.indexOf('.') == -1) {
            filename += ".txt"; //$NON-NLS-1$
        }

        // The file goes into the last selected folder, the same one shown in mLabelFolderValue.
        File directory = new File(app.getLastSelectedDirectory());
        final File f = new File(directory, filename);
        if (f.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.override_existing_file_confirmation);
            // The prompt cannot be dismissed with Back; Yes overwrites, while No only closes the
            // prompt and leaves this screen open for another name.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    doExport(f);
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            doExport(f);
        }
    }

    /**
     * Writes f, then records its name and parent folder as the last used ones, shows a success
     * toast and closes. Because the folder comes from f.getParent, a name typed with a subfolder,
     * such as "sub/vars.txt", makes that subfolder the new last folder, while only "vars.txt" is
     * stored as the file name. An exception from the path lookup or the write toasts the error
     * text, leaves the stored names unchanged and keeps the screen open.
     */
    private void doExport(File f) {
        final CalcMemSingleton app = getApp();
        try {
            String filename = FilenameUtils.getName(f.getCanonicalPath());
            app.getController().storeVariablesToDisk(this, f);

            app.setLastVariablesExportFilename(filename);
            app.setLastSelectedDirectory(f.getParent());

            String message = getString(R.string.success) + "\n\n" + filename; //$NON-NLS-1$
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            finish();
        } catch (Exception e) {
            String err = getString(R.string.error);
            Toast.makeText(this, err + "\n\n" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
        }
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        final CalcMemSingleton app = getApp();
        // Exceptions from handling the folder reply are offered as an error report rather than
        // propagating out of the callback.
        try {
            doActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
        }
    }

    protected void doActivityResult(int requestCode, int resultCode, Intent intent) {
        final CalcMemSingleton app = getApp();

        switch (requestCode) {
        case ACTIVITY_PICK_DIRECTORY:
            // Only an OK reply carrying a data URI changes the folder: its path becomes the new
            // last folder and is shown in the label. A cancel keeps the previous folder.
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
                String theFolderPath = intent.getData().getPath();
                app.setLastSelectedDirectory(theFolderPath);
                mLabelFolderValue.setText(theFolderPath);
            }
            break;

        default:
            System.err.println("Unhandled requestCode " + requestCode); //$NON-NLS-1$
        }
    }
}
