/* Stand-in for the Windows media-key native library that app.WindowsFuncJNI loads: implements the
 * class's native methods and prints each call (name and arguments) to stdout instead of pressing a
 * key. Keeps a small state (volume level 0..100, muted, playing) so the printed lines show the effect.
 * Built by build.sh, which takes the library name from WindowsFuncJNI.java. */
#include <jni.h>
#include <stdio.h>

static int volume = 50;
static int muted = 0;
static int playing = 0;

static void report(const char *call) {
    printf("[mediakeys] %s volume=%d muted=%d playing=%d\n", call, volume, muted, playing);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaVolumeUp(JNIEnv *env, jobject self) {
    volume = volume >= 98 ? 100 : volume + 2;
    report("doMediaVolumeUp");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaVolumeDown(JNIEnv *env, jobject self) {
    volume = volume <= 2 ? 0 : volume - 2;
    report("doMediaVolumeDown");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaVolumeMute(JNIEnv *env, jobject self) {
    muted = !muted;
    report("doMediaVolumeMute");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaNextTrack(JNIEnv *env, jobject self) {
    report("doMediaNextTrack");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaPreviousTrack(JNIEnv *env, jobject self) {
    report("doMediaPreviousTrack");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaStop(JNIEnv *env, jobject self) {
    playing = 0;
    report("doMediaStop");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doMediaPlayPause(JNIEnv *env, jobject self) {
    playing = !playing;
    report("doMediaPlayPause");
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doRawKeyPressUpV2(JNIEnv *env, jobject self, jint keyCode, jint repeatCount) {
    printf("[mediakeys] doRawKeyPressUpV2 keyCode=%d repeatCount=%d\n", (int) keyCode, (int) repeatCount);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doRawKeyPressDownV2(JNIEnv *env, jobject self, jint keyCode, jint repeatCount) {
    printf("[mediakeys] doRawKeyPressDownV2 keyCode=%d repeatCount=%d\n", (int) keyCode, (int) repeatCount);
    fflush(stdout);
}
