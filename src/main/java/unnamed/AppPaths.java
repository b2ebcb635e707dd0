package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide paths and the shared conversion queue. Every path ends with a separator, because
 * callers join them with a plain +, and its folder is made on first use of this class.
 */
public final class AppPaths {
	public static ArrayList<ConversionJob> conversionList = new ArrayList<ConversionJob>();
	// Converted files are written here, and the records screen lists the same folder.
	public static String outputDir = folder("VideoConverter");
	/**
	 * This copies the string. Assigning outputDir later does not change recordsDir.
	 */
	public static String recordsDir = outputDir;
	public static String thumbnailDir = folder("VideoConverterThumbnails");

	private static String folder(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		// The result of mkdirs is ignored. The path is returned whether the folder existed, was
		// made, or could not be made.
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
