/*
 * Dialog that lets the user browse folders from the external storage root, create a folder named
 * sample in the current one, and save the current folder as the chosen path. currentPath, depth
 * and myList hold the browsing state: each move rebuilds myList from the subfolders of currentPath
 * and sets the adapter again, depth counts moves down so back stops at the start folder, and
 * confirming saves currentPath with a trailing slash and dismisses the dialog.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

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

    public Dialog dialog;

    public Button yes, no;

    public TextView storage_txt;

    public Activity activity;


    ListView listView;

    ArrayAdapter<String> adapter;

    File currentDir;

    File[] currentFiles;

    ImageView backButton, addButton;

    /**
     * Number of folders descended from the start path; back does nothing at zero, so browsing
     * never goes above the external storage root.
     */
    int depth = 0;

    /**
     * Backing list of the adapter, which wraps this list itself, so it is cleared and refilled in
     * place on every move.
     */
    public List<String> myList = new ArrayList<>();

    String currentPath = Environment.getExternalStorageDirectory().toString();

    public CustomDialogClass(Activity a) {
        super(a);
        this.activity=a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, which Android enforces for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the layout's own background visible.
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

        // listFiles gives null for a folder that cannot be listed; it then shows no folder.
        currentFiles = currentDir.listFiles();

        // Only subfolders are listed, since the dialog picks a folder, not a file.
        for (int i = 0; currentFiles != null && i < currentFiles.length; i++) {

            if (currentFiles[i].isDirectory()) {

                    myList.add(currentFiles[i].getName());
            }
        }

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, myList);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                depth++;

                // A tapped folder is appended with slashes on both sides: from
                // "/storage/emulated/0", tapping DCIM gives "/storage/emulated/0/DCIM/", and a
                // further tap on Camera gives ".../DCIM//Camera/", whose doubled slash File
                // collapses.
                currentPath = currentPath + "/" + adapterView.getItemAtPosition(i) + "/";

                storage_txt.setText(currentPath);

                myList.clear();

                currentDir = new File(currentPath);

                currentFiles = currentDir.listFiles();


                for (int i1 = 0; currentFiles != null && i1 < currentFiles.length; i1++) {

                    if (currentFiles[i1].isDirectory()) {

                            myList.add(currentFiles[i1].getName());
                    }
                }

                // Setting the same adapter again makes the list redraw from the refilled myList.
                listView.setAdapter(adapter);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (depth != 0) {

                    depth--;

                    // strip the last path segment, including its separator
                    int index = currentPath.length() - 2;

                    // index starts before the trailing slash and size counts the characters to
                    // drop, trailing slash included; the loop walks back to the previous slash and
                    // counts it too. For "/storage/emulated/0/DCIM/", DCIM adds four and the two
                    // slashes two, so size is 6 and the path returns to "/storage/emulated/0".
                    int size = 1;

                    while (index >= 0) {

                        if (currentPath.charAt(index) == '/') {

                            size++;
                            break;
                        } else {
                            index--;
                            size++;
                        }
                    }

                    currentPath = currentPath.substring(0, currentPath.length() - size);

                    storage_txt.setText(currentPath);

                    myList.clear();

                    currentDir = new File(currentPath);

                    currentFiles = currentDir.listFiles();


                    for (int i1 = 0; i1 < currentFiles.length; i1++) {

                        if (currentFiles[i1].isDirectory()) {

                                myList.add(currentFiles[i1].getName());
                        }
                    }

                    listView.setAdapter(adapter);
                }

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                alert.setTitle("Create folder");

                alert.setMessage("Create a new folder with name sample?");

                alert.setCancelable(true);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        // The new folder always has the fixed name sample, inside the folder being
                        // shown.
                        File file = new File(currentPath, "sample");

                        boolean wasSuccessful = false;

                        if (!file.exists()) {

                            wasSuccessful = file.mkdir();
                        }

                        // wasSuccessful stays false both when sample already exists and when mkdir
                        // fails, and either case shows the same toast.
                        if (wasSuccessful) {

                            myList.clear();

                            currentDir = new File(currentPath);

                            currentFiles = currentDir.listFiles();


                            for (int i1 = 0; i1 < currentFiles.length; i1++) {

                                if (currentFiles[i1].isDirectory()) {

                                        myList.add(currentFiles[i1].getName());
                                }
                            }

                            listView.setAdapter(adapter);

                        }else {

                            Toast.makeText(getContext(), "Already Exist",Toast.LENGTH_SHORT).show();
                        }

                        dialogInterface.cancel();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.cancel();
                    }
                });

                alert.create().show();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SessionManagement session = new SessionManagement(getContext());
                session.setChecked(true);
                // The start path has no trailing slash while paths after a tap end with one, so
                // the saved path always ends with a slash: "/storage/emulated/0" is saved as
                // "/storage/emulated/0/".
                session.setPath(currentPath.endsWith("/") ? currentPath : currentPath + "/");

                // Dismissing fires any dismiss listener set by the opening screen, which can then
                // read the saved path.
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
