/*
 * A directory picker that stores the chosen folder's path in preferences under the key passed in
 * the "filedir" extra. It starts at the filesystem root and lists only subdirectories. A tap
 * descends into a row, Back climbs one level, and a long press saves that row's canonical path.
 * The options menu saves "/" instead. Both selection paths finish with RESULT_OK when the stored
 * value changes and RESULT_CANCELED when it already matched. currentParent and currentFiles hold
 * the browsing position. Every navigation step replaces both and then rebuilds the list through
 * getFileDir and inflateListView.
 */
package com.obbetia.dcling.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obbetia.dcling.R;
import com.obbetia.dcling.util.Log;
import com.obbetia.dcling.util.SharePreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExplorerActivity extends Activity {
    private File currentParent;
    private File[] preFiles;
    private File preParent;
    private ListView lvFiles;
    private boolean backevent = false;
    /**
     * Preference key being edited, taken from the "filedir" extra; it also selects the title.
     */
    private String whichDir;

    private SharePreferencesUtil preferencesUtil;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesUtil = new SharePreferencesUtil(this);
        setContentView(R.layout.sdfile);

        lvFiles = (ListView) findViewById(R.id.sdlv);
        Intent intent = getIntent();
        // The extra is compared against three preference keys to pick a title; a value matching
        // none of them keeps the default title.
        if (intent.hasExtra("filedir")) {
            whichDir = intent.getStringExtra("filedir");
            if (whichDir.equals(SharePreferencesUtil.KEY_IMG_ROOT))
                setTitle(getResources().getString(R.string.file_explorer_image));
            if (whichDir.equals(SharePreferencesUtil.KEY_ADO_ROOT))
                setTitle(getResources().getString(R.string.file_explorer_audio));
            if (whichDir.equals(SharePreferencesUtil.KEY_VDO_ROOT))
                setTitle(getResources().getString(R.string.file_explorer_video));
        } else {
            finish();
        }

        // Browsing always begins at the root "/", regardless of the value already stored.
        File sdFile = new File("/");
        if (sdFile.exists()) {
            currentParent = sdFile;
            currentFiles = getFileDir(currentParent.listFiles());
            inflateListView(currentFiles);
        }
        // A long press selects the pressed row's directory. The position indexes currentFiles, so
        // that list must match the rows on screen.
        lvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    String userdir = preferencesUtil.getString(whichDir, "");
                    // If the pressed directory already equals the stored path, nothing is written
                    // and RESULT_CANCELED tells the caller nothing changed.
                    if (userdir.equals(currentFiles.get(position)
                            .getCanonicalPath())) {
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                    }

                    preferencesUtil.putString(whichDir, currentFiles
                            .get(position).getCanonicalPath());

                } catch (IOException e) {
                    e.printStackTrace();
                }

                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        // A tap enters the pressed directory only if listing it returns at least one entry.
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Log.e("selectname", currentFiles.get(position).getName());

                File[] children = currentFiles.get(position).listFiles();
                // A null listing (unreadable) or an empty one shows a toast and stays put. A
                // folder holding only files has entries, so it is entered and then shows an empty
                // list.
                if (children == null || children.length == 0) {

                    Toast.makeText(
                            FileExplorerActivity.this,
                            getResources().getString(
                                    R.string.file_explorer_unaccessable),
                            Toast.LENGTH_LONG).show();
                } else {
                    currentParent = currentFiles.get(position);
                    currentFiles = getFileDir(currentParent.listFiles());
                    inflateListView(currentFiles);
                }
            }
        });
    }

    /**
     * Directories shown as rows, index-aligned with the adapter. Replace it together with a call
     * to inflateListView so positions keep matching.
     */
    private List<File> currentFiles = new ArrayList<File>();

    /**
     * Builds one map per File, with its name under "filename", bound to R.id.listtv in each row.
     * The raw List elements are cast to File.
     */
    private void inflateListView(List files) {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < files.size(); i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            Log.e("fileddirdir", ((File) files.get(i)).getName());
            listItem.put("filename", ((File) files.get(i)).getName());
            try {
                Log.e("fileddirdir",
                        ((File) files.get(i)).getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            listItems.add(listItem);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, listItems,
                R.layout.file_item, new String[] { "filename" },
                new int[] { R.id.listtv });
        lvFiles.setAdapter(adapter);
    }

    /**
     * Below the root, Back moves currentParent to its parent and reloads the list, and the event
     * is not passed to super, so the activity stays open. At "/", super handles Back as usual.
     * Errors while climbing are swallowed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                if (!currentParent.getCanonicalPath().equals("/")) {
                    backevent = true;
                    Log.e("path", currentParent.getAbsolutePath());
                    currentParent = currentParent.getParentFile();
                    currentFiles = getFileDir(currentParent.listFiles());
                    inflateListView(currentFiles);
                }
            } catch (Exception e) {
            }

        }
        // The flag is cleared on each use, so only the key-up that climbed a level skips super.
        if (backevent) {
            backevent = false;
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sdcardmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * No item id is checked, so any menu item stores "/" as the root, unless "/" is already
     * stored.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        String userdir = preferencesUtil.getString(whichDir, "");
        if (userdir.equals("/")) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        preferencesUtil.putString(whichDir, "/");
        setResult(RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps only directories, in the order listFiles returned them; plain files are dropped.
     */
    public List<File> getFileDir(File[] files) {
        List<File> fileDir = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                fileDir.add(file);
                Log.e("getfiledir", file.getName());
            }
        }
        return fileDir;
    }

}
