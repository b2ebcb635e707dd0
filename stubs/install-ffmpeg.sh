#!/usr/bin/env bash
# Stand-in for the app's own ffmpeg build: on a device the app keeps its ffmpeg at
# /data/data/com.dralatro.videoconverter/files/ffmpeg; here Debian's ffmpeg is installed and
# linked at that path, which the code runs through sh.
set -e
command -v ffmpeg >/dev/null || { apt-get update && apt-get install -y ffmpeg; }
mkdir -p /data/data/com.dralatro.videoconverter/files
ln -sf "$(command -v ffmpeg)" /data/data/com.dralatro.videoconverter/files/ffmpeg
