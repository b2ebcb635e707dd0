package unnamed;

import java.io.Serializable;

/**
 * The choices of one conversion. Codec, size, aspect, frame rate and channel fields hold the
 * display strings that ConversionOptions' helpers turn into ffmpeg arguments.
 */
public final class ConversionSettings implements Serializable {
	/**
	 * Raise this if the fields change in a way that earlier serialized copies cannot follow.
	 */
	private static final long serialVersionUID = 1L;
	public String presetName;
	public String videoCodec;
	public String audioCodec;
	public String videoSize;
	public String aspectRatio;
	public String frameRate;
	public String audioChannels;
	// kb/s, kb/s and Hz
	public int videoBitrate;
	public int audioBitrate;
	public int audioSampleRate;
	// seconds from the start of the input
	public long startTime;
	/**
	 * ConversionSetup starts this at the input's duration, so an untouched field converts to the
	 * end.
	 */
	public long endTime;
	public boolean withAudio;
	// 0 means none; see ConversionJob.buildConvertArgs
	public int transpose;
	public int rotation;
	// 1 makes the job write a thumbnail of the input
	public int thumbnailMode;
	public String inputPath;
	// The texts the queue row shows beside the preset: the size and the audio bitrate; null leaves a part out
	public String videoSizeText;
	public String audioBitrateText;
}
