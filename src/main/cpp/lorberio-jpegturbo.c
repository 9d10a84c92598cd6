/*
 * liblorberio-jpegturbo: the JNI library that pHashUtilsTurbo and ThumbnailHelper load, written over
 * TurboJPEG (libjpeg-turbo). Built by pom.xml with the machine's gcc for the JVM the tests run on;
 * a device (NDK) build of this source is not in the tree.
 */
#include <jni.h>
#include <stdlib.h>
#include <turbojpeg.h>

static jbyteArray fail(JNIEnv *env, tjhandle handle) {
    jclass error = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    (*env)->ThrowNew(env, error, handle ? tjGetErrorStr2(handle) : "TurboJPEG unavailable");
    if (handle) tjDestroy(handle);
    return NULL;
}

/* The JPEG decoded at full size: rows top-down, 4 bytes (R, G, B, A) per pixel. */
JNIEXPORT jbyteArray JNICALL Java_com_lorberio_lib_utils_pHashUtilsTurbo_getImagePixelData(
        JNIEnv *env, jobject self, jbyteArray jpeg, jint length) {
    int width, height, subsampling, colorspace;
    tjhandle handle = tjInitDecompress();
    jbyte *source = (*env)->GetByteArrayElements(env, jpeg, NULL);
    jbyteArray result = NULL;
    if (handle && tjDecompressHeader3(handle, (unsigned char *) source, (unsigned long) length,
            &width, &height, &subsampling, &colorspace) == 0) {
        unsigned char *pixels = malloc((size_t) width * height * 4);
        if (pixels && tjDecompress2(handle, (unsigned char *) source, (unsigned long) length, pixels,
                width, 0, height, TJPF_RGBA, 0) == 0) {
            result = (*env)->NewByteArray(env, width * height * 4);
            (*env)->SetByteArrayRegion(env, result, 0, width * height * 4, (jbyte *) pixels);
        }
        free(pixels);
    }
    (*env)->ReleaseByteArrayElements(env, jpeg, source, JNI_ABORT);
    if (!result) return fail(env, handle);
    tjDestroy(handle);
    return result;
}

/*
 * A JPEG of the image decoded at the scale num/8 nearest to width / the image's width (the caller
 * passes the original size times k/8), re-encoded at quality 90.
 */
JNIEXPORT jbyteArray JNICALL Java_com_lorberio_lib_cai_ThumbnailHelper_getThumbnail(
        JNIEnv *env, jobject self, jbyteArray jpeg, jint length, jint width, jint height) {
    int sourceWidth, sourceHeight, subsampling, colorspace;
    tjhandle decoder = tjInitDecompress(), encoder = tjInitCompress();
    jbyte *source = (*env)->GetByteArrayElements(env, jpeg, NULL);
    jbyteArray result = NULL;
    if (decoder && encoder && tjDecompressHeader3(decoder, (unsigned char *) source, (unsigned long) length,
            &sourceWidth, &sourceHeight, &subsampling, &colorspace) == 0) {
        int num = (width * 8 + sourceWidth / 2) / sourceWidth;
        tjscalingfactor factor = { num < 1 ? 1 : num > 8 ? 8 : num, 8 };
        int scaledWidth = TJSCALED(sourceWidth, factor), scaledHeight = TJSCALED(sourceHeight, factor);
        unsigned char *pixels = malloc((size_t) scaledWidth * scaledHeight * 4), *out = NULL;
        unsigned long size = 0;
        if (pixels && tjDecompress2(decoder, (unsigned char *) source, (unsigned long) length, pixels,
                scaledWidth, 0, scaledHeight, TJPF_RGBA, 0) == 0
                && tjCompress2(encoder, pixels, scaledWidth, 0, scaledHeight, TJPF_RGBA, &out, &size,
                        TJSAMP_420, 90, 0) == 0) {
            result = (*env)->NewByteArray(env, (jsize) size);
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (jbyte *) out);
        }
        free(pixels);
        tjFree(out);
    }
    (*env)->ReleaseByteArrayElements(env, jpeg, source, JNI_ABORT);
    if (encoder) tjDestroy(encoder);
    if (!result) return fail(env, decoder);
    tjDestroy(decoder);
    return result;
}
