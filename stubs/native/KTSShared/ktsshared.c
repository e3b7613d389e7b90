/*
 * KTSShared: a stand-in for the app's missing native library of the same name.
 *
 * The app's archive readers (CBZFile, CBRFile, CB7File and CBTFile in
 * br.com.telbetix.leitor_manga.comic.archive_manager.impl) declare JNI methods of a native
 * library "KTSShared" that was built from minizip-ng (zip), UnRAR (rar), the 7-Zip LZMA SDK (7z)
 * and microtar (tar). That library is not available, so this file implements exactly those JNI
 * methods by handing on to libarchive. tools/build-android.sh compiles it into
 * target/native/libKTSShared.so (linker flags in LIBS), and the JVM finds it through
 * java.library.path.
 *
 * What the Java side expects, and how it is done here:
 * - openNativeFile(path) returns 0 on success, otherwise the error code of the library the app
 *   was built with, as ArchiveError maps it: minizip-ng MZ_* codes for zip (MZ_END_OF_LIST, -100,
 *   is what opening an empty zip gives and is taken as success), UnRAR ERAR_* codes for rar, LZMA
 *   SDK SZ_ERROR_* codes for 7z and microtar MTAR_* codes for tar (an empty tar, whose first
 *   record is all zeros, gives MTAR_ENULLRECORD as microtar's mtar_open does). On success it
 *   reads every header once, keeps the list of regular files, and stores the native handle in the
 *   object's m_instance field; it sets isProtected when an entry (or the header) is encrypted, and
 *   isSolid (rar) as described at detect_solid.
 * - getNativeEntries() returns the listed files as CBZEntry(String name, byte[] rawName, long size,
 *   long date) or CBREntry/CB7Entry/CBTEntry(String name, long size, long date); date is in ms.
 * - getNativeEntry(name) / getNativeEntryEncoded(rawName) return the entry's bytes, or null when
 *   no entry has that name or it cannot be read (an encrypted entry, a damaged archive).
 *   libarchive reads archives as streams, so a read goes on from the last entry read when the
 *   wanted one lies further on, and otherwise opens the archive again.
 * - unpackWithCallback(dir, callback) (rar, 7z) reads every listed file once, in archive order:
 *   onGetFileNum(count), then per file onUnpackToByte(name, bytes) and onProgress(name, index
 *   starting at 1), and at the end onSucceed() and true, or onError(message) and false. The
 *   callback writes the files (ArchiveUnpackListener), so dir is not written here.
 * - get*Version() return libarchive's version string.
 */
#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PKG "br/com/telbetix/leitor_manga/comic/archive_manager/"

enum { FMT_ZIP, FMT_RAR, FMT_7Z, FMT_TAR };

/* Error codes of the libraries the app was built with (see ArchiveError). */
#define MZ_END_OF_LIST (-100)
#define MZ_FORMAT_ERROR (-103)
#define MZ_OPEN_ERROR (-111)
#define ERAR_BAD_DATA 12
#define ERAR_BAD_ARCHIVE 13
#define ERAR_EOPEN 15
#define ERAR_MISSING_PASSWORD 22
#define SZ_ERROR_DATA 1
#define SZ_ERROR_READ 8
/* The LZMA SDK's SZ_ERROR_NO_ARCHIVE is 17; the app's table (ErrorCodeLookup.validateCode) numbers
   it 14, and that is the value it looks up. */
#define SZ_ERROR_NO_ARCHIVE 14
#define MTAR_EOPENFAIL (-2)
#define MTAR_EBADCHKSUM (-6)
#define MTAR_ENULLRECORD (-7)

typedef struct {
    char *name;        /* UTF-8 name (or the raw name when libarchive has no UTF-8 form) */
    char *raw;         /* name as libarchive gives it in the current locale */
    long long size;
    long long mtime;   /* seconds */
    int header;        /* ordinal of the entry's header in the archive */
} kts_entry;

