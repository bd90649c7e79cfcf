/* Stand-in for the Windows media-key native library that app.WindowsFuncJNI loads: implements the
 * class's native methods and prints each call (name and arguments) to stdout instead of pressing a
 * key. Keeps a small state (volume level 0..100, muted, playing) so the printed lines show the effect.
 * Also stands in for the Windows audio host: a small device table (two outputs, one input, one of
 * each the default) that the volume and mute requests change and the device lists report.
 * Built by build.sh, which takes the library name from WindowsFuncJNI.java. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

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

/* Windows audio host: type 0 output, 1 input; volume 0..100. */
static struct { const char *id, *name; int type, isDefault, volume, muted; } devices[] = {
    { "out-speakers", "Speakers", 0, 1, 50, 0 },
    { "out-headphones", "Headphones", 0, 0, 30, 0 },
    { "in-microphone", "Microphone", 1, 1, 70, 0 },
};
#define DEVICE_COUNT ((int) (sizeof devices / sizeof devices[0]))

/* The program's "Main" pseudo-sources (MainAudioOutVolume / MainAudioInVolume) name the default. */
static int findDevice(const char *id, int type) {
    int main = strcmp(id, type == 1 ? "MainAudioInVolume" : "MainAudioOutVolume") == 0;
    for (int i = 0; i < DEVICE_COUNT; i++) {
        if (devices[i].type == type && (main ? devices[i].isDefault : strcmp(devices[i].id, id) == 0)) {
            return i;
        }
    }
    return -1;
}

static jstring deviceList(JNIEnv *env, int type, const char *call) {
    char json[2048] = "[";
    for (int i = 0; i < DEVICE_COUNT; i++) {
        if (devices[i].type != type) {
            continue;
        }
        char one[256];
        snprintf(one, sizeof one, "%s{\"deviceName\":\"%s\",\"deviceId\":\"%s\",\"vol\":%d.%02d,\"ismuted\":%s,\"isDefaultDevice\":%s}",
                 json[1] ? "," : "", devices[i].name, devices[i].id, devices[i].volume / 100, devices[i].volume % 100,
                 devices[i].muted ? "true" : "false", devices[i].isDefault ? "true" : "false");
        strcat(json, one);
    }
    strcat(json, "]");
    printf("[mediakeys] %s %s\n", call, json);
    fflush(stdout);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jstring JNICALL Java_app_WindowsFuncJNI_getAudioOutputs(JNIEnv *env, jobject self) {
    return deviceList(env, 0, "getAudioOutputs");
}

JNIEXPORT jstring JNICALL Java_app_WindowsFuncJNI_getAudioInputs(JNIEnv *env, jobject self) {
    return deviceList(env, 1, "getAudioInputs");
}

static void audioRequest(JNIEnv *env, const char *call, jstring deviceId, jint type, jint value, int isVolume) {
    const char *id = deviceId == NULL ? "" : (*env)->GetStringUTFChars(env, deviceId, NULL);
    int i = findDevice(id, (int) type);
    if (i < 0) {
        printf("[mediakeys] %s id=%s type=%d value=%d unknown device\n", call, id, (int) type, (int) value);
    } else {
        if (isVolume) {
            int v = devices[i].volume + (int) value;
            devices[i].volume = v < 0 ? 0 : v > 100 ? 100 : v;
        } else {
            devices[i].muted = value == 1 ? 1 : value == 2 ? 0 : !devices[i].muted;
        }
        printf("[mediakeys] %s id=%s type=%d value=%d -> %s volume=%d muted=%d\n", call, id, (int) type, (int) value,
               devices[i].name, devices[i].volume, devices[i].muted);
    }
    fflush(stdout);
    if (deviceId != NULL) {
        (*env)->ReleaseStringUTFChars(env, deviceId, id);
    }
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doAudioSourceVolume(JNIEnv *env, jobject self, jstring deviceId, jint sourceType, jint volume) {
    audioRequest(env, "doAudioSourceVolume", deviceId, sourceType, volume, 1);
}

JNIEXPORT void JNICALL Java_app_WindowsFuncJNI_doAudioSourceMute(JNIEnv *env, jobject self, jstring deviceId, jint sourceType, jint state) {
    audioRequest(env, "doAudioSourceMute", deviceId, sourceType, state, 0);
}
