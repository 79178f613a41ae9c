/*
 * Shows the controller's variables as a checkable list and lets the user create, edit, clone,
 * remove, check, uncheck, import and export them, or pick one to send back to the caller. The
 * controller's name-keyed map is the source of truth, while mVariables is the list behind mAdapter
 * and the one that row positions index into. Bulk check changes update objects in the map and then
 * redraw, whereas removals and edits either refill mVariables from the controller or rebuild the
 * adapter through resetAdapter. Edits run in EditVariableActivity and the file picker, and their
 * results are merged in onActivityResult by request code. onPause writes the variables to the
 * default file.
 */
package com.gallania.calc.var;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dradenia.view.AdsUtils;
import com.dradenia.view.DialogUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcVariable;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.com.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalcVariableListActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request codes only need to be distinct; onActivityResult switches on them to tell which
	 * screen returned.
	 */
	private static final int ACTIVITY_EDIT_VARIABLE = 0;
	private static final int ACTIVITY_CLONE_VARIABLE = 1;
	private static final int ACTIVITY_PICK_FILE = 5;
	private static final int ACTIVITY_ASSIGN_VARIABLE = 6;
	
	private CalcVariableAdapter mAdapter;
	/**
	 * Backing list of mAdapter; context-menu and click positions are looked up here, so it must
	 * stay the list the adapter displays.
	 */
	private List<CalcVariable> mVariables;
	private Handler mGuiHandler;
	
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up (ex. creating views) or attaching data
	 * to adapters, etc.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CalcMemSingleton app = getApp();
		setTitle(app.getFullTitle());
                // The handler is created before the try so the error reporter in the catch block
                // can use it.
                mGuiHandler = new Handler();

		// Any failure while building the screen is passed to ErrorUtils instead of crashing the
		// activity.
		try {
                        setContentView(R.layout.variables_checked_listview);
                        AdsUtils.addAdsToView(this, R.id.root_layout);

                        resetAdapter();

                        ListView listView = getListView();
                        listView.setFocusable(false);
                        listView.setOnItemClickListener(this);
                        // Long-pressing a row opens the menu built in onCreateContextMenu and
                        // handled in onContextItemSelected.
                        registerForContextMenu(listView);

                        ImageButton imgButton = (ImageButton) findViewById(R.id.btn_add);
                        imgButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        actionCreateVariable();
                                }
                                          
                       });
                        
                        ImageButton moreButton = (ImageButton) findViewById(R.id.btn_more);
                        moreButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The "more" button opens the same options menu that
                                        // onCreateOptionsMenu fills.
                                        openOptionsMenu();
                                }
                                          
                       });
		}
		catch (Exception e) {
			ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
		}
	}

	/**
	 * Fetches a fresh list from the controller and wraps it in a new adapter, so mVariables and
	 * the displayed rows always match afterwards. Used after changes that replace or clear many
	 * entries in the map.
	 */
	protected void resetAdapter() {
		CalcMemSingleton app = getApp();

		if (mAdapter != null) {
			mAdapter = null;
		}

		mVariables = app.getController().getVariablesAsList();

		mAdapter = new CalcVariableAdapter(this, R.layout.variable_checked_item, mVariables);
		setListAdapter(mAdapter);
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.variables, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CalcMemSingleton app = getApp();
		try {
			// Unknown ids fall through and still return true; any exception from an action is
			// offered to ErrorUtils.
			switch (item.getItemId()) {
			case R.id.mnu_remove_selected:
				actionRemoveSelectedElements();
				break;
			case R.id.mnu_check_all:
				chkCheckAll();
				break;
			case R.id.mnu_uncheck_all:
				chkUncheckAll();
				break;
			case R.id.mnu_toggle_checked:
				chkToggleChecked();
				break;
			case R.id.mnu_export:
				functionExport();
				break;
			case R.id.mnu_import:
				functionImport();
				break;
			case R.id.mnu_add:
				actionCreateVariable();
				break;
			case R.id.mnu_remove_all:
				actionRemoveAll();
				break;
			}
		}
		catch (Exception e) {
			ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
		}
		return true;
	}

	/**
	 * Asks an OpenIntents file picker for a file; the chosen path comes back in onActivityResult
	 * as ACTIVITY_PICK_FILE. If no app handles the action, a toast explains why and the market
	 * page for the file manager is opened.
	 */
	protected void functionImport() {
		CalcMemSingleton app = getApp();
		String title = getString(R.string.app_name);
		title += " - " + getString(R.string.mnu_history_import);

		File dir = new File(app.getLastSelectedDirectory());
		String filename = app.getLastHistoryExportFilename();
		File file = new File(dir, filename);

		Intent i = new Intent("org.openintents.action.PICK_FILE");
		i.putExtra("org.openintents.extra.TITLE", title);
		i.putExtra("org.openintents.extra.BUTTON_TEXT", getResources().getString(R.string.ok));

		try {
			startActivityForResult(i, ACTIVITY_PICK_FILE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.folder_io_file_manager_required, Toast.LENGTH_LONG).show();
			app.openAndroidMarket(this, "details?id=org.openintents.filemanager");
		}

	}

	protected void functionExport() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		// Export opens the dialog only when the controller has variables. Otherwise the
		// menu item does nothing.
		if (!app.getController().getVariables().isEmpty()) {
			Intent intent = new Intent(this, SaveAsDialog.class);
			startActivity(intent);
		}
	}

	/**
	 * Flips every variable in the controller's map, so with a checked and b unchecked the result
	 * is a unchecked and b checked; the adapter then redraws the checkboxes from isSelected.
	 */
	protected void chkToggleChecked() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> variables = app.getController().getVariables();
		for (CalcVariable item : variables.values()) {
			item.setSelected(!item.isSelected());
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void chkUncheckAll() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> variables = app.getController().getVariables();
		for (CalcVariable item : variables.values()) {
			item.setSelected(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void chkCheckAll() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> variables = app.getController().getVariables();
		for (CalcVariable item : variables.values()) {
			item.setSelected(true);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Selected items are collected into a separate list first, so the map is not modified while
	 * its values are being iterated. Entries are removed by name key, then the adapter is rebuilt.
	 */
	protected void actionRemoveSelectedElements() {
		List<CalcVariable> selectedItems = retrieveSelectedElements();

		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> variables = app.getController().getVariables();
		for (CalcVariable item : selectedItems) {
			String name = item.getName();
			variables.remove(name);
		}

		resetAdapter();
	}

	protected void actionRemoveAll() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> vars = app.getController().getVariables();
		vars.clear();
		resetAdapter();
	}

	/** Setup context menu */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.variables_contextual, menu);
		menu.setHeaderTitle(R.string.title_action);
	}

	// context menu item selected
	public boolean onContextItemSelected(MenuItem item) {
		CalcMemSingleton app = getApp();

		try {
			item.setChecked(true);
			int id = item.getItemId();

			// The position from the menu info is the adapter position, which indexes mVariables
			// directly.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int position = info.position;
			CalcVariable calcVariable = mVariables.get(position);

			switch (id) {
			case R.id.mnu_clone_this_item:
				actionCloneVariable(calcVariable);
				return true;
			case R.id.mnu_remove_this_item:
				// Removes the entry from both the controller map and mVariables, so a redraw is
				// enough and no rebuild is needed.
				CalcController ctrl = app.getController();
				Map<String, CalcVariable> vars = ctrl.getVariables();
				vars.remove(calcVariable.getName());
				mVariables.remove(calcVariable);
				mAdapter.notifyDataSetChanged();
				return true;
			case R.id.mnu_edit_this_item:
				actionEditVariable(calcVariable);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		catch (Exception e) {
			ErrorUtils.askToSendExceptionToDevelopers(getApp().getFullTitle(), e, this, mGuiHandler);
			return true;
		}
	}

	/**
	 * A variable whose expression is just a number returns its name, while any other returns its
	 * expression text: x with "3" gives "x", y with "2*x" gives "2*x". Either way the activity
	 * then finishes.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		CalcVariable calcVariable = mVariables.get(position);
		if (calcVariable.isExpressionNumericValue())
			returnResult("txt", calcVariable.getName());
		else
			returnResult("txt", calcVariable.getExpression());
	}

	/**
	 * The order of the returned list follows the iteration order of the map's values.
	 */
	protected List<CalcVariable> retrieveSelectedElements() {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		Map<String, CalcVariable> variables = app.getController().getVariables();
		List<CalcVariable> selectedElements = new ArrayList<CalcVariable>();

		for (CalcVariable item : variables.values()) {
			if (item.isSelected()) {
				selectedElements.add(item);
			}
		}
		return selectedElements;
	}

	/**
	 * Opens the editor prefilled with the variable's data under a new name with "_2" appended, so
	 * "rate" becomes "rate_2". The clone result path only adds, so the original stays in the map.
	 */
	protected void actionCloneVariable(CalcVariable calcVar) {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		app.setLastEditedVariableName(calcVar.getName());

		Intent intent = new Intent(this, EditVariableActivity.class);

		intent.putExtra("name", calcVar.getName() + "_2");
		intent.putExtra("value", calcVar.getExpression());
		intent.putExtra("isFormula", "true");
		intent.putExtra("description", calcVar.getDescription());

		startActivityForResult(intent, ACTIVITY_CLONE_VARIABLE);
	}

	/**
	 * The original name is stored in the app so that onActivityResult can remove the old entry
	 * before adding the edited one. Renaming "a" to "b" therefore removes "a" and adds "b".
	 */
	protected void actionEditVariable(CalcVariable calcVar) {
		CalcMemSingleton app = CalcMemSingleton.getInstance(getApplication());
		app.setLastEditedVariableName(calcVar.getName());

		Intent intent = new Intent(this, EditVariableActivity.class);

		intent.putExtra("name", calcVar.getName());
		intent.putExtra("value", calcVar.getExpression());
		intent.putExtra("isFormula", "true");
		intent.putExtra("description", calcVar.getDescription());

		startActivityForResult(intent, ACTIVITY_EDIT_VARIABLE);
	}

	/**
	 * Opens the editor with empty fields; its result is handled as ACTIVITY_ASSIGN_VARIABLE.
	 */
	protected void actionCreateVariable() {
		Intent intent = new Intent(this, EditVariableActivity.class);

		intent.putExtra("name", "");
		intent.putExtra("value", "");
		intent.putExtra("isFormula", "true");
		intent.putExtra("description", "");

		startActivityForResult(intent, ACTIVITY_ASSIGN_VARIABLE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		CalcMemSingleton app = getApp();
		CalcController ctrl = app.getController();
		
		switch (requestCode) {
		// Results are applied only when they are OK, carry an intent and have a "value" extra.
		// mVariables is then cleared and refilled in place, so the existing adapter, which holds
		// that same list, sees the change.
		case ACTIVITY_EDIT_VARIABLE: {
			if (resultCode == RESULT_OK && intent != null && intent.getStringExtra("value") != null) {
				String name = intent.getStringExtra("name").trim();
				String value = intent.getStringExtra("value").trim();
				String description = intent.getStringExtra("description").trim();

				app.getController().getVariables().remove(app.getLastEditedVariableName());
				app.getController().addVariable(name, value, description);

				mVariables.clear();
				mVariables.addAll(app.getController().getVariablesAsList());
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		case ACTIVITY_CLONE_VARIABLE: {
			if (resultCode == RESULT_OK && intent != null && intent.getStringExtra("value") != null) {
				String name = intent.getStringExtra("name").trim();
				String value = intent.getStringExtra("value").trim();
				String description = intent.getStringExtra("description").trim();

				// No prior removal here, so cloning keeps the source variable alongside the new
				// one.
				app.getController().addVariable(name, value, description);

				mVariables.clear();
				mVariables.addAll(app.getController().getVariablesAsList());
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
                case ACTIVITY_ASSIGN_VARIABLE: {
                        if (resultCode == RESULT_OK && intent != null && intent.getStringExtra("value") != null) {
                                String name = intent.getStringExtra("name").trim();
                                String value = intent.getStringExtra("value").trim();
                                String description = intent.getStringExtra("description").trim();

                                app.getController().addVariable(name, value, description);

                                mVariables.clear();
                                mVariables.addAll(app.getController().getVariablesAsList());
                                mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
		case ACTIVITY_PICK_FILE:
			// The picked URI's path is treated as a local file path. An existing file is loaded
			// into the controller and then saved to the default file so the import persists, and
			// finally the adapter is rebuilt. Load errors are shown in a dialog.
			if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
				String fullFilename = intent.getData().getPath();
				File file = new File(fullFilename);
				if (file.exists()) {
					try {
						ctrl.loadVariablesFromDisk(this, file);
						ctrl.storeVariablesToDisk(this, ctrl.getDefaultFileForVariables());
						resetAdapter();
					}
					catch (Exception ex) {
						DialogUtils.displayErrorMessage(this, ex.getLocalizedMessage());
					}
				}
				else {
					// A missing file produces a toast with the path placed into the resource's
					// message template.
					String msgTemplate = getString(R.string.file_does_not_exists);
					String message = MessageFormat.format(msgTemplate, fullFilename);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onPause() {
            // Variables are saved on every pause, so changes made here survive the activity being
            // stopped or killed; a save failure is only toasted.
            super.onPause();
            
            CalcMemSingleton app = getApp();
            CalcController ctrl = app.getController();
            
            try {
                ctrl.storeVariablesToDisk(this, ctrl.getDefaultFileForVariables());
            } 
            catch (Exception e) {
                DialogUtils.toastErrorMessage(this, e);
            }
	}
        
	/**
	 * Sets RESULT_OK with a single extra and finishes the activity; onItemClick uses the key
	 * "txt". The method always returns true.
	 */
	protected boolean returnResult(String key, String val) {
		Intent intent = new Intent();
		intent.putExtra(key, val);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
}
