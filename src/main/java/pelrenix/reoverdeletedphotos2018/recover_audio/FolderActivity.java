/*
 * Lists the audio files of one folder, picked from ListActivity's static lists by the intent's
 * "position" extra, and lets the user select rows, delete the selected files, or copy them into
 * MainActivity.RESTORE_DIR. Selection is kept in step in three places: the check flag on each
 * ImageObject, the paths in selected_path, and the row indexes in selected_position. Restores run
 * in RestoreBackground off the main thread, and the screen is updated when the copy ends. Leaving
 * through back or the toolbar home sends a local "Deleted Paths" broadcast with every path deleted
 * during this visit and the folder name.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cleveroad.androidmanimation.LoadingAnimationView;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelrenix.reoverdeletedphotos2018.R;

public class FolderActivity extends AppCompatActivity {
    /**
     * Set true by delete and false by any row tap. When false, leaving the screen clears
     * selected_path first.
     */
    private boolean clicked = false;
    private LinearLayout btn_layout;
    private LoadingAnimationView progressBar;
    private LinearLayout loading_layout;
    private LinearLayout back_btn;
    private LinearLayout delete_btn;
    private LinearLayout restore_btn;
    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;

    /**
     * Copies a file or a whole directory tree. A directory gets its target created, then each
     * child is copied recursively into the matching child target. A file gets its parent
     * directories created and its bytes streamed across. It throws IOException when a needed
     * directory cannot be created or a stream fails, so the caller can count that item as failed.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the directory we plan to store the file in exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            // The streams close on every way out, an error included.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read gives -1 at end of file, which ends the loop, and each write sends only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Both counters are reset to 0 after each restore, so the percentages and the toast cover only
     * that run.
     */
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * This is the same list object ListActivity.image_path holds for this folder, so removals here
     * change ListActivity's list too. images is built in the same order, and delete removes the
     * same items from both, so index i names the same file in each.
     */
    private ArrayList<String> folder = new ArrayList<>();
    /**
     * Entry count when the screen opened; deletes do not update it.
     */
    private int folder_size = 0;
    /**
     * One row model per path. The adapter's mValues is this same list, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<ImageObject> images=new ArrayList<ImageObject>();
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private int progress = 0;

    /**
     * Every path deleted during this visit, sent back in the "Deleted Paths" broadcast.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<String>();
    /**
     * Paths in tap order. selected_position holds the row indexes of the same items, is removed
     * from by value, and is sorted only at delete time.
     */
    private ArrayList<String> selected_path = new ArrayList<>();
    private ArrayList<Integer> selected_position = new ArrayList<Integer>();

    private String folder_name;

    /**
     * Clears a pending selection unless the last action was a delete, reports the deleted paths
     * and folder name by local broadcast, then closes.
     */
    public void onBackPressed() {
        if (!clicked)
            selected_path.clear();
        Intent intent = new Intent("Deleted Paths");
        intent.putExtra("Deleted List", saved_selected_path);
        intent.putExtra("folder_name", folder_name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        super.onBackPressed();
    }


    private Toolbar toolbar;
    SpotsDialog progressDialog;

    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_audio);

        progressDialog = new SpotsDialog(this, R.style.Custom);

        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        btn_layout = findViewById(R.id.btn_layout);
        btn_layout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar1);
        loading_layout = findViewById(R.id.loading_layout);
        back_btn = findViewById(R.id.back_btn);
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);


        recyclerView = findViewById(R.id.recyclerview);
        // One span gives a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Audios");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Index into ListActivity's image_path and folder lists; 0 when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);
        folder = ListActivity.image_path.get(position);
        for (String path : folder) {
            images.add(new ImageObject(path, false));
        }
        folder_name = ListActivity.folder.get(position);
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, images);
        folder_size = images.size();
        // An empty folder hides the loading panel here, because onBindViewHolder, which hides it
        // otherwise, never runs without rows.
        if (images.size() == 0) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            Toast.makeText(FolderActivity.this, "No image found!", Toast.LENGTH_SHORT).show();

        }
        recyclerView.setAdapter(rec_adapter);

        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps a path and index from being added twice when Select all is
                // tapped again.
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    rec_adapter.mValues.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.VISIBLE);
            }
        });
        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    rec_adapter.mValues.get(i).setCheck(false);
                }
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.GONE);
            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = 0;
                // Positions are sorted so that, removed in ascending order, each index can be
                // shifted by the number already removed. With rows A B C D and positions [3, 1],
                // index 1 (B) goes first, leaving A C D, then index 3 - 1 = 2 (D). Paths and
                // indexes come from separate lists, so both lists lose the same selected items
                // whatever the tap order.
                Collections.sort(selected_position);
                for (String item : selected_path) {
                    File img_file = new File(item);
                    img_file.delete();
                    // Removes by value, not by index, since item is a String.
                    folder.remove(item);
                    images.remove(selected_position.get(count)-count);
                    saved_selected_path.add(item);
                    count++;
                }
                clicked = true;
                rec_adapter.notifyDataSetChanged();
                Toast.makeText(FolderActivity.this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
                selected_position.clear();
                selected_path.clear();
                btn_layout.setVisibility(View.GONE);
            }
        });
        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides and disables back_btn while copying. finishRestore shows it again with a
                // new click action.
                loading_layout.setVisibility(View.VISIBLE);
                back_btn.setVisibility(View.INVISIBLE);
                back_btn.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation();
                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Binds each ImageObject to an item_audio1 row that shows the file name, its size in KB and a
     * check mark. Tapping a row toggles its selection and updates the activity's selection lists
     * and the delete/restore bar.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private final Context mContext;
        private int mBackground;
        private List<ImageObject> mValues;

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {
            // Resolves the theme's selectableItemBackground to a resource id once, and that id is
            // applied to every inflated row for touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;
        }

        /**
         * A null list reports zero rows instead of throwing.
         */
        public int getItemCount() {
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The check state is applied again on every bind because RecyclerView reuses holders.
            // A translucent tint plus the check image mark a selected row, and a fully transparent
            // filter clears the tint.
            if (images.get(position).isCheck()) {
                holder.check_img.setVisibility(View.VISIBLE);
                holder.mImageView.setColorFilter(Color.argb(65,64,66,1));
            } else {
                holder.check_img.setVisibility(View.GONE);
                holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            holder.maincard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bind-time index captured by this listener, and it is used
                    // for both mValues and folder, which line up index for index.
                    if(mValues.get(position).isCheck()) {
                        mValues.get(position).setCheck(false);
                        holder.check_img.setVisibility(View.GONE);
                        holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                        selected_path.remove(folder.get(position));
                        // Integer.valueOf makes this remove the value position, not the element at
                        // index position.
                        selected_position.remove(Integer.valueOf(position));
                        if(selected_path.size()!=0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            btn_layout.setVisibility(View.GONE);
                        }
                    } else {
                        mValues.get(position).setCheck(true);
                        holder.check_img.setVisibility(View.VISIBLE);
                        holder.mImageView.setColorFilter(Color.argb(65,64,66,1));
                        selected_path.add(folder.get(position));
                        selected_position.add(position);
                        if(selected_path.size()!=0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            btn_layout.setVisibility(View.GONE);
                        }
                    }
                    // Any tap means a pending selection is cleared again when the screen is left.
                    clicked = false;
                }
            });
            File img_file = new File(mValues.get(position).getPath());
            String audio_name=img_file.getName();

            // Integer division: a 1500-byte file shows "1 KB", and anything under 1024 bytes shows
            // "0 KB".
            long size_kb = img_file.length() / 1024;
            holder.nameText.setText(audio_name);
            holder.sizeText.setText(size_kb + " KB");
            // Hides the loading panel once the first row is bound.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }


        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio1, parent, false);
            view.setBackgroundResource(mBackground);
            return new SimpleStringRecyclerViewAdapter.ViewHolder(view);
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView mImageView;
            public final CardView maincard;
            public final TextView nameText;
            public final TextView sizeText;
            public final ImageView check_img;
            public final View mView;

            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                maincard = view.findViewById(R.id.maincard);
                sizeText = view.findViewById(R.id.sizetext);
                mImageView = view.findViewById(R.id.mImageView1);
                nameText = view.findViewById(R.id.image);
                check_img = view.findViewById(R.id.check_img);
                // Starts hidden; onBindViewHolder shows it for checked rows.
                check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * doInBackground runs restoreFiles on a worker thread, onPostExecute runs finishRestore on the
     * main thread, and onProgressUpdate forwards to updateProgress.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        /**
         * Copies each selected path into MainActivity.RESTORE_DIR under its last path segment,
         * appending ".mp3" when that name contains none of ".mp3", ".wav" or ".aac". For example,
         * "/a/b/rec01" becomes RESTORE_DIR + "rec01.mp3", while "/a/song.wav" keeps its name. The
         * test is contains, so "x.mp3.tmp" also keeps its name. A media-scanner broadcast follows
         * each copy, and a failure on one item counts an error while the loop goes on.
         */
        protected Void restoreFiles(Void... voids) {
            Intent intent_media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            try {
                for (String item: selected_path) {
                    String[] path_name = item.split("/");
                    File file_to_restore = new File(item);
                    String file_extension = "";
                    if (!path_name[path_name.length - 1].contains(".mp3") && !path_name[path_name.length - 1].contains(".wav")
                            && !path_name[path_name.length - 1].contains(".aac")) {
                        file_extension = ".mp3";
                    }
                    // The target path is built by plain string concatenation onto RESTORE_DIR.
                    File file_ext = new File(MainActivity.RESTORE_DIR + path_name[path_name.length - 1] + file_extension);
                    try {
                        copyDirectory(file_to_restore, file_ext);
                        intent_media.setData(Uri.fromFile(file_ext));
                        sendBroadcast(intent_media);

                        count_copied++;
                        // Percent done in integer math: 3 of 4 copied gives 75.
                        progress = (count_copied * 100) / selected_path.size();
                        publishProgress();
                    } catch (Exception except) {
                        count_error++;
                        except.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the main thread after the copy. It shows and enables back_btn again, hides the
         * spinner, reports how many files were copied, resets counters and selection, and unchecks
         * every row. From then on, back_btn opens the system picker for audio content.
         */
        protected void finishRestore(Void result) {
            super.onPostExecute(result);
            count_error = folder_size - count_copied;
            back_btn.setVisibility(View.VISIBLE);
            back_btn.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(FolderActivity.this, count_copied + " Audio Restored to " + MainActivity.RESTORE_DIR, Toast.LENGTH_SHORT).show();

            selected_path.clear();
            selected_position.clear();
            progress = 0;
            count_copied = 0;
            count_error = 0;
            btn_layout.setVisibility(View.GONE);
            for (int i = 0; i < images.size(); i++) {
                rec_adapter.mValues.get(i).setCheck(false);
            }
            rec_adapter.notifyDataSetChanged();
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    startActivity(intent);
                }
            });
        }

        protected void updateProgress(Void... voids) {
            super.onProgressUpdate(voids);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return restoreFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRestore(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
    }

    /**
     * Home does the same reporting and finish as onBackPressed, without calling
     * super.onBackPressed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!clicked)
                    selected_path.clear();
                Intent intent = new Intent("Deleted Paths");
                intent.putExtra("Deleted List",saved_selected_path);
                intent.putExtra("folder_name", folder_name);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
