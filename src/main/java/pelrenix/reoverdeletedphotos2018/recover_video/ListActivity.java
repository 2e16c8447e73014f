/*
 * Builds a two-column grid of video folders from Scanner.folderImage each time the screen resumes,
 * after dropping paths that a "Deleted Paths" local broadcast reported as deleted. onResume sorts
 * the folder lists largest first. For each list it takes the first path as the tile picture and
 * that path's last segment into folder. This keeps image_path, folder and thumbnail_list in the
 * same index order. Tapping a tile starts FolderActivity with the index of its list. Select all
 * ticks every tile and shows delete and restore, which both act on every list in image_path;
 * restore copies on a background task and reports progress as a percentage of the "size" extra.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pelrenix.reoverdeletedphotos2018.R;

/**
 * Lists the folders of recovered videos as a two-column grid, each folder shown by its first video
 * and its video count, with select, delete and restore actions that act on every listed folder.
 */
public class ListActivity extends AppCompatActivity {

    /**
     * Holds the last path segment of each folder's first video, in image_path order. Being static,
     * it outlives this activity and is refilled by each onResume.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    /**
     * One list of video paths per folder, sorted by size, largest first. Entries line up by index
     * with the folders and the thumbnails, because onResume drops a folder emptied by removing
     * deleted videos.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();

    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;
    /**
     * Shown by select all; hidden by deselect all, by onCreate and at the end of a restore.
     */
    private LinearLayout btn_layout;
    private LinearLayout delete_btn;
    private LinearLayout loading_layout;
    private LinearLayout back_btn;
    private LinearLayout restore_btn;

    /**
     * Percentage bar set from progress in onProgressUpdate and put back to 0 by the back button
     * after a restore.
     */
    private NumberProgressBar loading_view;
    private Toolbar toolbar;
    /**
     * Key in Scanner.folderImage of the folder named in the last deleted-paths broadcast.
     */
    private String selected_folder;

    /**
     * Files copied in the current restore; the background task increments it and onPostExecute
     * resets it to 0.
     */
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * Paths from the last broadcast. Each onResume removes them again, which does nothing for
     * paths already gone because ArrayList.remove then just returns false.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();

