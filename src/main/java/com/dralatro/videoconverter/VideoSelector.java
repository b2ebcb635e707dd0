/*
 * Shows every video in external media storage as a list with thumbnail, duration and size, and
 * hands the tapped video's path back to the caller. The result always arrives as RESULT_OK with a
 * "videoPath" extra, and Back sends an empty path, so callers tell a cancel apart by the empty
 * string. queryVideos supplies the cursor, the ViewBinder fills in the thumbnail and the duration
 * line, and the list is only built when external storage is mounted read-write.
 */
package com.dralatro.videoconverter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class VideoSelector extends ListActivity implements TextWatcher
{
	private TextView searchBox;
	private SimpleCursorAdapter cursorAdapter;
	private boolean filterActive;
	
    private static final String[] internalColumns = {
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
        MediaStore.Video.Media.DATE_TAKEN,
        "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
   };
 
   private static final String[] externalColumns = {
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
        "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
   };	
	@Override
	public void afterTextChanged(Editable s) {
		String str = searchBox.getText().toString();
		cursorAdapter.changeCursor(queryVideos());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		filterActive = false;
		
		String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        	Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
        else if (status.equals(Environment.MEDIA_SHARED))
        	Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
        else if (!status.equals(Environment.MEDIA_MOUNTED))
        	Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
        else
        {		 
	        setContentView(R.layout.media_select);
	        try {
	            // SimpleCursorAdapter binds only as many columns as there are view ids, pairing
	            // TITLE with row_title, DURATION with row_duration and DATA with row_icon. The
	            // later columns are not bound, though the binder reads _ID and SIZE from the
	            // cursor by name.
	            cursorAdapter = new SimpleCursorAdapter(
	                      this, R.layout.media_select_row, queryVideos(),
	                      new String[] {
	                    	MediaStore.MediaColumns.TITLE,
	                    	MediaStore.Video.VideoColumns.DURATION, 	              			
	                    	MediaStore.MediaColumns.DATA,
	                        MediaStore.MediaColumns._ID,
	                        MediaStore.MediaColumns.DATE_ADDED,
	                        MediaStore.MediaColumns.SIZE,
	                        MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC, 
	                  },
	                      new int[] { 
	                		  R.id.row_title, 
	                		  R.id.row_duration, 
	                		  R.id.row_icon
	                		  });	           
	            setListAdapter(cursorAdapter);
	            ListView lv = getListView();
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView parent, View view, int position, long id) 
	    			{
	    				 try{
	    					 // The cursor stands on whichever row was bound last, so it is moved to
	    					 // the clicked row before DATA is read.
	    					 Cursor cc = cursorAdapter.getCursor();
	    					 cc.moveToPosition(position);
	    					 String filePath = cc.getString(cc.getColumnIndex(MediaStore.MediaColumns.DATA));
	                         Intent iResponse = new Intent();
	     					 // Carries the video's absolute file path from the DATA column.
	     					 iResponse.putExtra("videoPath", filePath);				 
	     					 setResult(RESULT_OK, iResponse);						 
	     					 finish();				  
	    				 }
	    				  catch(Exception e)
	    				 {
	    					  Log.e("VideoSelector", "Couldn't start editor");
	    				 }
	    			}	            	
	            });
	        }
	        catch (SecurityException e) {
	            Log.e("megabeat", e.toString());
	        } catch (IllegalArgumentException e) {
	            Log.e("megabeat", e.toString());
	        }   
	
	        // A failed query leaves no adapter, and the screen then stays empty
	        if (cursorAdapter != null)
	        	cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	                // The thumbnail is fetched for the row's _ID, decoded at about a third of each
	                // dimension (inSampleSize 3), then scaled to an 80dp square, which is 160 px
	                // at density 2. Returning true stops the default binding, which would
	                // otherwise try to use the DATA path as an image.
	                if(view.getId() == R.id.row_icon) { // Set the video thumbnail
	                    
	                		BitmapFactory.Options options = new BitmapFactory.Options();
	                		options.inSampleSize = 3;
	                		
	   	                DisplayMetrics metrics = new DisplayMetrics();
	   	                getWindowManager().getDefaultDisplay().getMetrics(metrics);
	   	                
	                    long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
	                    if (bitmap != null ) {
	                    		int targetSize = (int) (80 * metrics.density); 
	                    		bitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, true);	                    		
	                    	 	BitmapDrawable fd = new BitmapDrawable(bitmap);
	                    	 	((ImageView) view).setImageDrawable(fd);
	                    }
	
	                    return true;
	                }
	                else if(view.getId() == R.id.row_duration) 
	                {
	                    // Formats hh:mm:ss from milliseconds, padding single digits with a zero.
	                    // For 3,725,000 ms, hours are 1, minutes are 62 % 60 = 2 and seconds are
	                    // 3725 % 60 = 5, so it reads "01:02:05". A size of 5,242,880 bytes then
	                    // adds " [5.00MB]". Ten hours or more print without padding.
	                    int durationMs = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
	                	long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

	                	double sizeInMb = size / 1024.00 / 1024.00;

	                	((TextView) view).setText(new StringBuilder()
	                    .append(String.valueOf(durationMs/1000 /60 /60).length() == 1 ? "0" + durationMs/1000 /60 /60 : durationMs/1000 /60 /60).append(":")
	                    .append(String.valueOf(durationMs/1000 /60%60).length() == 1 ? "0" + durationMs/1000 /60%60 : durationMs/1000 /60%60).append(":")
	                    .append(String.valueOf(durationMs/1000 %60).length() == 1 ? "0" + durationMs/1000 %60 : durationMs/1000 %60)
	                    .append(" [" + String.format("%.2f", sizeInMb) + "MB]")
	                    .toString());
	                    
	                    return true;
	                }
	                // Any other view, such as the title, gets the adapter's default text binding.
	                return false;
	            }
	        });
	        
	        this.registerForContextMenu(this.getListView());	
        }
    }
 	
	@Override
	public void onBackPressed() 
	{
		// Back returns RESULT_OK with an empty path rather than RESULT_CANCELED.
		Intent iResponse = new Intent();
		iResponse.putExtra("videoPath", "");				 
		setResult(RESULT_OK, iResponse);							
		finish();	        	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}
	
	// Queries all videos on external storage, newest first
    private Cursor queryVideos()
    {
       ArrayList<String> arguments = new ArrayList();
       if (!filterActive)
    	   arguments.add("%");
       else
    	   arguments.add("%");
    	   
   	String[] projection = new String[]{
   		MediaStore.Video.Media._ID,
   		MediaStore.Video.Media.TITLE,
   		MediaStore.Video.Media.DURATION,
   		MediaStore.Video.Media.DATA,		
   		MediaStore.Video.Media.MINI_THUMB_MAGIC,
   		MediaStore.Video.Media.DATE_ADDED,
   		MediaStore.Video.Media.SIZE,
   	};

       return managedQuery(
           MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
           projection,
           null,
           null,
           MediaStore.Video.Media.DATE_MODIFIED + " DESC");
    }
}
