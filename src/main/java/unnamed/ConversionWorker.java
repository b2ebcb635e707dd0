/*
 * Runs one ConversionJob on its own thread: opens sh, builds the ffmpeg argument text from the
 * job's settings, picks an output extension by preset, writes the command followed by exit, and
 * reads the shell's stderr line by line. Each line holding time= updates the job's currentTime,
 * fps, speed and progress fields. The loop ends at the muxing overhead summary or end of stream;
 * the job then counts as done only if it was not cancelled and the output file is non-empty, and
 * any exception marks it failed. The shell is destroyed in the finally block.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Worker thread that runs FFmpeg conversion for a single ConversionJob.
 * Builds the FFmpeg command from the job's settings, executes it via
 * shell, and monitors progress from the process stderr output.
 */
public final class ConversionWorker extends Thread {
    /**
     * The job whose settings this thread reads and whose status, progress and log fields it
     * writes.
     */
    final ConversionJob job;

    public ConversionWorker(ConversionJob currentJob) {
        super();
        job = currentJob;
    }

    @Override
    public final void run() {
        try {
            // cancelled is not reset here, so a cancel() made before run() still takes effect at
            // the end.
            job.finished = false;
            job.running = true;
            job.failed = false;

            // Stored on the job before anything is written, so cancel() can reach the shell's
            // input from this point.
            job.process = Runtime.getRuntime().exec("sh");

            job.stdin = new DataOutputStream(job.process.getOutputStream());

            String startTimeArg = " ";
            String durationArg = " ";

            // A start of 0 or less adds no seek; otherwise startTime 30, for example, gives " -ss
            // 30 ".
            if (job.settings.startTime > 0) {
                startTimeArg = " -ss " + String.valueOf(job.settings.startTime) + " ";
            }

            long duration = FileUtils.parseDurationMillis(job.info.duration);

            // Converted to whole seconds, so 150000 ms becomes 150, to compare with endTime.
            duration = duration / 1000;

            // The -t length is added only when endTime stops short of the input's end: with
            // duration 150, startTime 30 and endTime 120 it is " -t 90 "; with endTime 150 or more
            // ffmpeg runs to the end.
            if (job.settings.endTime < duration) {
                durationArg = " -t " + String.valueOf(job.settings.endTime - job.settings.startTime) + " ";
            }

            String inputArgs = "";

            if (job.settings.withAudio) {
                inputArgs = job.buildConvertArgs(startTimeArg, durationArg);
            } else {
                inputArgs = job.buildVideoOnlyArgs(startTimeArg, durationArg);
            }

            String extension;
            String fileName = job.getFileName();

            // This throws if the name has no dot; the exception is caught at the bottom of run(),
            // where the job ends as failed.
            fileName = fileName.substring(0, fileName.lastIndexOf("."));

            // Extension by preset, matched ignoring case like the argument builders; for presets
            // built without -f it also decides the container ffmpeg writes.
            if (job.settings.presetName.compareToIgnoreCase("Android MP4 - Low Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Android MP4 - Medium Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Android MP4 - High Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Android H264 - Low Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Android H264 - Medium Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Android H264 - High Quality") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("HTML5 (Theora)") == 0) {
                extension = ".ogv";
            } else if (job.settings.presetName.compareToIgnoreCase("HTML5 (WebM)") == 0) {
                extension = ".webm";
            } else if (job.settings.presetName.compareToIgnoreCase("3G2") == 0) {
                extension = ".3g2";
            } else if (job.settings.presetName.compareToIgnoreCase("Asf") == 0) {
                extension = ".asf";
            } else if (job.settings.presetName.compareToIgnoreCase("Audio Only") == 0) {
                // Uses the raw audioCodec setting, not the ConversionOptions.toCodecName form used
                // for -acodec.
                extension = "." + job.settings.audioCodec;
            } else if (job.settings.presetName.compareToIgnoreCase("Avi") == 0) {
                extension = ".avi";
            } else if (job.settings.presetName.compareToIgnoreCase("DVD (NTSC format)") == 0) {
                extension = ".vob";
            } else if (job.settings.presetName.compareToIgnoreCase("DVD (PAL format)") == 0) {
                extension = ".vob";
            } else if (job.settings.presetName.compareToIgnoreCase("Flv") == 0) {
                extension = ".flv";
            } else if (job.settings.presetName.compareToIgnoreCase("iPad") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("iPod") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Mp4") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Mpeg1") == 0) {
                extension = ".mpg";
            } else if (job.settings.presetName.compareToIgnoreCase("Mpeg2") == 0) {
                extension = ".mpg";
            } else if (job.settings.presetName.compareToIgnoreCase("Ps3") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Ps4") == 0) {
                extension = ".mp4";
            } else if (job.settings.presetName.compareToIgnoreCase("Wmv") == 0) {
                extension = ".wmv";
            } else {
                // Unknown presets get no extension, matching the empty argument text from the
                // builders.
                extension = "";
            }


            // Stored on the job before the command runs, so the file check after the loop uses the
            // same path ffmpeg wrote to.
            job.outputPath = FileUtils.uniqueFileName(AppPaths.outputDir, fileName, extension);

            // inputArgs begins with a space, so it joins directly to the binary path, and the
            // quoted output path follows its trailing space.
            String command = "/data/data/com.dralatro.videoconverter/files/ffmpeg" + inputArgs
                    + ConversionJob.shellQuote(job.outputPath) + "\n";

            job.stdin.write(command.getBytes("UTF-8"));

            // exit queues behind the command, so the shell quits once ffmpeg returns; that closes
            // stderr and ends the read loop even if no summary line is printed.
            job.stdin.write("exit\n".getBytes("UTF-8"));

            job.stdin.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(job.process.getErrorStream()));

