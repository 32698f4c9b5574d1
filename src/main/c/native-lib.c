/*
 * native-lib: the two keys library/util/Utils keeps out of the Java code.
 *
 *   getBlueRemoteKey(salt) -> the 16-hex-digit Unit8 key of the 64-character shared-key ciphers
 *                             (Utils.decodeDeviceInfo / buildEncryptedPayload / encryptKeyWithType).
 *                             Utils passes ""; a non-empty salt is added digit by digit (mod 16).
 *   getAESHexString()      -> the 32-hex-digit AES-128 key of Utils.encryptHex / decryptHex.
 *
 * The keys are kept XOR-masked in the tables below.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libnative-lib.so src/main/c/native-lib.c
 */
#include <jni.h>
#include <string.h>

#define MASK 0x5A

/* "7C3A9E51D08F26B4" masked with MASK */
static const unsigned char REMOTE_KEY[16] = {
    '7' ^ MASK, 'C' ^ MASK, '3' ^ MASK, 'A' ^ MASK, '9' ^ MASK, 'E' ^ MASK, '5' ^ MASK, '1' ^ MASK,
    'D' ^ MASK, '0' ^ MASK, '8' ^ MASK, 'F' ^ MASK, '2' ^ MASK, '6' ^ MASK, 'B' ^ MASK, '4' ^ MASK
};

/* "3F9A1C7E5B2D8064A1E3C5F7092B4D6E" masked with MASK */
static const unsigned char AES_KEY[32] = {
    '3' ^ MASK, 'F' ^ MASK, '9' ^ MASK, 'A' ^ MASK, '1' ^ MASK, 'C' ^ MASK, '7' ^ MASK, 'E' ^ MASK,
    '5' ^ MASK, 'B' ^ MASK, '2' ^ MASK, 'D' ^ MASK, '8' ^ MASK, '0' ^ MASK, '6' ^ MASK, '4' ^ MASK,
    'A' ^ MASK, '1' ^ MASK, 'E' ^ MASK, '3' ^ MASK, 'C' ^ MASK, '5' ^ MASK, 'F' ^ MASK, '7' ^ MASK,
    '0' ^ MASK, '9' ^ MASK, '2' ^ MASK, 'B' ^ MASK, '4' ^ MASK, 'D' ^ MASK, '6' ^ MASK, 'E' ^ MASK
};

static const char HEX[] = "0123456789ABCDEF";

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return c & 0x0F;
}

static void unmask(const unsigned char *src, char *dst, int n) {
    for (int i = 0; i < n; i++) {
        dst[i] = (char) (src[i] ^ MASK);
    }
    dst[n] = '\0';
}

JNIEXPORT jstring JNICALL
Java_com_dorsario_lock_library_util_Utils_getBlueRemoteKey(JNIEnv *env, jclass clazz, jstring salt) {
    char key[17];
    unmask(REMOTE_KEY, key, 16);
    if (salt != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, salt, NULL);
        if (s != NULL) {
            size_t len = strlen(s);
            if (len > 0) {
                for (int i = 0; i < 16; i++) {
                    key[i] = HEX[(hex_value(key[i]) + (unsigned char) s[i % len]) & 0x0F];
                }
            }
            (*env)->ReleaseStringUTFChars(env, salt, s);
        }
    }
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_dorsario_lock_library_util_Utils_getAESHexString(JNIEnv *env, jclass clazz) {
    char key[33];
    unmask(AES_KEY, key, 32);
    return (*env)->NewStringUTF(env, key);
}
