/*
 * Stand-in for the native "ffmpeg" codec library that com.ixdavo.av loads before "av".
 * Nothing in Java calls into it directly, so this stand-in only has to load; the codec work
 * the app needs (mu-law audio) lives in the "av" stand-in, which is built on its own.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
