/*
 * Writes a converted picture into a chosen saved game world. It receives block ids, damage values
 * and the grid size as intent extras and lists the worlds WorldsManager finds. A tap on a world
 * runs an ImportTask, whose background thread calls buildInWorld, which passes the world folder to
 * ChunksManager.build. When the copy box is ticked, the folder is first duplicated under a random
 * name and renamed, and the build goes into that copy. The task is registered with
 * ImportTaskHelper under the key "task", and the activity is attached there in onCreate and
 * detached in onDestroy.
 */
package com.talderex.photocrafter.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocrafter.Dialog.ImportDialogFragment;
import com.talderex.photocrafter.Entity.ImportTaskHelper;
import com.talderex.photocrafter.Manager.ChunksManager;
import com.talderex.photocrafter.Manager.WorldsManager;
import com.talderex.photocrafter.R;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImportActivity extends AppCompatActivity {

	private WorldsManager worldsManager;
	private ChunksManager chunksManager;
	/**
	 * Block ids and damage values from the intent, passed unchanged with rows and columns to each
	 * ChunksManager.build call; a missing extra leaves them null, and a missing rows or columns
	 * extra gives 0.
	 */
	private ArrayList<Integer> blocksArray;
	private ArrayList<Integer> damageArray;
	private int rows;
	private int columns;
	/**
	 * The adapter's own backing list, so updateListOfWorlds edits it in place for the adapter to
	 * see the change.
	 */
	private List<String> namesList;
	private ArrayAdapter<String> adapter;
	private ImportDialogFragment dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		worldsManager = new WorldsManager();
		chunksManager = new ChunksManager();

		blocksArray = getIntent().getIntegerArrayListExtra("blocksArray");
		damageArray = getIntent().getIntegerArrayListExtra("damageArray");
		rows = getIntent().getIntExtra("rows", 0);
		columns = getIntent().getIntExtra("columns", 0);
		// initGUI reads worldsManager, so both managers must be created before this call.
		initGUI();

		ImportTaskHelper.getInstance().attach("task", this);

		AppSingleton.tracker().setScreenName("ImportActivity");
		AppSingleton.tracker().send(new HitBuilders.AppViewBuilder().build());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume so worlds added while the activity was hidden show up.
		worldsManager.updateWorldsList();
		updateListOfWorlds();
	}

	private void updateListOfWorlds() {
		// Posted to the UI thread because buildInWorld calls this from the task's background
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared and refilled rather than replaced, since the adapter holds this exact
				// list; the order follows the map's key set.
				namesList.clear();
				namesList.addAll(worldsManager.getWorldsNameFolderMap().keySet());
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initGUI() {
		final CheckBox createCopyCheck = findViewById(R.id.check_create_copy_btn);

		ListView listView = findViewById(R.id.worldList);
		namesList = new ArrayList<>(worldsManager.getWorldsNameFolderMap().keySet());
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, namesList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				// Rows use the built-in simple_list_item_1 TextView, so its text is the world name
				// that serves as the map key.
				String worldName = ((TextView) itemClicked).getText().toString();

				boolean needCopy = false;
				if (createCopyCheck.isChecked()) {
					needCopy = true;
				}

				ImportTask importTask = new ImportTask(worldName, needCopy, ImportActivity.this);

				ImportTaskHelper.getInstance().addTask("task", importTask, ImportActivity.this);

				importTask.execute();
			}
		});
	}

	/**
	 * Runs on the ImportTask background thread; UI work here goes through runOnUiThread. Returns
	 * false when the import failed.
	 */
	public boolean buildInWorld(String worldName, boolean needCopy) {
		if (needCopy) {
			try {

				// If the name is no longer in the map this is null, and new File(null) throws the
				// NullPointerException caught below.
				String oldPath = worldsManager.getWorldsNameFolderMap().get(worldName);
				// The copy gets a new folder named by 11 random lowercase letters and digits under
				// the worlds directory on external storage.
				String copyFolderPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/" + generateString(11);
				worldsManager.copyWorld(new File(oldPath), new File(copyFolderPath));

				// Renames the copy's level to the original name plus " copy", so "Island" becomes
				// "Island copy" and the two differ in the list.
				worldsManager.renameLevel(copyFolderPath, worldName + " copy");

				// Refreshes the list so the copy appears before the build starts.
				worldsManager.updateWorldsList();
				updateListOfWorlds();

				chunksManager.build(copyFolderPath, blocksArray, damageArray, rows, columns);

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (NullPointerException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ImportActivity.this, R.string.try_to_update_mcpe, Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
		} else {
			try {
				// Without a copy, the picture is written straight into the chosen world's own
				// folder.
				chunksManager.build(worldsManager.getWorldsNameFolderMap().get(worldName), blocksArray, damageArray, rows, columns);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (NullPointerException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ImportActivity.this, R.string.try_to_update_mcpe, Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
		}
		return true;
	}

	/**
	 * Each of the length characters is drawn from 36 symbols, the letters a to z and the digits;
	 * with length 11 there are 36^11 possible names.
	 */
	public static String generateString(int length) {
		Random rng = new Random();
		String characters = "qwertyuiopasdfghjklzxcvbnm1234567890";
		char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			text[i] = characters.charAt(rng.nextInt(characters.length()));
		}
		return new String(text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_import, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImportTaskHelper.getInstance().detach("task");
	}

	public class ImportTask extends AsyncTask<Void, Void, Boolean> {

		private ImportActivity activity;
		private String worldName;
		private boolean needCopy;

		public ImportTask(String worldName, boolean needCopy, ImportActivity activity) {
			this.activity = activity;
			this.worldName = worldName;
			this.needCopy = needCopy;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			// Runs on the background thread; the boolean from buildInWorld reaches onPostExecute
			// as done.
			return buildInWorld(worldName, needCopy);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the outer activity's dialog field so onPostExecute can dismiss it; touching
			// outside does not close it.
			dialog = new ImportDialogFragment.Builder().setMessage("Importing..")
					.setCancelableOnTouchOutside(false).build();
			dialog.setTask(this);
			dialog.show(activity.getFragmentManager(), "task_progress");
		}

		@Override
		protected void onPostExecute(Boolean done) {
			super.onPostExecute(done);
			dialog.dismiss(activity.getFragmentManager());
			dialog = null;

			Toast.makeText(ImportActivity.this, done ? "DONE" : "Error", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Replaces the activity whose fragment manager onPreExecute and onPostExecute use.
		 */
		public void attach(ImportActivity activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}
	}
}
