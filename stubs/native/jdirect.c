/*
 * Stand-in for the host: the OS toolbox and the runtime's native libraries are absent here.
 *
 * This is a JVMTI agent (loaded with -agentpath from jvm.options) and also the library that
 * CarbonLock loads as "JDirect". When one of the project's own classes is prepared (com/apple/,
 * sun/awt/font/, sun/plugin/, and the project's classes in JDK packages, listed by name below) it
 * binds every native method of that class with RegisterNatives to a function that returns 0,
 * false, null or nothing, chosen by the method's return type. No JDK class is touched, and no
 * function here computes what the OS would.
 *
 * Where a job cannot run past that answer, one function gets the plainest answer that lets the
 * code go on (the table "specials" below):
 *   MacWindowFunctions.CreateNewWindow     a fresh reference in outWindow: a window is found again
 *                                          from its pointer, so the pointer must not be 0
 *   ControlFunctions.CreateCustomControl   a fresh reference in outControl: a control is found
 *                                          again from its reference, which must not be 0
 *   CarbonEventFunctions.CreateEvent       a fresh reference in outEvent: an event with the
 *                                          reference 0 counts as released (the window paint proc
 *                                          posts a new update event)
 *   CarbonEventFunctions.GetEventParameter the desired type as the actual type in outActualType
 *                                          (the data stays 0): a typed read throws when the type
 *                                          differs (CommandEvent.getCommand)
 *   AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont a fresh reference: a font peer whose Quartz font is 0
 *                                          falls back to the System font peer, which is being made
 *                                          the same way (VFontPeer recurses without end)
 *   ControlFunctions.NewControl            a fresh reference: 0 means the control could not be
 *                                          made (VControlPeer throws OutOfMemoryError)
 *   CGSGraphics.CGSWindowGetBitDepth       32: 0 is no bit depth, and a component's graphics
 *                                          configuration makes no image for it (MacGraphicsConfig
 *                                          throws "Unknown bit depth 0")
 *   BuckyballCGWindowFunctions.GetWindowIsVisible
 *                                          1: a window that the window server reports hidden gets
 *                                          no paint from its paint events (the frame peer asks the
 *                                          window server before painting them)
 *   MemoryFunctions.NewPtr                 a fresh reference: 0 means out of memory (VFontPeer
 *                                          throws OutOfMemoryError)
 *   DragFunctions.NewDrag                  a fresh reference in theDrag: Drag refuses the drag ref 0
 *   CarbonLock.init, getInstance, acquire0, release0
 *                                          the lock is a plain Java monitor: getInstance gives the
 *                                          one object that init made, acquire0 enters its monitor
 *                                          and release0 exits it (throwing IllegalMonitorStateException
 *                                          when the thread does not hold it); both answer 0, no
 *                                          recursion count (CarbonLock waits on getInstance() while
 *                                          holding the lock, and CustomControl releases until that throws)
 *   MenuFunctions.CreateNewMenu            a fresh reference in outMenu: a menu is found again
 *                                          from its handle (a command reaches the menu's handler),
 *                                          so each menu needs one of its own
 *   MenuFunctions.GetMenu                  a fresh reference: the system help menu that an AWT help
 *                                          menu shares (VMenuPeer throws AWTError on 0)
 *   CGSGraphics.DisplayGetNumDisplays      1: with no display the graphics environment has no
 *                                          screen, and no window or robot can be made (a window
 *                                          takes the default screen's configuration)
 *   CGSGraphics.DisplayGetCurrent          the bounds 0, 0, 1024, 768 in dimensions: Swing sizes
 *                                          its back buffer to the screens' bounds, and a 0 by 0
 *                                          screen gives it none (IllegalArgumentException "Width
 *                                          (0) and height (0) cannot be <= 0")
 *   PMCoreFunctions.PMCreateSession        a fresh reference in session: a print job whose session
 *                                          is 0 stops at its end ("Printing out of order")
 *   PMCoreFunctions.PMCreatePageFormat     a fresh reference in pageFormat: a page format whose
 *                                          reference is 0 is refused the same way (MacPageFormat)
 *   PMCoreFunctions.PMGetResolution        72 by 72 dots per inch, the unit the page sizes are
 *                                          turned into (so the rectangles read as points): at 0 every
 *                                          page size is 72 / 0 * 0, NaN
 *   PMCoreFunctions.PMGetUnadjustedPaperRect
 *                                          0, 0, 792, 612 (top, left, bottom, right), a US letter
 *                                          sheet, Java's own default paper: an AWT PrintJob's page
 *                                          is only the host's, and a 0 by 0 page gives no Graphics
 *                                          (IllegalArgumentException "Width (0) and height (0)
 *                                          cannot be <= 0"); the page rectangle, the scale and the
 *                                          rest stay 0
 * A fresh reference is a new number, never 0 and never given twice; nothing is behind it.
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

static volatile jint last_reference = 0x10000;

/* A new reference: never 0, never given twice. */
static jint fresh_reference(void) {
	return __sync_add_and_fetch(&last_reference, 16);
}

