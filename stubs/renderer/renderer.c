/* Stand-in for the native renderer library "renderer" (a device renderer, not rebuilt here).
 * Holds what the Java side hands it and answers from that:
 * - palette maps (AndroidLauncher) and the UV map (ResourceManager) are kept in memory;
 * - a database handle (DB.nativeOpen) answers from the folder it is given: no folder ->
 *   NotFoundException, no CURRENT file in it -> DatabaseCorruptException;
 * - a world handle (WorldScreen.nativeCreateWorld) has the world top it is given, the bottom -64
 *   for worlds taller than 256 (else 0) and the player standing at block (8, 64, 8); handle 0 (no
 *   database open) is an empty world 256 high;
 * - a building handle (PlacingScreen.nativeCreateBuilding) spans the chunks and levels it is
 *   given, in building space from block 0;
 * - building a chunk writes one flat square (two triangles) into the buffer that
 *   ChunksRenderer.getFloatBuffer() returns and moves the vertex position on;
 * - putting a building into the world calls PlacingScreen.dialogPuttingChunks and setProgress
 *   (0 to 1, one step per building chunk) and appends one line per put to
 *   <world>/db/stand-in-puts.txt; a world whose db folder has gone throws NotFoundException. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <sys/stat.h>
#include <stdarg.h>
#include <stdint.h>
#include <unistd.h>

enum { KIND_DB = 1, KIND_WORLD, KIND_BUILDING };

typedef struct {
    int kind;
    char path[4096];         /* db folder (database and world handles) */
    int vertexPos, vertexLimit, maxBlock, stopped;
    int worldTop, worldBottom;
    int left, right, front, rear, bottom, top;  /* building bounds, inclusive blocks */
    int chunksX, chunksZ;
} Handle;

typedef struct Entry { char *name; int id; float uv[6]; struct Entry *next; } Entry;
static Entry *nameIds, *backwards, *uvs;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Handle 0 (a world created without an open database) answers as an empty world. */
static Handle emptyWorld = {KIND_WORLD, "", 0, 0, 0, 0, 256, 0, 0, 0, 0, 0, 64, 64, 0, 0};