typedef struct {
    int format;
    char *path;
    int fd;            /* descriptor handed over by the caller (/proc/self/fd/N), or -1 */
    kts_entry *entries;
    int count;
    int is_protected;
    struct archive *rd;  /* reader positioned after header rd_header */
    int rd_header;
    pthread_mutex_t lock;  /* guards rd */
    int busy;            /* calls using the handle right now (see acquire) */
    int closing;         /* closeNativeFile was called while busy: the last user frees it */
} kts_handle;

/* Guards m_instance lookups against closeNativeFile, and busy/closing. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static struct archive *open_reader(int format, const char *path) {
    struct archive *a = archive_read_new();
    if (a == NULL) return NULL;
    switch (format) {
        case FMT_ZIP: archive_read_support_format_zip_seekable(a); break;
        case FMT_RAR: archive_read_support_format_rar(a); archive_read_support_format_rar5(a); break;
        case FMT_7Z: archive_read_support_format_7zip(a); break;
        default: archive_read_support_format_tar(a); break;
    }
    if (archive_read_open_filename(a, path, 64 * 1024) != ARCHIVE_OK) {
        archive_read_free(a);
        return NULL;
    }
    return a;
}

static void free_handle(kts_handle *h) {
    if (h == NULL) return;
    if (h->rd != NULL) archive_read_free(h->rd);
    for (int i = 0; i < h->count; i++) {
        free(h->entries[i].name);
        free(h->entries[i].raw);
    }
    free(h->entries);
    free(h->path);
    if (h->fd >= 0) close(h->fd);
    pthread_mutex_destroy(&h->lock);
    free(h);
}

static int code_for(int format, int what) {
    /* what: 0 = cannot open the file, 1 = not an archive of the format, 2 = damaged,
       3 = empty, 4 = encrypted headers */
    switch (format) {
        case FMT_ZIP: return what == 0 ? MZ_OPEN_ERROR : what == 3 ? MZ_END_OF_LIST : MZ_FORMAT_ERROR;
        case FMT_RAR: return what == 0 ? ERAR_EOPEN : what == 2 ? ERAR_BAD_DATA : what == 4 ? ERAR_MISSING_PASSWORD : what == 3 ? 0 : ERAR_BAD_ARCHIVE;
        case FMT_7Z: return what == 0 ? SZ_ERROR_READ : what == 2 ? SZ_ERROR_DATA : what == 3 ? 0 : SZ_ERROR_NO_ARCHIVE;
        default: return what == 0 ? MTAR_EOPENFAIL : what == 3 ? MTAR_ENULLRECORD : MTAR_EBADCHKSUM;
    }
}

static uint64_t read_vint(const unsigned char *b, size_t len, size_t *pos) {
    uint64_t v = 0;
    for (int shift = 0; *pos < len && shift < 64; shift += 7) {
        unsigned char c = b[(*pos)++];
        v |= (uint64_t)(c & 0x7f) << shift;
        if (!(c & 0x80)) break;
    }
    return v;
}

/*
 * Solid flag. RAR keeps it in the main archive header (RAR 1.5-4: MHD_SOLID 0x0008 of the
 * header flags; RAR 5: 0x0004 of the archive flags), read here straight from the file; the same
 * headers tell whether the file headers are encrypted. A 7z archive is never reported solid: CB7File
 * takes a solid archive for one whose entries can't be read singly (readEntry gives null, so the
 * library scan gets no cover), and getNativeEntry here reads any 7z entry, solid block or not.
 */
static int detect_solid(kts_handle *h, int *headers_encrypted) {
    *headers_encrypted = 0;
    if (h->format != FMT_RAR) return 0;
    unsigned char b[64];
    FILE *f = fopen(h->path, "rb");
    if (f == NULL) return 0;
    size_t n = fread(b, 1, sizeof b, f);
    fclose(f);
    if (n >= 12 && memcmp(b, "Rar!\x1a\x07\x00", 7) == 0 && b[9] == 0x73) {
        int flags = b[10] | (b[11] << 8);
        *headers_encrypted = (flags & 0x0080) != 0;
        return (flags & 0x0008) != 0;
    }
    if (n >= 12 && memcmp(b, "Rar!\x1a\x07\x01\x00", 8) == 0) {
        size_t pos = 12; /* after the signature and the header CRC32 */
        read_vint(b, n, &pos);                 /* header size */
        uint64_t type = read_vint(b, n, &pos);
        if (type == 4) { *headers_encrypted = 1; return 0; }
        if (type != 1) return 0;
        uint64_t hflags = read_vint(b, n, &pos);
        if (hflags & 0x0001) read_vint(b, n, &pos);  /* extra area size */
        if (hflags & 0x0002) read_vint(b, n, &pos);  /* data size */
        uint64_t aflags = read_vint(b, n, &pos);
        return (aflags & 0x0004) != 0;
    }
    return 0;
}