static void put_fresh_reference(JNIEnv *env, jintArray out) {
	jint ref = fresh_reference();
	if (out != NULL)
		(*env)->SetIntArrayRegion(env, out, 0, 1, &ref);
}

/* MacWindowFunctions.CreateNewWindow(II[B[I)I */
static jint JNICALL create_new_window(JNIEnv *env, jclass c, jint windowClass, jint attributes, jobject bounds, jintArray outWindow) {
	put_fresh_reference(env, outWindow);
	return 0;
}

/* ControlFunctions.CreateCustomControl(I[B[BI[I)I */
static jint JNICALL create_custom_control(JNIEnv *env, jclass c, jint window, jobject bounds, jobject def, jint initData, jintArray outControl) {
	put_fresh_reference(env, outControl);
	return 0;
}

/* CarbonEventFunctions.CreateEvent(IIIDI[I)I */
static jint JNICALL create_event(JNIEnv *env, jclass c, jint allocator, jint classID, jint kind, jdouble when, jint flags, jintArray outEvent) {
	put_fresh_reference(env, outEvent);
	return 0;
}

/* CarbonEventFunctions.GetEventParameter(III[II[I<array>)I, every overload */
static jint JNICALL get_event_parameter(JNIEnv *env, jclass c, jint event, jint name, jint desiredType, jintArray outActualType,
		jint bufferSize, jintArray outActualSize, jobject outData) {
	if (outActualType != NULL)
		(*env)->SetIntArrayRegion(env, outActualType, 0, 1, &desiredType);
	return 0;
}

/* AWT2ATSUIFont.AWT2QuartzNativeToQuartzFont(IZZ)I */
static jint JNICALL native_to_quartz_font(JNIEnv *env, jclass c, jint nativeFont, jboolean bold, jboolean italic) {
	return fresh_reference();
}

/* MemoryFunctions.NewPtr(I)I */
static jint JNICALL new_ptr(JNIEnv *env, jclass c, jint byteCount) {
	return fresh_reference();
}

/* ControlFunctions.NewControl(I[B[BZSSSSI)I */
static jint JNICALL new_control(JNIEnv *env, jclass c, jint window, jobject bounds, jobject title, jboolean visible,
		jshort value, jshort min, jshort max, jshort procID, jint refCon) {
	return fresh_reference();
}

/* CGSGraphics.CGSWindowGetBitDepth(II)I */
static jint JNICALL window_bit_depth(JNIEnv *env, jclass c, jint connection, jint window) {
	return 32;
}

/* BuckyballCGWindowFunctions.GetWindowIsVisible(I)I */
static jint JNICALL window_is_visible(JNIEnv *env, jclass c, jint window) {
	return 1;
}

/* DragFunctions.NewDrag([I)S */
static jshort JNICALL new_drag(JNIEnv *env, jclass c, jintArray theDrag) {
	put_fresh_reference(env, theDrag);
	return 0;
}

