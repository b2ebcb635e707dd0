/*
 * Lists the files in the app's records folder as a selectable list and lets the user play, share,
 * inspect, delete one, or delete all of them. onCreate scans the folder with loadRecords into
 * HistoryEntry items, sorts them, and hands the list to RecordAdapter. Tapping or long-pressing a
 * row sets selectedRecord, selectedPosition and selectedFileName, and every button handler and
 * dialog action then reads that shared selection. A single delete removes the file and its list
 * entry in place. A bulk delete wipes every non-.dat file and rebuilds the screen by calling
 * onCreate again with the saved bundle.
 */
package com.dralatro.videoconverter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import unnamed.AppPaths;
import unnamed.FileUtils;
import unnamed.HistoryEntry;

public class Records extends ListActivity implements AbsListView.OnScrollListener {
	/**
	 * Holds HistoryEntry objects and is replaced on each onCreate; it is null when loadRecords
	 * finds no readable directory. RecordAdapter is built on this same list, so removing an entry
	 * here removes it from the adapter's data too.
	 */
	private ArrayList records = new ArrayList();	
	LinearLayout headerLayout;
	private RecordAdapter adapter;	
	private HistoryEntry selectedRecord;
	int selectedPosition;
	/**
	 * Empty means nothing is selected. The play, share, info and remove handlers check its length
	 * before acting, and every delete path resets it to "".
	 */
	String selectedFileName = "";
	/**
	 * Incremented on every RecordAdapter.getView call.
	 */
	int viewCount = 0;
	/**
	 * Bundle from the latest onCreate, kept so restartRunnable and the delete-all paths can call
	 * onCreate again with it.
	 */
	Bundle savedState;
	private final Handler handler = new Handler();
	final Handler uiHandler = new Handler();
	