/* Opens the archive and lists its regular files. Returns 0, or an error code (see code_for). */
static int open_handle(int format, const char *path, kts_handle **out) {
    *out = NULL;
    FILE *probe = fopen(path, "rb");
    if (probe == NULL) return code_for(format, 0);
    unsigned char head[4] = {0};
    size_t headlen = fread(head, 1, sizeof head, probe);
    fclose(probe);
    /* A zip with no entries is just its end record, which libarchive does not take for a zip. */
    int empty_zip = format == FMT_ZIP && headlen == 4 && memcmp(head, "PK\x05\x06", 4) == 0;

    kts_handle *h = calloc(1, sizeof *h);
    if (h == NULL) return code_for(format, 0);
    h->format = format;
    h->path = strdup(path);
    h->fd = -1;
    h->rd_header = -1;
    pthread_mutex_init(&h->lock, NULL);

    if (empty_zip) {
        *out = h;
        return MZ_END_OF_LIST;
    }
    struct archive *a = open_reader(format, path);
    if (a == NULL) {
        int encrypted = 0;
        detect_solid(h, &encrypted);
        free_handle(h);
        return code_for(format, encrypted ? 4 : 1);
    }

    int capacity = 0, header = 0, result = 0;
    struct archive_entry *e;
    for (;;) {
        int r = archive_read_next_header(a, &e);
        if (r == ARCHIVE_EOF) {
            if (header == 0) result = code_for(format, 3);
            break;
        }
        if (r < ARCHIVE_WARN) {
            int encrypted = 0;
            detect_solid(h, &encrypted);
            result = code_for(format, encrypted ? 4 : header == 0 ? 1 : 2);
            break;
        }
        if (archive_entry_is_encrypted(e)) h->is_protected = 1;
        if (archive_entry_filetype(e) == AE_IFREG) {
            const char *utf8 = archive_entry_pathname_utf8(e);
            const char *mbs = archive_entry_pathname(e);
            if (utf8 == NULL) utf8 = mbs;
            if (mbs == NULL) mbs = utf8;
            if (utf8 != NULL) {
                if (h->count == capacity) {
                    capacity = capacity ? capacity * 2 : 64;
                    kts_entry *grown = realloc(h->entries, capacity * sizeof *grown);
                    if (grown == NULL) { result = code_for(format, 2); break; }
                    h->entries = grown;
                }
                kts_entry *k = &h->entries[h->count++];
                k->name = strdup(utf8);
                k->raw = strdup(mbs);
                k->size = archive_entry_size_is_set(e) ? archive_entry_size(e) : 0;
                k->mtime = archive_entry_mtime_is_set(e) ? archive_entry_mtime(e) : 0;
                k->header = header;
            }
        }
        header++;
        archive_read_data_skip(a);
    }
    if (archive_read_has_encrypted_entries(a) > 0) h->is_protected = 1;
    archive_read_free(a);

    /* An empty zip opens (MZ_END_OF_LIST); an empty rar or 7z opens with no entries. */
    if (result != 0 && !(format == FMT_ZIP && result == MZ_END_OF_LIST)) {
        free_handle(h);
        return result;
    }
    *out = h;
    return result;
}

