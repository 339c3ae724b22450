/* Native checks of kr.go.syvatia.disasteralert_eng.JNI, loaded as libndk-build. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>
#include <unistd.h>

/* places where a su binary or a root manager is found on a rooted device */
static const char *ROOT_PATHS[] = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
    "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
    "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/sbin/magisk", NULL
};

/* 루팅 검사: true when a su binary or root manager exists, or the build is signed with test keys */
JNIEXPORT jboolean JNICALL
Java_kr_go_syvatia_disasteralert_1eng_JNI_checkForRooting(JNIEnv *env, jobject thiz) {
    for (int i = 0; ROOT_PATHS[i] != NULL; i++) {
        if (access(ROOT_PATHS[i], F_OK) == 0) return JNI_TRUE;
    }
    FILE *prop = fopen("/system/build.prop", "r");
    if (prop != NULL) {
        char line[512];
        int testKeys = 0;
        while (fgets(line, sizeof line, prop) != NULL) {
            if (strncmp(line, "ro.build.tags=", 14) == 0 && strstr(line, "test-keys") != NULL) testKeys = 1;
        }
        fclose(prop);
        if (testKeys) return JNI_TRUE;
    }
    return JNI_FALSE;
}

/* 디버깅 도구 검사: true when a debugger or tracer is attached to this process */
JNIEXPORT jboolean JNICALL
Java_kr_go_syvatia_disasteralert_1eng_JNI_checkDebugTool(JNIEnv *env, jobject thiz) {
    FILE *status = fopen("/proc/self/status", "r");
    if (status == NULL) return JNI_FALSE;
    char line[256];
    int tracer = 0;
    while (fgets(line, sizeof line, status) != NULL) {
        if (strncmp(line, "TracerPid:", 10) == 0) {
            tracer = atoi(line + 10);
            break;
        }
    }
    fclose(status);
    return tracer != 0 ? JNI_TRUE : JNI_FALSE;
}
