/*
 * standin_drive.c - stand-in for the native drive-access library behind app.cyrovex.CyroVexNative.
 *
 * The real library is a Windows-only vendor library that cannot be had. This JNI library serves
 * image files as drives instead. Java loads it as
 * System.mapLibraryName("cyrovex"). Build (from the repository root):
 *
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libcyrovex.so stubs/drive/standin_drive.c
 *
 * Drives come from the environment: KVM_STANDIN_DRIVES="D=/path/a.iso;E=/path/b.img"
 * (letter=path, ';'-separated; the first entry for a letter wins). A ".iso" file (any case) is a
 * CD-ROM: type string "CD-ROM", MSP drive type 0, 2048-byte sectors, always opened read-only.
 * Anything else is a disk: "Removable Disk", MSP drive type 1, 512-byte sectors, opened read-write
 * when the file permits. Sector count = file size / sector size.
 *
 * Only the natives that have Java callers are implemented; cdExtractionWriteISOImage,
 * cdExtGetDriveGeometry, cdExtGetDriveType and cdExtLockDriveRemoval are left out.
 * Return convention of the int natives: 0 = ok, a negative ERR_* code = error (the Java wrappers
 * treat any nonzero result as an error; getMSPDriveType treats < 0 as one), and getErrorString
 * turns a code into text. A session handle is a pointer to a malloc'ed struct, 0 on failure.
 * Writes need write access, granted by any cdExtLockDriveAccess call with writeAccess = true
 * during the session (it is not revoked by later calls; see the function).
 * Medium change: the file's device, inode, size and mtime (st_mtim) are remembered at open;
 * cdExtGetMediumChangeState reports 1 (removed) when the file is gone, 2 (changed) when it is
 * back or differs, 0 otherwise; the two acknowledgement natives update the remembered state.
 *
 * CyroVexNative calls releaseLibrary unsynchronized, so all sessions share one mutex and every
 * call checks that its handle is live.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define ENV_DRIVES "KVM_STANDIN_DRIVES"
#define CHUNK 65536

enum {
    ERR_NO_HANDLE = -1, ERR_NO_DRIVE = -2, ERR_OPEN = -3, ERR_NOT_OPEN = -4, ERR_RANGE = -5,
    ERR_BUFFER = -6, ERR_IO = -7, ERR_READ_ONLY = -8, ERR_NO_WRITE_ACCESS = -9, ERR_NO_MEDIUM = -10,
    ERR_ARG = -11
};

static const char *const error_texts[] = {
    "No error", "Invalid session handle", "Unknown drive letter", "Cannot open image file",
    "No drive open", "Sector range out of bounds", "Data buffer too small",
    "I/O error on image file", "Medium is read-only", "Drive not locked for write access",
    "No medium (image file removed)", "Invalid argument"
};

struct session {
    struct session *next;
    int fd;              /* -1 while no drive is open */
    char path[PATH_MAX];
    int is_cd, read_only, sector_size;
    jint sectors;
    int write_access;    /* granted by cdExtLockDriveAccess(..., writeAccess = true, ...) */
    int present;         /* 0 after cdExtMediumRemovedForChange */
    struct stat seen;    /* the file as last seen: at open, after own writes, on insertion */
};

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static struct session *sessions;

/* Locks the mutex and returns the live session for h, or NULL. Always pair with unlock(). */
static struct session *lock_session(jlong h)
{
    struct session *s;
    pthread_mutex_lock(&mutex);
    for (s = sessions; s != NULL; s = s->next)
        if ((jlong)(intptr_t)s == h) return s;
    return NULL;
}

static void unlock(void) { pthread_mutex_unlock(&mutex); }

/* The upper-case drive letter for an ASCII letter, else 0 (isalpha would follow the locale). */
static char letter_of(char c)
{
    if (c >= 'a' && c <= 'z') c = (char)(c - 'a' + 'A');
    return c >= 'A' && c <= 'Z' ? c : 0;
}

