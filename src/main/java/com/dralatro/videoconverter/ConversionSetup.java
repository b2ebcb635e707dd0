/*
 * Builds the settings screen for one picked video and turns the user's choices into a queued
 * conversion. onCreate reads the path from the intent and probes the video into info. It then
 * fills the ConversionOptions lists and binds each list to a spinner with a default choice, and
 * sets the text boxes. clickOk reads every spinner, box and check back into a ConversionSettings,
 * derives the two texts the queue row shows, and appends a ConversionJob to
 * AppPaths.conversionList. clickOk relies on inputPath and info, which onCreate sets, so it only
 * works after onCreate has run.
 */
package com.dralatro.videoconverter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPaths;
import unnamed.ConversionJob;
import unnamed.ConversionOptions;
import unnamed.ConversionSettings;
import unnamed.FileUtils;

/**
 * Settings step for the video in the "videoPath" extra: its choices come from ConversionOptions'
 * lists, and OK queues a ConversionJob in AppPaths.conversionList.
 */
public class ConversionSetup extends Activity {
	private final ConversionOptions options = new ConversionOptions();
	/**
	 * Filled by retrieveVideoInfo in onCreate; its duration seeds the end-time box, and clickOk
	 * hands this same object to the job.
	 */
	private final videoGetInfo info = new videoGetInfo();
	private String inputPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversion_setup);
		inputPath = getIntent().getStringExtra("videoPath");
		// The probe has to come before the end-time box is filled below, which reads
		// info.duration.
		info.retrieveVideoInfo(inputPath);

		// The fill methods only append, so each list is made empty first
		options.mediaTypes = Arrays.asList(getResources().getStringArray(R.array.presets));
		// One codec list serves both the video and the audio codec spinners, so each spinner gets
		// the same entries and differs only in its default.
		options.codecs = Arrays.asList(getResources().getStringArray(R.array.codecs));
		options.videoSizes = new ArrayList();
		options.fillDefaultSizes();
		options.aspectRatios = new ArrayList();
		options.fillAspectRatios();
		options.frameRates = new ArrayList();
		options.fillFrameRates();
		options.audioBitrates = new ArrayList();
		options.fillAudioBitrates();
		options.audioSampleRates = new ArrayList();
		options.fillAudioSampleRates();
		options.audioChannels = new ArrayList();
		options.fillAudioChannels();

		// Each default is looked up by text in its list; a default the list lacks leaves the
		// spinner on its first entry.
		fill(R.id.spinnerPreset, options.mediaTypes, "Mp4");
		fill(R.id.spinnerVideoCodec, options.codecs, "MPEG4");
		fill(R.id.spinnerAudioCodec, options.codecs, "AAC");
		fill(R.id.spinnerSize, options.videoSizes, "Same as original");
		fill(R.id.spinnerAspect, options.aspectRatios, "Same as original");
		fill(R.id.spinnerFrameRate, options.frameRates, "25");
		fill(R.id.spinnerAudioBitrate, options.audioBitrates, "128");
		fill(R.id.spinnerSampleRate, options.audioSampleRates, "44100");
		fill(R.id.spinnerChannels, options.audioChannels, "Stereo");
		// Position 0 is "None"; the positions are the transpose and rotation values
		fill(R.id.spinnerTranspose, Arrays.asList(getResources().getStringArray(R.array.transposes)), "");
		// An empty default is never in the list, so indexOf gives -1 and both spinners open on
		// position 0.
		fill(R.id.spinnerRotation, Arrays.asList(getResources().getStringArray(R.array.rotations)), "");
		((EditText) findViewById(R.id.editVideoBitrate)).setText("1000");
		((CheckBox) findViewById(R.id.checkAudio)).setChecked(true);
		((EditText) findViewById(R.id.editStart)).setText("0");
		// ConversionWorker compares endTime with the input's duration and measures progress against it
		((EditText) findViewById(R.id.editEnd)).setText(String.valueOf(FileUtils.parseDurationSeconds(info.duration)));
	}

	/**
	 * Shows the items' toString texts in the spinner and selects the entry equal to selected.
	 * Math.max clamps indexOf's -1 to 0, so a missing default falls back to the first item instead
	 * of an invalid position.
	 */
	private void fill(int id, List items, String selected) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(Math.max(0, items.indexOf(selected)));
	}

	private String selected(int id) {
		return (String) ((Spinner) findViewById(id)).getSelectedItem();
	}

	private int position(int id) {
		return ((Spinner) findViewById(id)).getSelectedItemPosition();
	}

	/**
	 * The "0" prefix lets an empty box parse as 0, and "70" becomes "070", which is 70. Text with
	 * a minus sign or other non-digits, or a number past int range, still makes parseInt throw.
	 */
	private int number(int id) {
		return Integer.parseInt("0" + ((EditText) findViewById(id)).getText());
	}

	public void clickOk(View v) {
		ConversionSettings settings = new ConversionSettings();
		settings.inputPath = inputPath;
		settings.presetName = selected(R.id.spinnerPreset);
		settings.videoCodec = selected(R.id.spinnerVideoCodec);
		settings.audioCodec = selected(R.id.spinnerAudioCodec);
		settings.videoSize = selected(R.id.spinnerSize);
		settings.aspectRatio = selected(R.id.spinnerAspect);
		settings.frameRate = selected(R.id.spinnerFrameRate);
		settings.audioChannels = selected(R.id.spinnerChannels);
		settings.videoBitrate = number(R.id.editVideoBitrate);
		// These spinners must hold plain numeric strings such as "128" or "44100", because the
		// selected text goes straight into parseInt.
		settings.audioBitrate = Integer.parseInt(selected(R.id.spinnerAudioBitrate));
		settings.audioSampleRate = Integer.parseInt(selected(R.id.spinnerSampleRate));
		settings.startTime = number(R.id.editStart);
		settings.endTime = number(R.id.editEnd);
		settings.withAudio = ((CheckBox) findViewById(R.id.checkAudio)).isChecked();
		// Transpose and rotation are stored as spinner positions, not texts, so the order of the
		// R.array entries fixes the numbers the job receives.
		settings.transpose = position(R.id.spinnerTranspose);
		settings.rotation = position(R.id.spinnerRotation);
		settings.thumbnailMode = 1;

		// "Audio Only" writes no video and keeps its audio options even without audio
		boolean audioOnly = settings.presetName.compareToIgnoreCase("Audio Only") == 0;
		settings.videoSizeText = audioOnly ? null : settings.videoSize;
		// The ternary binds looser than ||, so the test is (audioOnly || withAudio). A bitrate of
		// 128 gives "128kb/s". A video preset with audio unchecked gives null, and the row leaves
		// the bitrate out.
		settings.audioBitrateText = audioOnly || settings.withAudio ? settings.audioBitrate + "kb/s" : null;

		// The job is given the application context rather than this activity, and that context
		// stays valid after finish() closes the screen.
		AppPaths.conversionList.add(new ConversionJob(info, settings, getApplicationContext()));
		// Returns to the main list, which redraws the queue, new row included, when the service's
		// next update broadcast arrives.
		finish();
	}
}
