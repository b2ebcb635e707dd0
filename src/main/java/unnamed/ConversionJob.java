/*
 * Holds one conversion's settings, probe info and live status, and turns the chosen preset into
 * ffmpeg argument text. The constructor gives the job a random uuid and at once starts a thread
 * that, when thumbnailMode is 1, runs ffmpeg through its own sh process to grab one 64x64 frame
 * and sets thumbnailReady from whether that jpg exists. ConversionWorker later fills process and
 * stdin, calls buildConvertArgs or buildVideoOnlyArgs, and writes progress, log and status flags
 * back into the public fields. cancel() writes to that same stdin, so it only reaches ffmpeg once
 * the worker has opened the shell; shellQuote is shared by both files for quoting paths.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dralatro.videoconverter.videoGetInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.UUID;

/**
 * Represents a single video conversion job.
 * Each job has its own FFmpeg process, progress tracking, and thumbnail generation.
 */
public final class ConversionJob implements Serializable {
    /**
     * Tag for Log.d; each stderr line of the thumbnail run is logged under it, and
     * ConversionWorker logs the conversion under the same literal.
     */
    private final String logTag = "CONVERSIONENTRY";
    /**
     * Probe data for the input; only its duration text is read, here to place the thumbnail seek
     * and in ConversionWorker to decide whether a -t limit is needed.
     */
    public videoGetInfo info;
    /**
     * All choices for the conversion: input path, preset name, codecs, bitrates, trim times,
     * transpose, rotation and thumbnail mode. The argument builders read it on every call, so
     * changes made before the worker starts reach the command.
     */
    public ConversionSettings settings;
    public String uuid;
    /**
     * The sh process that runs the conversion; null until ConversionWorker.run opens it, and
     * destroyed by the worker when reading ends.
     */
    Process process;
    /**
     * Input of that shell. The worker writes the ffmpeg command and exit to it, and cancel() later
     * writes q and exit; it is null before the worker starts.
     */
    DataOutputStream stdin;
    /**
     * Status flags. The worker sets running at start and, at the end, finished together with
     * failed or not; cancelled is set only by cancel() and is never cleared by the worker, so a
     * cancelled job ends with finished and failed both true.
     */
    public boolean finished = false;
    public boolean running = false;
    public boolean failed = false;
    public boolean cancelled = false;
    /**
     * Every stderr line of the conversion, each followed by a pipe and a newline, appended by the
     * worker; the line that ends reading is not added.
     */
    String log = "";
    /**
     * Last value returned by getFileName, refreshed on every call.
     */
    private String fileName;
    /**
     * Used in the constructor to locate the app's files directory.
     */
    private Context context;
    private String ffmpegPath;
    private String extra = "";
    /**
     * Stderr of the thumbnail run, kept in the same pipe-and-newline form as log.
     */
    private String thumbnailLog = "";
    /**
     * Live progress, written by the worker from each stderr line that contains time=.
     * currentTimeMs holds what FileUtils.parseDurationSeconds returns for the time text,
     * currentTime keeps that text itself, fps and speed the raw text after fps= and speed=, and
     * progress a percent clamped to 0..100. speed is stored without its x, unlike this 0.0x
     * default.
     */
    public long currentTimeMs = 0;
    public String currentTime = "00:00:00";
    public int progress = 0;
    /**
     * Set by the thumbnail thread once ffmpeg has run, from whether the jpg file exists; stays
     * false for other thumbnail modes or when the thread throws.
     */
    public boolean thumbnailReady = false;
    /**
     * Full path of the output file, set by the worker before ffmpeg starts; empty until then.
     */
    public String outputPath = "";
    public String fps = "0";
    public String speed = "0.0x";

