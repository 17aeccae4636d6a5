/*
 * Stand-in for libblackBox.so, the maker's native side of
 * com.calbedor.mainlib.common.util.BlackBox, whose signing algorithm and keys can't be had. It
 * holds only the native the app calls, getInterfaceSign(List<NameValuePair>): the MD5 hex digest
 * of the pairs written as "name=value" joined by "&" (UTF-8, a null value as empty), in list
 * order. The build compiles it with gcc into target/native, which surefire's argLine puts on
 * java.library.path, where the app's ReTryLoaderSo loads it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
};
static const int S[4][4] = {{7, 12, 17, 22}, {5, 9, 14, 20}, {4, 11, 16, 23}, {6, 10, 15, 21}};

/* RFC 1321: the message padded with 0x80, zeros and its bit length to whole 64-byte blocks. */
static void md5_hex(const unsigned char *msg, size_t len, char out[33]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t total = ((len + 8) / 64 + 1) * 64;
    unsigned char *buf = calloc(total, 1);
    memcpy(buf, msg, len);
    buf[len] = 0x80;
    for (int i = 0; i < 8; i++) buf[total - 8 + i] = (unsigned char) (((uint64_t) len * 8) >> (8 * i));
    for (size_t off = 0; off < total; off += 64) {
        uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
        for (int i = 0; i < 16; i++) {
            const unsigned char *p = buf + off + 4 * i;
            w[i] = p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24;
        }
        for (int i = 0; i < 64; i++) {
            uint32_t f;
            int g;
            if (i < 16) f = (b & c) | (~b & d), g = i;
            else if (i < 32) f = (d & b) | (~d & c), g = (5 * i + 1) % 16;
            else if (i < 48) f = b ^ c ^ d, g = (3 * i + 5) % 16;
            else f = c ^ (b | ~d), g = (7 * i) % 16;
            uint32_t x = a + f + K[i] + w[g];
            int s = S[i / 16][i % 4];
            a = d, d = c, c = b;
            b += x << s | x >> (32 - s);
        }
        h[0] += a, h[1] += b, h[2] += c, h[3] += d;
    }
    free(buf);
    for (int i = 0; i < 16; i++) sprintf(out + 2 * i, "%02x", (h[i / 4] >> (8 * (i % 4))) & 0xff);
}

JNIEXPORT jstring JNICALL Java_com_calbedor_mainlib_common_util_BlackBox_getInterfaceSign__Ljava_util_List_2(
        JNIEnv *env, jobject self, jobject list) {
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jclass pairClass = (*env)->FindClass(env, "org/apache/http/NameValuePair");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID parts[2] = {(*env)->GetMethodID(env, pairClass, "getName", "()Ljava/lang/String;"),
                          (*env)->GetMethodID(env, pairClass, "getValue", "()Ljava/lang/String;")};
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    jint n = list == NULL ? 0 : (*env)->CallIntMethod(env, list, size);
    size_t len = 0, cap = 256;
    unsigned char *text = malloc(cap);
    for (jint i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject pair = (*env)->CallObjectMethod(env, list, get, i);
        for (int k = 0; k < 2 && !(*env)->ExceptionCheck(env); k++) {
            jstring part = (*env)->CallObjectMethod(env, pair, parts[k]);
            jbyteArray bytes = part == NULL ? NULL : (*env)->CallObjectMethod(env, part, getBytes, utf8);
            jsize count = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
            if (len + count + 1 > cap) text = realloc(text, cap = 2 * (len + count + 1));
            if (k == 1) text[len++] = '=';
            else if (i > 0) text[len++] = '&';
            if (count > 0) (*env)->GetByteArrayRegion(env, bytes, 0, count, (jbyte *) text + len);
            len += count;
            (*env)->DeleteLocalRef(env, part);
            (*env)->DeleteLocalRef(env, bytes);
        }
        (*env)->DeleteLocalRef(env, pair);
    }
    char hex[33];
    md5_hex(text, len, hex);
    free(text);
    return (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, hex);
}