    /**
     * Points at Scanner.folderImage itself, so removals made through it change the scanner's own
     * lists.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    /**
     * Index of an empty image_path entry met while binding, or 0 when none has been met; onResume
     * resets it.
     */
    private int position_a = 0;
    /**
     * Percentage written on the background thread and read on the UI thread by onProgressUpdate.
     */
    private int progress = 0;
    /**
     * Only stores what it receives; the lists are trimmed the next time onResume runs. It is
     * registered in onResume and unregistered in onDestroy.
     */
    BroadcastReceiver deletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A new broadcast replaces the earlier list rather than adding to it.
            deleted_images = intent.getStringArrayListExtra("Deleted List");
            selected_folder = intent.getStringExtra("folder_name");
        }
    };

    private SimpleStringRecyclerViewAdapter rec_adapter;

    /**
     * Copies a file, or a directory tree recursively, to targetLocation, creating missing
     * directories on the way. Restore passes single files. An existing target file is overwritten,
     * because FileOutputStream truncates it.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            // Each child is copied under the same name below the target, so the tree keeps its
            // shape.
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            // The streams close on every way out, an error included.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops there.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    private RecyclerView recyclerView;
    /**
     * Total file count from the launching intent's "size" extra. It is the 100% mark for progress
     * and the base from which count_error is derived.
     */
    private int size = 0;
    /**
     * First path of each non-empty folder list. This is the adapter's data, so its length sets the
     * number of tiles.
     */
    private ArrayList<String> thumbnail_list = new ArrayList<>();

    /**
     * Goes back by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of calling super. If
     * MainActivity is already in the task, every activity above it is finished, this one included.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Only finds views and sets up the toolbar. The adapter and the button listeners are built in
     * onResume, so they are rebuilt whenever the screen comes back.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_video);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        btn_layout = findViewById(R.id.btn_layout);
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        loading_view = findViewById(R.id.loading_view);
        loading_layout = findViewById(R.id.loading_layout);
        back_btn = findViewById(R.id.back_btn);

        // Stays hidden until select all is pressed.
        btn_layout.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Video Folders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar arrow takes the same path as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds thumbnail_list to tiles, while each tile's count text and tapped index come from
     * image_path at the same position. The tick comes from the activity-wide selected flag, not
     * from the tile.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;

            public ViewHolder(View view) {
                super(view);
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);
            }
        }

        /**
         * A null list gives 0 tiles instead of an exception.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            try {
                count = mValues.size();
            }
            catch (NullPointerException e) {
                count = 0;
            }
            return count;
        }

        /**
         * Resolves the theme's selectableItemBackground once, so every tile gets the same
         * touch-feedback background.
         */
        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // An empty entry at this index makes this tile and later ones take their count from
            // the next entry. For example, with entry 2 empty, tiles 2 and 3 show the sizes of
            // entries 3 and 4. Right after onResume's removeAll no entry is empty, so position_a
            // stays 0.
            if (image_path.get(position).size() == 0) {
                position_a = position;
                holder.countTextView.setText(image_path.get(position + 1).size() + " Video");
            }
            else if (position_a == 0) {
                holder.countTextView.setText(image_path.get(position).size() + " Video");
            }
            else {
                if (position >= position_a)
                    holder.countTextView.setText(image_path.get(position + 1).size() + " Video");
                else
                    holder.countTextView.setText(image_path.get(position).size() + " Video");
            }

            // selected is one flag for the whole grid, so every tile shows the same tick and tint.
            if (selected) {
                holder.check_img.setVisibility(View.VISIBLE);
                holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                holder.check_img.setVisibility(View.GONE);
                holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The extra tells FolderActivity which image_path entry to open; for an
                        // empty entry the next index is sent instead.
                        Intent intent = new Intent(ListActivity.this, FolderActivity.class);
                        if (image_path.get(position).size() != 0)
                            intent.putExtra("position", position);
                        else
                            intent.putExtra("position", position + 1);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(ListActivity.this, ""+e, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Shows the folder's first video as the tile picture, with the item_background colour
            // until it loads.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.color.item_background)
                    .fitCenter()
                    .into(holder.mImageView);

            (findViewById(R.id.loadingPanel)).setVisibility(View.GONE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }
    }

    /**
     * Set by select all and deselect all and cleared after a restore; read on every bind.
     */
    private boolean selected = false;

    /**
     * Undoes the registration made in onResume.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deletedReceiver);
        super.onDestroy();
    }

    /**
     * Home goes to MainActivity the same way as the back key, but also finishes this activity and
     * reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the adapter is rebuilt, so an index left by an earlier bind cannot shift
        // the counts.
        position_a = 0;
        // Registered here and unregistered only in onDestroy, so the receiver also hears
        // broadcasts while another screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(deletedReceiver,
                new IntentFilter("Deleted Paths"));
        // A missing extra gives 0.
        size = getIntent().getIntExtra("size", 0);
        list = Scanner.folderImage;
        // The folder key comes from the same broadcast. If the key is not in the map, get returns
        // null and the resulting exception is swallowed, leaving the lists unchanged.
        for (String current_video: deleted_images) {
            try {
                list.get(selected_folder).remove(current_video);
            } catch (Exception e) {
            }
        }

        // All three lists are rebuilt from scratch on each resume.
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        // Only folders that still hold paths are added. Each entry is the map's own list, not a
        // copy, so later removals reach Scanner.folderImage.
        for (String key: list.keySet()) {
            if (list.get(key).size() > 0) {
                image_path.add(list.get(key));
            }
        }
        // Orders the lists largest first; for example, sizes 3, 7 and 5 become 7, 5 and 3.
        Collections.sort(image_path, new Comparator<ArrayList<String>>() {
            @Override
            public int compare(ArrayList<String> o1, ArrayList<String> o2) {
                // Both sizes are non-negative, so the subtraction cannot overflow. Order uses the
                // sizes before deleted videos are removed below.
                return o2.size() - o1.size();
            }
        });

        for (ArrayList<String> current_folder: image_path) {
            try {
                for (String current_video: deleted_images) {
                    // Removing deleted videos here can empty a folder. That folder gets no
                    // thumbnail and no name, and leaves image_path below.
                    current_folder.remove(current_video);
                }
                if (current_folder.size() > 0) {
                    String path = current_folder.get(0);
                    thumbnail_list.add(path);
                    String temp[] = path.split("/");
                    // Takes the last path segment. For example "/sdcard/.x/a.mp4" gives "a.mp4".
                    String folder_name = path.substring(path.length() - temp[temp.length - 1].length());
                    folder.add(folder_name);
                }
            } catch (Exception e) {
            }
        }
        // So that tile p shows, counts and opens image_path entry p.
        image_path.removeAll(Collections.singleton(new ArrayList<String>()));
        // A fresh layout manager and adapter on each resume make the grid show the lists just
        // rebuilt.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rec_adapter = new SimpleStringRecyclerViewAdapter(ListActivity.this, thumbnail_list);
        recyclerView.setAdapter(rec_adapter);

        // Listeners are set again on each resume, and each replaces the one before.
        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = true;
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.VISIBLE);
            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = false;
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.GONE);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                // Goes through every path in every folder, whatever is shown. count counts the
                // paths that delete() removed.
                for (ArrayList<String> folder_list: image_path) {
                    for (String current: folder_list) {
                        File file = new File(current);
                        if (file.delete())
                            count++;
                    }
                }

                // Clearing Scanner.folderImage as well means the next onResume finds no folders,
                // so the grid stays empty.
                folder.clear();
                image_path.clear();
                thumbnail_list.clear();
                Scanner.folderImage.clear();

                // count covers only files delete() removed, so it can be lower than the number of
                // paths tried.
                Toast.makeText(ListActivity.this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
                rec_adapter.notifyDataSetChanged();
            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading layout stays up after the task ends until the back button, whose
                // listener is set in onPostExecute, hides it.
                loading_layout.setVisibility(View.VISIBLE);
                back_btn.setVisibility(View.INVISIBLE);
                back_btn.setEnabled(false);

                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Copies every file in image_path to MainActivity.RESTORE_DIR under its own name on a
     * background thread. It asks the media scanner to index each copy and publishes progress after
     * each success.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // One intent is reused; its data is replaced before each broadcast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            try {
                // A copy: onResume refills image_path if the user comes back during the restore.
                for (ArrayList<String> folder_list: new ArrayList<>(image_path)) {
                    for (String current: folder_list) {

                        // The last element of temp is the file name.
                        String temp[] = current.split("/");
                        File file = new File(current);

                        // Only a name with none of the known video extensions gets ".mp4".
                        String extension = ".mp4";
                        for (String known: new String[]{".mp4", ".avi", ".mpeg", ".mpg", ".mkv", ".flv", ".3gp", ".gif"}) {
                            // Uses contains, not endsWith, so "clip.mp4.bak" also counts as known
                            // and gets no extra ".mp4".
                            if (temp[temp.length - 1].contains(known))
                                extension = "";
                        }

                        // Two files with the same name in different folders share one target, and
                        // the later copy overwrites the earlier one.
                        File file_restore = new File(MainActivity.RESTORE_DIR + temp[temp.length - 1] + extension);
                        try {
                            copyDirectory(file, file_restore);
                            intent.setData(Uri.fromFile(file_restore));
                            sendBroadcast(intent);
                            count_copied++;
                            // Integer percentage; for example, 3 copied of size 12 gives 25.
                            progress = (count_copied * 100) / size;
                            publishProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Errors are derived rather than counted: size 10 with 8 copied gives 2.
            count_error = size - count_copied;

            back_btn.setVisibility(View.VISIBLE);
            back_btn.setEnabled(true);

            // The second argument joins the directory and the error count, so the text reads
            // "Restore 8 file(s) to " plus the directory, then an indented "2 error(s)" on the
            // next line.
            Toast.makeText(ListActivity.this, String.format("Restore %1$s file(s) to %2$s error(s)",
                    count_copied, MainActivity.RESTORE_DIR + "\n    " + count_error), Toast.LENGTH_SHORT).show();

            // Counters and the tick state are reset so that a later restore starts from 0.
            progress = 0;
            count_copied = 0;
            count_error = 0;
            btn_layout.setVisibility(View.GONE);
            selected = false;
            rec_adapter.notifyDataSetChanged();

            // Set only here; a tap hides the loading layout and puts the bar back to 0.
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading_layout.setVisibility(View.GONE);
                    loading_view.setProgress(0);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread after publishProgress and shows the latest progress value.
            loading_view.setProgress(progress);
        }
    }
}
