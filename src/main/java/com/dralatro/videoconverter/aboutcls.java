/*
 * Shows the static about screen and opens the project's website in a browser from visithome.
 */
package com.dralatro.videoconverter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class aboutcls extends Activity {
	   

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.about);            
	    }
	    
	    /**
	     * Has the public (View) signature that a layout's onClick attribute needs.
	     */
	    public void visithome(View v)
	    {
	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.exampleco.example")));
	    }
	    
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
		}
}