/* Reads the data of the current entry of a into a new buffer. Returns NULL on a read error. */
static unsigned char *read_data(struct archive *a, long long expected, size_t *len) {
    size_t cap = expected > 0 ? (size_t)expected : 64 * 1024, used = 0;
    unsigned char *buf = malloc(cap ? cap : 1);
    if (buf == NULL) return NULL;
    for (;;) {
        if (used == cap) {
            unsigned char *grown = realloc(buf, cap * 2);
            if (grown == NULL) { free(buf); return NULL; }
            buf = grown;
            cap *= 2;
        }
        la_ssize_t n = archive_read_data(a, buf + used, cap - used);
        if (n < 0) { free(buf); return NULL; }
        if (n == 0) break;
        used += (size_t)n;
    }
    *len = used;
    return buf;
}

/* Reads listed entry idx; the caller holds h->lock. */
static unsigned char *read_entry(kts_handle *h, int idx, size_t *len) {
    int target = h->entries[idx].header;
    if (h->rd == NULL || h->rd_header >= target) {
        if (h->rd != NULL) archive_read_free(h->rd);
        h->rd = open_reader(h->format, h->path);
        h->rd_header = -1;
        if (h->rd == NULL) return NULL;
    }
    struct archive_entry *e;
    while (h->rd_header < target) {
        int r = archive_read_next_header(h->rd, &e);
        if (r == ARCHIVE_EOF || r < ARCHIVE_WARN) {
            archive_read_free(h->rd);
            h->rd = NULL;
            return NULL;
        }
        h->rd_header++;
    }
    unsigned char *data = read_data(h->rd, h->entries[idx].size, len);
    if (data == NULL) {
        /* A failed read can leave the reader unusable: start over next time. */
        archive_read_free(h->rd);
        h->rd = NULL;
    }
    return data;
}

/* ---- JNI helpers ---- */

static kts_handle *get_handle(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "m_instance", "J");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) return NULL;
    return (kts_handle *)(intptr_t)(*env)->GetLongField(env, self, fid);
}

/*
 * The handle of an open archive, marked in use until release(). The app may close a reader while
 * its unpack task or a page read still runs on another thread (ComicReader.close cancels the
 * task, then closes the archive), so the handle is freed by whichever of close and the last user
 * comes last.
 */
static kts_handle *acquire(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    kts_handle *h = get_handle(env, self);
    if (h != NULL) h->busy++;
    pthread_mutex_unlock(&g_lock);
    return h;
}

static void release(kts_handle *h) {
    if (h == NULL) return;
    pthread_mutex_lock(&g_lock);
    int last = --h->busy == 0 && h->closing;
    pthread_mutex_unlock(&g_lock);
    if (last) free_handle(h);
}

static void set_long(JNIEnv *env, jobject self, const char *name, jlong v) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    if (fid != NULL) (*env)->SetLongField(env, self, fid, v);
    else (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
}

static void set_bool(JNIEnv *env, jobject self, const char *name, int v) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Z");
    if (fid != NULL) (*env)->SetBooleanField(env, self, fid, v ? JNI_TRUE : JNI_FALSE);
    else (*env)->ExceptionClear(env);  /* CBZFile and CBTFile have no isSolid */
    (*env)->DeleteLocalRef(env, cls);
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, size_t len) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize)len);  /* throws OutOfMemoryError */
    if (arr != NULL && len > 0) (*env)->SetByteArrayRegion(env, arr, 0, (jsize)len, (const jbyte *)data);
    return arr;
}

/* A Java String from UTF-8 bytes (NewStringUTF takes modified UTF-8 only). */
static jstring new_string(JNIEnv *env, const char *utf8) {
    jbyteArray bytes = new_bytes(env, utf8, strlen(utf8));
    if (bytes == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring s = (*env)->ExceptionCheck(env) ? NULL : (jstring)(*env)->NewObject(env, cls, ctor, bytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, bytes);
    return s;
}

/* The UTF-8 bytes of a Java String, malloc'ed and NUL-terminated. */
static char *utf8_of(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, bytes);
    char *out = malloc((size_t)len + 1);
    if (out != NULL) {
        (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)out);
        out[len] = 0;
    }
    (*env)->DeleteLocalRef(env, bytes);
    return out;
}

static void close_native(JNIEnv *env, jobject self);

