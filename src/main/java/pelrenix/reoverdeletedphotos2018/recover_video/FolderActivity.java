/*
 * Shows one folder's videos, chosen by the "position" extra from ListActivity's static lists, in a
 * two-column grid where taps toggle a check flag on each item, and lets the user delete or copy
 * the checked files. Selection is held in three places kept in step: the flag on each ImageObject
 * in images (the same list the adapter reads as mValues), selected_path and selected_position.
 * btn_layout is shown only while something is selected. Restore copies each selected path on an
 * AsyncTask, then clears the selection on the UI thread. Leaving sends a local broadcast with the
 * paths deleted here and the folder name.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
     * Set true by a delete and back to false by any item tap; when it is false, leaving clears
     * selected_path before broadcasting.
     */
    private boolean clicked = false;
    /**
     * Per-run restore counters, reset to 0 in onPostExecute.
     */
    private int count_copied = 0, count_error = 0;
    /**
     * Becomes the list object returned from ListActivity.image_path, so the delete handler's
     * removals change that same list.
     */
    private ArrayList<String> folder = new ArrayList<String>();
    private LoadingAnimationView progressBar;
    SpotsDialog progressDialog;
    /**
     * Item count at creation, used in onPostExecute to derive count_error.
     */
    private int folder_size = 0;
    private ArrayList<ImageObject> images = new ArrayList<ImageObject>();
    private int progress = 0;
    private RecyclerView recyclerView;
    /**
     * Every path deleted during this activity, accumulated across deletes and sent in the leave
     * broadcast.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<String>();
    /**
     * Checked paths in the order they were selected.
     */
    private ArrayList<String> selected_path = new ArrayList<String>();
    /**
     * Adapter indexes of the checked items; the delete handler sorts it before using it.
     */
    private ArrayList<Integer> selected_position = new ArrayList<Integer>();
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private Toolbar toolbar;
    private LinearLayout btn_layout, loading_layout, back_btn, delete_btn, restore_btn, select_all_btn, deselect_all_btn;

    private String folder_name;

    /**
     * Copies recursively. A directory creates its target and recurses into each child under the
     * same name. A file first creates any missing parent directories, then streams across in
     * 1024-byte chunks.
     */
    public void copyDirectory(File src, File tar) throws IOException {
        if (src.isDirectory()) {
            if (!tar.exists() && !tar.mkdirs()) {
                throw new IOException("Cannot create dir " + tar.getAbsolutePath());
            }
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(src, children[i]), new File(tar, children[i]));
            }
            return;
        }
        File parent = tar.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create dir " + parent.getAbsolutePath());
        }
        // The streams close on every way out, an error included.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(tar)) {
            byte[] buf = new byte[1024];
            // Stops when read returns -1 at end of stream, or 0.
            while (true) {
                int len = in.read(buf);
                if (len > 0) {
                    out.write(buf, 0, len);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Same broadcast as the toolbar home item, followed by the normal back handling.
     */
    public void onBackPressed() {
        if (!this.clicked) {
            this.selected_path.clear();
        }
        // A receiver must match the action "Deleted Paths" and the extras "Deleted List" and
        // "folder_name"; LocalBroadcastManager delivers only inside this app's process.
        Intent intent = new Intent("Deleted Paths");
        intent.putExtra("Deleted List", this.saved_selected_path);
        intent.putExtra("folder_name", this.folder_name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        super.onBackPressed();
    }

    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_video);
        this.progressDialog = new SpotsDialog(this, R.style.Custom);
        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.btn_layout.setVisibility(View.GONE);
        this.progressBar = findViewById(R.id.progress_bar1);
        this.loading_layout = findViewById(R.id.loading_layout);
        this.back_btn = findViewById(R.id.back_btn);
        this.select_all_btn = findViewById(R.id.select_all_btn);
        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FolderActivity.this.onBackPressed();
            }
        });
        // A missing extra falls back to folder 0; each path becomes an unchecked ImageObject.
        int position = getIntent().getIntExtra("position", 0);
        this.folder = ListActivity.image_path.get(position);
        for (String path : this.folder) {
            this.images.add(new ImageObject(path, false));
        }

        this.folder_name = ListActivity.folder.get(position);

        this.rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.images);
        this.folder_size = this.images.size();
        // With no items, onBindViewHolder never runs to hide the loading panel, so it is hidden
        // here.
        if (this.images.size() == 0) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            Toast.makeText(this, "No image found!", Toast.LENGTH_SHORT).show();
        }
        this.recyclerView.setAdapter(this.rec_adapter);
        // Rebuilds both lists from scratch, so repeated presses add no duplicates; positions
        // 0..n-1 line up with their paths.
        this.select_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FolderActivity.this.selected_path.clear();
                FolderActivity.this.selected_position.clear();
                for (int s = 0; s < FolderActivity.this.images.size(); s++) {
                    FolderActivity.this.rec_adapter.mValues.get(s).setCheck(true);
                    FolderActivity.this.selected_path.add(FolderActivity.this.images.get(s).getPath());
                    FolderActivity.this.selected_position.add(s);
                }
                FolderActivity.this.rec_adapter.notifyDataSetChanged();
                FolderActivity.this.btn_layout.setVisibility(View.VISIBLE);
            }
        });
        this.deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FolderActivity.this.selected_path.clear();
                FolderActivity.this.selected_position.clear();
                for (int s = 0; s < FolderActivity.this.images.size(); s++) {
                    FolderActivity.this.rec_adapter.mValues.get(s).setCheck(false);
                }
                FolderActivity.this.rec_adapter.notifyDataSetChanged();
                FolderActivity.this.btn_layout.setVisibility(View.GONE);
            }
        });
        // Deletes each selected file from disk and drops it from folder, images and the adapter,
        // recording its path in saved_selected_path.
        this.delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ascending order matters because each removal from images shifts later items down
                // by one.
                Collections.sort(FolderActivity.this.selected_position);
                int d = 0;
                for (String s : FolderActivity.this.selected_path) {
                    new File(s).delete();
                    FolderActivity.this.folder.remove(s);

                    // Subtracting d, the number already removed, gives the item's current index;
                    // for positions [1,3], index 1 goes first, then 3-1=2, which is the original
                    // item 3.
                    FolderActivity.this.images.remove(FolderActivity.this.selected_position.get(d) - d);

                    FolderActivity.this.saved_selected_path.add(s);
                    d++;
                }
                FolderActivity.this.clicked = true;
                FolderActivity.this.rec_adapter.notifyDataSetChanged();
                Toast.makeText(FolderActivity.this, d + " file(s) deleted", Toast.LENGTH_SHORT).show();
                FolderActivity.this.selected_position.clear();
                FolderActivity.this.selected_path.clear();
                FolderActivity.this.btn_layout.setVisibility(View.GONE);
            }
        });
        // Shows the loading animation and blocks the back button until RestoreBackground's
        // onPostExecute restores it.
        this.restore_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FolderActivity.this.loading_layout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the toolbar layout from shifting while the task
                // runs.
                FolderActivity.this.back_btn.setVisibility(View.INVISIBLE);
                FolderActivity.this.back_btn.setEnabled(false);
                FolderActivity.this.progressBar.setVisibility(View.VISIBLE);
                FolderActivity.this.progressBar.startAnimation();
                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Home item: same broadcast as onBackPressed, then finish without the superclass back
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!this.clicked) {
                    this.selected_path.clear();
                }
                Intent intent = new Intent("Deleted Paths");
                intent.putExtra("Deleted List", this.saved_selected_path);
                intent.putExtra("folder_name", this.folder_name);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * doInBackground copies off the UI thread; onPostExecute then updates views on the UI thread.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return restoreFiles(params);
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For example, a folder of 10 with 3 copied gives 7; the counters are zeroed a few
            // lines below.
            FolderActivity.this.count_error = FolderActivity.this.folder_size - FolderActivity.this.count_copied;

            FolderActivity.this.back_btn.setVisibility(View.VISIBLE);
            FolderActivity.this.back_btn.setEnabled(true);

            FolderActivity.this.progressBar.setVisibility(View.GONE);

            Toast.makeText(FolderActivity.this, FolderActivity.this.count_copied + " Videos Restored to " + MainActivity.RESTORE_DIR, Toast.LENGTH_SHORT).show();


            FolderActivity.this.selected_path.clear();
            FolderActivity.this.selected_position.clear();
            FolderActivity.this.progress = 0;
            FolderActivity.this.count_copied = 0;
            FolderActivity.this.count_error = 0;
            FolderActivity.this.btn_layout.setVisibility(View.GONE);


            // Unchecks every item so the grid matches the now-empty selection lists.
            for (int a = 0; a < FolderActivity.this.images.size(); a++) {
                FolderActivity.this.rec_adapter.mValues.get(a).setCheck(false);
            }
            FolderActivity.this.rec_adapter.notifyDataSetChanged();

            // From here on the back button opens the system picker for video content instead of
            // its earlier action.
            FolderActivity.this.back_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    FolderActivity.this.startActivity(intent);
                }
            });
        }

        /**
         * For each selected path, takes the last "/" segment as the file name and copies the file
         * to MainActivity.RESTORE_DIR plus that name, then asks the media scanner to index the
         * copy. The name is joined straight onto RESTORE_DIR, so that value must end with a
         * separator.
         */
        protected Void restoreFiles(Void... params) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            try {
                for (String img : FolderActivity.this.selected_path) {
                    String s[] = img.split("/");


                    File f = new File(img);
                    String format = "";
                    // Uses contains, not endsWith, so "a.mp4.tmp" keeps its name; "0001" has none
                    // of the listed extensions and becomes "0001.mp4".
                    if (!s[s.length - 1].contains(".mp4") && !s[s.length - 1].contains(".avi")
                            && !s[s.length - 1].contains(".mpeg") && !s[s.length - 1].contains(".mpg")
                            && !s[s.length - 1].contains(".mkv") && !s[s.length - 1].contains(".flv")
                            && !s[s.length - 1].contains(".3gp") && !s[s.length - 1].contains(".gif")) {
                        format = ".mp4";
                    }
                    File dest = new File(MainActivity.RESTORE_DIR + s[s.length - 1] + format);
                    try {
                        FolderActivity.this.copyDirectory(f, dest);
                        mediaScanIntent.setData(Uri.fromFile(dest));
                        FolderActivity.this.sendBroadcast(mediaScanIntent);

                        // progress is the percentage of the selection copied: 2 of 4 gives 50.
                        FolderActivity.this.count_copied++;
                        FolderActivity.this.progress = (FolderActivity.this.count_copied * 100) / FolderActivity.this.selected_path.size();
                        publishProgress();
                    } catch (Exception e) {
                        FolderActivity.this.count_error++;

                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
            }
            return null;
        }
    }

    /**
     * Binds the same images list held by FolderActivity; each row shows a thumbnail and a check
     * mark that follows the item's flag.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
        private int mBackground;
        private List<ImageObject> mValues;
        private final Context mContext;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {
            // Resolves the theme's selectableItemBackground to a resource id, which
            // onCreateViewHolder applies to every row for touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, this.mTypedValue, true);
            this.mBackground = this.mTypedValue.resourceId;
            this.mValues = items;
            this.mContext = context;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            view.setBackgroundResource(this.mBackground);
            return new ViewHolder(view);
        }

        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Checked items show the check mark and a tint with alpha 65; unchecked ones clear the
            // tint with a fully transparent color.
            if (FolderActivity.this.images.get(position).isCheck()) {
                holder.check_img.setVisibility(View.VISIBLE);
                holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                holder.check_img.setVisibility(View.GONE);
                holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggles the flag, the row's look and both selection lists together, then
                    // shows btn_layout only if the selection is non-empty.
                    if (SimpleStringRecyclerViewAdapter.this.mValues.get(position).isCheck()) {
                        SimpleStringRecyclerViewAdapter.this.mValues.get(position).setCheck(false);
                        holder.check_img.setVisibility(View.GONE);
                        holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                        FolderActivity.this.selected_path.remove(FolderActivity.this.folder.get(position));
                        // Integer.valueOf picks remove(Object), which removes the matching value
                        // rather than the element at that index.
                        FolderActivity.this.selected_position.remove(Integer.valueOf(position));
                        if (FolderActivity.this.selected_path.size() != 0) {
                            FolderActivity.this.btn_layout.setVisibility(View.VISIBLE);
                        } else {
                            FolderActivity.this.btn_layout.setVisibility(View.GONE);
                        }
                    } else {
                        SimpleStringRecyclerViewAdapter.this.mValues.get(position).setCheck(true);
                        holder.check_img.setVisibility(View.VISIBLE);
                        holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                        FolderActivity.this.selected_path.add(FolderActivity.this.folder.get(position));
                        FolderActivity.this.selected_position.add(position);
                        if (FolderActivity.this.selected_path.size() != 0) {
                            FolderActivity.this.btn_layout.setVisibility(View.VISIBLE);
                        } else {
                            FolderActivity.this.btn_layout.setVisibility(View.GONE);
                        }
                    }
                    // Any tap resets clicked, so leaving afterwards clears selected_path first.
                    FolderActivity.this.clicked = false;
                }
            });
            // Loads a thumbnail from the file path, showing the item_background color until it
            // arrives.
            Glide.with(holder.mImageView.getContext()).load(this.mValues.get(position).getPath()).placeholder(R.color.item_background).fitCenter().into(holder.mImageView);
            // Hides the loading panel once any row binds.
            FolderActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        /**
         * Reports 0 when mValues is null.
         */
        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView check_img;
            public final LinearLayout des_layout;
            public final ImageView mImageView;
            public String mBoundString;
            public final View mView;

            /**
             * The description layout and check mark start hidden; onBindViewHolder shows the check
             * mark for checked items.
             */
            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.des_layout = view.findViewById(R.id.des_layout);
                this.des_layout.setVisibility(View.GONE);
                this.check_img = view.findViewById(R.id.check_img);
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }
    }
}