/* Walks KVM_STANDIN_DRIVES: collects the distinct letters into letters (27 bytes, may be NULL)
 * and copies the path of letter want into path. Returns 1 when want was found. */
static int scan_drives(char want, char *letters, char *path, size_t pathsz)
{
    const char *p = getenv(ENV_DRIVES);
    char seen[27] = "";
    int n = 0, found = 0;

    while (p != NULL && *p) {
        const char *end = strchr(p, ';'), *eq;
        if (end == NULL) end = p + strlen(p);
        while (p < end && *p == ' ') p++;
        eq = memchr(p, '=', (size_t)(end - p));
        if (eq == p + 1 && letter_of(*p) && eq + 1 < end) {
            char l = letter_of(*p);
            size_t len = (size_t)(end - eq - 1);
            if (strchr(seen, l) == NULL) {
                seen[n++] = l;
                if (l == want && path != NULL && len < pathsz) {
                    memcpy(path, eq + 1, len);
                    path[len] = '\0';
                    found = 1;
                }
            }
        }
        p = *end ? end + 1 : end;
    }
    if (letters != NULL) memcpy(letters, seen, sizeof seen);
    return found;
}

/* First letter of a Java drive name ("D", "D:", "d:\"), upper-cased; 0 when there is none. */
static char drive_letter(JNIEnv *env, jstring drive)
{
    const char *c;
    size_t i = 0;
    char l;
    if (drive == NULL || (c = (*env)->GetStringUTFChars(env, drive, NULL)) == NULL) return 0;
    while (c[i] == ' ') i++;
    l = letter_of(c[i]);
    (*env)->ReleaseStringUTFChars(env, drive, c);
    return l;
}

static int is_iso(const char *path)
{
    size_t len = strlen(path);
    return len >= 4 && strcasecmp(path + len - 4, ".iso") == 0;
}

static int same_file(const struct stat *a, const struct stat *b)
{
    return a->st_dev == b->st_dev && a->st_ino == b->st_ino && a->st_size == b->st_size
        && a->st_mtim.tv_sec == b->st_mtim.tv_sec && a->st_mtim.tv_nsec == b->st_mtim.tv_nsec;
}

static void close_image(struct session *s)
{
    if (s->fd >= 0) close(s->fd);
    s->fd = -1;
}

/* (Re)opens path as the session's medium and remembers how the file looked. */
static int open_image(struct session *s, const char *path)
{
    int cd = is_iso(path), ro = cd, fd = -1;
    struct stat st;
    off_t count;

    if (strlen(path) >= sizeof s->path) return ERR_OPEN;
    if (!cd) fd = open(path, O_RDWR | O_CLOEXEC);
    if (fd < 0 && (cd || errno == EACCES || errno == EROFS || errno == EPERM)) {
        fd = open(path, O_RDONLY | O_CLOEXEC);
        ro = 1;
    }
    if (fd < 0) return ERR_OPEN;
    if (fstat(fd, &st) != 0) { close(fd); return ERR_OPEN; }
    if (s->path != path) strcpy(s->path, path);
    close_image(s);
    s->fd = fd;
    s->is_cd = cd;
    s->read_only = ro;
    s->sector_size = cd ? 2048 : 512;
    count = st.st_size / s->sector_size;
    s->sectors = count > INT_MAX ? INT_MAX : (jint)count;
    s->present = 1;
    s->seen = st;
    return 0;
}