static Handle *H(jlong ptr) { return ptr == 0 ? &emptyWorld : (Handle *) (intptr_t) ptr; }

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static Entry *add(JNIEnv *env, Entry **list, jstring name) {
    Entry *e = calloc(1, sizeof(Entry));
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    e->name = strdup(s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    pthread_mutex_lock(&lock);
    e->next = *list; *list = e;
    pthread_mutex_unlock(&lock);
    return e;
}

static void clear(Entry **list) {
    pthread_mutex_lock(&lock);
    while (*list) { Entry *n = (*list)->next; free((*list)->name); free(*list); *list = n; }
    pthread_mutex_unlock(&lock);
}

/* ---- AndroidLauncher: palettes ---- */
JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_AndroidLauncher_addBlockToMap(
        JNIEnv *env, jobject self, jstring name, jint id) {
    add(env, &nameIds, name)->id = id;
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_AndroidLauncher_addBlockToBackwardsPalette(
        JNIEnv *env, jobject self, jstring name, jint id, jstring state, jstring value) {
    add(env, &backwards, name)->id = id;
}

JNIEXPORT jboolean JNICALL Java_com_talderex_isometricviewer_AndroidLauncher_nameIdMapIsEmpty(JNIEnv *env, jobject self) {
    return nameIds == NULL;
}

/* ---- ResourceManager: UV map ---- */
JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Utils_ResourceManager_nativeSetUV(
        JNIEnv *env, jclass cls, jstring name, jfloatArray data) {
    float uv[6] = {0};
    jsize n = (*env)->GetArrayLength(env, data);
    (*env)->GetFloatArrayRegion(env, data, 0, n < 6 ? n : 6, uv);
    memcpy(add(env, &uvs, name)->uv, uv, sizeof uv);
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Utils_ResourceManager_nativeUVMapClear(JNIEnv *env, jclass cls) {
    clear(&uvs);
}

JNIEXPORT jboolean JNICALL Java_com_talderex_isometricviewer_Utils_ResourceManager_nativeUVMapIsEmpty(JNIEnv *env, jclass cls) {
    return uvs == NULL;
}

/* ---- DB ---- */
static int isDir(const char *p) { struct stat st; return stat(p, &st) == 0 && S_ISDIR(st.st_mode); }

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeOpen(
        JNIEnv *env, jobject self, jstring path, jboolean compression) {
    Handle *h = calloc(1, sizeof(Handle));
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char current[4200];
    h->kind = KIND_DB;
    snprintf(h->path, sizeof h->path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    snprintf(current, sizeof current, "%s/CURRENT", h->path);
    if (!isDir(h->path)) {
        throwNew(env, "com/talderex/isometricviewer/Utils/LevelDB/NotFoundException", h->path);
    } else if (access(current, F_OK) != 0) {
        throwNew(env, "com/talderex/isometricviewer/Utils/LevelDB/DatabaseCorruptException", current);
    } else {
        return (jlong) (intptr_t) h;
    }
    free(h);
    return 0;
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeClose(JNIEnv *env, jclass cls, jlong ptr) {
    if (ptr != 0) free(H(ptr));
}

JNIEXPORT jbyteArray JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeGetPlayerFromDB(
        JNIEnv *env, jclass cls, jlong ptr, jlong flags) {
    return (*env)->NewByteArray(env, 0);
}

/* ---- WorldScreen ---- */
JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeCreateWorld(
        JNIEnv *env, jobject self, jlong db, jboolean flat, jint worldTop) {
    Handle *h = calloc(1, sizeof(Handle));
    h->kind = KIND_WORLD;
    if (db != 0) snprintf(h->path, sizeof h->path, "%s", H(db)->path);
    h->worldTop = worldTop > 0 ? worldTop : 256;
    h->worldBottom = h->worldTop > 256 ? -64 : 0;
    h->bottom = h->top = 64;
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeStopRendering(JNIEnv *env, jobject self, jlong ptr) {
    if (ptr != 0) H(ptr)->stopped = 1;
}

/* ---- PlacingScreen ---- */
JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeCreateBuilding(
        JNIEnv *env, jclass cls, jstring dir, jstring name, jboolean folder,
        jint buildingWorldTop, jint a, jint b, jint chunksOnX, jint chunksOnY, jint maxBlock) {
    Handle *h = calloc(1, sizeof(Handle));
    h->kind = KIND_BUILDING;
    h->chunksX = chunksOnX > 0 ? chunksOnX : 1;
    h->chunksZ = chunksOnY > 0 ? chunksOnY : 1;
    h->left = 0; h->right = h->chunksX * 16 - 1;
    h->front = 0; h->rear = h->chunksZ * 16 - 1;
    h->bottom = a < b ? a : b;
    h->top = a < b ? b : a;
    h->worldBottom = h->bottom;
    h->worldTop = h->top + 1;
    return (jlong) (intptr_t) h;
}

JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingBottomY(JNIEnv *e, jobject s, jlong p) { return H(p)->bottom; }
JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingTopY(JNIEnv *e, jobject s, jlong p) { return H(p)->top; }
JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingLeftX(JNIEnv *e, jobject s, jlong p) { return H(p)->left; }
JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingRightX(JNIEnv *e, jobject s, jlong p) { return H(p)->right; }
JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingFrontZ(JNIEnv *e, jobject s, jlong p) { return H(p)->front; }
JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuildingRearZ(JNIEnv *e, jobject s, jlong p) { return H(p)->rear; }

/* Calls a private method of PlacingScreen on the screen (a subclass of it). */
static void callScreen(JNIEnv *env, jobject screen, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, screen);
    jmethodID mid = NULL;
    while (cls != NULL && mid == NULL) {
        mid = (*env)->GetMethodID(env, cls, name, sig);
        if (mid == NULL) {
            (*env)->ExceptionClear(env);
            cls = (*env)->GetSuperclass(env, cls);
        }
    }
    if (mid == NULL) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallNonvirtualVoidMethodV(env, screen, cls, mid, args);
    va_end(args);
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativePutBuildingInMinecraft(
        JNIEnv *env, jobject self, jlong building, jlong world, jint rotation, jfloat offsetX, jint buildingY, jfloat offsetZ) {
    Handle *b = H(building), *w = H(world);
    char file[4200];
    if (w == NULL || !isDir(w->path)) {
        throwNew(env, "com/talderex/isometricviewer/Utils/LevelDB/NotFoundException", w == NULL ? "no world" : w->path);
        return;
    }
    callScreen(env, self, "dialogPuttingChunks", "()V");
    int chunks = b->chunksX * b->chunksZ;
    for (int i = 0; i <= chunks && !(*env)->ExceptionCheck(env); i++)
        callScreen(env, self, "setProgress", "(F)V", (double) ((float) i / chunks));
    if ((*env)->ExceptionCheck(env)) return;
    snprintf(file, sizeof file, "%s/stand-in-puts.txt", w->path);
    FILE *f = fopen(file, "a");
    if (f == NULL) {
        throwNew(env, "java/io/IOException", file);
        return;
    }
    fprintf(f, "rotation %d offsetX %.1f y %d offsetZ %.1f levels %d-%d chunks %dx%d\n", rotation, offsetX, buildingY,
            offsetZ, b->bottom, b->top, b->chunksX, b->chunksZ);
    fclose(f);
}

/* ---- ChunksRenderer ---- */
#define R(name) Java_com_talderex_isometricviewer_View_ChunksRenderer_##name
JNIEXPORT jint JNICALL R(nativeGetVertexPosition)(JNIEnv *e, jobject s, jlong p) { return H(p)->vertexPos; }
JNIEXPORT void JNICALL R(nativeSetVertexPosition)(JNIEnv *e, jobject s, jlong p, jint v) { H(p)->vertexPos = v; }
JNIEXPORT jint JNICALL R(nativeGetPlayerChunkX)(JNIEnv *e, jobject s, jlong p) { return 0; }
JNIEXPORT jint JNICALL R(nativeGetPlayerChunkY)(JNIEnv *e, jobject s, jlong p) { return 4; }
JNIEXPORT jint JNICALL R(nativeGetPlayerChunkZ)(JNIEnv *e, jobject s, jlong p) { return 0; }
JNIEXPORT jfloat JNICALL R(nativeGetPlayerX)(JNIEnv *e, jobject s, jlong p) { return 8; }
JNIEXPORT jfloat JNICALL R(nativeGetPlayerY)(JNIEnv *e, jobject s, jlong p) { return 64; }
JNIEXPORT jfloat JNICALL R(nativeGetPlayerZ)(JNIEnv *e, jobject s, jlong p) { return 8; }
JNIEXPORT jint JNICALL R(nativeGetTopY)(JNIEnv *e, jobject s, jlong p) { return H(p)->kind == KIND_BUILDING ? H(p)->top : H(p)->worldTop - 1; }
JNIEXPORT jint JNICALL R(nativeGetWorldBottom)(JNIEnv *e, jobject s, jlong p) { return H(p)->worldBottom; }
JNIEXPORT jint JNICALL R(nativeGetWorldTop)(JNIEnv *e, jobject s, jlong p) { return H(p)->worldTop; }
JNIEXPORT void JNICALL R(nativeSetVertexLimit)(JNIEnv *e, jobject s, jlong p, jint v) { H(p)->vertexLimit = v; }
JNIEXPORT void JNICALL R(nativeSetMaxBlock)(JNIEnv *e, jobject s, jlong p, jint v) { H(p)->maxBlock = v; }
JNIEXPORT void JNICALL R(nativeDispose)(JNIEnv *e, jobject s, jlong p) { if (p != 0) free(H(p)); }

/* One square at level y over chunk (cx, cz), 6 vertices of position (2 or 3 floats), uv and shade. */
static void buildChunk(JNIEnv *env, jobject self, jlong p, int cx, int cz, int dims) {
    Handle *h = H(p);
    if (p == 0 || h->stopped) return;
    if (h->kind == KIND_BUILDING && (cx < 0 || cz < 0 || cx >= h->chunksX || cz >= h->chunksZ)) return;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getFloatBuffer", "()Ljava/nio/FloatBuffer;");
    jobject buffer = (*env)->CallObjectMethod(env, self, mid);
    if (buffer == NULL || (*env)->ExceptionCheck(env)) return;
    float *data = (*env)->GetDirectBufferAddress(env, buffer);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    int stride = dims + 3, n = 6 * stride;
    if (data == NULL || h->vertexPos + n > capacity) return;
    float x0 = cx * 512.f, z0 = cz * 512.f, y = (h->top + 1) * 32.f;
    float corners[6][2] = {{0, 0}, {512, 0}, {512, 512}, {0, 0}, {512, 512}, {0, 512}};
    float *out = data + h->vertexPos;
    for (int i = 0; i < 6; i++, out += stride) {
        out[0] = x0 + corners[i][0];
        if (dims == 3) { out[1] = y; out[2] = z0 + corners[i][1]; }
        else out[1] = z0 + corners[i][1];
        out[dims] = corners[i][0] / 512.f;
        out[dims + 1] = corners[i][1] / 512.f;
        out[dims + 2] = 1.f;
    }
    h->vertexPos += n;
}

JNIEXPORT void JNICALL R(nativeBuildChunk2D)(JNIEnv *env, jobject self, jlong p, jint x, jint z) {
    buildChunk(env, self, p, x, z, 2);
}

JNIEXPORT void JNICALL R(nativeBuildChunk3D)(JNIEnv *env, jobject self, jlong p, jint x, jint z, jint bottomY, jint topY) {
    buildChunk(env, self, p, x, z, 3);
}
