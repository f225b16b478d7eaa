/*
 * Stand-in for the native library Faraketab (libFaraketab.so), which can't be had.
 * - PlayerApp.isPackageValid always answers false: the signature check stays in force.
 * - EncryptionUtils.getSalt1/getSalt2/getCommonKey/getCommonIV give stand-in values derived
 *   from their argument; stubs/server derives the same (Faraketab.java there), so keys and
 *   files made by the replacement server open in the app.
 * - StringUtils.isIgnored and searchText do the search work their callers expect: marks,
 *   tatweel and the zero-width joiner are skipped, so a term matches text written with or
 *   without them; the searched text has a space for each zero-width non-joiner (TextIndex), so
 *   a term's zero-width non-joiner or space matches that space.
 * Built by build-res.sh with gcc into target/native.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

JNIEXPORT jboolean JNICALL Java_com_taldedor_player_PlayerApp_isPackageValid(JNIEnv *env, jclass cls, jstring sig) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_taldedor_player_PlayerApp_00024Companion_isPackageValid(JNIEnv *env, jobject self, jstring sig) {
    return JNI_FALSE;
}

/* FNV-1a over label and argument, then xorshift64* for the bytes */
static jbyteArray derive(JNIEnv *env, const char *label, jstring arg, int len) {
    uint64_t h = 14695981039346656037ULL;
    const char *p;
    for (p = label; *p; p++) { h ^= (unsigned char) *p; h *= 1099511628211ULL; }
    if (arg != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, arg, NULL);
        for (p = s; *p; p++) { h ^= (unsigned char) *p; h *= 1099511628211ULL; }
        (*env)->ReleaseStringUTFChars(env, arg, s);
    }
    jbyte out[32];
    for (int i = 0; i < len; i++) {
        h ^= h >> 12; h ^= h << 25; h ^= h >> 27;
        out[i] = (jbyte) ((h * 2685821657736338717ULL) >> 56);
    }
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_taldedor_player_utils_EncryptionUtils_getSalt1(JNIEnv *env, jclass cls, jstring c) {
    return derive(env, "salt1", c, 32);
}

JNIEXPORT jbyteArray JNICALL Java_com_taldedor_player_utils_EncryptionUtils_getSalt2(JNIEnv *env, jclass cls, jstring c) {
    return derive(env, "salt2", c, 32);
}

JNIEXPORT jbyteArray JNICALL Java_com_taldedor_player_utils_EncryptionUtils_getCommonKey(JNIEnv *env, jclass cls, jstring c) {
    return derive(env, "common-key", c, 32);
}

JNIEXPORT jbyteArray JNICALL Java_com_taldedor_player_utils_EncryptionUtils_getCommonIV(JNIEnv *env, jclass cls, jstring c) {
    return derive(env, "common-iv", c, 16);
}

static int ignored(jchar c) {
    return (c >= 0x064B && c <= 0x065F) || c == 0x0670 || c == 0x0640 || c == 0x200D;
}

/* U+200C compares as the space that TextIndex puts in its place */
static jchar folded(jchar c) {
    return c == 0x200C ? ' ' : c;
}

JNIEXPORT jboolean JNICALL Java_com_taldedor_player_utils_StringUtils_isIgnored(JNIEnv *env, jclass cls, jchar c) {
    return ignored(c) ? JNI_TRUE : JNI_FALSE;
}

/* the first match of term in text at or after start, as Pair(position, length in text), or null */
JNIEXPORT jobject JNICALL Java_com_taldedor_player_utils_StringUtils_searchText(JNIEnv *env, jclass cls, jstring text, jstring term, jint start) {
    if (text == NULL || term == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, text), m = (*env)->GetStringLength(env, term);
    const jchar *t = (*env)->GetStringChars(env, text, NULL);
    const jchar *k = (*env)->GetStringChars(env, term, NULL);
    jint found = -1, length = 0;
    for (jint i = start < 0 ? 0 : start; i < n && found < 0; i++) {
        if (ignored(t[i])) continue;
        jint a = i, b = 0;
        while (b < m) {
            if (ignored(k[b])) { b++; continue; }
            while (a < n && ignored(t[a])) a++;
            if (a >= n || folded(t[a]) != folded(k[b])) break;
            a++; b++;
        }
        if (b == m && a > i) { found = i; length = a - i; }
    }
    (*env)->ReleaseStringChars(env, text, t);
    (*env)->ReleaseStringChars(env, term, k);
    if (found < 0) return NULL;
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jclass pair = (*env)->FindClass(env, "android/util/Pair");
    jmethodID init = (*env)->GetMethodID(env, pair, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, pair, init,
            (*env)->CallStaticObjectMethod(env, integer, valueOf, found),
            (*env)->CallStaticObjectMethod(env, integer, valueOf, length));
}
