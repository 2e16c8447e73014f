/*
 * A folder picker that starts at the external storage root and lists only subfolders: tapping one
 * goes down a level, the back icon goes up, the add icon creates a "sample" folder, and confirm
 * saves the current path. currentPath, depth and myList are shared by every handler; each move
 * rebuilds myList from the new folder's listing and attaches the adapter again so the list
 * redraws. depth counts the levels below the start, so going back stops at the starting folder.
 * Confirm saves through SessionManagement's setChecked and setPath and then dismisses the dialog.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelrenix.reoverdeletedphotos2018.R;

public class CustomDialogClass extends Dialog {
        public Activity activity;
        public Dialog dialog;
        public Button yes, no;
        public TextView storage_txt;
        ImageView backButton, addButton;
        /**
         * Number of levels below the starting folder; it goes up on each tap, down on each back
         * press, and the back icon does nothing at 0.
         */
        int depth = 0;
        File currentDir;
        File[] currentFiles;
        ListView listView;
        ArrayAdapter<String> adapter;
        /**
         * Backing list of the adapter; it is cleared and refilled in place rather than replaced,
         * so the adapter keeps seeing it.
         */
        public List<String> myList = new ArrayList<String>();
        /**
         * Starts with no trailing slash; each tap adds "/" + name + "/", so "/storage/emulated/0"
         * becomes "/storage/emulated/0/Music/".
         */
        String currentPath = Environment.getExternalStorageDirectory().toString();

        public CustomDialogClass(Activity a) {
                super(a);
                this.activity = a;
        }

        @SuppressLint("ResourceType")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // A window feature has to be requested before setContentView, so this order must
                // stay.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Removes the default dialog window background so that only the layout's own
                // content shows.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setContentView(R.layout.custdiloge);
                yes = findViewById(R.id.confrom_btn);
                no = findViewById(R.id.btn_cancel);
                storage_txt = findViewById(R.id.path_text);
                backButton = findViewById(R.id.back);
                addButton = findViewById(R.id.add);
                listView = findViewById(R.id.list);
                storage_txt.setText(currentPath);
                currentDir = new File(currentPath);
                currentFiles = currentDir.listFiles();
                // Only subfolders are listed, because the dialog picks a folder, not a file. A
                // folder that cannot be listed (listFiles gives null) shows none.
                for (int i = 0; currentFiles != null && i < currentFiles.length; i++) {
                        if (currentFiles[i].isDirectory()) {
                                myList.add(currentFiles[i].getName());
                        }
                }
                // The adapter wraps myList, so every later refill of myList changes what the list
                // shows.
                adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, myList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                depth++;
                                // The item is the folder name that was added to myList, so this
                                // appends one path level.
                                currentPath = currentPath + "/" + parent.getItemAtPosition(position) + "/";
                                storage_txt.setText(currentPath);
                                myList.clear();
                                currentDir = new File(currentPath);
                                currentFiles = currentDir.listFiles();
                                for (int i = 0; currentFiles != null && i < currentFiles.length; i++) {
                                        if (currentFiles[i].isDirectory()) {
                                                myList.add(currentFiles[i].getName());
                                        }
                                }
                                // Attaching the same adapter again makes the ListView redraw from
                                // the refilled myList.
                                listView.setAdapter(adapter);
                        }
                });
                backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                int count = 1;
                                // At depth 0 the path is the starting folder, so nothing above
                                // external storage can be reached.
                                if (depth != 0) {
                                        depth--;
                                        // strip the last path segment including its trailing slash
                                        for (int j = currentPath.length() - 2; j >= 0; j--) {
                                                if (currentPath.charAt(j) != '/')
                                                        count++;
                                                else {
                                                        count++;
                                                        break;
                                                }
                                        }
                                        // From "/storage/emulated/0/Music/" the scan counts the
                                        // trailing slash, five letters and the slash before them,
                                        // so count is 7 and the path goes back to
                                        // "/storage/emulated/0".
                                        currentPath = currentPath.substring(0, currentPath.length() - count);
                                        storage_txt.setText(currentPath);
                                        myList.clear();
                                        currentDir = new File(currentPath);
                                        currentFiles = currentDir.listFiles();
                                        for (int i = 0; i < currentFiles.length; i++) {
                                                if (currentFiles[i].isDirectory()) {
                                                        myList.add(currentFiles[i].getName());
                                                }
                                        }
                                        listView.setAdapter(adapter);
                                }
                        }
                });
                addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Create folder");
                                builder.setMessage("Create a new folder with name sample?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                boolean flag = false;
                                                // The folder name is always "sample", created inside
                                                // the folder being shown.
                                                File folder = new File(currentPath, "sample");
                                                if (!folder.exists()) {
                                                        // mkdir creates one level only; flag stays false
                                                        // both when the folder already exists and when mkdir
                                                        // fails, and both cases show the same toast.
                                                        flag = folder.mkdir();
                                                }
                                                if (flag) {
                                                        myList.clear();
                                                        currentDir = new File(currentPath);
                                                        currentFiles = currentDir.listFiles();
                                                        for (int i = 0; i < currentFiles.length; i++) {
                                                                if (currentFiles[i].isDirectory()) {
                                                                        myList.add(currentFiles[i].getName());
                                                                }
                                                        }
                                                        listView.setAdapter(adapter);
                                                } else {
                                                        Toast.makeText(getContext(), "Already Exist", Toast.LENGTH_SHORT).show();
                                                }
                                                // The dialog here is the confirmation alert, so only
                                                // that closes and the picker stays open.
                                                dialog.cancel();
                                        }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                        }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                        }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                SessionManagement session = new SessionManagement(getContext());
                                session.setChecked(true);
                                // A slash is added when missing, so the saved path always ends in
                                // "/"; the starting root is saved as "/storage/emulated/0/".
                                session.setPath(currentPath.endsWith("/") ? currentPath : currentPath + "/");
                                // Dismissing fires any OnDismissListener the owner registered,
                                // which lets it reread the saved path.
                                dismiss();
                        }
                });
                no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Closes without writing anything, so the folder saved earlier
                                // stays in effect.
                                dismiss();
                        }
                });
        }
}