static jint open_native(JNIEnv *env, jobject self, jstring jpath, int format) {
    close_native(env, self);
    if (jpath == NULL) return code_for(format, 0);
    char *path = utf8_of(env, jpath);
    if (path == NULL) return code_for(format, 0);
    kts_handle *h = NULL;
    int code = open_handle(format, path, &h);
    if (h != NULL) {
        /* A descriptor handed over as /proc/self/fd/N (CBRFile detaches it) is ours to close. */
        int fd;
        char rest;
        if (format == FMT_RAR && sscanf(path, "/proc/self/fd/%d%c", &fd, &rest) == 1) h->fd = fd;
        int headers_encrypted = 0;
        set_bool(env, self, "isSolid", detect_solid(h, &headers_encrypted));
        set_bool(env, self, "isProtected", h->is_protected || headers_encrypted);
        set_long(env, self, "m_instance", (jlong)(intptr_t)h);
    }
    free(path);
    return code;
}

static void close_native(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    kts_handle *h = get_handle(env, self);
    int now = 0;
    if (h != NULL) {
        set_long(env, self, "m_instance", 0);
        h->closing = 1;
        now = h->busy == 0;
    }
    pthread_mutex_unlock(&g_lock);
    if (now) free_handle(h);
}

static jobjectArray list_entries(JNIEnv *env, kts_handle *h, const char *entryClass);

static jobjectArray get_entries(JNIEnv *env, jobject self, const char *entryClass) {
    kts_handle *h = acquire(env, self);
    if (h == NULL) return NULL;
    jobjectArray arr = list_entries(env, h, entryClass);
    release(h);
    return arr;
}

static jobjectArray list_entries(JNIEnv *env, kts_handle *h, const char *entryClass) {
    int zip = h->format == FMT_ZIP;
    jclass cls = (*env)->FindClass(env, entryClass);
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", zip ? "(Ljava/lang/String;[BJJ)V" : "(Ljava/lang/String;JJ)V");
    if (ctor == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, h->count, cls, NULL);
    if (arr == NULL) return NULL;
    for (int i = 0; i < h->count; i++) {
        kts_entry *k = &h->entries[i];
        jstring name = new_string(env, k->name);
        if (name == NULL) return NULL;
        jobject entry;
        if (zip) {
            jbyteArray raw = new_bytes(env, k->raw, strlen(k->raw));
            if (raw == NULL) return NULL;
            entry = (*env)->NewObject(env, cls, ctor, name, raw, (jlong)k->size, (jlong)k->mtime * 1000);
            (*env)->DeleteLocalRef(env, raw);
        } else {
            entry = (*env)->NewObject(env, cls, ctor, name, (jlong)k->size, (jlong)k->mtime * 1000);
        }
        (*env)->DeleteLocalRef(env, name);
        if (entry == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, entry);
        (*env)->DeleteLocalRef(env, entry);
    }
    (*env)->DeleteLocalRef(env, cls);
    return arr;
}

/* Bytes of the entry whose name (raw == 0) or raw name (raw == 1) is key. */
static jbyteArray get_entry(JNIEnv *env, jobject self, const char *key, size_t keylen, int raw) {
    if (key == NULL) return NULL;
    kts_handle *h = acquire(env, self);
    if (h == NULL) return NULL;
    int idx = -1;
    for (int i = 0; i < h->count; i++) {
        const char *n = raw ? h->entries[i].raw : h->entries[i].name;
        if (strlen(n) == keylen && memcmp(n, key, keylen) == 0) { idx = i; break; }
    }
    unsigned char *data = NULL;
    size_t len = 0;
    if (idx >= 0) {
        pthread_mutex_lock(&h->lock);
        data = read_entry(h, idx, &len);
        pthread_mutex_unlock(&h->lock);
    }
    release(h);
    if (data == NULL) return NULL;
    jbyteArray arr = new_bytes(env, data, len);
    free(data);
    return arr;
}

static jbyteArray get_entry_by_name(JNIEnv *env, jobject self, jstring jname) {
    char *name = utf8_of(env, jname);
    if (name == NULL) return NULL;
    jbyteArray arr = get_entry(env, self, name, strlen(name), 0);
    free(name);
    return arr;
}

static void report_error(JNIEnv *env, jobject cb, jmethodID onError, const char *message) {
    jstring m = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, cb, onError, m);
    (*env)->DeleteLocalRef(env, m);
}