    /**
     * Stores the inputs and starts the thumbnail thread before returning, so the thumbnail runs
     * alongside whatever the caller does next, including the conversion itself.
     */
    public ConversionJob(videoGetInfo currentInfo, ConversionSettings currentSettings, Context currentContext) {
        info = currentInfo;
        settings = currentSettings;
        context = currentContext;

        ffmpegPath = this.context.getFilesDir().getPath() + "/ffmpeg";
        // The uuid is assigned before the thread starts, which lets the thread use it as the
        // thumbnail's base name; starting a thread makes earlier writes visible to it.
        uuid = UUID.randomUUID().toString();

        // Start thumbnail generation in background
        new Thread() {
            // Any exception from exec, the writes or the reader lands in the catch at the end and
            // is printed; thumbnailReady then keeps its false default.
            @Override
            public final void run() {
                // Only thumbnailMode 1 runs ffmpeg; any other value just sets thumbnailReady to
                // false.
                try {
                    // Start thumbnail generation for the input
                    if (settings.thumbnailMode == 1) {
                        // This uses a separate shell and stream from the job's process and stdin
                        // fields, so cancel() never reaches a running thumbnail command. The shell
                        // is sent "exit" after the command and destroyed once its output is read.
                        Process process = Runtime.getRuntime().exec("sh");
                        // Commands are written as bytes to the shell's standard input, as they
                        // would be typed at a prompt, each ending in a newline.
                        DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
                        // Total input length in milliseconds, used only to keep the seek inside
                        // short inputs.
                        long duration_ms = FileUtils.parseDurationMillis(info.duration);

                        // Seek position of the thumbnail frame.

                        String time = " -ss  5 ";

                        // "-ss" reads seconds: inputs under 5 s seek to their whole seconds,
                        // for example 4520 ms gives " -ss 4 ".
                        if (duration_ms < 5000) {
                            // Division truncates, so an input shorter than one second seeks to 0,
                            // as in 800 ms giving " -ss 0 ".
                            time = " -ss " + String.valueOf(duration_ms / 1000) + " ";
                        }

                        // The jpg is named after the job's uuid inside AppPaths.thumbnailDir, with
                        // FileUtils.uniqueFileName building the path.
                        String thumbnail_path = FileUtils.uniqueFileName(AppPaths.thumbnailDir, uuid, ".jpg");
                        File file = new File(thumbnail_path);
                        // Removing an old file first means the exists() check after ffmpeg can
                        // only succeed if this run wrote the frame.
                        if (file.exists()) {
                            file.delete();
                        }

                        // Stays empty if shellQuote throws, which it does when inputPath is null.
                        String path = "";

                        // Quote the input path for the shell

                        try {
                            // Single quoting keeps spaces and shell characters in the path from
                            // splitting or altering the command.
                            path = shellQuote(settings.inputPath);
                        } catch (Exception e) {
                        }

                        // The seek comes before -i, so ffmpeg seeks in the input; -vframes 1
                        // writes one frame, -an skips audio, -s 64x64 scales it and -y overwrites
                        // without asking. The output path sits in double quotes and the command
                        // ends with a newline so the shell runs it.
                        String command = "/data/data/com.dralatro.videoconverter/files/ffmpeg" + time + " -i " + path
                                + " -vframes 1 -an -s 64x64 -y \"" + thumbnail_path + "\"\n";

                        // Sent as UTF-8 so non-ASCII characters in paths reach the shell
                        // unchanged.
                        stdin.write(command.getBytes("UTF-8"));

                        // The shell then ends with ffmpeg, so stderr reaches its end even when
                        // ffmpeg fails before printing its closing summary.
                        stdin.write("exit\n".getBytes("UTF-8"));

                        // The bytes may sit in the process stream's buffer until flushed; without
                        // this the shell might not see the command and the read below would wait.
                        stdin.flush();

                        // ffmpeg writes its log and progress to stderr, which the shell passes
                        // through; stdout is not read.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                        String line = reader.readLine();

                        // readLine returns null once the shell has exited and stderr is closed,
                        // which ends the loop when no summary line appears.
                        while (line != null) {
                            Log.d(logTag, line);

                            // Each line is kept before the break test, so thumbnailLog includes
                            // the summary line itself.
                            thumbnailLog = thumbnailLog + line + "|" + "\n";

                            // Any exception while testing a line is swallowed so one odd line does
                            // not stop the read.
                            try {
                                // Breaking here stops reading as soon as ffmpeg prints its closing
                                // summary; otherwise the loop ends with stderr.
                                if (FileUtils.extractBetween(line, "muxing overhead", "%").length() > 0 || line.contains("muxing overhead")) {
                                    break;
                                }

                            } catch (Exception e) {
                            }
                            line = reader.readLine();
                        }
                        // Destroying the shell also covers the early break, where the process may
                        // still be open.
                        process.destroy();

                        // Success is judged only by the file existing, not by its size or ffmpeg's
                        // exit status.
                        File thumbnail = new File(thumbnail_path);

                        if (thumbnail.exists()) {
                            thumbnailReady = true;
                        } else {
                            thumbnailReady = false;
                        }
                    } else {
                        thumbnailReady = false;
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; no flag records that the thumbnail run failed.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Wraps a value in single quotes so the shell passes it through literally
    static String shellQuote(String value) {
        // Each single quote inside becomes the four characters '\'' which close the quote, add an
        // escaped quote and reopen it, so it's becomes 'it'\''s'. A null value throws
        // NullPointerException from replace.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // Name of the input file

    public final String getFileName() {
        // Takes the last path element of inputPath, so dir/clip.mov gives clip.mov; File.getName
        // reads only the string and does not touch the disk.
        File file = new File(settings.inputPath);
        fileName = file.getName();
        return fileName;
    }

    // Cancels current running job

    public final void cancel() {
        // cancelled is set before the writes so it sticks even when they throw, as when the worker
        // has not yet opened stdin and a NullPointerException is caught and printed.
        try {
            cancelled = true;
            // q is the key ffmpeg reads from standard input to stop, and the ffmpeg started by the
            // shell shares the shell's input; exit then ends the shell so stderr closes and the
            // worker's read loop finishes.
            stdin.write("q\n".getBytes("UTF-8"));
            stdin.write("exit\n".getBytes("UTF-8"));
            stdin.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ffmpeg arguments that follow the binary path and precede the quoted output path
     * that ConversionWorker appends. startTimeArg lands before -i, so the seek applies to the
     * input, and durationArg after the audio options; both arrive padded with spaces, or as a
     * single space when unused. An unknown preset name matches no branch and yields an empty
     * string.
     */
    final String buildConvertArgs(String startTimeArg, String durationArg) {
        String inputPathEscaped = "";
        try {
            // Quoted with shellQuote so the path survives the shell; it is left empty if quoting
            // throws.
            inputPathEscaped = shellQuote(settings.inputPath);
        } catch (Exception e) {
        }

        String transposeArg = "";
        // Settings 1 to 4 map to ffmpeg transpose values 0 to 3, and 5 chains transpose=2 twice,
        // two quarter turns in the same direction. Zero, negative or values above 5 add no filter.
        if (settings.transpose > 0) {
            if (settings.transpose == 1) transposeArg = " -vf \"transpose=0\"";
            if (settings.transpose == 2) transposeArg = " -vf \"transpose=1\"";
            if (settings.transpose == 3) transposeArg = " -vf \"transpose=2\"";
            if (settings.transpose == 4) transposeArg = " -vf \"transpose=3\"";
            if (settings.transpose == 5) transposeArg = " -vf \"transpose=2, transpose=2\"";
        }

        String rotationArg = "";
        // Unlike transpose, this writes only a rotate tag on the video stream and leaves the
        // pixels as they are; 1 to 4 give 0, 90, 180 and 270, other values add nothing. Both
        // arguments may appear in one command.
        if (settings.rotation > 0) {
            if (settings.rotation == 1) rotationArg += " -metadata:s:v rotate=\"0\"";
            if (settings.rotation == 2) rotationArg += " -metadata:s:v rotate=\"90\"";
            if (settings.rotation == 3) rotationArg += " -metadata:s:v rotate=\"180\"";
            if (settings.rotation == 4) rotationArg += " -metadata:s:v rotate=\"270\"";
        }

        // Remains empty when presetName matches none of the names below.
        String command = "";

        // Names are compared ignoring case, so mp4 matches Mp4. The video branches all share the
        // codec, bitrate, size, aspect, frame-rate and audio tail built through ConversionOptions
        // and differ only in the container flag, an optional -target, and flags placed after -y.
        // Each ends with a space because the worker appends the output path straight after it.
        if (settings.presetName.compareToIgnoreCase("Android MP4 - Low Quality") == 0) {
            // With startTimeArg " -ss 30 ", videoBitrate 800, audioBitrate 128 and durationArg "
            // -t 90 ", the text starts " -ss 30  -i 'path'" and ends "-ab 128K -t 90  -y "; the
            // doubled spaces only separate words for the shell.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android MP4 - Medium Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android MP4 - High Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - Low Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - Medium Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - High Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("HTML5 (Theora)") == 0) {
            // No -f here, so ffmpeg picks the container from the output name's extension, which
            // ConversionWorker sets to .ogv for this preset.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("HTML5 (WebM)") == 0) {
            // Also without -f; the worker's .webm extension decides the container.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("3G2") == 0) {
            // Uses the same -f mp4 container flag as the MP4 presets; only the worker's .3g2
            // extension differs.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Asf") == 0) {
            // Same text as the Wmv branch below, both forcing the asf container; only the file
            // extension the worker picks differs.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f asf -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Audio Only") == 0) {
            // -vn drops the video stream, so the size, bitrate and frame-rate options are left
            // out; transposeArg and rotationArg are still placed before it.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vn  -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Avi") == 0) {
            // Forces the avi container; the rest matches the other video branches.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f avi -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("DVD (NTSC format)") == 0) {
            // -target ntsc-dvd makes ffmpeg apply its DVD defaults; the explicit codec, bitrate,
            // size and audio options follow it on the same command line.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -target ntsc-dvd"
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("DVD (PAL format)") == 0) {
            // Same as the NTSC branch with -target pal-dvd; the worker names both outputs .vob.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -target pal-dvd"
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Flv") == 0) {
            // Forces the flv container; the rest matches the other video branches.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f flv -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("iPad") == 0) {
            // Adds -qmin 3 -qmax 5 after -y, bounding the encoder's quantizer range; the next
            // branch carries the same pair.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f ipod -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y -qmin 3 -qmax 5 ";
        } else if (settings.presetName.compareToIgnoreCase("iPod") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f ipod -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y -qmin 3 -qmax 5 ";
        } else if (settings.presetName.compareToIgnoreCase("Mp4") == 0) {
            // The Mp4 preset produces exactly the same text as the six Android MP4 and H264
            // presets above.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Mpeg1") == 0) {
            // Mpeg1 and Mpeg2 have no -f and identical text; the .mpg extension chosen by the
            // worker sets the container.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Mpeg2") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Ps3") == 0) {
            // Appends -level 41 -crf 24 after -y, as does the next branch; these and the
            // -qmin/-qmax pair are the only extra encoder flags.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y -level 41 -crf 24 ";
        } else if (settings.presetName.compareToIgnoreCase("Ps4") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y -level 41 -crf 24 ";
        } else if (settings.presetName.compareToIgnoreCase("Wmv") == 0) {
            // Last branch; any other preset name leaves command empty.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f asf -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        }

        // The result is not trimmed and begins with startTimeArg's leading space, so it can be
        // joined directly to the binary path.
        return command;
    }

    /**
     * Video-only counterpart of buildConvertArgs: the same transpose, rotation and preset
     * branches, with -an in place of the audio options and none of the flags that some presets add
     * after -y. Called by ConversionWorker when settings.withAudio is false.
     */
    final String buildVideoOnlyArgs(String startTimeArg, String durationArg) {
        String inputPathEscaped = "";
        try {
            inputPathEscaped = shellQuote(settings.inputPath);
        } catch (Exception e) {
        }

        String transposeArg = "";
        // Kept identical to the mapping in buildConvertArgs, so runs with and without audio rotate
        // alike.
        if (settings.transpose > 0) {
            if (settings.transpose == 1) transposeArg = " -vf \"transpose=0\"";
            if (settings.transpose == 2) transposeArg = " -vf \"transpose=1\"";
            if (settings.transpose == 3) transposeArg = " -vf \"transpose=2\"";
            if (settings.transpose == 4) transposeArg = " -vf \"transpose=3\"";
            if (settings.transpose == 5) transposeArg = " -vf \"transpose=2, transpose=2\"";
        }

        String rotationArg = "";
        if (settings.rotation > 0) {
            if (settings.rotation == 1) rotationArg += " -metadata:s:v rotate=\"0\"";
            if (settings.rotation == 2) rotationArg += " -metadata:s:v rotate=\"90\"";
            if (settings.rotation == 3) rotationArg += " -metadata:s:v rotate=\"180\"";
            if (settings.rotation == 4) rotationArg += " -metadata:s:v rotate=\"270\"";
        }

        String command = "";

        if (settings.presetName.compareToIgnoreCase("Android MP4 - Low Quality") == 0) {
            // -an tells ffmpeg to write no audio stream; durationArg follows it, then -y and the
            // space before the output path.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android MP4 - Medium Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android MP4 - High Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - Low Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - Medium Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Android H264 - High Quality") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("HTML5 (Theora)") == 0) {
            // As in buildConvertArgs, the Theora and WebM branches rely on the output extension
            // for the container.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("HTML5 (WebM)") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("3G2") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Asf") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f asf -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Audio Only") == 0) {
            // Same text as in buildConvertArgs, with -vn and the audio options, so the Audio Only
            // preset still writes audio when the worker takes this path.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vn  -acodec " + ConversionOptions.toCodecName(settings.audioCodec)
                    + " -ar " + settings.audioSampleRate + " -ac " + ConversionOptions.toChannelCount(settings.audioChannels)
                    + " -ab " + settings.audioBitrate + "K" + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Avi") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f avi -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("DVD (NTSC format)") == 0) {
            // The DVD branches keep their -target here too; with -an no audio stream is written.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -target ntsc-dvd"
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("DVD (PAL format)") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -target pal-dvd"
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Flv") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f flv -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("iPad") == 0) {
            // The -qmin/-qmax pair that buildConvertArgs adds for this preset and the next one is
            // not added here.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f ipod -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("iPod") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f ipod -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Mp4") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Mpeg1") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Mpeg2") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Ps3") == 0) {
            // Likewise the -level and -crf flags of this preset and the next are left out of the
            // video-only text.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Ps4") == 0) {
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f mp4 -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        } else if (settings.presetName.compareToIgnoreCase("Wmv") == 0) {
            // Last branch; unmatched names return an empty string, and the worker then runs ffmpeg
            // with only the output path.
            command = startTimeArg + " -i " + inputPathEscaped + transposeArg + rotationArg
                    + " -f asf -vcodec " + ConversionOptions.toCodecName(settings.videoCodec)
                    + " -vb " + settings.videoBitrate + "K " + ConversionOptions.toSizeArg(settings.videoSize)
                    + " " + ConversionOptions.toAspectArg(settings.aspectRatio)
                    + " " + ConversionOptions.toFrameRateArg(settings.frameRate)
                    + " -an " + durationArg + " -y ";
        }

        return command;
    }
}
