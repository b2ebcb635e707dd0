package com.dralatro.videoconverter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.AppPaths;
import unnamed.ConvertListAdapter;
import unnamed.ServiceBinder;

/**
 * Launcher screen: shows the conversion queue, binds the conversion service and starts its control
 * thread, and leads to the video picker, the records screen and the about screen.
 */
public class mainList extends ListActivity {
	private ConvertListAdapter adapter;
	private ServiceBinder.BindToken serviceToken;

	// The service sends this broadcast on every pass of its control thread
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adapter = new ConvertListAdapter(this, AppPaths.conversionList);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
				return showQueueActions(position);
			}
		});
		// Registered only after adapter is set, because onReceive uses it. onDestroy unregisters
		// it.
		registerReceiver(updateReceiver, new IntentFilter("com.dralatro.videoconverter.updatelist"));
		serviceToken = ServiceBinder.bindConverterService(this, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// start2 runs once the connection exists. A failure is printed and the screen
				// stays open.
				try {
					ServiceBinder.converterService.start2();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Redraws the rows so the adapter's new selectedPosition is shown.
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
	}

	// The choices follow R.array.actionQueue: cancel this job, cancel all
	private boolean showQueueActions(final int position) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.queueActions)
			.setItems(R.array.actionQueue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int choice) {
					try {
						if (choice == 0)
							AppPaths.conversionList.get(position).cancel();
						else
							ServiceBinder.converterService.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	public void clickAdd(View v) {
		// The request code is not checked on return. Any result with a non-empty path opens the
		// settings step.
		startActivityForResult(new Intent(this, VideoSelector.class), 1);
	}

	public void clickRecords(View v) {
		startActivity(new Intent(this, Records.class));
	}

	public void clickAbout(View v) {
		startActivity(new Intent(this, aboutcls.class));
	}

	// VideoSelector answers "" when the user left it with back: then nothing is queued
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither resultCode nor requestCode is looked at; only a present, non-empty path counts.
		String path = data == null ? null : data.getStringExtra("videoPath");
		if (path != null && path.length() > 0)
			startActivity(new Intent(this, ConversionSetup.class).putExtra("videoPath", path));
	}

	// Leaving while nothing converts stops the service; a running conversion keeps it going
	@Override
	public void onBackPressed() {
		try {
			// converterService is null if back comes before the service has connected.
			if (ServiceBinder.converterService != null && !ServiceBinder.converterService.isRunning())
				ServiceBinder.converterService.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Unregisters and unbinds what onCreate registered and bound.
		unregisterReceiver(updateReceiver);
		ServiceBinder.unbindConverterService(serviceToken);
		super.onDestroy();
	}
}
