/*
 * Lets the user pick a folder on external storage, starting at the storage root. Tapping a row
 * enters that folder, the back image climbs one level, the add image creates a folder named
 * "sample" in the current folder, and the confirm button saves the current path through
 * SessionManagement before closing. All handlers share currentPath, depth and myList. After each
 * move the folder is listed again into myList, which backs the single ArrayAdapter, and that
 * adapter is set on the list again so the rows are redrawn.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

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

    ArrayAdapter<String> adapter;
    public Activity activity;
    ImageView addImage;
    ImageView backImage;
    File currentDir;
    File currentFiles[];
    /**
     * Number of folders entered below the starting path. The back image does nothing at 0, so
     * browsing never climbs above the storage root.
     */
    int depth = 0;
    public Dialog dialog;
    ListView listView;
    /**
     * Backing list of the adapter. Handlers clear and refill this same list object rather than
     * replacing it, so the adapter keeps reading it.
     */
    public List<String> myList = new ArrayList<>();
    public Button no;
    /**
     * Folder currently shown. It starts at the external storage root and gets "/" + name + "/"
     * appended on each descent.
     */
    String currentPath = Environment.getExternalStorageDirectory().toString();
    public TextView storage_txt;
    public Button yes;


    /**
     * Only keeps the activity. Views are found and wired in onCreate, which runs when the dialog
     * is first shown.
     */
    public CustomDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default dialog background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custdiloge);
        this.yes = findViewById(R.id.confrom_btn);
        this.no = findViewById(R.id.btn_cancel);
        this.storage_txt = findViewById(R.id.path_text);
        this.backImage = findViewById(R.id.back);
        this.addImage = findViewById(R.id.add);
        this.listView = findViewById(R.id.list);
        this.storage_txt.setText(this.currentPath);
        this.currentDir = new File(this.currentPath);
        // Files are skipped; only directory names go into myList. A folder that cannot be listed
        // (listFiles gives null) shows none.
        this.currentFiles = this.currentDir.listFiles();
        for (int i = 0; this.currentFiles != null && i < this.currentFiles.length; i++) {
            if (this.currentFiles[i].isDirectory()) {
                this.myList.add(this.currentFiles[i].getName());
            }
        }
        // simple_list_item_1 shows each folder name as one line of text, read straight from
        // myList.
        this.adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, this.myList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomDialogClass.this.depth++;
                // With root R, tapping "Music" gives "R/Music/", and tapping "Pop" there gives
                // "R/Music//Pop/".
                CustomDialogClass.this.currentPath = CustomDialogClass.this.currentPath + "/" + parent.getItemAtPosition(position) + "/";
                CustomDialogClass.this.storage_txt.setText(CustomDialogClass.this.currentPath);
                CustomDialogClass.this.myList.clear();
                CustomDialogClass.this.currentDir = new File(CustomDialogClass.this.currentPath);
                CustomDialogClass.this.currentFiles = CustomDialogClass.this.currentDir.listFiles();
                for (int i = 0; CustomDialogClass.this.currentFiles != null && i < CustomDialogClass.this.currentFiles.length; i++) {
                    if (CustomDialogClass.this.currentFiles[i].isDirectory()) {
                        CustomDialogClass.this.myList.add(CustomDialogClass.this.currentFiles[i].getName());
                    }
                }
                // Setting the same adapter again makes the ListView rebuild its rows from the
                // refilled myList.
                CustomDialogClass.this.listView.setAdapter(CustomDialogClass.this.adapter);
            }
        });
        this.backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At depth 0 the tap is ignored.
                if (CustomDialogClass.this.depth != 0) {
                    CustomDialogClass.this.depth--;
                    // count the characters of the last path segment, including its slashes
                    int i = 1;
                    // The scan starts at length - 2 to step over the trailing slash, which the
                    // initial i = 1 already counts. For "R/Music/" it counts "Music" (i = 6), then
                    // the slash before it (i = 7), and the substring drops "/Music/" to leave "R".
                    // From "R/Music//Pop/" it drops "/Pop/" and leaves "R/Music/".
                    for (int e = CustomDialogClass.this.currentPath.length() - 2; e >= 0; e--) {
                        if (CustomDialogClass.this.currentPath.charAt(e) == '/') {
                            i++;
                            break;
                        }
                        i++;
                    }
                    CustomDialogClass.this.currentPath = CustomDialogClass.this.currentPath.substring(0, CustomDialogClass.this.currentPath.length() - i);
                    CustomDialogClass.this.storage_txt.setText(CustomDialogClass.this.currentPath);
                    CustomDialogClass.this.myList.clear();
                    CustomDialogClass.this.currentDir = new File(CustomDialogClass.this.currentPath);
                    CustomDialogClass.this.currentFiles = CustomDialogClass.this.currentDir.listFiles();
                    for (int i2 = 0; i2 < CustomDialogClass.this.currentFiles.length; i2++) {
                        if (CustomDialogClass.this.currentFiles[i2].isDirectory()) {
                            CustomDialogClass.this.myList.add(CustomDialogClass.this.currentFiles[i2].getName());
                        }
                    }
                    CustomDialogClass.this.listView.setAdapter(CustomDialogClass.this.adapter);
                }
            }
        });
        this.addImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation first, and the new folder's name is fixed to "sample".
                AlertDialog.Builder dialog = new AlertDialog.Builder(CustomDialogClass.this.getContext());
                dialog.setTitle("Create folder");
                dialog.setMessage("Create a new folder with name sample?");
                dialog.setCancelable(true);
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(CustomDialogClass.this.currentPath, "sample");
                        // Short-circuit means mkdir runs only when nothing named sample exists.
                        // Any false result, whether an existing entry or a failed mkdir, shows the
                        // "Already Exist" toast.
                        boolean success = !file.exists() && file.mkdir();
                        // On success the current folder is listed again so the new folder appears.
                        if (success) {
                            CustomDialogClass.this.myList.clear();
                            CustomDialogClass.this.currentDir = new File(CustomDialogClass.this.currentPath);
                            CustomDialogClass.this.currentFiles = CustomDialogClass.this.currentDir.listFiles();
                            for (int i = 0; i < CustomDialogClass.this.currentFiles.length; i++) {
                                if (CustomDialogClass.this.currentFiles[i].isDirectory()) {
                                    CustomDialogClass.this.myList.add(CustomDialogClass.this.currentFiles[i].getName());
                                }
                            }
                            CustomDialogClass.this.listView.setAdapter(CustomDialogClass.this.adapter);
                        } else {
                            Toast.makeText(CustomDialogClass.this.getContext(), "Already Exist", Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.create().show();
            }
        });
        this.yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves two values through SessionManagement: a checked flag set to true, and the
                // chosen folder.
                SessionManagement sessionManagement = new SessionManagement(CustomDialogClass.this.getContext());
                sessionManagement.setChecked(true);
                // The stored path always ends with one slash. "R", reached after climbing back, is
                // stored as "R/", while "R/Music/" is kept as is.
                sessionManagement.setPath(CustomDialogClass.this.currentPath.endsWith("/") ? CustomDialogClass.this.currentPath : CustomDialogClass.this.currentPath + "/");
                CustomDialogClass.this.dismiss();
            }
        });
        this.no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without saving anything.
                CustomDialogClass.this.dismiss();
            }
        });
    }

}