            String line = reader.readLine();

            while (line != null) {
                Log.d("CONVERSIONENTRY", line);

                // A parse failure on one line is swallowed and the line is still logged.
                try {

                    // Only progress lines carry time=; time, fps and speed are all taken from the
                    // same line.
                    if (line.contains("time=")) {
                        job.currentTimeMs = FileUtils.parseDurationSeconds(FileUtils.extractBetween(line, " time=", "."));
                        job.currentTime = FileUtils.extractBetween(line, " time=", ".");

                        job.fps = FileUtils.extractBetween(line, " fps= ", " ");

                        // An empty result from the spaced pattern falls back to fps= with no
                        // spaces around the value.
                        if (job.fps.length() == 0) {
                            job.fps = FileUtils.extractBetween(line, "fps=", " ");
                        }

                        job.speed = FileUtils.extractBetween(line, " speed=", "x");
                    }

                    if (job.currentTime.length() > 0) {

                        // ffmpeg's time counts from 0 at the "-ss" seek point, so progress is the
                        // share of endTime - startTime. The value is cast to float only after the
                        // integer-style division, so the seconds are whole: "00:00:45" with
                        // startTime 30 and endTime 120 gives 45/90*100 = 50.
                        float percent = (float) (FileUtils.parseDurationMillis(job.currentTime) / 1000) / (float) (job.settings.endTime - job.settings.startTime) * 100;

                        // When endTime equals startTime the divisor is 0: float division gives
                        // Infinity, cast to Integer.MAX_VALUE and clamped to 100, or NaN for a
                        // zero time, cast to 0.
                        job.progress = (int) percent;

                        if (job.progress > 100) {
                            job.progress = 100;
                        }

                        if (job.progress < 0) {
                            job.progress = 0;
                        }
                    }

                    // Either test ends the loop at the summary; the break skips the log append
                    // below, so that line never reaches job.log.
                    if (FileUtils.extractBetween(line, "muxing overhead", "%").length() > 0) {
                        break;
                    }

                    if (line.contains("muxing overhead")) {
                        break;
                    }

                } catch (Exception e) {

                }

                job.log = job.log + line + "|" + "\n";
                line = reader.readLine();
            }

            File file = new File(job.outputPath);

            long size = 0;

            // A cancelled job's partial file is deleted and size stays 0, so it is recorded as
            // failed.
            if (job.cancelled) {
                file.delete();
            } else {
                // File.length() returns 0 for a missing file, so a run that wrote nothing also
                // counts as failed.
                size = file.length();
            }

            // Success depends only on a non-empty output, not on ffmpeg's exit status, and forces
            // progress to 100.
            if (size > 0) {
                job.failed = false;
                job.finished = true;
                job.running = false;
                job.progress = 100;
            } else {
                job.failed = true;
                job.finished = true;
                job.running = false;
            }

        } catch (Exception e) {
            // Any exception, such as an input name without a dot, ends the job as failed and
            // finished.
            e.printStackTrace();
            job.failed = true;
            job.finished = true;
            job.running = false;
        } finally {
            // The shell and its pipes are released whether ffmpeg ended, broke off or never ran
            if (job.process != null) job.process.destroy();
        }
    }

}