static jobject carbon_lock = NULL;

/* CarbonLock.init()V */
static void JNICALL carbon_lock_init(JNIEnv *env, jclass c) {
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	if (carbon_lock == NULL && object != NULL)
		carbon_lock = (*env)->NewGlobalRef(env, (*env)->AllocObject(env, object));
}

/* CarbonLock.getInstance()Ljava/lang/Object; */
static jobject JNICALL carbon_lock_instance(JNIEnv *env, jclass c) {
	return carbon_lock;
}

/* CarbonLock.acquire0()I */
static jint JNICALL carbon_lock_acquire(JNIEnv *env, jclass c) {
	(*env)->MonitorEnter(env, carbon_lock);
	return 0;
}

/* CarbonLock.release0()I */
static jint JNICALL carbon_lock_release(JNIEnv *env, jclass c) {
	(*env)->MonitorExit(env, carbon_lock);
	return 0;
}

/* MenuFunctions.CreateNewMenu(SI[I)I */
static jint JNICALL create_new_menu(JNIEnv *env, jclass c, jshort menuID, jint options, jintArray outMenu) {
	put_fresh_reference(env, outMenu);
	return 0;
}

/* MenuFunctions.GetMenu(S)I */
static jint JNICALL get_menu(JNIEnv *env, jclass c, jshort resourceID) {
	return fresh_reference();
}

/* CGSGraphics.DisplayGetNumDisplays()I */
static jint JNICALL num_displays(JNIEnv *env, jclass c) {
	return 1;
}

/* CGSGraphics.DisplayGetCurrent(I[I[I)I */
static jint JNICALL display_current(JNIEnv *env, jclass c, jint displayID, jintArray dimensions, jintArray bitDepth) {
	jint bounds[4] = { 0, 0, 1024, 768 };
	if (dimensions != NULL)
		(*env)->SetIntArrayRegion(env, dimensions, 0, 4, bounds);
	return 0;
}

/* PMCoreFunctions.PMCreateSession([I)I */
static jint JNICALL pm_create_session(JNIEnv *env, jclass c, jintArray session) {
	put_fresh_reference(env, session);
	return 0;
}

/* PMCoreFunctions.PMCreatePageFormat([I)I */
static jint JNICALL pm_create_page_format(JNIEnv *env, jclass c, jintArray pageFormat) {
	put_fresh_reference(env, pageFormat);
	return 0;
}

/* Puts the doubles into a struct's bytes as the Java side reads them: big-endian, one after another. */
static void put_doubles(JNIEnv *env, jbyteArray out, const double *values, int count) {
	int i, b;
	for (i = 0; i < count && out != NULL; i++) {
		union { double d; unsigned long long bits; } v;
		jbyte bytes[8];
		v.d = values[i];
		for (b = 0; b < 8; b++)
			bytes[b] = (jbyte) (v.bits >> (56 - 8 * b));
		(*env)->SetByteArrayRegion(env, out, i * 8, 8, bytes);
	}
}

/* PMCoreFunctions.PMGetResolution(I[B)I */
static jint JNICALL pm_get_resolution(JNIEnv *env, jclass c, jint pageFormat, jbyteArray resolution) {
	static const double dpi[2] = { 72.0, 72.0 };
	put_doubles(env, resolution, dpi, 2);
	return 0;
}

/* PMCoreFunctions.PMGetUnadjustedPaperRect(I[B)I */
static jint JNICALL pm_get_paper_rect(JNIEnv *env, jclass c, jint pageFormat, jbyteArray rect) {
	static const double letter[4] = { 0.0, 0.0, 792.0, 612.0 }; /* top, left, bottom, right */
	put_doubles(env, rect, letter, 4);
	return 0;
}

