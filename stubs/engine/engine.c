/*
 * Stand-in for the game's native engine (libgame), which cannot be had here. It implements every
 * native method of the Java side and does nothing but log each call with its arguments, one line
 * under the tag "Engine" through android.util.Log.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *text;
	size_t length;
	size_t size;
} Line;

static void append(Line *line, const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int needed = vsnprintf(NULL, 0, format, args);
	va_end(args);
	if (line->length + needed + 1 > line->size) {
		line->size = (line->length + needed + 1) * 2;
		line->text = realloc(line->text, line->size);
	}
	va_start(args, format);
	vsnprintf(line->text + line->length, needed + 1, format, args);
	va_end(args);
	line->length += needed;
}

static void appendString(JNIEnv *env, Line *line, jstring value)
{
	if (value == NULL) {
		append(line, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	append(line, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void appendField(JNIEnv *env, Line *line, jobject object, const char *name)
{
	jclass type = (*env)->GetObjectClass(env, object);
	jfieldID field = (*env)->GetFieldID(env, type, name, "Ljava/lang/String;");
	appendString(env, line, (jstring) (*env)->GetObjectField(env, object, field));
}

static void appendBoolean(JNIEnv *env, Line *line, jobject object, const char *name)
{
	jclass type = (*env)->GetObjectClass(env, object);
	jfieldID field = (*env)->GetFieldID(env, type, name, "Z");
	append(line, "%s", (*env)->GetBooleanField(env, object, field) ? "true" : "false");
}

static void logLine(JNIEnv *env, Line *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"),
			(*env)->NewStringUTF(env, line->text));
	free(line->text);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_FaceBookHelper_fbLoginCallback(
		JNIEnv *env, jobject self, jboolean success, jobject userData, jlong callback)
{
	Line line = {0};
	append(&line, "fbLoginCallback success=%s userId=", success ? "true" : "false");
	appendField(env, &line, userData, "userId");
	append(&line, " token=");
	appendField(env, &line, userData, "token");
	append(&line, " error=");
	appendBoolean(env, &line, userData, "error");
	append(&line, " cancel=");
	appendBoolean(env, &line, userData, "cancel");
	append(&line, " callback=%lld", (long long) callback);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_FaceBookHelper_fbBestScoreCallback(
		JNIEnv *env, jobject self, jlong bestScore, jlong callback)
{
	Line line = {0};
	append(&line, "fbBestScoreCallback bestScore=%lld callback=%lld", (long long) bestScore, (long long) callback);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_FaceBookHelper_fbScoreFetchCallback(
		JNIEnv *env, jobject self, jboolean success, jobjectArray scores, jlong callback)
{
	Line line = {0};
	append(&line, "fbScoreFetchCallback success=%s scores=", success ? "true" : "false");
	if (scores == NULL) {
		append(&line, "null");
	} else {
		jsize count = (*env)->GetArrayLength(env, scores);
		append(&line, "%d", (int) count);
		for (jsize i = 0; i < count; i++) {
			jobject score = (*env)->GetObjectArrayElement(env, scores, i);
			jclass type = (*env)->GetObjectClass(env, score);
			jlong points = (*env)->GetLongField(env, score, (*env)->GetFieldID(env, type, "points", "J"));
			append(&line, " [points=%lld userId=", (long long) points);
			appendField(env, &line, score, "userId");
			append(&line, "]");
		}
	}
	append(&line, " callback=%lld", (long long) callback);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_FaceBookHelper_fbShareSuccessCallback(
		JNIEnv *env, jobject self, jlong callback)
{
	Line line = {0};
	append(&line, "fbShareSuccessCallback callback=%lld", (long long) callback);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_UnityAdsHelper_onVideoStartedCB(
		JNIEnv *env, jobject self)
{
	Line line = {0};
	append(&line, "onVideoStartedCB");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_UnityAdsHelper_onFetchCompletedCB(
		JNIEnv *env, jobject self, jboolean completed)
{
	Line line = {0};
	append(&line, "onFetchCompletedCB completed=%s", completed ? "true" : "false");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_basegameutils_UnityAdsHelper_onVideoCompletedCB(
		JNIEnv *env, jobject self, jboolean completed)
{
	Line line = {0};
	append(&line, "onVideoCompletedCB completed=%s", completed ? "true" : "false");
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_ZCActivity_preloadDictionaryCallback(
		JNIEnv *env, jobject self, jboolean success, jstring data, jlong callback)
{
	Line line = {0};
	append(&line, "preloadDictionaryCallback success=%s data=", success ? "true" : "false");
	appendString(env, &line, data);
	append(&line, " callback=%lld", (long long) callback);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_fi_obvilio_zombiecatchers_ZCActivity_loadSnapshotCallback(
		JNIEnv *env, jobject self, jboolean success, jbyteArray data, jlong callback)
{
	Line line = {0};
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	append(&line, "loadSnapshotCallback success=%s length=%d data=%.*s callback=%lld",
			success ? "true" : "false", (int) length, (int) length, (const char *) bytes, (long long) callback);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	logLine(env, &line);
}
