/*
 * Stand-in for the synchronization server's native side: each native method of
 * welredex.ml.script is handed on to the static method of the same name and parameters on
 * standin.Server.
 */
#include <jni.h>

#define ON(ret, cls, name) JNIEXPORT ret JNICALL Java_welredex_ml_script_##cls##_##name
#define CALL(Type, name, sig, ...) \
    (*env)->CallStatic##Type##Method(env, server(env), \
        (*env)->GetStaticMethodID(env, server(env), name, sig), __VA_ARGS__)

static jclass server(JNIEnv *env)
{
    static jclass cls;
    if (!cls)
        cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "standin/Server"));
    return cls;
}

ON(void, MLServerContext, native_1shutdown)(JNIEnv *env, jobject o, jlong sd)
{ CALL(Void, "native_shutdown", "(J)V", sd); }

ON(jlong, MLServerContext, allocNewConn)(JNIEnv *env, jobject o, jlong factory)
{ return CALL(Long, "allocNewConn", "(J)J", factory); }

ON(jlong, MLServerContext, getConnHandle)(JNIEnv *env, jobject o, jlong conn)
{ return CALL(Long, "getConnHandle", "(J)J", conn); }

ON(jlong, MLServerContext, getConnFreeFunc)(JNIEnv *env, jobject o, jlong factory)
{ return CALL(Long, "getConnFreeFunc", "(J)J", factory); }

ON(jlong, MLServerContext, native_1open_1prop_1cursor)(JNIEnv *env, jobject o, jlong props,
                                                        jstring class_name, jstring instance_name)
{
    return CALL(Long, "native_open_prop_cursor", "(JLjava/lang/String;Ljava/lang/String;)J",
                props, class_name, instance_name);
}

ON(jboolean, MLServerContext, native_1close_1prop_1cursor)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Boolean, "native_close_prop_cursor", "(J)Z", cursor); }

ON(jboolean, MLServerContext, native_1fetch_1next_1prop)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Boolean, "native_fetch_next_prop", "(J)Z", cursor); }

ON(jstring, MLServerContext, native_1get_1cur_1name)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Object, "native_get_cur_name", "(J)Ljava/lang/String;", cursor); }

ON(jstring, MLServerContext, native_1get_1cur_1value)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Object, "native_get_cur_value", "(J)Ljava/lang/String;", cursor); }

ON(jlong, MLServerContext, native_1open_1set_1cursor)(JNIEnv *env, jobject o, jlong props,
                                                       jstring class_name)
{ return CALL(Long, "native_open_set_cursor", "(JLjava/lang/String;)J", props, class_name); }

ON(jboolean, MLServerContext, native_1close_1set_1cursor)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Boolean, "native_close_set_cursor", "(J)Z", cursor); }

ON(jstring, MLServerContext, native_1fetch_1next_1set)(JNIEnv *env, jobject o, jlong cursor)
{ return CALL(Object, "native_fetch_next_set", "(J)Ljava/lang/String;", cursor); }

ON(void, MLOutputStream, native_1write)(JNIEnv *env, jobject o, jboolean use_error_out, jint byte_val)
{ CALL(Void, "native_write", "(ZI)V", use_error_out, byte_val); }

ON(jlong, MLRow, nat_1getNativeValueAddress)(JNIEnv *env, jobject o, jlong array, jint index)
{ return CALL(Long, "nat_getNativeValueAddress", "(JI)J", array, index); }

ON(void, NativeSQLData, newNullValue)(JNIEnv *env, jclass c, jlong value)
{ CALL(Void, "newNullValue", "(J)V", value); }

ON(void, NativeSQLData, newIntValue)(JNIEnv *env, jclass c, jint val, jlong value)
{ CALL(Void, "newIntValue", "(IJ)V", val, value); }

ON(void, NativeSQLData, newInt64Value)(JNIEnv *env, jclass c, jlong val, jlong value)
{ CALL(Void, "newInt64Value", "(JJ)V", val, value); }

ON(void, NativeSQLData, newDoubleValue)(JNIEnv *env, jclass c, jdouble val, jlong value)
{ CALL(Void, "newDoubleValue", "(DJ)V", val, value); }

ON(void, NativeSQLData, newUTF8Value)(JNIEnv *env, jclass c, jstring val, jlong value)
{ CALL(Void, "newUTF8Value", "(Ljava/lang/String;J)V", val, value); }

ON(void, NativeSQLData, newWCharValue)(JNIEnv *env, jclass c, jstring val, jlong value)
{ CALL(Void, "newWCharValue", "(Ljava/lang/String;J)V", val, value); }

ON(void, NativeSQLData, newBinaryValue)(JNIEnv *env, jclass c, jbyteArray val, jlong value)
{ CALL(Void, "newBinaryValue", "([BJ)V", val, value); }

ON(void, NativeSQLData, newDateValue)(JNIEnv *env, jclass c, jobject val, jobject cal, jlong value)
{ CALL(Void, "newDateValue", "(Ljava/sql/Date;Ljava/util/Calendar;J)V", val, cal, value); }

ON(void, NativeSQLData, newTimeValue)(JNIEnv *env, jclass c, jobject val, jobject cal, jlong value)
{ CALL(Void, "newTimeValue", "(Ljava/sql/Time;Ljava/util/Calendar;J)V", val, cal, value); }

ON(void, NativeSQLData, newTimestampValue)(JNIEnv *env, jclass c, jobject val, jobject cal,
                                           jlong value)
{ CALL(Void, "newTimestampValue", "(Ljava/sql/Timestamp;Ljava/util/Calendar;J)V", val, cal, value); }

ON(void, NativeSQLData, clearRowData)(JNIEnv *env, jclass c, jlong array, jint count)
{ CALL(Void, "clearRowData", "(JI)V", array, count); }
