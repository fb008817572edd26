/*
 * Stand-in for the Windows Win32API native library, so that WindowsSystem runs on Linux.
 * It holds only the six natives of com.aldelix.win32.WindowsMonitorPool and reads the local
 * machine's /proc in place of the Windows performance counters. The registry natives of
 * RegistryKey are not part of it. The pom builds it as Win32API.dll (a Linux shared object
 * despite the name) into the test output directory, where WindowsServices.winInit finds it on
 * the classpath; it is never part of the war.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <time.h>

/* Busy and total jiffies of the cpu line of /proc/stat at the last two samples, and when the last
 * one was taken. */
static unsigned long long prev_busy, prev_total, last_busy, last_total;
static long long last_ms;

/* Throws com.aldelix.win32.MonitoringException with its ERROR_CODE set to code. */
static void throwMonitoringException(JNIEnv *env, int code)
{
    jclass cls = (*env)->FindClass(env, "com/aldelix/win32/MonitoringException");
    if (cls == NULL) return;
    jobject ex = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (ex == NULL) return;
    (*env)->SetIntField(env, ex, (*env)->GetFieldID(env, cls, "ERROR_CODE", "I"), code);
    (*env)->Throw(env, (jthrowable)ex);
}

JNIEXPORT void JNICALL Java_com_aldelix_win32_WindowsMonitorPool_openQuery(JNIEnv *env, jclass cls)
{
    prev_busy = prev_total = last_busy = last_total = 0;
}

JNIEXPORT void JNICALL Java_com_aldelix_win32_WindowsMonitorPool_createCounters(JNIEnv *env, jclass cls,
                                                                               jstring host)
{
    /* Only the local machine (a null host) can be read here. */
    if (host != NULL) throwMonitoringException(env, ENOSYS);
}

JNIEXPORT void JNICALL Java_com_aldelix_win32_WindowsMonitorPool_updateCounters(JNIEnv *env, jclass cls)
{
    /* The pool updates after every query, so a CPU and a memory query made together would leave
     * two samples a moment apart: one taken within 100 ms of the last is dropped. */
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    long long now_ms = now.tv_sec * 1000LL + now.tv_nsec / 1000000;
    if (last_total != 0 && now_ms - last_ms < 100) return;
    unsigned long long v[8] = {0};
    FILE *f = fopen("/proc/stat", "r");
    if (f == NULL) { throwMonitoringException(env, errno); return; }
    int n = fscanf(f, "cpu %llu %llu %llu %llu %llu %llu %llu %llu",
                   &v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7]);
    fclose(f);
    if (n < 4) { throwMonitoringException(env, EINVAL); return; }
    /* user nice system idle iowait irq softirq steal: idle and iowait are not busy. */
    unsigned long long total = 0;
    for (int i = 0; i < 8; i++) total += v[i];
    prev_busy = last_busy;
    prev_total = last_total;
    last_busy = total - v[3] - v[4];
    last_total = total;
    last_ms = now_ms;
}

/* The percent of memory in use, (MemTotal - MemAvailable) / MemTotal, or -errno. */
static int memoryInUse(void)
{
    char line[256];
    long long total = -1, available = -1;
    FILE *f = fopen("/proc/meminfo", "r");
    if (f == NULL) return -errno;
    while (fgets(line, sizeof line, f) != NULL)
    {
        sscanf(line, "MemTotal: %lld", &total);
        sscanf(line, "MemAvailable: %lld", &available);
    }
    fclose(f);
    if (total <= 0 || available < 0) return -EINVAL;
    return (int)((100 * (total - available) + total / 2) / total);
}

JNIEXPORT jint JNICALL Java_com_aldelix_win32_WindowsMonitorPool_performQuery(JNIEnv *env, jclass cls,
                                                                             jint queryId)
{
    /* queryId is monitor index * 2 + type; type 0 is CPU, 1 is memory. */
    if (queryId % 2 == 0)
    {
        unsigned long long total = last_total - prev_total;
        return total == 0 ? 0 : (jint)((100 * (last_busy - prev_busy) + total / 2) / total);
    }
    int percent = memoryInUse();
    if (percent < 0) throwMonitoringException(env, -percent);
    return percent;
}

JNIEXPORT void JNICALL Java_com_aldelix_win32_WindowsMonitorPool_removeCounters(JNIEnv *env, jclass cls,
                                                                               jint runtimeId)
{
    /* Nothing is held per monitor. */
}

JNIEXPORT void JNICALL Java_com_aldelix_win32_WindowsMonitorPool_closeQuery(JNIEnv *env, jclass cls)
{
    /* Nothing is held by the query. */
}
