/*
 * Holds the option lists offered for a conversion and the values chosen for one, and turns chosen
 * display strings into encoder command-line fragments. The fill methods append fixed strings to
 * lists that must already be assigned, because nothing here creates them. The static to... methods
 * are then applied to a selected entry. Each one compares case-insensitively and maps the "Same as
 * original" entry, or an unknown name, to an empty string.
 */
package unnamed;

import java.util.List;

public final class ConversionOptions {
	/**
	 * The option lists are raw Lists of display Strings that stay null until assigned outside this
	 * class, so a fill method called on a null list throws NullPointerException.
	 */
	public List audioBitrates;
	public List audioChannels;
	public List audioSampleRates;
	public String audioCodec;
	public List codecs;
	public String container;
	public List mediaTypes;
	public List videoSizesAlt;
	public List videoSizes;
	public List aspectRatios;
	public List frameRates;
	public String fpsText;
	public String videoCodec;
	/**
	 * Either size filler sets this to true once it has appended its entries, and nothing here
	 * resets it.
	 */
	public boolean sizesLoaded;
	public String inputPath;
	public String outputPath;
	public String title;
	public long startTime;
	public long endTime;
	public long duration;
	public int threadCount;

	/**
	 * Appends the shorter size list after a leading "Same as original" entry, which toSizeArg
	 * turns into an empty string. videoSizes is not cleared, so a second call, or a later
	 * fillExtendedSizes, repeats entries.
	 */
	public final void fillDefaultSizes() {
		videoSizes.add("Same as original");
		videoSizes.add("176 x 144");
		videoSizes.add("320 x 240");
		videoSizes.add("360 x 240");
		videoSizes.add("368 x 208");
		videoSizes.add("384 x 160");
		videoSizes.add("480 x 272");
		videoSizes.add("480 x 360");
		videoSizes.add("544 x 448");
		videoSizes.add("560 x 320");
		videoSizes.add("576 x 320");
		videoSizes.add("608 x 400");
		videoSizes.add("640 x 360");
		videoSizes.add("640 x 400");
		videoSizes.add("680 x 380");
		videoSizes.add("720 x 320");
		videoSizes.add("720 x 406");
		videoSizes.add("720 x 432");
		videoSizes.add("720 x 480");
		videoSizes.add("720 x 576");
		videoSizes.add("768 x 576");
		videoSizes.add("800 x 420");
		videoSizes.add("960 x 528");
		videoSizes.add("960 x 720");
		videoSizes.add("1280 x 720");
		videoSizes.add("1920 x 1080");

		sizesLoaded = true;
	}

	/**
	 * Appends a longer size list to the same videoSizes list that fillDefaultSizes uses, also led
	 * by "Same as original". Call only one filler on an empty list to get no duplicates.
	 */
	public final void fillExtendedSizes() {

		videoSizes.add("Same as original");
		videoSizes.add("128 x 96");
		videoSizes.add("176 x 144");
		videoSizes.add("240 x 176");
		videoSizes.add("320 x 176");
		videoSizes.add("320 x 240");
		videoSizes.add("352 x 240");
		videoSizes.add("352 x 288");
		videoSizes.add("368 x 208");
		videoSizes.add("384 x 288");
		videoSizes.add("416 x 176");
		videoSizes.add("480 x 272");
		videoSizes.add("480 x 320");
		videoSizes.add("480 x 360");
		videoSizes.add("560 x 304");
		videoSizes.add("608 x 336");
		videoSizes.add("624 x 352");
		videoSizes.add("640 x 368");
		videoSizes.add("640 x 384");
		videoSizes.add("640 x 480");
		videoSizes.add("704 x 480");
		videoSizes.add("704 x 576");
		videoSizes.add("720 x 406");
		videoSizes.add("720 x 432");
		videoSizes.add("720 x 480");
		videoSizes.add("720 x 576");
		videoSizes.add("768 x 576");
		videoSizes.add("800 x 420");
		videoSizes.add("960 x 528");
		videoSizes.add("960 x 720");
		videoSizes.add("1280 x 720");
		videoSizes.add("1920 x 1080");

		sizesLoaded = true;
	}

	/**
	 * Entries after the first pass through toAspectArg unchanged, so "16:9" becomes "-aspect
	 * 16:9".
	 */
	public final void fillAspectRatios() {
		aspectRatios.add("Same as original");
		aspectRatios.add("1:1");
		aspectRatios.add("3:2");
		aspectRatios.add("4:3");
		aspectRatios.add("5:4");
		aspectRatios.add("11:9");
		aspectRatios.add("12:5");
		aspectRatios.add("16:9");
	}

	/**
	 * Holds only numeric rates, with no "Same as original" entry, although toFrameRateArg still
	 * accepts it; "29.97" becomes "-r 29.97".
	 */
	public final void fillFrameRates() {
		frameRates.add("5.994");
		frameRates.add("6.25");
		frameRates.add("7.5");
		frameRates.add("10");
		frameRates.add("11.988");
		frameRates.add("12.5");
		frameRates.add("14.985");
		frameRates.add("15");
		frameRates.add("23.976");
		frameRates.add("24");
		frameRates.add("25");
		frameRates.add("29.97");
		frameRates.add("30");
	}