	// Reloads the record list
    final Runnable restartRunnable = new Runnable() {
        public void run() {
        	// Calls onCreate directly on this same instance rather than recreating the activity,
        	// so super.onCreate and setContentView run again.
        	Records.this.onCreate(savedState);
        }
    };
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    try {
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    	LinearLayout rlLayout = (LinearLayout) findViewById(R.id.layoutHeader);
		    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlLayout.getLayoutParams();
		        p.weight = 0.1f;
		        rlLayout.setLayoutParams(p);	        
		    }
		    else {
		    	LinearLayout rlLayout = (LinearLayout) findViewById(R.id.layoutHeader);
		    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlLayout.getLayoutParams();
		        p.weight = 0.2f;
		        rlLayout.setLayoutParams(p);	        	    	
		    }
	    }
	    catch(Exception ex)
	    {
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try {
	        savedState = savedInstanceState;
			records = loadRecords(new File(AppPaths.recordsDir));
			
			setContentView(R.layout.records2);
			// When the folder is missing or cannot be listed, no adapter is set and the list stays
			// empty.
			if (records != null) {
				// The order comes from HistoryEntry's own compareTo, so HistoryEntry must be
				// Comparable or this throws.
				Collections.sort(records);
				adapter = new RecordAdapter(this, records);
				setListAdapter(adapter);
			}
			headerLayout = (LinearLayout) findViewById(R.id.layoutHeader);
			// Each build replays the shrink, taking the header from 90dp down to 40dp over one
			// second.
			Animation animation = new HeaderAnimation();
	        animation.setDuration(1000);
	        headerLayout.startAnimation(animation);

			TextView subTextView = (TextView) findViewById(R.id.textViewSubHeaderTile); 
			subTextView.setText(AppPaths.recordsDir);			
			subTextView.setTextAppearance(this, R.style.textShadow);
			
			// Long-press opens the action menu. showRecordActions always returns true, which
			// consumes the press so no ordinary item click follows it.
			getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView parent, View view,
							int position, long id) {
						return showRecordActions((ListView) parent, position);
					}					
				}
					
			);			
		}
		catch(Exception ex)
		{
			Log.e("Records.java", ex.getMessage());
			Toast.makeText(this, "Error occured. Please try again later.",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Opens the selected file in another app with ACTION_VIEW. The extension is the text after the
	 * last dot, compared without regard to case, so "clip.FLAC" matches "flac". The listed audio
	 * extensions get an audio MIME type and everything else is sent as video/mp4. A name with no
	 * dot makes lastIndexOf return -1, so the whole name is the extension and it falls through to
	 * video/mp4. If no app can take the intent, startActivity throws and the error dialog is
	 * shown.
	 */
	private void playRecord() {
		try
        {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			
			// The path is built by plain concatenation, so AppPaths.recordsDir must end with a
			// path separator for this to point at the file.
			File file = new File(AppPaths.recordsDir + selectedFileName); 
			String ext = selectedFileName.substring( selectedFileName.lastIndexOf(".") + 1, selectedFileName.length() );
			
			if (ext.compareToIgnoreCase("mp3")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else if (ext.compareToIgnoreCase("aac")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/aac");
			else if (ext.compareToIgnoreCase("wma")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else if (ext.compareToIgnoreCase("ogg")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else if (ext.compareToIgnoreCase("ac3")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else if (ext.compareToIgnoreCase("mp2")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else if (ext.compareToIgnoreCase("flac")==0)
				intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
			else
				intent.setDataAndType(Uri.fromFile(file), "video/mp4");
			
			startActivity(intent);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	showError("No app can open this file");
        }
	}

	/**
	 * Selects and highlights the pressed row, then offers the actions from R.array.actionRecords.
	 * Choice index 0 plays, 1 shares, 2 shows the full path, 3 deletes this file and 4 deletes
	 * all, so the array's entry order must match these indices. Any exception is printed, and the
	 * method still returns true.
	 */
	protected boolean showRecordActions(ListView listView, int position) {
		try
		{
			selectedRecord = (HistoryEntry) listView.getAdapter().getItem(position);
			selectedPosition = position;
			adapter.setSelectedIndex(selectedPosition);
			selectedFileName = selectedRecord.fileName;
			
			new AlertDialog.Builder( this )
	          .setTitle( R.string.recordActions )
	          .setItems( R.array.actionRecords, new DialogInterface.OnClickListener() {
	              public void onClick( DialogInterface dialog, int choice ) {
	          		// Re-syncs selectedFileName with the record chosen on long-press before any
	          		// action reads it.
	          		selectedFileName = selectedRecord.fileName;
	          		if ( choice == 0 ) {
	          			playRecord();
	
	      		    } else if ( choice == 1 ) 
	      		    	shareRecord();
	          		else if ( choice == 2 ) {
	           			 new SweetAlertDialog(Records.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("File's path:")
	    	                .setContentText(AppPaths.recordsDir + selectedRecord.fileName).show();         					
	          		}
	          		else if ( choice == 3 )
	          			confirmDeleteRecord();
	          		else if ( choice == 4 ) 
		          		 new SweetAlertDialog(Records.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?")
			                .setContentText("Won't be able to recover files!")
			                .setConfirmText("Yes, delete all!")
			                .setCancelText("Cancel")
			                .showCancelButton(true)
			                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			                    @Override
			                    public void onClick(SweetAlertDialog sDialog) {
			                        sDialog.cancel();
			                    }
			                })
			                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			                    @Override
			                    public void onClick(SweetAlertDialog sDialog) {
			                    	try
			                    	{
			            		    // Deletes every entry in the folder except names ending in
			            		    // ".dat", so config.dat survives. A file that fails to delete
			            		    // is printed and skipped, and the loop goes on.
			            		    File[] children = new File(AppPaths.recordsDir).listFiles();
			            		    for (File child : children) { 
			            		    		if (!child.getName().endsWith(".dat")) { 
			            		    		try {
			            		    				if (!child.delete()) {
			            					            System.out.println("Failed to delete " + child);
			            					        }
			            		    		}
			            		    		catch (Exception ex) {
			            		    			ex.printStackTrace();
			            		    		}
			            		    	}
			            		    }
			            		    // The files on disk changed, so the selection is cleared and
			            		    // onCreate rescans the folder to rebuild the list.
			            		    selectedFileName = "";
									onCreate(savedState);
			                    	}
			                    	catch(Exception ex)
			                    	{
			                    		ex.printStackTrace();
			                    		sDialog.cancel();
			                    		showError("Couldn't read the folder " + AppPaths.recordsDir);
			                    		return;
			                    	}
			            			
			                        // Turns the same dialog into a success notice. Clearing the
			                        // confirm listener stops a press of OK from running the
			                        // deletion again.
			                        sDialog.setTitleText("Deleted!")
			                                .setContentText("Your files has been deleted!")
			                                .setConfirmText("OK")
			                                .showCancelButton(false)
			                                .setConfirmClickListener(null)
			                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			                    }
		              		}).show();   
	          		
	              }
	          } ).create().show();			
		}
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }		
		return true;
	}
	
	public void clickPlay(View v) {
		// A 40 ms vibration gives tap feedback; the same pattern opens each button handler below.
		Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    v2.vibrate(40);
		if (selectedFileName.length()==0)
			showError("Please select first a record in the list");
		else
			playRecord();
	}
	
	/**
	 * Returns null when inputDir is not a directory or cannot be listed, and otherwise a list that
	 * may be empty. It skips config.dat and any name containing "tmp", so "tmp_out.mp4" is hidden.
	 * Each entry gets the file's name, its last-modified date and a readable size.
	 */
	private static ArrayList loadRecords(File inputDir) 
	{
		File[] array = null;
		ArrayList al = null;
		
		if (inputDir.isDirectory()) 
			array = inputDir.listFiles();
			
		if (array != null) {
			al = new ArrayList();
			for (int i = 0; i < array.length; i++) 
			{
				if (!"config.dat".equals(array[i].getName()) && !(array[i].getName()).contains("tmp"))	
				{
					HistoryEntry nfo = new HistoryEntry();
					
					nfo.fileName = array[i].getName();
					nfo.date = new Date(array[i].lastModified());
				    double bytes = array[i].length();
				    // Human readable size, e.g. "1.50 MB"
				    if (bytes <= 0)
				    	nfo.size = "0 B";
				    else {
				    	String[] units = {"B", "KB", "MB", "GB", "TB"};
				    	int unit = 1024;
				    	// Computes floor(log base 1024 of bytes) to choose the unit. For 500 bytes
				    	// it gives 0, so B and "500 B". For 2048 bytes, log10 is about 3.311 and
				    	// dividing by 3.0103 gives 1.1, so KB with a value of 2.00.
				    	int digitGroups = (int) (Math.log10(bytes) / Math.log10(unit));
				    	// Keeps the index inside units, so files of 1024^5 bytes or more are still
				    	// shown in TB, such as "2,048.00 TB".
				    	if (digitGroups >= 5)
				    		digitGroups = 4;
				    	double value = bytes / Math.pow(unit, digitGroups);
				    	// The inner format picks the number pattern: whole bytes with no decimals,
				    	// larger units with two, so 1,572,864 bytes shows as "1.50 MB".
				    	nfo.size = String.format(String.format("%s %%s", digitGroups == 0 ? "%,.0f" : "%,.2f"), value, units[digitGroups]);
				    }
					al.add(nfo);
				}
			}
		}
		return al;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		// ArrayAdapter.clear empties the list it was built on, which is the same list records
		// refers to.
		if (adapter!=null)
		{
			adapter.clear();
		}
		
		System.gc();
		super.onDestroy();
	}
	
	
	/**
	 * Renders HistoryEntry rows from items, which is the same list passed to the superclass. A
	 * selectedIndex of -1 means no row is highlighted.
	 */
	final class RecordAdapter extends ArrayAdapter{
		private ArrayList items;
		private int selectedIndex = -1;
		
        public RecordAdapter(Context context, ArrayList records)
        {
			super(context, R.layout.rowrecords, records);
            try {
            	items = records;
			} catch (Exception e) {
				e.printStackTrace();
			}				
        }
        
        /**
         * notifyDataSetChanged redraws the rows so the highlight moves. Passing -1 clears it.
         */
        public final void setSelectedIndex(int index) {
        	selectedIndex = index;
        	notifyDataSetChanged();
        }
        
        @Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
		  ++viewCount;
          View v = convertView;
          try
        {
          if (v == null) 
          {
              LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(R.layout.rowrecords, null);
          }
        }
        catch(Exception ex)
        {
        	   ex.printStackTrace();
        	   return v;
        }
        
        try
        {        	
            LinearLayout ll = (LinearLayout)v.findViewById(R.id.LLRow);
            
            if (selectedIndex==position)
            	ll.setBackgroundColor(0xA0BDD1DD);
            else
            	ll.setBackgroundColor(Color.TRANSPARENT);
            // Indexed by position into the same list the adapter counts, so the position stays
            // within range.
            HistoryEntry nfo = (HistoryEntry)items.get(position);
            if (nfo != null) {
            	ImageView icon = (ImageView)v.findViewById(R.id.icon);
            	icon.setImageResource(R.drawable.video);
				 
                TextView pt = (TextView) v.findViewById(R.id.toptext);
                TextView ct = (TextView) v.findViewById(R.id.centerText);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                
                // Each text field is checked for null, so a row layout without one of them still
                // renders the rest.
                if (pt != null) {
                	pt.setText(nfo.fileName);
                }
                
                if (bt != null) {
                	// Formats as year/month/day with 24-hour time; a new formatter is made for
                	// each row.
                	bt.setText("Date: " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(nfo.date));
                }
                
                if (ct != null) {
                	ct.setText("Size: " + nfo.size);
                }            	
            }         
        }        			
            catch(Exception ex)
            {
            	   ex.printStackTrace();
            }
            return v;
        }
    }
	
    
    /**
     * Animates headerLayout's height in dp. While shrinking, the height is 90 - 50·t, so it runs
     * from 90 to 40; at t = 0.5 it is 65dp, which is 130 px at density 2. The constructor sets
     * shrinking, so each instance made here takes the shrinking branch.
     */
    final class HeaderAnimation extends Animation {
        private final int baseHeight = 90;
        private final int heightDelta = 50;

        private boolean shrinking = false;

        public HeaderAnimation()
        {
            shrinking = true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) headerLayout.getLayoutParams() ;
            if (shrinking)
            {
                p.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseHeight - (heightDelta * interpolatedTime), getResources().getDisplayMetrics());
            }
            else
            {
            	p.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseHeight + (heightDelta * interpolatedTime), getResources().getDisplayMetrics());
            }
            headerLayout.setLayoutParams(p);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }    

	/**
	 * Required by OnScrollListener; it takes no action.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		   
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		  try
	        {
			  selectedRecord = (HistoryEntry) l.getAdapter().getItem(position);
			  selectedPosition = position;
			  adapter.setSelectedIndex(selectedPosition);
			  selectedFileName = selectedRecord.fileName;
	        }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
	}
	
	/**
	 * Asks before deleting the selected file. On confirm it deletes the file if it exists, drops
	 * selectedRecord from records, clears the highlight and the selection, and switches the dialog
	 * to a success notice. Unlike delete-all, it does not rescan the folder.
	 */
	private void confirmDeleteRecord()
	{
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
	    .setTitleText("Are you sure?")
	    .setContentText("Won't be able to recover this file: " + selectedFileName)
	    .setConfirmText("Yes, delete it!")
	    .setCancelText("Cancel")
	    .showCancelButton(true)
	    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
            	File file = new File(AppPaths.recordsDir + selectedFileName); 
            	if (file.exists())
        			file.delete();
            	records.remove(selectedRecord);
            	// Comes after the removal so that the notifyDataSetChanged inside it sees the
            	// shorter list.
            	adapter.setSelectedIndex(-1);
            	getListView().invalidateViews();
            	selectedFileName = "";

                sDialog
                .setTitleText("Deleted!")
                .setContentText("Your files has been deleted!")
                .setConfirmText("OK")
                .showCancelButton(false)
                .setConfirmClickListener(null)
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }
        })
        .show();			
	}

    /**
     * Warning dialog with a fixed title, shared by every "no selection" and failure path.
     */
    private void showError(String message)
    {
        SweetAlertDialog d = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText("Oops...")
        .setContentText(message);
        d.show();
    }
    
	private void shareRecord() 	// Share on other apps
	{
		if (selectedFileName.length()==0)
			showError("Please select first a record in the list");
		else
		{
			StringBuffer templateBody = new StringBuffer (
				    "Hi ! "
					);
				templateBody.append("I want to share this file with you.\n");
				templateBody.append("Taken with *Video Converter* from Exampleco Application\n market://details?id=com.exampleco.videoconverter ");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The stream's type follows the file's extension, so the chooser offers apps for that media
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1).toLowerCase());
				shareIntent.setType(type != null ? type : "*/*");
				File file = new File(AppPaths.recordsDir, selectedFileName);
				Uri uri = Uri.fromFile(file);
				// Lets the receiving app read the stream URI.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity( Intent.createChooser(shareIntent, "Share...") );
		}
	} 

	public void clickShare(View v) 
	{
		Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    v2.vibrate(40);
	    
		if (selectedFileName.length()==0)
			showError("Please select first a record in the list");
		else
			shareRecord();
	} 	
	
	/**
	 * Builds an info dialog from the fields videoInfo, audioInfo and duration after
	 * retrieveVideoInfo runs on the file's full path. The dialog cannot be cancelled, so only Ok
	 * closes it.
	 */
	public void clickInfo(View v) 
	{
		Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    v2.vibrate(40);
	    
		if (selectedFileName.length()==0)
			showError("Please select first a record in the list");
		else
		{
			videoGetInfo vInfo = new videoGetInfo(); 
			vInfo.retrieveVideoInfo(AppPaths.recordsDir + selectedFileName);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Video Info");
	    	builder.setMessage(FileUtils.fileNameFromPath(AppPaths.recordsDir + selectedFileName) + "\n\n" +  
	    	"Video: " + vInfo.videoInfo + "\nAudio : " + vInfo.audioInfo + "\nDuration : " + vInfo.duration)
	    	       .setCancelable(false)
	    	       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	           }
	    	       }
	    	       )

	    	       ;
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}			
	} 
	
	public void clickRemove(View v) {
		Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    v2.vibrate(40);
	    
		if (selectedFileName.length()==0)
			showError("Please select first a record in the list");
		else
			confirmDeleteRecord(); 
	}

	/**
	 * Runs the same confirm, delete-all-but-.dat and rebuild flow as action 4 in
	 * showRecordActions.
	 */
	public void clickRemoveAll(View v) {
		Vibrator v2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    v2.vibrate(40);
	    	     
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
	        .setTitleText("Are you sure?")
	        .setContentText("Won't be able to recover files!")
	        .setConfirmText("Yes, delete all!")
	        .setCancelText("Cancel")
	        .showCancelButton(true)
	        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
	        })
	        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	            @Override
	            public void onClick(SweetAlertDialog sDialog) {
	            	try
	            	{
	    		    File[] children = new File(AppPaths.recordsDir).listFiles();
	    		    // listFiles returns null when the folder is missing, and the loop then throws.
	    		    // That exception is caught below, where an error takes the success message's place.
	    		    for (File child : children) { 
	    		    		if (!child.getName().endsWith(".dat")) { 
	    		    		try {
	    		    				if (!child.delete()) {
	    			                    System.out.println("Failed to delete " + child);
	    			                }
	    		    		}
	    		    		catch (Exception ex) {
	    		    			ex.printStackTrace();
	    		    		}
	    		    	}
	    		    }
				    
	    		    selectedFileName = "";
					onCreate(savedState);
                    	}
                    	catch(Exception ex)
                    	{
                    		ex.printStackTrace();
                    		sDialog.cancel();
                    		showError("Couldn't read the folder " + AppPaths.recordsDir);
                    		return;
                    	}
	            			
	                    sDialog.setTitleText("Deleted!")
	                            .setContentText("Your files has been deleted!")
	                            .setConfirmText("OK")
	                            .showCancelButton(false)
	                            .setConfirmClickListener(null)
	                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
	                }
	        }).show();   		
		
	}	
	
	/**
	 * Shared by the three click listeners below, which dismiss it, so it must be set before any of
	 * them runs.
	 */
	AlertDialog deleteDialog = null;
	
    /**
     * Deletes the selected file and its list entry with no prompt, then closes deleteDialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	File file = new File(AppPaths.recordsDir + selectedFileName); 
        	if (file.exists())
        		file.delete();
			records.remove(selectedRecord);
			adapter.setSelectedIndex(-1);
        	getListView().invalidateViews();
        	deleteDialog.dismiss();
        	selectedFileName = "";
        }
    }; 
    
    /**
     * Deletes every non-.dat file, closes deleteDialog and rebuilds the list through onCreate.
     * This version has no try/catch around the folder listing.
     */
    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        public void onClick(View v) {
		    File[] children = new File(AppPaths.recordsDir).listFiles();

		    for (File child : children) {
		    	if (!child.getName().endsWith(".dat")) {
		    		if (!child.delete()) {
		                System.out.println("Failed to delete " + child);
		            }
		    	}
		    }
		    
        	deleteDialog.dismiss();
        	selectedFileName = "";
			onCreate(savedState);
        }
    }; 
	
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	deleteDialog.dismiss();
        }
    };
}
