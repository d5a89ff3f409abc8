/*
 * Stand-in for the host: the OS toolbox and the runtime's native libraries are absent here.
 *
 * This is a JVMTI agent (loaded with -agentpath from jvm.options) and also the library that
 * CarbonLock loads as "JDirect". When one of the project's own classes is prepared (com/apple/,
 * sun/awt/font/, sun/plugin/, and the project's classes in JDK packages, listed by name below) it
 * binds every native method of that class with RegisterNatives to a function that returns 0,
 * false, null or nothing, chosen by the method's return type. No JDK class is touched, and no
 * function here computes what the OS would.
 */
#include <jni.h>
#include <jvmti.h>
#include <stdlib.h>
#include <string.h>

static jint     ret_int(void)    { return 0; }
static jlong    ret_long(void)   { return 0; }
static jfloat   ret_float(void)  { return 0.0f; }
static jdouble  ret_double(void) { return 0.0; }
static jobject  ret_object(void) { return NULL; }
static void     ret_void(void)   { }

/* The project's own classes that live in JDK packages. */
static const char *own_classes[] = {
	"Ljava/awt/image/GWorldBitMap;", "Ljava/awt/image/MacDirectColorModel;",
	"Ljava/awt/image/MacGWorldDataBuffer;", "Ljava/awt/image/MallocBitMap;",
	"Ljava/awt/image/NativeBitmap;", "Ljava/awt/image/MacWritableIntRaster;",
	"Ljava/awt/image/MacWritableShortRaster;", "Ljava/awt/VAWTSpy;",
	"Ljavax/swing/MacSwingGraphics;", "Ljavax/swing/DefaultPopupFactory;",
	"Lsun/awt/MacDrawingSurface;", "Lsun/awt/MacGraphicsDevice;", NULL
};

static int is_own(const char *sig) {
	int i;
	if (strncmp(sig, "Lcom/apple/", 11) == 0 || strncmp(sig, "Lsun/awt/font/", 14) == 0
			|| strncmp(sig, "Lsun/plugin/", 12) == 0)
		return 1;
	for (i = 0; own_classes[i] != NULL; i++) {
		size_t n = strlen(own_classes[i]) - 1; /* nested classes too: "...Name$Inner;" */
		if (strncmp(sig, own_classes[i], n) == 0 && (sig[n] == ';' || sig[n] == '$'))
			return 1;
	}
	return 0;
}

static void *answer_for(const char *methodSig) {
	const char *ret = strchr(methodSig, ')');
	switch (ret == NULL ? 'V' : ret[1]) {
	case 'V': return (void *) ret_void;
	case 'J': return (void *) ret_long;
	case 'F': return (void *) ret_float;
	case 'D': return (void *) ret_double;
	case 'L': case '[': return (void *) ret_object;
	default: return (void *) ret_int; /* Z B C S I */
	}
}

static void JNICALL class_prepare(jvmtiEnv *jvmti, JNIEnv *env, jthread thread, jclass klass) {
	char *sig = NULL;
	jint count = 0, i, n = 0;
	jmethodID *methods = NULL;
	JNINativeMethod *natives;
	char **names, **sigs;

	if ((*jvmti)->GetClassSignature(jvmti, klass, &sig, NULL) != JVMTI_ERROR_NONE)
		return;
	if (!is_own(sig) || (*jvmti)->GetClassMethods(jvmti, klass, &count, &methods) != JVMTI_ERROR_NONE) {
		(*jvmti)->Deallocate(jvmti, (unsigned char *) sig);
		return;
	}
	natives = calloc(count + 1, sizeof(JNINativeMethod));
	names = calloc(count + 1, sizeof(char *));
	sigs = calloc(count + 1, sizeof(char *));
	for (i = 0; i < count; i++) {
		jint mods = 0;
		(*jvmti)->GetMethodModifiers(jvmti, methods[i], &mods);
		if ((mods & 0x0100) == 0 || (*jvmti)->GetMethodName(jvmti, methods[i], &names[n], &sigs[n], NULL) != JVMTI_ERROR_NONE)
			continue;
		natives[n].name = names[n];
		natives[n].signature = sigs[n];
		natives[n].fnPtr = answer_for(sigs[n]);
		n++;
	}
	if (n > 0 && (*env)->RegisterNatives(env, klass, natives, n) != 0)
		(*env)->ExceptionClear(env);
	for (i = 0; i < n; i++) {
		(*jvmti)->Deallocate(jvmti, (unsigned char *) names[i]);
		(*jvmti)->Deallocate(jvmti, (unsigned char *) sigs[i]);
	}
	free(natives);
	free(names);
	free(sigs);
	(*jvmti)->Deallocate(jvmti, (unsigned char *) methods);
	(*jvmti)->Deallocate(jvmti, (unsigned char *) sig);
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	jvmtiEnv *jvmti = NULL;
	jvmtiEventCallbacks callbacks;

	if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK)
		return JNI_ERR;
	memset(&callbacks, 0, sizeof(callbacks));
	callbacks.ClassPrepare = class_prepare;
	(*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof(callbacks));
	(*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_PREPARE, NULL);
	return JNI_OK;
}
