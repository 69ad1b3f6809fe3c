/* Stand-in for the selection natives of the native renderer library "renderer"
 * (SelectingScreen: nativeCreateSelectedArea, nativeLoadChunkArea, nativeSaveSelectedChunksOnDisk).
 * The selected area is a world handle from renderer.c's nativeCreateWorld; the chunk masks loaded
 * for it are kept here and written as text into the folder given on save. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <sys/stat.h>
#include <pthread.h>

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeCreateWorld(JNIEnv *, jobject, jlong, jboolean, jint);

typedef struct Mask { jlong area; jint cx, cz; jboolean cells[16][16]; struct Mask *next; } Mask;
static Mask *masks;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeCreateSelectedArea(
        JNIEnv *env, jobject self, jlong db, jboolean flat, jint worldTop) {
    jlong area = Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeCreateWorld(env, self, db, flat, worldTop);
    /* masks of a disposed area whose address came back belong to no one */
    pthread_mutex_lock(&lock);
    for (Mask **m = &masks; *m; ) {
        if ((*m)->area == area) { Mask *gone = *m; *m = gone->next; free(gone); } else m = &(*m)->next;
    }
    pthread_mutex_unlock(&lock);
    return area;
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeLoadChunkArea(
        JNIEnv *env, jobject self, jlong area, jint cx, jint cz, jobjectArray rows) {
    Mask *m = calloc(1, sizeof(Mask));
    m->area = area; m->cx = cx; m->cz = cz;
    for (int x = 0; x < 16 && x < (*env)->GetArrayLength(env, rows); x++) {
        jbooleanArray row = (*env)->GetObjectArrayElement(env, rows, x);
        (*env)->GetBooleanArrayRegion(env, row, 0, 16, m->cells[x]);
        (*env)->DeleteLocalRef(env, row);
    }
    pthread_mutex_lock(&lock);
    m->next = masks; masks = m;
    pthread_mutex_unlock(&lock);
}

static void mkdirs(char *path) {
    for (char *p = path + 1; *p; p++)
        if (*p == '/') { *p = 0; mkdir(path, 0755); *p = '/'; }
    mkdir(path, 0755);
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeSaveSelectedChunksOnDisk(
        JNIEnv *env, jobject self, jlong area, jstring dir, jstring name, jint chunkX, jint chunkZ, jint bottomLevel, jint topLevel) {
    const char *cdir = (*env)->GetStringUTFChars(env, dir, NULL);
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s", cdir);
    mkdirs(path);
    snprintf(path, sizeof path, "%s/area.txt", cdir);
    FILE *f = fopen(path, "w");
    if (f == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), strerror(errno));
    } else {
        fprintf(f, "%s %d %d %d %d\n", cname, chunkX, chunkZ, bottomLevel, topLevel);
        pthread_mutex_lock(&lock);
        for (Mask *m = masks; m; m = m->next) {
            if (m->area != area) continue;
            fprintf(f, "chunk %d %d\n", m->cx, m->cz);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) fputc(m->cells[x][z] ? '1' : '0', f);
                fputc('\n', f);
            }
        }
        pthread_mutex_unlock(&lock);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, dir, cdir);
    (*env)->ReleaseStringUTFChars(env, name, cname);
}
