/*
 * Binds each ConversionJob to a row view that shows its thumbnail, target preset, progress bar and
 * a status line. getView reuses the recycled row when it gets one and highlights the row at
 * selectedPosition. It picks the status text and bar colour from the job's finished, failed,
 * cancelled and running flags, in that order. Any exception while binding is printed and the row
 * is still returned, possibly half filled.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dralatro.videoconverter.R;

import java.util.ArrayList;

public final class ConvertListAdapter extends ArrayAdapter<ConversionJob> {
	/**
	 * -1 matches no position, so no row is highlighted until a caller sets an index.
	 */
	public int selectedPosition = -1;
	/**
	 * Counts getView calls; it is only incremented here.
	 */
	int viewCount = 0;

	public ConvertListAdapter(Context context, ArrayList<ConversionJob> items) {
		super(context, R.layout.row, items);
		try {
			this.items = items;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		viewCount++;
		View row = convertView;
		try {
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row, null);
			}

			LinearLayout ll = (LinearLayout) row.findViewById(R.id.LLRow);

			if (selectedPosition == position) {
				ll.setBackgroundColor(0xA0BDD1DD);
			} else {
				ll.setBackgroundColor(Color.TRANSPARENT);
			}
			// A null entry leaves the recycled row showing whatever it held before, apart from the
			// background.
			ConversionJob cj = items.get(position);
			if (cj != null) {
				ImageView iv = (ImageView) row.findViewById(R.id.icon);
				// The thumbnail is decoded from the file thumbnailDir + uuid + ".jpg" on every
				// bind; the stock video icon is shown until thumbnailReady is set.
				if (cj.thumbnailReady) {
					iv.setImageBitmap(BitmapFactory.decodeFile(AppPaths.thumbnailDir + cj.uuid + ".jpg"));
				} else {
					iv.setImageResource(R.drawable.video);
				}
				TextView tt = (TextView) row.findViewById(R.id.toptext);
				TextView st = (TextView) row.findViewById(R.id.centerText);
				TextView bt = (TextView) row.findViewById(R.id.centerText2);
				String details = "";
				NumberProgressBar progressBar = (NumberProgressBar) row.findViewById(R.id.progressConvert);
				progressBar.setProgress(cj.progress);
				if (tt != null) tt.setText(cj.getFileName());
				// Builds HTML such as To: <b>MP4</b> (640 x 360/128) from preset "MP4", size "640
				// x 360" and bitrate "128". The slash follows the size even when the bitrate is
				// null.
				details += "To: <b>" + cj.settings.presetName + "</b> (";
				if (cj.settings.videoSizeText != null) {
					details += cj.settings.videoSizeText + "/";
				}
				if (cj.settings.audioBitrateText != null) {
					details += cj.settings.audioBitrateText;
				}
				details += ")";
				if (bt != null) bt.setText(Html.fromHtml(details));
				// finished is checked before running, so a job with both flags set shows its final
				// state. Failed jobs turn the bar red, and cancelled chooses between the two
				// failure texts.
				if (cj.finished) {
					if (!cj.failed) {
						if (st != null) st.setText(Html.fromHtml("<font color=\"#99cc00\">Success!</font>"));
						progressBar.setReachedBarColor(Color.parseColor("#ff99cc00"));
					} else {
						progressBar.setReachedBarColor(Color.parseColor("#ffff4444"));
						if (!cj.cancelled) {
							if (st != null) st.setText(Html.fromHtml("<font color=\"#FF4444\">Conversion Error!</font>"));
						} else {
							if (st != null) st.setText(Html.fromHtml("<font color=\"#FF4444\">Conversion cancelled!</font>"));
						}
					}
				} else if (cj.running) {

					progressBar.setReachedBarColor(Color.parseColor("#23ACFF"));

					// The fps part appears only when fps is a non-empty string; null and "" give
					// the same speed-only text.
					if (cj.fps == null) {
						if (st != null) st.setText("Speed: " + cj.speed + "x (" + cj.currentTime + " / " + cj.info.duration + ")");
					} else if (cj.fps.length() > 0) {
						if (st != null) st.setText("Speed: " + cj.speed + "x, " + cj.fps + "Fps (" + cj.currentTime + " / " + cj.info.duration + ")");
					} else {
						if (st != null) st.setText("Speed: " + cj.speed + "x (" + cj.currentTime + " / " + cj.info.duration + ")");
					}
				} else {
					progressBar.setReachedBarColor(Color.parseColor("#23ACFF"));
					if (st != null) st.setText("File duration: " + cj.info.duration);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	private ArrayList<ConversionJob> items;
}