/* The functions with a special answer: class, method, signature (NULL: every overload), answer. */
static const struct special {
	const char *cls, *name, *sig;
	void *fn;
} specials[] = {
	{ "Lcom/apple/mrj/macos/generated/MacWindowFunctions;", "CreateNewWindow", "(II[B[I)I", (void *) create_new_window },
	{ "Lcom/apple/mrj/macos/generated/ControlFunctions;", "CreateCustomControl", "(I[B[BI[I)I", (void *) create_custom_control },
	{ "Lcom/apple/mrj/macos/generated/CarbonEventFunctions;", "CreateEvent", "(IIIDI[I)I", (void *) create_event },
	{ "Lcom/apple/mrj/macos/generated/CarbonEventFunctions;", "GetEventParameter", NULL, (void *) get_event_parameter },
	{ "Lcom/apple/mrj/internal/awt/graphics/AWT2ATSUIFont;", "AWT2QuartzNativeToQuartzFont", "(IZZ)I", (void *) native_to_quartz_font },
	{ "Lcom/apple/mrj/macos/generated/MemoryFunctions;", "NewPtr", "(I)I", (void *) new_ptr },
	{ "Lcom/apple/mrj/macos/generated/ControlFunctions;", "NewControl", "(I[B[BZSSSSI)I", (void *) new_control },
	{ "Lcom/apple/mrj/internal/awt/graphics/CGSGraphics;", "CGSWindowGetBitDepth", "(II)I", (void *) window_bit_depth },
	{ "Lcom/apple/buckyball/app/BuckyballCGWindowFunctions;", "GetWindowIsVisible", "(I)I", (void *) window_is_visible },
	{ "Lcom/apple/mrj/macos/generated/DragFunctions;", "NewDrag", "([I)S", (void *) new_drag },
	{ "Lcom/apple/mrj/macos/carbon/CarbonLock;", "init", "()V", (void *) carbon_lock_init },
	{ "Lcom/apple/mrj/macos/carbon/CarbonLock;", "getInstance", "()Ljava/lang/Object;", (void *) carbon_lock_instance },
	{ "Lcom/apple/mrj/macos/carbon/CarbonLock;", "acquire0", "()I", (void *) carbon_lock_acquire },
	{ "Lcom/apple/mrj/macos/carbon/CarbonLock;", "release0", "()I", (void *) carbon_lock_release },
	{ "Lcom/apple/mrj/macos/generated/MenuFunctions;", "CreateNewMenu", "(SI[I)I", (void *) create_new_menu },
	{ "Lcom/apple/mrj/macos/generated/MenuFunctions;", "GetMenu", "(S)I", (void *) get_menu },
	{ "Lcom/apple/mrj/internal/awt/graphics/CGSGraphics;", "DisplayGetNumDisplays", "()I", (void *) num_displays },
	{ "Lcom/apple/mrj/internal/awt/graphics/CGSGraphics;", "DisplayGetCurrent", "(I[I[I)I", (void *) display_current },
	{ "Lcom/apple/mrj/macos/generated/PMCoreFunctions;", "PMCreateSession", "([I)I", (void *) pm_create_session },
	{ "Lcom/apple/mrj/macos/generated/PMCoreFunctions;", "PMCreatePageFormat", "([I)I", (void *) pm_create_page_format },
	{ "Lcom/apple/mrj/macos/generated/PMCoreFunctions;", "PMGetResolution", "(I[B)I", (void *) pm_get_resolution },
	{ "Lcom/apple/mrj/macos/generated/PMCoreFunctions;", "PMGetUnadjustedPaperRect", "(I[B)I", (void *) pm_get_paper_rect },
	{ NULL, NULL, NULL, NULL }
};

static void *special_for(const char *classSig, const char *name, const char *methodSig) {
	int i;
	for (i = 0; specials[i].cls != NULL; i++)
		if (strcmp(classSig, specials[i].cls) == 0 && strcmp(name, specials[i].name) == 0
				&& (specials[i].sig == NULL || strcmp(methodSig, specials[i].sig) == 0))
			return specials[i].fn;
	return NULL;
}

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
		natives[n].fnPtr = special_for(sig, names[n], sigs[n]);
		if (natives[n].fnPtr == NULL)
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
