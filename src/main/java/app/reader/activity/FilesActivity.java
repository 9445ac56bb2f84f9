/*
 * Lets the user browse external storage and add or remove book files on the BookShelf. Directory
 * listings for currentPath are loaded on a worker thread running FilesDirLoadTask; the header's
 * more button starts FilesRootLoadTask on scanThread instead. A progress dialog is shown before
 * each task starts. Tapping a back or folder entry changes currentPath and reloads. Tapping a file
 * toggles its checkbox and inserts or deletes the matching BookRecord. scanBookFiles walks a
 * directory tree and collects .txt, .umd and .epub files into bookFiles.
 */
package app.reader.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import qd.cb.R;
import app.view.ProgressHelper;
import app.view.ToastHelper;
import qd.cb.view.adapter.CheckableListAdapter;

public class FilesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleView;
	private ImageView backView;
	private ImageButton scanButton;
	//显示文件的列表
	ListView fileList;
	/**
	 * Both paths start at the external storage root, so the first listing loaded in onCreate is
	 * that root.
	 */
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	//当前路经
	String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	//当前父路径
	String parentPath = "";
	TextView emptyView;
	//所有文件列表
	List allFiles;
	//书籍文件列表
	List bookFiles;
	//文件适配器
	CheckableListAdapter fileAdapter;
	
	
	private Thread workThread;

	
	@Override
	public void onBackPressed() {
		// A null or empty parentPath is treated as the top level, so back closes the screen.
		// Otherwise the listing reloads from the path of entry 0 in allFiles.
		if(parentPath == null || parentPath.equals("")){
			finish();
			overridePendingTransition(0,R.anim.close_exit);
		}else {
			currentPath = ((FileItem)allFiles.get(0)).path;
			ProgressHelper.show(this,R.string.progress_on_scanning);
			workThread = new Thread(new FilesDirLoadTask(FilesActivity.this));
			workThread.start();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_books);
		fileList = (ListView)findViewById(R.id.activity_books_listview);
		fileList.setOnItemClickListener(this);
		backView = (ImageView)findViewById(R.id.headerbar_back);
		backView.setOnClickListener(this);
		scanButton = (ImageButton)findViewById(R.id.headerbar_moreview);
		scanButton.setImageResource(R.drawable.icon_more_plus);
		scanButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.headerbar_title);
		titleView.setText(R.string.headerbar_local_import_title);
		emptyView = (TextView)findViewById(R.id.activity_books_empty);
		ProgressHelper.show(this, R.string.progress_on_scanning);
		
		allFiles = new ArrayList();
		bookFiles = new ArrayList();
		// The adapter wraps allFiles itself, so changes to that list are what it displays.
		fileAdapter = new CheckableListAdapter(FilesActivity.this, allFiles); 
		
		workThread = new Thread(new FilesDirLoadTask(FilesActivity.this));
		workThread.start();
	}
	
	// Collects book files under dir (including subfolders, breadth-first) into bookFiles
	static void scanBookFiles(FilesActivity activity, File dir){
		// Top-level entries are handled first, then queued folders in FIFO order via removeFirst.
		// Directories whose listFiles returns null are skipped. A FileItem is built for every
		// entry, but only book files are kept, so folders never appear in bookFiles. Items are
		// appended without clearing bookFiles, so entries from earlier calls remain.
		LinkedList folders = new LinkedList();
		File[] files = dir.listFiles();
		if(files != null){
			for(int i=0;i<files.length;i++){
				FileItem item = new FileItem(activity);
				item.name = files[i].getName();
				item.path = files[i].getPath();
				if(files[i].isDirectory()){
					folders.add(files[i]);
				}else if(isBookFile(files[i].getPath())){
					item.iconRes = R.drawable.icon_list_book;
					item.kind = 0;
					activity.bookFiles.add(item);
				}
			}
		}
		while(!folders.isEmpty()){
			File folder = (File)folders.removeFirst();
			if(folder.isDirectory()){
				File[] children = folder.listFiles();
				if(children != null){
					for(int i=0;i<children.length;i++){
						FileItem item = new FileItem(activity);
						item.name = children[i].getName();
						item.path = children[i].getPath();
						if(children[i].isDirectory()){
							folders.add(children[i]);
						}else if(isBookFile(children[i].getPath())){
							item.iconRes = R.drawable.icon_list_book;
							item.kind = 0;
							activity.bookFiles.add(item);
						}
					}
				}
			}
		}
	}
	
	static boolean isBookFile(String path){
		// The match is case-insensitive: "Novel.TXT" and "a.Epub" count as books, "a.pdf" does
		// not.
		String fileName = path.toLowerCase();
		return fileName.endsWith(".txt") 
			|| fileName.endsWith(".umd")
			|| fileName.endsWith(".epub");
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		switch(ID){
		case R.id.headerbar_back:
			finish();
			this.overridePendingTransition(0, R.anim.close_exit);
			break;
		case R.id.headerbar_moreview:
			ProgressHelper.show(this,R.string.progress_on_full_scan);
			// A full scan runs on its own thread field, separate from workThread, which serves
			// directory loads.
			scanThread = new Thread(new FilesRootLoadTask(FilesActivity.this));
			scanThread.start();
			break;
		}
	}
	
	Thread scanThread = null;
	Handler handler = new FilesHandler(this);
	Comparator comparator = new FileNameComparator(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Folders and the back entry are recognised by their icon resource rather than by kind.
		if(((FileItem)allFiles.get(position)).iconRes == R.drawable.icon_list_back
				|| ((FileItem)allFiles.get(position)).iconRes == R.drawable.icon_list_folder){//点击到文件夹
			currentPath = ((FileItem)allFiles.get(position)).path;
			ProgressHelper.show(this,R.string.progress_on_scanning);
			workThread = new Thread(new FilesDirLoadTask(FilesActivity.this));
			workThread.start();
		}else{//点击到文件
			CheckBox box = (CheckBox)v.findViewById(R.id.checkbox);
			// The checkbox state decides the action: checked means the file is on the shelf and is
			// removed, unchecked means it is added. The box is flipped afterwards to match.
			if(box.isChecked()){
				currentPath = ((FileItem)allFiles.get(position)).path;
				Vector books = BookShelf.getInstance().allBooks; 
				// Only the first shelf record whose path equals the file's path is deleted; if
				// none matches, nothing is deleted but the removal toast still shows.
				for(int i=0;i<books.size();i++){
					BookRecord book = (BookRecord)books.get(i);
					if(currentPath.equals(book.path)){
						BookShelf.getInstance().deleteBook(FilesActivity.this, book);
						break;
					}
				}
				ToastHelper.getInstance().showToast(FilesActivity.this, R.string.toast_remove_book_from_files);
			}else {
				BookRecord book = new BookRecord();
				String name = ((FileItem)allFiles.get(position)).name;
				// The extension is dropped from the shelf name, e.g. "story.txt" becomes "story".
				book.name = name.substring(0, name.lastIndexOf("."));
				book.path = ((FileItem)allFiles.get(position)).path;
				book.lastTime = System.currentTimeMillis();
				
				// The row id returned by insertBook is narrowed to int for the record's id.
				book.id = (int)BookShelf.getInstance().insertBook(FilesActivity.this, book);
				ToastHelper.getInstance().showToast(FilesActivity.this, R.string.toast_add_book_from_files);
			}
			box.setChecked(!box.isChecked());
		}
	}
	

}