static jboolean unpack_handle(JNIEnv *env, kts_handle *h, jobject cb);

static jboolean unpack(JNIEnv *env, jobject self, jstring dir, jobject cb) {
    (void)dir;
    if (cb == NULL) return JNI_FALSE;
    kts_handle *h = acquire(env, self);
    jboolean ok = unpack_handle(env, h, cb);
    release(h);
    return ok;
}

static jboolean unpack_handle(JNIEnv *env, kts_handle *h, jobject cb) {
    jclass cls = (*env)->FindClass(env, PKG "ArchiveUnpackCallback");
    if (cls == NULL) return JNI_FALSE;
    jmethodID onError = (*env)->GetMethodID(env, cls, "onError", "(Ljava/lang/String;)V");
    jmethodID onGetFileNum = (*env)->GetMethodID(env, cls, "onGetFileNum", "(I)V");
    jmethodID onProgress = (*env)->GetMethodID(env, cls, "onProgress", "(Ljava/lang/String;I)V");
    jmethodID onSucceed = (*env)->GetMethodID(env, cls, "onSucceed", "()V");
    jmethodID onUnpackToByte = (*env)->GetMethodID(env, cls, "onUnpackToByte", "(Ljava/lang/String;[B)V");
    (*env)->DeleteLocalRef(env, cls);
    if (!onError || !onGetFileNum || !onProgress || !onSucceed || !onUnpackToByte) return JNI_FALSE;
    if (h == NULL) {
        report_error(env, cb, onError, "NO_FILE");
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, cb, onGetFileNum, (jint)h->count);
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;

    /* A reader of its own, so pages can still be read while the archive unpacks. */
    struct archive *a = open_reader(h->format, h->path);
    if (a == NULL) {
        report_error(env, cb, onError, "ERROR_OPEN");
        return JNI_FALSE;
    }
    int header = 0, next = 0;
    struct archive_entry *e;
    while (next < h->count && !h->closing) {
        int r = archive_read_next_header(a, &e);
        if (r == ARCHIVE_EOF || r < ARCHIVE_WARN) break;
        if (header++ != h->entries[next].header) continue;
        kts_entry *k = &h->entries[next++];
        size_t len = 0;
        unsigned char *data = read_data(a, k->size, &len);
        if (data == NULL) break;
        jstring name = new_string(env, k->name);
        jbyteArray bytes = name ? new_bytes(env, data, len) : NULL;
        free(data);
        if (bytes == NULL) {  /* OutOfMemoryError pending */
            archive_read_free(a);
            return JNI_FALSE;
        }
        (*env)->CallVoidMethod(env, cb, onUnpackToByte, name, bytes);
        if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, cb, onProgress, name, (jint)next);
        (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, name);
        if ((*env)->ExceptionCheck(env)) {
            archive_read_free(a);
            return JNI_FALSE;
        }
    }
    const char *err = archive_error_string(a);
    char message[256];
    snprintf(message, sizeof message, "%s", h->closing ? "CLOSED" : err ? err : "ERROR_UNPACK");
    archive_read_free(a);
    if (next < h->count) {
        report_error(env, cb, onError, message);
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, cb, onSucceed);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

static jstring version(JNIEnv *env) {
    return (*env)->NewStringUTF(env, archive_version_string());
}

/* ---- The JNI methods, exactly as the four classes declare them ---- */

#define JNI(cls, name) Java_br_com_telbetix_leitor_1manga_comic_archive_1manager_impl_##cls##_##name