	public final void fillAudioBitrates() {

		audioBitrates.add("32");
		audioBitrates.add("48");
		audioBitrates.add("56");
		audioBitrates.add("64");
		audioBitrates.add("80");
		audioBitrates.add("96");
		audioBitrates.add("112");
		audioBitrates.add("128");
		audioBitrates.add("160");
		audioBitrates.add("192");
		audioBitrates.add("224");
		audioBitrates.add("256");
		audioBitrates.add("320");
	}

	public final void fillAudioSampleRates() {

		audioSampleRates.add("11025");
		audioSampleRates.add("12000");
		audioSampleRates.add("16000");
		audioSampleRates.add("22050");
		audioSampleRates.add("24000");
		audioSampleRates.add("32000");
		audioSampleRates.add("44100");
		audioSampleRates.add("48000");
	}

	public final void fillAudioChannels() {

		audioChannels.add("Mono");
		audioChannels.add("Stereo");
	}

	/**
	 * Removes every space so the list format fits the option: "640 x 360" becomes "-s 640x360",
	 * while "same as ORIGINAL" in any case gives "". A null argument throws NullPointerException.
	 */
	public static String toSizeArg(String size) {
		return size.compareToIgnoreCase("Same as original") == 0 ? "" : "-s " + size.replace(" ", "");
	}

	public static String toAspectArg(String aspect) {
		return aspect.compareToIgnoreCase("Same as original") == 0 ? "" : "-aspect " + aspect;
	}

	public static String toFrameRateArg(String fps) {
		return fps.compareToIgnoreCase("Same as original") == 0 ? "" : "-r " + fps;
	}

	/**
	 * Maps a display codec name, ignoring case, to an encoder name by testing each name from top
	 * to bottom, and returns "" when none matches. MPEG4, MPEG-4 and MP4 all give "mpeg4". The
	 * DIVX entries return the encoder name plus a "-vtag" option, so the result can hold more than
	 * one token.
	 */
	public static String toCodecName(String codec) {
		return codec.compareToIgnoreCase("DIVX") == 0 ? "mpeg4 -vtag DIVX" : 
			codec.compareToIgnoreCase("DIVX5") == 0 ? "mpeg4 -vtag DIVX5" :
			codec.compareToIgnoreCase("THEORA") == 0 ? "libtheora" : 
			codec.compareToIgnoreCase("XVID") == 0 ? "libxvid" : 
			codec.compareToIgnoreCase("H.263") == 0 ? "h263" : 
			codec.compareToIgnoreCase("H.264") == 0 ? "libx264" : 
			codec.compareToIgnoreCase("MPEG4") == 0 ? "mpeg4" : 
			codec.compareToIgnoreCase("MPEG-4") == 0 ? "mpeg4" : 
			codec.compareToIgnoreCase("MP4") == 0 ? "mpeg4" : 
			codec.compareToIgnoreCase("MS-MPEG4-V2") == 0 ? "msmpeg4v2" : 
			codec.compareToIgnoreCase("MS-MPEG4-V1") == 0 ? "msmpeg4v1" : 
			codec.compareToIgnoreCase("MP2") == 0 ? "mp2" : 
			codec.compareToIgnoreCase("MP3") == 0 ? "libmp3lame" : 
			codec.compareToIgnoreCase("AAC") == 0 ? "aac" : 
			codec.compareToIgnoreCase("M4A") == 0 ? "aac" : 
			codec.compareToIgnoreCase("WMV7") == 0 ? "wmv1" : 
			codec.compareToIgnoreCase("WMV8") == 0 ? "wmv2" :
			codec.compareToIgnoreCase("WMA") == 0 ? "wmav2" : 
			codec.compareToIgnoreCase("FLV") == 0 ? "flv" : 
			codec.compareToIgnoreCase("MPEG2") == 0 ? "mpeg2video" : 
			codec.compareToIgnoreCase("MPEG-2") == 0 ? "mpeg2video" : 
			codec.compareToIgnoreCase("MPEG1") == 0 ? "mpeg1video" : 
			codec.compareToIgnoreCase("MPEG-1") == 0 ? "mpeg1video" : 
			codec.compareToIgnoreCase("AC3") == 0 ? "ac3" : 
			codec.compareToIgnoreCase("OGG") == 0 ? "libvorbis" : 
			codec.compareToIgnoreCase("FLAC") == 0 ? "flac" : 
			codec.compareToIgnoreCase("VP9")== 0 ? "libvpx-vp9" : 
			codec.compareToIgnoreCase("VP8") == 0 ? "libvpx" : "";
	}

	/**
	 * Only "stereo", in any case, gives "2"; "Mono" and any other text give "1".
	 */
	public  static String toChannelCount(String channels){
		return channels.compareToIgnoreCase("Stereo") == 0 ? "2" : "1";
	}
}
