/*
 * Stand-in for cube's native layer (libsharedobject): the native methods of
 * com.pelrilor.cube.framework.sharedobject.SharedObject and the property store behind them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "sharedobject.h"

#define SO(name) Java_com_pelrilor_cube_framework_sharedobject_SharedObject_##name
#define OBJ(h) ((so_object *)(intptr_t)(h))

typedef struct so_prop {
	char *name;
	char type;	/* 'I', 'Z', 'F' or 'S', as in JNI signatures */
	int i;		/* 'I' and 'Z' */
	float f;
	char *s;
	struct so_prop *next;
} so_prop;

struct so_object {
	JavaVM *vm;
	jweak peer;	/* the Java SharedObject */
	so_prop *props;
};

so_object *so_new(void)
{
	return calloc(1, sizeof(so_object));
}

static so_prop *find(so_object *o, const char *name)
{
	so_prop *p = o->props;
	while (p && strcmp(p->name, name))
		p = p->next;
	return p;
}

static so_prop *put(so_object *o, const char *name, char type)
{
	so_prop *p = find(o, name);
	if (!p) {
		p = calloc(1, sizeof(so_prop));
		p->name = strdup(name);
		p->next = o->props;
		o->props = p;
	}
	free(p->s);
	p->s = NULL;
	p->type = type;
	return p;
}

/* calls the Java object's setProperty(String, int|float|String) with the property */
static void report(so_object *o, so_prop *p)
{
	JNIEnv *env;
	jobject peer;
	jclass cls;
	jmethodID mid;
	jvalue args[2];
	const char *sig = p->type == 'I' ? "(Ljava/lang/String;I)V" : p->type == 'F' ? "(Ljava/lang/String;F)V"
		: "(Ljava/lang/String;Ljava/lang/String;)V";

	if (!o->vm || (*o->vm)->GetEnv(o->vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK
			|| (*env)->ExceptionCheck(env) || !(peer = (*env)->NewLocalRef(env, o->peer)))
		return;
	cls = (*env)->GetObjectClass(env, peer);
	mid = (*env)->GetMethodID(env, cls, "setProperty", sig);
	args[0].l = (*env)->NewStringUTF(env, p->name);
	if (p->type == 'I')
		args[1].i = p->i;
	else if (p->type == 'F')
		args[1].f = p->f;
	else
		args[1].l = (*env)->NewStringUTF(env, p->s);
	if (mid && !(*env)->ExceptionCheck(env))
		(*env)->CallVoidMethodA(env, peer, mid, args);
	if (p->type == 'S')
		(*env)->DeleteLocalRef(env, args[1].l);
	(*env)->DeleteLocalRef(env, args[0].l);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, peer);
}

void so_set_int(so_object *o, const char *name, int value)
{
	so_prop *p = put(o, name, 'I');
	p->i = value;
	report(o, p);
}

void so_set_float(so_object *o, const char *name, float value)
{
	so_prop *p = put(o, name, 'F');
	p->f = value;
	report(o, p);
}

void so_set_string(so_object *o, const char *name, const char *value)
{
	so_prop *p = put(o, name, 'S');
	p->s = strdup(value);
	report(o, p);
}

int so_get_bool(so_object *o, const char *name, int dflt)
{
	so_prop *p = find(o, name);
	return p && p->type == 'Z' ? p->i : dflt;
}

JNIEXPORT void JNICALL SO(initNativeSharedObject)(JNIEnv *env, jobject self, jlong h)
{
	(*env)->GetJavaVM(env, &OBJ(h)->vm);
	OBJ(h)->peer = (*env)->NewWeakGlobalRef(env, self);
}

JNIEXPORT void JNICALL SO(deleteNativeSharedObject)(JNIEnv *env, jobject self, jlong h)
{
	so_object *o = OBJ(h);
	while (o->props) {
		so_prop *p = o->props;
		o->props = p->next;
		free(p->name);
		free(p->s);
		free(p);
	}
	(*env)->DeleteWeakGlobalRef(env, o->peer);
	free(o);
}

/* a property that Java sets: kept, not reported back */
static so_prop *put_java(JNIEnv *env, jlong h, jstring name, char type)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	so_prop *p = put(OBJ(h), n, type);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return p;
}

JNIEXPORT void JNICALL SO(setProperty__JLjava_lang_String_2I)(JNIEnv *env, jobject self, jlong h, jstring name, jint value)
{
	put_java(env, h, name, 'I')->i = value;
}

JNIEXPORT void JNICALL SO(setProperty__JLjava_lang_String_2Z)(JNIEnv *env, jobject self, jlong h, jstring name, jboolean value)
{
	put_java(env, h, name, 'Z')->i = value;
}

JNIEXPORT void JNICALL SO(setProperty__JLjava_lang_String_2F)(JNIEnv *env, jobject self, jlong h, jstring name, jfloat value)
{
	put_java(env, h, name, 'F')->f = value;
}

JNIEXPORT void JNICALL SO(setProperty__JLjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject self, jlong h, jstring name, jstring value)
{
	so_prop *p = put_java(env, h, name, 'S');
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	p->s = strdup(v);
	(*env)->ReleaseStringUTFChars(env, value, v);
}