/* Common checks for a transfer; the byte count goes to *bytes. */
static int check_transfer(JNIEnv *env, struct session *s, jlong sector, jlong count,
                          jbyteArray data, jlong *bytes)
{
    if (s == NULL) return ERR_NO_HANDLE;
    if (s->fd < 0) return ERR_NOT_OPEN;
    if (!s->present) return ERR_NO_MEDIUM;
    if (sector < 0 || count < 0 || sector > s->sectors || count > s->sectors - sector)
        return ERR_RANGE;
    *bytes = count * s->sector_size;
    if (data == NULL || (*env)->GetArrayLength(env, data) < *bytes) return ERR_BUFFER;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_app_cyrovex_CyroVexNative_isSupportedByOSVersion(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetAvailableDrives(JNIEnv *env, jobject self)
{
    char letters[27];
    scan_drives(0, letters, NULL, 0);
    return (*env)->NewStringUTF(env, letters);
}

JNIEXPORT jlong JNICALL
Java_app_cyrovex_CyroVexNative_cdExtractionInit(JNIEnv *env, jobject self)
{
    struct session *s = calloc(1, sizeof *s);
    if (s == NULL) return 0;
    s->fd = -1;
    pthread_mutex_lock(&mutex);
    s->next = sessions;
    sessions = s;
    unlock();
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL
Java_app_cyrovex_CyroVexNative_cdExtractionCleanup(JNIEnv *env, jobject self, jlong h)
{
    struct session **pp, *s = NULL;
    pthread_mutex_lock(&mutex);
    for (pp = &sessions; *pp != NULL; pp = &(*pp)->next)
        if ((jlong)(intptr_t)*pp == h) { s = *pp; *pp = s->next; break; }
    unlock();
    if (s != NULL) { close_image(s); free(s); }
}

JNIEXPORT jboolean JNICALL
Java_app_cyrovex_CyroVexNative_cdExtMediumChangeSupported(JNIEnv *env, jobject self, jlong h)
{
    jboolean ok = lock_session(h) != NULL;
    unlock();
    return ok;
}

JNIEXPORT jstring JNICALL
Java_app_cyrovex_CyroVexNative_getErrorString(JNIEnv *env, jobject self, jint error)
{
    long i = error < 0 ? -(long)error : error;
    long n = (long)(sizeof error_texts / sizeof error_texts[0]);
    return (*env)->NewStringUTF(env, i < n ? error_texts[i] : "Unknown error");
}

JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetMSPDriveType(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    jint r = s == NULL ? ERR_NO_HANDLE : s->fd < 0 ? ERR_NOT_OPEN : s->is_cd ? 0 : 1;
    unlock();
    return r;
}

/* Called with the bare letter ("D"); null for a letter that is not configured. */
JNIEXPORT jstring JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetDriveTypeString(JNIEnv *env, jobject self, jstring drive)
{
    char path[PATH_MAX];
    if (!scan_drives(drive_letter(env, drive), NULL, path, sizeof path)) return NULL;
    return (*env)->NewStringUTF(env, is_iso(path) ? "CD-ROM" : "Removable Disk");
}

/* Called with "D:". Opening while a drive is open replaces it. */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtOpenDrive(JNIEnv *env, jobject self, jlong h, jstring drive)
{
    char path[PATH_MAX];
    struct session *s;
    jint r;
    char letter = drive_letter(env, drive);

    if (!scan_drives(letter, NULL, path, sizeof path)) return letter ? ERR_NO_DRIVE : ERR_ARG;
    s = lock_session(h);
    r = s == NULL ? ERR_NO_HANDLE : open_image(s, path);
    unlock();
    return r;
}

/* Closing with no drive open succeeds. */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtCloseDrive(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    if (s != NULL) close_image(s);
    unlock();
    return s == NULL ? ERR_NO_HANDLE : 0;
}

/*
 * Nothing to lock on a file. CyroVexNative.lockAccess passes (false, arg1, arg2), so the native
 * writeAccess is true at RedirectThread.initDevice and false in onMediumChanged. Write access is
 * therefore granted by the first call with writeAccess = true and kept for the session; revoking
 * it would break writes after every medium change. Whether the user enabled write support is
 * enforced by MspProtocol, not here.
 */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtLockDriveAccess(JNIEnv *env, jobject self, jlong h,
        jboolean exeAccess, jboolean writeAccess, jboolean readAccess)
{
    struct session *s = lock_session(h);
    if (s != NULL && writeAccess) s->write_access = 1;
    unlock();
    return s == NULL ? ERR_NO_HANDLE : 0;
}

/* 0 when no drive is open. */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetSectorSize(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    jint r = s != NULL && s->fd >= 0 ? s->sector_size : 0;
    unlock();
    return r;
}

/* 0 when no drive is open or the medium was removed. */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetSectorNo(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    jint r = s != NULL && s->fd >= 0 && s->present ? s->sectors : 0;
    unlock();
    return r;
}

JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtReadCDSectors(JNIEnv *env, jobject self, jlong h,
        jlong sectorNo, jlong count, jbyteArray data)
{
    char buf[CHUNK];
    jlong bytes = 0, done;
    struct session *s = lock_session(h);
    jint r = check_transfer(env, s, sectorNo, count, data, &bytes);
    off_t base = (off_t)sectorNo * (s != NULL ? s->sector_size : 0);

    for (done = 0; r == 0 && done < bytes; ) {
        size_t want = bytes - done < CHUNK ? (size_t)(bytes - done) : CHUNK;
        ssize_t got = pread(s->fd, buf, want, base + done);
        if (got < 0 && errno == EINTR) continue;
        if (got <= 0) { r = ERR_IO; break; }   /* error, or the file shrank since open */
        (*env)->SetByteArrayRegion(env, data, (jsize)done, (jsize)got, (const jbyte *)buf);
        done += got;
    }
    unlock();
    return r;
}

JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtWriteCDSectors(JNIEnv *env, jobject self, jlong h,
        jlong sectorNo, jlong count, jbyteArray data)
{
    char buf[CHUNK];
    jlong bytes = 0, done;
    struct session *s = lock_session(h);
    jint r = check_transfer(env, s, sectorNo, count, data, &bytes);
    off_t base = (off_t)sectorNo * (s != NULL ? s->sector_size : 0);

    if (r == 0 && s->read_only) r = ERR_READ_ONLY;
    if (r == 0 && !s->write_access) r = ERR_NO_WRITE_ACCESS;
    for (done = 0; r == 0 && done < bytes; ) {
        size_t n = bytes - done < CHUNK ? (size_t)(bytes - done) : CHUNK, off = 0;
        (*env)->GetByteArrayRegion(env, data, (jsize)done, (jsize)n, (jbyte *)buf);
        while (r == 0 && off < n) {
            ssize_t put = pwrite(s->fd, buf + off, n - off, base + done + off);
            if (put < 0 && errno == EINTR) continue;
            if (put <= 0) r = ERR_IO; else off += put;
        }
        done += off;
    }
    /* Our own write changes the mtime: remember it, so it is not taken for a medium change. */
    if (done > 0) fstat(s->fd, &s->seen);
    unlock();
    return r;
}

/* 0 nothing, 1 medium removed (file gone), 2 medium changed (file back, replaced or modified). */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtGetMediumChangeState(JNIEnv *env, jobject self, jlong h)
{
    struct stat st;
    struct session *s = lock_session(h);
    jint r = 0;
    if (s != NULL && s->fd >= 0) {
        if (stat(s->path, &st) != 0) r = s->present ? 1 : 0;
        else r = !s->present || !same_file(&st, &s->seen) ? 2 : 0;
    }
    unlock();
    return r;
}

/* Acknowledges state 1: reads fail and the sector count is 0 until the medium is back. */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtMediumRemovedForChange(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    if (s != NULL) s->present = 0;
    unlock();
    return s == NULL ? ERR_NO_HANDLE : 0;
}

/* Acknowledges state 2: reopens the file (RedirectThread already did; a no-op then). */
JNIEXPORT jint JNICALL
Java_app_cyrovex_CyroVexNative_cdExtMediumInsertedAfterChange(JNIEnv *env, jobject self, jlong h)
{
    struct session *s = lock_session(h);
    jint r = s == NULL ? ERR_NO_HANDLE : s->fd < 0 ? ERR_NOT_OPEN : open_image(s, s->path);
    unlock();
    return r;
}
