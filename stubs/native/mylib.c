/*
 * Stand-in for the native library "mylib", whose card lists are hidden from a reader and are not
 * part of this source. Each native method the Java declares returns an empty string; the callers
 * then run to their fallbacks (nothing is seeded or loaded).
 */
#include <jni.h>

#define EMPTY_LIST(cls, name) \
    JNIEXPORT jstring JNICALL Java_com_lorletec_truthordare_noads_activities_##cls##_##name( \
            JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, ""); \
    }

EMPTY_LIST(SplashScreenActivity, HiEpisode1)
EMPTY_LIST(SplashScreenActivity, HiEpisode2)
EMPTY_LIST(SplashScreenActivity, HiEpisode3)
EMPTY_LIST(SplashScreenActivity, HiEpisode4)
EMPTY_LIST(SplashScreenActivity, HiEpisode5)
EMPTY_LIST(SplashScreenActivity, HiEpisode6)
EMPTY_LIST(InAppExampleActivity, OpenBaburav)
EMPTY_LIST(InAppExample2Activity, OpenRaju)
EMPTY_LIST(InAppExample3Activity, OpenShyam)
EMPTY_LIST(language_es_EsInAppExampleActivity, EsEpisode1)
EMPTY_LIST(language_es_EsInAppExample3Activity, EsEpisode3)
EMPTY_LIST(language_es_EsInAppExample6Activity, EsEpisode6)
EMPTY_LIST(language_es_EsInAppExample7Activity, EsEpisode7)
EMPTY_LIST(language_it_ItInAppExampleActivity, ItEpisode1)
EMPTY_LIST(language_pt_PtInAppExample2Activity, PtEpisode2)
