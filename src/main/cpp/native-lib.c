/* native-lib: the keys and request field names that LoginActivity, RegisterActivity and BonusTask read. */
#include <jni.h>

#define NATIVE(cls, name, value) \
    JNIEXPORT jstring JNICALL Java_com_mivelin_pixatoon_cartoon_activity_##cls##_##name(JNIEnv *env, jobject thiz) \
    { return (*env)->NewStringUTF(env, value); }

#define KEY "PixaToonKey"
#define KEY_ALPHABET "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
#define SIGNING_KEY "pixatoon-signing-key"

NATIVE(LoginActivity, key, KEY)
NATIVE(LoginActivity, keycombine, KEY_ALPHABET)
NATIVE(LoginActivity, K, SIGNING_KEY)
NATIVE(LoginActivity, SigninId, "mobile")
NATIVE(LoginActivity, SigninPw, "password")
NATIVE(LoginActivity, UsrImei, "imei")
NATIVE(LoginActivity, Alter, "alterkey")

NATIVE(RegisterActivity, keycombine, KEY_ALPHABET)
NATIVE(RegisterActivity, key, KEY)
NATIVE(RegisterActivity, K, SIGNING_KEY)
NATIVE(RegisterActivity, Alt, "alterkey")
NATIVE(RegisterActivity, Fnm, "name")
NATIVE(RegisterActivity, Param5, "pkg")
NATIVE(RegisterActivity, Pwd, "password")
NATIVE(RegisterActivity, Ref, "refcode")
NATIVE(RegisterActivity, UIMEI, "imei")
NATIVE(RegisterActivity, Uid, "mobile")

NATIVE(BonusTask, K, SIGNING_KEY)
