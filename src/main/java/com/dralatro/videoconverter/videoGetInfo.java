/*
 * Reads media metadata by running the bundled ffmpeg binary on an input file through a shell and
 * scraping the text it prints to standard error. retrieveVideoInfo resets most fields, collects
 * that output with each line ending in "|", and slices values out with FileUtils.extractBetween
 * using fixed markers. It then rewrites videoInfo and audioInfo into short comma-separated
 * summaries. Results stay in the fields for callers to read after the call, and an exception is
 * printed, leaving whatever fields were set up to that point.
 */
package com.dralatro.videoconverter;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import unnamed.FileUtils;

public class videoGetInfo extends Activity
{

    private final String tag = "videoGetInfo";

    public String inputPath;
    public String duration;
    private String totalBitrate;
    private String videoBitrate;
    private String format;
    private String creationTime;
    private String videoCodec;
    private String audioCodec;
    private String resolution;
    private String sampleRate;
    private String channels;
    public String videoInfo;
    public String audioInfo;
    private String audioBitrate;
    private String output ="";
    private DataOutputStream ffmpegInput;

    String rotation, displayMatrix;


    /**
     * Blocks until the shell's error stream ends, because the read loop runs to end of stream.
     */
    public final void retrieveVideoInfo(String path)
    {

        try{

            inputPath = path;
            output ="";
            format = "";
            creationTime = "";
            duration = "";
            videoCodec = "";
            audioCodec ="";
            resolution ="";
            totalBitrate ="";
            videoBitrate ="";
            sampleRate = "";
            channels = "";
            audioBitrate = "";

            // quote the path for the shell so that no character in it is interpreted
            path = "'" + path.replace("'", "'\\''") + "'";

            // Commands go to the shell's stdin rather than to exec, so sh parses the quoted path;
            // for example, it's.mp4 becomes 'it'\''s.mp4'. The trailing exit ends the shell after
            // ffmpeg returns.
            Process process = Runtime.getRuntime().exec("sh");
            ffmpegInput = new DataOutputStream(process.getOutputStream());
                String cmd = "/data/data/com.dralatro.videoconverter/files/ffmpeg -i " + path + "\n";

                ffmpegInput.write(cmd.getBytes("UTF-8"));
                ffmpegInput.write("exit\n".getBytes("UTF-8"));
                ffmpegInput.flush();


                // With no output file, ffmpeg prints the stream details to stderr and exits, so
                // only the error stream is read.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = bufferedReader.readLine();
                while (line != null) {
                    Log.d(tag, line);
                    // The "|" suffix gives every line a visible end marker, which the "|"
                    // terminators in the extractions below rely on.
                    output += line + "|\n";
                    line = bufferedReader.readLine();

                }
                process.destroy();


            if ( output.length() > 0 )
            {
                format = FileUtils.extractBetween(output,"Input #0, ", ", from");
                videoInfo = FileUtils.extractBetween(output, "Video: ", "|");
                audioInfo = FileUtils.extractBetween(output, "Audio: ", "|");
                creationTime = FileUtils.extractBetween(output, "creation_time   :", "|");

                creationTime = creationTime.trim();
                duration = FileUtils.extractBetween(output, "Duration:", ".");
                duration = duration.trim();
                videoCodec = FileUtils.extractBetween(output, "Video: ", ",");
                audioCodec = FileUtils.extractBetween(output, "Audio: ", ",");


                resolution = FileUtils.extractBetween(output, "p, ", ",");
                totalBitrate = FileUtils.extractBetween(output, "bitrate: ", "|");
                videoBitrate = FileUtils.extractBetween(output, "kb/s, ", ",");

                rotation = FileUtils.extractBetween(output, "rotate          : ", "|").trim();
                displayMatrix = FileUtils.extractBetween(output, "displaymatrix: rotation of ", ".").trim();



                videoInfo = videoInfo.replace("(default)", "");
                if (videoInfo.length() > 0)
                {
                    // break it into new elements formed by splitting at the comma.
                    // The first item becomes the codec name, upper-cased, with any parenthesised
                    // detail cut off. For example, "h264 (High)" gives "H264 ". Later items are
                    // kept, except timebase entries and aspect ratios.
                    String[] items = videoInfo.split(",");

                    int iter = 0;
                    for (String item : items)
                    {
                        System.out.println("item = " + item);
                        if (iter == 0)
                        {
                            // Uses greater than zero rather than zero or more, so an item that
                            // starts with "(" is upper-cased whole.
                            if (item.indexOf("(") > 0) {
                                videoInfo = item.substring(0, item.indexOf("(")).toUpperCase();
                            } else {
                                videoInfo = item.toUpperCase();
                            }

                            if (videoInfo.length() == 0) videoInfo = item;
                        }
                        else
                        {
                            // A dropped entry leaves videoInfo unchanged. For example, items "h264
                            // (High)", " 1920x1080" and " 25 tbr" give "H264 , 1920x1080".
                            if (item.contains("tbr") || item.contains("tbc") || item.contains("tbn") || item.contains("SAR") || item.contains("DAR"))
                                videoInfo = "" + videoInfo;
                            else
                                videoInfo = videoInfo + "," + item;
                        }

                        iter++;

                    }
                }

                // For example, a rotation of "90" appends ", Rotation: 90°" after the codec
                // summary.
                if( rotation.length() > 0)
                  videoInfo = videoInfo + ", Rotation: " + rotation + "°";

                if( displayMatrix.length() > 0)
                    videoInfo = videoInfo + ", DisplayMatrix: " + displayMatrix + "°";

                // Fallback when no "Audio: " marker was found: take the line after "Stream #0:1",
                // end it again with "|", and look for the marker inside it.
                if ( audioInfo.length() == 0 )
                {

                    audioInfo = FileUtils.extractBetween(output, "Stream #0:1","|");
                    if ( audioInfo.length() == 0 ) audioInfo = FileUtils.extractBetween(output, "Stream #0:1","|");
                    audioInfo += "|";
                    audioInfo =FileUtils.extractBetween(audioInfo, "Audio: ", "|");
                }


                audioInfo = audioInfo.replace("(default)", "");
                // Unlike the video loop, every later item is kept, so sample rate, channels and
                // bitrate remain for the extractions below.
                if (audioInfo.length() > 0)
                {
                    // break it into new elements formed by splitting at the comma.
                    String[] items = audioInfo.split(",");

                    int iter = 0;
                    for (String item : items)
                    {
                        System.out.println("item = " + item);
                        if (iter == 0)
                        {
                            if (item.indexOf("(") > 0) {
                                audioInfo = item.substring(0, item.indexOf("(")).toUpperCase();
                            } else {
                                audioInfo = item.toUpperCase();
                            }

                            if (audioInfo.length() == 0) audioInfo = item;
                        }
                        else
                            audioInfo = audioInfo + "," + item;
                        iter++;

                    }
                }

                // These run on the rebuilt audioInfo, so their markers depend on the commas the
                // loop above kept between items.
                sampleRate = FileUtils.extractBetween(audioInfo, ",", " Hz");
                channels = FileUtils.extractBetween(audioInfo, "Hz, ",",");
                // Bitrate is looked for after the sample formats s16, fltp and s16p in that order,
                // and the first non-empty result wins; "kb/s" is appended only when one of them
                // matched.
                audioBitrate = FileUtils.extractBetween(audioInfo, "s16, " , " kb/s");
                if(audioBitrate.length()==0) audioBitrate = FileUtils.extractBetween(audioInfo, "fltp, " , " kb/s");
                if(audioBitrate.length()==0) audioBitrate = FileUtils.extractBetween(audioInfo, "s16p, " , " kb/s");
                if (audioBitrate.length() > 0) audioBitrate += "kb/s";

            }


            Log.d(tag, output);


            Log.d(tag,"retrieveVideoInfo Finished");

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



}
