/*
 * Stand-in for the app's native transcoder (libsfftranscoder and the FFmpeg, lame and x264
 * libraries it is linked with), which can't be had here. Each native method of MainActivity does
 * its work by running Debian's ffmpeg (ffprobe for ExistSound) as a child process, without a
 * shell, and returns its exit status.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

#define MAX_ARG 1024

/* Runs argv and waits for it; with out, the child's standard output is read into it. */
static int run(const char *const argv[], char *out, size_t size)
{
    int fds[2];
    if (out && pipe(fds) != 0) return -1;
    pid_t pid = fork();
    if (pid == 0) {
        if (out) { dup2(fds[1], STDOUT_FILENO); close(fds[0]); close(fds[1]); }
        execvp(argv[0], (char *const *) argv);
        _exit(127);
    }
    if (out) {
        size_t len = 0;
        ssize_t n;
        close(fds[1]);
        while ((n = read(fds[0], out + len, size - 1 - len)) > 0) len += n;
        out[len] = 0;
        close(fds[0]);
    }
    int status;
    if (pid < 0 || waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static void str(JNIEnv *env, jstring s, char *out)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, MAX_ARG, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

#define ARG(name, j) char name[MAX_ARG]; str(env, j, name)
#define NATIVE(name, ...) JNIEXPORT jint JNICALL Java_com_hd_video_editor_lab_MainActivity_##name(JNIEnv *env, jclass cls, __VA_ARGS__)
#define FFMPEG(...) do { \
        const char *const argv[] = {"ffmpeg", "-nostdin", "-loglevel", "error", "-y", __VA_ARGS__, NULL}; \
        return run(argv, NULL, 0); \
    } while (0)

/* The first frame, as a JPEG at the video's own size. */
NATIVE(VideoThumb, jstring jIn, jstring jOut)
{
    ARG(in, jIn); ARG(out, jOut);
    FFMPEG("-i", in, "-frames:v", "1", "-q:v", "2", out);
}

/* The frame at time ("mm:ss" or "hh:mm:ss"), as a JPEG. */
NATIVE(VideoCapture, jstring jIn, jstring jOut, jstring jTime)
{
    ARG(in, jIn); ARG(out, jOut); ARG(time, jTime);
    FFMPEG("-ss", time, "-i", in, "-frames:v", "1", "-q:v", "2", out);
}

/* The part from start lasting length. */
NATIVE(VideoTrim, jstring jIn, jstring jOut, jstring jStart, jstring jLength)
{
    ARG(in, jIn); ARG(out, jOut); ARG(start, jStart); ARG(length, jLength);
    FFMPEG("-ss", start, "-i", in, "-t", length, out);
}

/* The sound of the part from start lasting length, as MP3; fails where there is no sound. */
NATIVE(ExtractSound, jstring jIn, jstring jOut, jstring jStart, jstring jLength)
{
    ARG(in, jIn); ARG(out, jOut); ARG(start, jStart); ARG(length, jLength);
    FFMPEG("-ss", start, "-i", in, "-t", length, "-vn", "-c:a", "libmp3lame", out);
}

/* 1 when the file has a sound stream, else 0. */
NATIVE(ExistSound, jstring jPath)
{
    ARG(path, jPath);
    char found[MAX_ARG];
    const char *const argv[] = {"ffprobe", "-v", "error", "-select_streams", "a",
                                "-show_entries", "stream=index", "-of", "csv=p=0", path, NULL};
    return run(argv, found, sizeof found) == 0 && found[0] != 0;
}

/* Timestamps times rate; the sound's tempo is 1/rate, chained in steps that atempo accepts. */
NATIVE(VideoSpeed, jstring jIn, jstring jOut, jstring jRate)
{
    ARG(in, jIn); ARG(out, jOut); ARG(rate, jRate);
    double tempo = 1.0 / atof(rate);
    char video[MAX_ARG], audio[MAX_ARG] = "";
    snprintf(video, sizeof video, "setpts=%s*PTS", rate);
    for (; tempo < 0.5; tempo /= 0.5) strcat(audio, "atempo=0.5,");
    snprintf(audio + strlen(audio), sizeof audio - strlen(audio), "atempo=%f", tempo);
    FFMPEG("-i", in, "-filter:v", video, "-filter:a", audio, out);
}

/* The picture turned or mirrored by the given filter, the sound copied. */
NATIVE(VideoRotate, jstring jIn, jstring jOut, jstring jFilter)
{
    ARG(in, jIn); ARG(out, jOut); ARG(filter, jFilter);
    FFMPEG("-i", in, "-q:v", "8", "-vf", filter, "-metadata:s:v:0", "rotate=0", "-c:a", "copy", out);
}

/* Unsubsampled colour (yuv444p) lets the encoder keep an odd width or height as asked. */
NATIVE(VideoResize, jstring jIn, jstring jOut, jstring jW, jstring jH)
{
    ARG(in, jIn); ARG(out, jOut); ARG(w, jW); ARG(h, jH);
    char filter[MAX_ARG];
    snprintf(filter, sizeof filter, "format=yuv444p,scale=%s:%s", w, h);
    FFMPEG("-i", in, "-vf", filter, out);
}

NATIVE(VideoCrop, jstring jIn, jstring jOut, jstring jW, jstring jH, jstring jX, jstring jY)
{
    ARG(in, jIn); ARG(out, jOut); ARG(w, jW); ARG(h, jH); ARG(x, jX); ARG(y, jY);
    char filter[MAX_ARG];
    snprintf(filter, sizeof filter, "format=yuv444p,crop=%s:%s:%s:%s", w, h, x, y);
    FFMPEG("-i", in, "-vf", filter, out);
}

/* Numbered JPEG frames of the part from start lasting length, 10 a second, scaled by the filter. */
NATIVE(VideoGif, jstring jIn, jstring jPattern, jstring jStart, jstring jLength, jstring jScale)
{
    ARG(in, jIn); ARG(pattern, jPattern); ARG(start, jStart); ARG(length, jLength); ARG(scale, jScale);
    char filter[MAX_ARG];
    snprintf(filter, sizeof filter, "fps=10,%s", scale);
    FFMPEG("-ss", start, "-i", in, "-t", length, "-vf", filter, "-q:v", "2", pattern);
}
