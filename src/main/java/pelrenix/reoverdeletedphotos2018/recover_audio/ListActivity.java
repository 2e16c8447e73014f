/*
 * Shows the folders of audio files that Scanner found as a two-column grid of tiles, and restores
 * or deletes those files. Each onResume takes the map in Scanner.folderImage, removes any paths
 * received on the local "Deleted Paths" broadcast, and rebuilds three parallel lists: the static
 * image_path (non-empty path lists, largest first), thumbnail_list (first path of each) and the
 * static folder (last segment of that path). The adapter draws one tile per thumbnail_list entry
 * and reads its count from image_path at the same index. Restore copies every file in image_path
 * to MainActivity.RESTORE_DIR on a background task, and delete removes them all from storage.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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
import java.util.Set;

import pelrenix.reoverdeletedphotos2018.R;

public class ListActivity extends AppCompatActivity {

	/**
	 * Folder whose deleted paths were received
	 */
	private String selected_folder;
	/**
	 * Built again on every onResume over thumbnail_list, so it always matches the latest
	 * image_path.
	 */
	private SimpleStringRecyclerViewAdapter rec_adapter;
	private RecyclerView recyclerView;
	private LinearLayout select_all_btn,deselect_all_btn,btn_layout, delete_btn, restore_btn,loading_layout,back_btn;
	/**
	 * Count number of restore file and error file
	 */
	private int count_copied = 0, count_error = 0;
	/**
	 * List of files already deleted, removed from the shown folders
	 */
	private ArrayList<String> deleted_images=new ArrayList<>();
	private ArrayList<String> image_full_list=new ArrayList<>();
	/**
	 * Folder key to path list. onResume assigns Scanner.folderImage itself, not a copy, so the
	 * removals made here also change that shared map.
	 */
	private HashMap<String, ArrayList<String>> list= new HashMap<>();
	/**
	 * Index of an empty image_path entry met while binding. It is reset to 0 on each onResume, and
	 * a non-zero value shifts the count of later tiles by one.
	 */
	private int position_a=0;
	private Toolbar toolbar;
	private NumberProgressBar loading_view;
	/**
	 * Show progress of restore files
	 */
	private int progress=0;
	/**
	 * A broadcast receiver, which receives the deleted file paths
	 * and the folder name.
	 */
	BroadcastReceiver deletedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast replaces the earlier list, so only the latest deletion is removed
			// from the folder lists on the next onResume.
			deleted_images = intent.getStringArrayListExtra("Deleted List");
			selected_folder = intent.getStringExtra("folder_name");
		}
	};
	/**
	 * Select-all flag. It only controls the check marks and the action bar, while delete and
	 * restore act on all of image_path either way.
	 */
	private boolean selected=false;
	/**
	 * Static so other screens can read it. Entry p is the last path segment of thumbnail p, e.g.
	 * "a.mp3" for "/sdcard/Music/a.mp3".
	 */
	public static ArrayList<String> folder=new ArrayList<>();
	/**
	 * Static and shared. Entry p is the path list behind tile p, sorted largest first.
	 */
	public static ArrayList<ArrayList<String>> image_path=new ArrayList<>();
	/**
	 * Expected file total from the "size" intent extra, or 0 if the extra is missing. Restore
	 * progress divides by it and the error count subtracts from it.
	 */
	private int size=0;
	/**
	 * A directory is copied by creating the target folder and recursing into each child. A file is
	 * copied byte for byte in 1 KB chunks after its parent folder is created. An existing target
	 * file is overwritten, because FileOutputStream truncates it.
	 */
	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				if (!targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {

			// make sure the directory we plan to store the recording in exists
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
				// read returns -1 at end of file, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}

		}

	}

	/**
	 * Does not call super. With CLEAR_TOP, if a MainActivity is already in the task, it and not a
	 * new one comes to the front, and this screen is closed along with anything above it.
	 */
	@Override
	public void onBackPressed() {
		Intent i=new Intent(this,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Only binds the views and sets up the toolbar. The tiles are filled in onResume, and the
	 * action bar stays hidden until select-all is tapped.
	 */
	@SuppressLint({"ResourceType", "SetTextI18n"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity_audio);
		recyclerView=findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
		select_all_btn=findViewById(R.id.select_all_btn);
		deselect_all_btn=findViewById(R.id.deselect_all_btn);
		btn_layout=findViewById(R.id.btn_layout);
		delete_btn=findViewById(R.id.delete_btn);
		restore_btn=findViewById(R.id.restore_btn);
		loading_view=findViewById(R.id.loading_view);
		loading_layout=findViewById(R.id.loading_layout);
		back_btn=findViewById(R.id.back_btn);

		btn_layout.setVisibility(View.GONE);
		toolbar= findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Audio Folders");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		adRequest = new AdRequest.Builder().build();
	}

	/**
	 * Pairs with the registration made in onResume.
	 */
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deletedReceiver);
		super.onDestroy();
	}

	/**
	 * The toolbar's up arrow does what back does and also finishes this screen at once.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean b = true;
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				b = super.onOptionsItemSelected(menuItem);
				break;
		}
		return b;
	}

	private AdView g_adView;
	private LinearLayout layout_ads_main_screen;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	AdRequest adRequest;

	@SuppressLint("SetTextI18n")
	protected void onResume() {
		super.onResume();
		// Cleared before the new adapter binds, so a shift from an earlier list does not carry
		// over.
		position_a=0;
		// Registered on every resume, so deletions made on a screen opened from here arrive before
		// this screen's next resume.
		LocalBroadcastManager.getInstance(this).registerReceiver(deletedReceiver, new IntentFilter("Deleted Paths"));
		size=getIntent().getIntExtra("size",0);
		this.list=Scanner.folderImage;
		// If selected_folder is null or unknown, get returns null and the exception is swallowed,
		// leaving the map as it was.
		for(String s:deleted_images){
			try {
				list.get(selected_folder).remove(s);
			}catch (Exception e){

			}
		}
		// All three lists are cleared together because they must stay index-aligned with the
		// tiles.
		ListActivity.folder.clear();
		image_path.clear();
		thumbnail_list.clear();
		Set<String> keys = list.keySet();
		for(String key:keys){
			if(list.get(key).size()>0){
				ListActivity.image_path.add(list.get(key));
			}
		}

		// Descending by size, e.g. lists of 3, 10 and 5 paths end up ordered 10, 5, 3, so the
		// fullest folder is the first tile.
		Collections.sort(image_path,new Comparator<ArrayList<String>>(){
			public int compare(ArrayList<String> s1, ArrayList<String> s2) {
				return s2.size() - s1.size();
			}
		});
		{


			// Deleted paths are removed from every list, not only from the selected folder's list.
			for(ArrayList<String> array:ListActivity.image_path){
				try {
					for(String s:deleted_images){
						array.remove(s);
					}
					// A list emptied by the removal above adds nothing to thumbnail_list or
					// folder, and leaves image_path below.
					if(array.size()>0) {
						String s = array.get(0);
						thumbnail_list.add(s);
						String[] ss = s.split("/");
						// Keeps the last path segment by length, e.g. "/sdcard/Music/a.mp3" gives
						// the 5 characters "a.mp3".
						s = s.substring(s.length() - ss[ss.length - 1].length());
						ListActivity.folder.add(s);
					}
				}catch (Exception e){
				}
			}
		}
		// So that tile p shows, counts and opens image_path entry p.
		image_path.removeAll(Collections.singleton(new ArrayList<String>()));
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
		rec_adapter = new SimpleStringRecyclerViewAdapter(this,thumbnail_list);
		recyclerView.setAdapter(rec_adapter);

		// Only redraws the tiles with check marks and shows the delete and restore bar.
		select_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected=true;
				rec_adapter.notifyDataSetChanged();
				btn_layout.setVisibility(View.VISIBLE);
			}
		});
		deselect_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected=false;
				rec_adapter.notifyDataSetChanged();
				btn_layout.setVisibility(View.GONE);
			}
		});
		// Deletes every path in every list, then clears Scanner.folderImage as well, so a later
		// onResume also shows no tiles.
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count includes the paths that File.delete() removed.
				int deleted_f=0;
				for(ArrayList<String> arr:ListActivity.image_path){
					for(String path:arr){
						if (new File(path).delete())
							deleted_f++;
					}
				}
				ListActivity.folder.clear();
				ListActivity.image_path.clear();
				thumbnail_list.clear();
				Scanner.folderImage.clear();
				Toast.makeText(ListActivity.this,deleted_f+" file(s) deleted",Toast.LENGTH_SHORT).show();
				rec_adapter.notifyDataSetChanged();
			}
		});
		// Shows the progress overlay and hides the back button until the task ends, so the overlay
		// cannot be closed mid-restore.
		restore_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_layout.setVisibility(View.VISIBLE);
				back_btn.setVisibility(View.INVISIBLE);
				back_btn.setEnabled(false);
				new RestoreBackground().execute();
			}
		});
	}

	/**
	 * RestoreBackground is an object of AsyncTask
	 * which provide feature to restore file in background
	 *
	 */
	private class RestoreBackground extends AsyncTask<Void,Void,Void>{

		/**
		 * Runs off the main thread. The two overrides below run on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return restoreFiles(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onRestoreFinished(aVoid);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateRestoreProgress(values);
		}

		/**
		 * Restore thread to copy file to restore folder
		 * @param params Unused
		 * @return null
		 */
		protected Void restoreFiles(Void ... params){
			// One intent is reused, with its data set to each new file before it is sent, so the
			// media scanner indexes the restored copy.
			Intent restore= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			try {
				// A copy: onResume refills image_path if the user comes back during the restore.
				for(ArrayList<String> arr:new ArrayList<>(ListActivity.image_path)){
					for (String path : arr) {
						String a[]=path.split("/");
						File restore_file=new File(path);
						String type="";
						// A name without ".mp3", ".wav" or ".aac" gets ".mp3" added, e.g. "rec12"
						// becomes "rec12.mp3", while "song.wav" is kept as it is.
						if(!a[a.length-1].contains(".mp3") && !a[a.length-1].contains(".wav") && !a[a.length-1].contains(".aac")){
							type=".mp3";
						}
						// Only the file name is kept. Files with the same name from two folders go
						// to the same target, and the later one overwrites the earlier.
						File new_path=new File(MainActivity.RESTORE_DIR+a[a.length-1]+type);
						try{
							copyDirectory(restore_file,new_path);
							restore.setData(Uri.fromFile(new_path));
							sendBroadcast(restore);
							count_copied+=1;
							// e.g. with size 40 and 10 files copied, the bar shows (100*10)/40 =
							// 25.
							progress=(100*count_copied)/size;
							publishProgress();
						}
						catch (Exception e){

							// A failed file is only logged. It is not counted as copied, so it
							// shows up in the error count at the end.
							e.printStackTrace();
						}
					}
				}

			}catch(Exception e){}
			return null;
		}

		/**
		 * Shows the result of the restore and resets the counters
		 * @param aVoid Unused
		 */
		protected void onRestoreFinished(Void aVoid){
			super.onPostExecute(aVoid);
			count_error=size-count_copied;
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setEnabled(true);
			Toast.makeText(ListActivity.this,
					String.format("Restore %1$s file(s) to %2$s error(s)", count_copied, MainActivity.RESTORE_DIR+"\n    "+count_error),
					Toast.LENGTH_SHORT).show();
			progress=0;
			count_copied=0;
			count_error=0;
			btn_layout.setVisibility(View.GONE);
			selected=false;
			rec_adapter.notifyDataSetChanged();
			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loading_layout.setVisibility(View.GONE);
					loading_view.setProgress(0);
				}
			});
		}

		/**
		 * Show restore progress
		 * @param values Unused
		 */
		protected void updateRestoreProgress(Void ... values){
			super.onProgressUpdate(values);
			loading_view.setProgress(progress);
		}
	}

	/**
	 * One tile per entry of the given list. The count on tile p comes from the static image_path,
	 * not from that list.
	 */
	public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder>{
		private List<String> mValues;
		private final TypedValue mTypedValue = new TypedValue();
		private int mBackground;
		private final Context mContext;

		public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
			// Resolves the theme's selectable background once and applies it to each inflated
			// tile.
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mBackground = mTypedValue.resourceId;
			mValues = items;
			mContext=context;
		}


		@Override
		public int getItemCount() {
			// A null list counts as 0 tiles.
			int n = 0;
			try {
				n = mValues.size();
			} catch (NullPointerException e) {
			}
			return n;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(SimpleStringRecyclerViewAdapter.ViewHolder holder, final int position){
				// Because onResume removes empty lists, position_a stays 0 in the usual case, and
				// each tile shows image_path.get(position).size(), e.g. "7 Audio". An empty entry
				// makes this tile and every later one show the next entry's count.
				if(ListActivity.image_path.get(position).size()==0){
					position_a=position;

					holder.countTextView.setText(ListActivity.image_path.get(position+1).size()+" Audio");
				}
				else {
					if (position_a == 0) {
						holder.countTextView.setText(ListActivity.image_path.get(position).size() + " Audio");
					} else {
						if (position >= position_a) {

							holder.countTextView.setText(ListActivity.image_path.get(position + 1).size() + " Audio");
						} else {
							holder.countTextView.setText(ListActivity.image_path.get(position).size() + " Audio");

						}
					}
				}

			if(selected){
				holder.check_img.setVisibility(View.VISIBLE);
			}else{
				holder.check_img.setVisibility(View.GONE);
			}
			// Opens FolderActivity with the tile index, or the next index if this entry is empty.
			// Any exception is shown as a toast instead of crashing.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ResourceType")
				@Override
				public void onClick(View view) {
					try{
						Intent i=new Intent(ListActivity.this,FolderActivity.class);

						if(ListActivity.image_path.get(position).size()!=0) {
							i.putExtra("position", position);
						}else{
							i.putExtra("position", position +1);
						}
							startActivity(i);

						}catch(Exception e){
						Toast.makeText(ListActivity.this,""+e,Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The loading panel stays up until the first tile is bound.
			ListActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

		}

		@Override
		public SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
			view.setBackgroundResource(mBackground);
			return new ViewHolder(view);
		}



		/**
		 * The check mark starts hidden. onBindViewHolder then sets it from the selected flag.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView mImageView;
			public final ImageView check_img;
			public final TextView countTextView;
			public String mBoundString;

			@SuppressLint("SetTextI18n")
			public ViewHolder(View view) {
				super(view);
				mView = view;
				mImageView = view.findViewById(R.id.image);
				countTextView = view.findViewById(R.id.folder_count);
				check_img=view.findViewById(R.id.check_img);
				check_img.setVisibility(View.GONE);
			}
			@Override
			public String toString() {
				return super.toString();
			}
		}
	}
	/**
	 * First path of each non-empty list, in image_path order. It is the adapter's data, so its
	 * size sets the number of tiles.
	 */
	private ArrayList<String> thumbnail_list=new ArrayList<>();

}
