/*
 * Stand-in for the camera's USB driver behind HIDEXT's native methods (libhidext). It is not the
 * driver: it holds the values of one stand-in device, answers HIDEXT's HID commands from them and
 * hands out frame buffers at 30 frames a second while the UVC side is open.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define NAME_MAX_LEN 50
#define FRAME_BYTES (640 * 480 * 2)

/* Command codes: the ordinals of HIDEXT.HIDCommands. */
enum {
    SET_AUTHENTICATION, DISABLE_AUTHENTICATION,
    GET_FLIPMODE_STATUS, GET_MIRROR_STATUS, GET_AUTHENTICATION_STATUS, GET_AUTOFLICKER_STATUS,
    FLIP_SET, MIRROR_SET, AUTHENTICATION_SET, AUTOFLICKER_SET,
    GET_DENOISE_VALUE, GET_SPECIAL_EFFECT, GET_NAME,
    SET_NAME, SET_SPECIAL_EFFECT, GET_FIRMWARE_VERSION, SET_DENOISE
};

static volatile int hid_open, uvc_open;
static int staged, flip, mirror, authentication, auto_flicker, denoise, special_effect = 1;
static char staged_name[NAME_MAX_LEN + 1], name[NAME_MAX_LEN + 1] = "Quadeto Camera";
static const int firmware[4] = {1, 2, 3, 51};
static unsigned char frame[FRAME_BYTES];
static unsigned int frame_count;

static jintArray answer(JNIEnv *env, const int *values, int count)
{
    jintArray out = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, out, 0, count, values);
    return out;
}

JNIEXPORT jint JNICALL Java_com_quadeto_hidextlib_HIDEXT_Set_1NativeLog(JNIEnv *env, jclass cls, jboolean on)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeOpenDevice(JNIEnv *env, jclass cls,
        jint vid, jint pid, jint fd, jstring usbfs)
{
    hid_open = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeCloseDevice(JNIEnv *env, jclass cls)
{
    hid_open = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeOpenUVC(JNIEnv *env, jclass cls,
        jint vid, jint pid, jint fd, jstring usbfs)
{
    uvc_open = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeCloseUVC(JNIEnv *env, jclass cls)
{
    uvc_open = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeHIDSetBuffer(JNIEnv *env, jclass cls,
        jint value, jint off, jint length)
{
    staged = value;
}

JNIEXPORT void JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeHIDSetCharBuffer(JNIEnv *env, jclass cls, jstring str)
{
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    strncpy(staged_name, chars, NAME_MAX_LEN);
    staged_name[NAME_MAX_LEN] = 0;
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

/* Element 0 is 1 when the device carried out the command, 0 when it did not. */
JNIEXPORT jintArray JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeHID(JNIEnv *env, jclass cls, jint cmd)
{
    int out[1 + (NAME_MAX_LEN + 3) / 4] = {1};
    int count = 1;
    if (!hid_open) {
        out[0] = 0;
        return answer(env, out, 1);
    }
    switch (cmd) {
    case SET_AUTHENTICATION: authentication = 1; break;
    case DISABLE_AUTHENTICATION: authentication = 0; break;
    case GET_FLIPMODE_STATUS: out[count++] = flip; break;
    case GET_MIRROR_STATUS: out[count++] = mirror; break;
    case GET_AUTHENTICATION_STATUS: out[count++] = authentication; break;
    case GET_AUTOFLICKER_STATUS: out[count++] = auto_flicker; break;
    case FLIP_SET: flip = staged; break;
    case MIRROR_SET: mirror = staged; break;
    case AUTHENTICATION_SET: authentication = staged; break;
    case AUTOFLICKER_SET: auto_flicker = staged; break;
    case GET_DENOISE_VALUE: out[count++] = denoise; break;
    case GET_SPECIAL_EFFECT: out[count++] = special_effect; break;
    case SET_NAME: strcpy(name, staged_name); break;
    case SET_SPECIAL_EFFECT: special_effect = staged; break;
    case SET_DENOISE: denoise = staged; break;
    case GET_FIRMWARE_VERSION:
        memcpy(out + 1, firmware, sizeof firmware);
        count += 4;
        break;
    case GET_NAME: {
        /* The name's bytes, four to an int, first byte highest, the last int padded with zeros. */
        int len = (int) strlen(name);
        for (int i = 0; i < len; i += 4, count++) {
            unsigned int word = 0;
            for (int b = 0; b < 4; b++)
                word = (word << 8) | (unsigned char) (i + b < len ? name[i + b] : 0);
            out[count] = (int) word;
        }
        break;
    }
    default: out[0] = 0;
    }
    return answer(env, out, count);
}

/* Waits one frame time, then gives the next frame while the UVC side is open, else null. */
JNIEXPORT jobject JNICALL Java_com_quadeto_hidextlib_HIDEXT_nativeFrameListener(JNIEnv *env, jclass cls)
{
    struct timespec frame_time = {0, 33 * 1000 * 1000};
    nanosleep(&frame_time, NULL);
    if (!uvc_open)
        return NULL;
    frame_count++;
    memcpy(frame, &frame_count, sizeof frame_count);
    return (*env)->NewDirectByteBuffer(env, frame, FRAME_BYTES);
}
