#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, makes R and
# the resource package with Debian's aapt, points Robolectric at them, and builds the native
# transcoder stand-in (stubs/native) with gcc.  Argument: the JDK's home.
set -e
JDK=$1
T=$(pwd)/target
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  done
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$T/aar/main/appcompat-v7-25.3.1/res" -S "$T/aar/main/recyclerview-v7-25.3.1/res" \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview \
  -J "$T/generated-sources/r" -F "$T/video-editor-lab.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/video-editor-lab.ap_
PROPS

mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/sfftranscoder.c \
  -o "$T/native/libsfftranscoder.so"
: > "$T/native/empty.c"
for lib in mp3lame x264_148 avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 postproc-53 avfilter-5 avdevice-56; do
  gcc -shared -fPIC "$T/native/empty.c" -o "$T/native/lib$lib.so"
done