/* CBZFile */
JNIEXPORT jint JNICALL JNI(CBZFile, openNativeFile)(JNIEnv *env, jobject self, jstring path) {
    return open_native(env, self, path, FMT_ZIP);
}
JNIEXPORT void JNICALL JNI(CBZFile, closeNativeFile)(JNIEnv *env, jobject self) {
    close_native(env, self);
}
JNIEXPORT jobjectArray JNICALL JNI(CBZFile, getNativeEntries)(JNIEnv *env, jobject self) {
    return get_entries(env, self, PKG "impl/CBZEntry");
}
JNIEXPORT jbyteArray JNICALL JNI(CBZFile, getNativeEntryEncoded)(JNIEnv *env, jobject self, jbyteArray nameEnc) {
    if (nameEnc == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, nameEnc);
    char *key = malloc((size_t)len + 1);
    if (key == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, nameEnc, 0, len, (jbyte *)key);
    key[len] = 0;
    jbyteArray arr = get_entry(env, self, key, (size_t)len, 1);
    free(key);
    return arr;
}
JNIEXPORT jstring JNICALL JNI(CBZFile, getZipVersion)(JNIEnv *env, jclass cls) {
    (void)cls;
    return version(env);
}

/* CBRFile */
JNIEXPORT jint JNICALL JNI(CBRFile, openNativeFile)(JNIEnv *env, jobject self, jstring path) {
    return open_native(env, self, path, FMT_RAR);
}
JNIEXPORT void JNICALL JNI(CBRFile, closeNativeFile)(JNIEnv *env, jobject self) {
    close_native(env, self);
}
JNIEXPORT jboolean JNICALL JNI(CBRFile, unpackWithCallback)(JNIEnv *env, jobject self, jstring path, jobject cb) {
    return unpack(env, self, path, cb);
}
JNIEXPORT jobjectArray JNICALL JNI(CBRFile, getNativeEntries)(JNIEnv *env, jobject self) {
    return get_entries(env, self, PKG "impl/CBREntry");
}
JNIEXPORT jbyteArray JNICALL JNI(CBRFile, getNativeEntry)(JNIEnv *env, jobject self, jstring name) {
    return get_entry_by_name(env, self, name);
}
JNIEXPORT jstring JNICALL JNI(CBRFile, getRarVersion)(JNIEnv *env, jclass cls) {
    (void)cls;
    return version(env);
}

/* CB7File */
JNIEXPORT jint JNICALL JNI(CB7File, openNativeFile)(JNIEnv *env, jobject self, jstring path) {
    return open_native(env, self, path, FMT_7Z);
}
JNIEXPORT void JNICALL JNI(CB7File, closeNativeFile)(JNIEnv *env, jobject self) {
    close_native(env, self);
}
JNIEXPORT jboolean JNICALL JNI(CB7File, unpackWithCallback)(JNIEnv *env, jobject self, jstring path, jobject cb) {
    return unpack(env, self, path, cb);
}
JNIEXPORT jobjectArray JNICALL JNI(CB7File, getNativeEntries)(JNIEnv *env, jobject self) {
    return get_entries(env, self, PKG "impl/CB7Entry");
}
JNIEXPORT jbyteArray JNICALL JNI(CB7File, getNativeEntry)(JNIEnv *env, jobject self, jstring name) {
    return get_entry_by_name(env, self, name);
}
JNIEXPORT jstring JNICALL JNI(CB7File, get7zVersion)(JNIEnv *env, jclass cls) {
    (void)cls;
    return version(env);
}

/* CBTFile */
JNIEXPORT jint JNICALL JNI(CBTFile, openNativeFile)(JNIEnv *env, jobject self, jstring path) {
    return open_native(env, self, path, FMT_TAR);
}
JNIEXPORT void JNICALL JNI(CBTFile, closeNativeFile)(JNIEnv *env, jobject self) {
    close_native(env, self);
}
JNIEXPORT jobjectArray JNICALL JNI(CBTFile, getNativeEntries)(JNIEnv *env, jobject self) {
    return get_entries(env, self, PKG "impl/CBTEntry");
}
JNIEXPORT jbyteArray JNICALL JNI(CBTFile, getNativeEntry)(JNIEnv *env, jobject self, jstring name) {
    return get_entry_by_name(env, self, name);
}
JNIEXPORT jstring JNICALL JNI(CBTFile, getTarVersion)(JNIEnv *env, jclass cls) {
    (void)cls;
    return version(env);
}
