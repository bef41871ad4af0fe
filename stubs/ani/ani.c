/*
 * Stand-in for cube's native layer (libani): the native methods of NativeFactory,
 * AbstractNativeObject, NativeAlgorithm and SharedProgressMonitorModel
 * (package com.pelrilor.cube.framework.ani), and the interface of ani.h.
 * A handle that crosses to Java is the address of an ani_value; nativeDelete frees it.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <link.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ani.h"
#include "sharedobject.h"

#define NF(name) Java_com_pelrilor_cube_framework_ani_NativeFactory_##name
#define ANO(name) Java_com_pelrilor_cube_framework_ani_AbstractNativeObject_##name
#define SPMM(name) Java_com_pelrilor_cube_framework_ani_SharedProgressMonitorModel_##name
#define VAL(h) ((ani_value *)(intptr_t)(h))
#define HANDLE(x) ((jlong)(intptr_t)(x))

static ani_value *new_value(const char *type)
{
	ani_value *x = calloc(1, sizeof(ani_value));
	x->type = strdup(type);
	return x;
}

static ani_value *new_value_j(JNIEnv *env, jstring type)
{
	const char *t = (*env)->GetStringUTFChars(env, type, NULL);
	ani_value *x = new_value(t);
	(*env)->ReleaseStringUTFChars(env, type, t);
	return x;
}

/* appends an element (with its key, for a map) */
static void add(ani_value *x, ani_value *item, const char *key)
{
	if (x->size == x->cap) {
		x->cap = 2 * x->cap + 4;
		x->items = realloc(x->items, x->cap * sizeof(ani_value *));
		if (key)
			x->keys = realloc(x->keys, x->cap * sizeof(char *));
	}
	x->items[x->size] = item;
	if (key)
		x->keys[x->size] = strdup(key);
	x->size++;
}

static void free_value(ani_value *x)
{
	int i;
	if (!x)
		return;
	for (i = 0; x->items && i < x->size; i++) {
		free_value(x->items[i]);
		if (x->keys)
			free(x->keys[i]);
	}
	free_value(x->contents);
	free(x->items);
	free(x->keys);
	free(x->array);
	free(x->s);
	free(x->type);
	free(x);
}

ani_value *ani_map_get(ani_value *map, const char *key)
{
	int i;
	for (i = 0; i < map->size; i++)
		if (!strcmp(map->keys[i], key))
			return map->items[i];
	return NULL;
}

ani_value *ani_new_float(float f)
{
	ani_value *x = new_value("Float");
	x->f = f;
	return x;
}

ani_value *ani_new_map(void)
{
	return new_value("Map");
}

void ani_map_put(ani_value *map, const char *key, ani_value *value)
{
	add(map, value, key);
}

/* the monitor is the shared object itself */
void ani_set_value(ani_monitor *m, float value)
{
	so_set_float(m, "value", value);
}

void ani_set_message(ani_monitor *m, const char *message)
{
	so_set_string(m, "message", message);
}

void ani_set_exec_state(ani_monitor *m, int state)
{
	so_set_int(m, "execState", state);
}

void ani_log(ani_monitor *m, const char *text)
{
	so_set_string(m, "log", text);
}

int ani_continue(ani_monitor *m)
{
	return so_get_bool(m, "continueExecution", 1);
}

/* NativeFactory: from native to Java */

JNIEXPORT jstring JNICALL NF(getType)(JNIEnv *env, jclass c, jlong h)
{
	return (*env)->NewStringUTF(env, VAL(h)->type);
}

JNIEXPORT jint JNICALL NF(createInt)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->i;
}

JNIEXPORT jfloat JNICALL NF(createFloat)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->f;
}

JNIEXPORT jdouble JNICALL NF(createDouble)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->d;
}

JNIEXPORT jboolean JNICALL NF(createBoolean)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->i ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL NF(createString)(JNIEnv *env, jclass c, jlong h)
{
	return (*env)->NewStringUTF(env, VAL(h)->s);
}

#define ARRAY_OUT(name, jt, New, Set) \
JNIEXPORT jt##Array JNICALL NF(name)(JNIEnv *env, jclass c, jlong h) \
{ \
	jt##Array a = (*env)->New(env, VAL(h)->size); \
	if (a) \
		(*env)->Set(env, a, 0, VAL(h)->size, VAL(h)->array); \
	return a; \
}
ARRAY_OUT(createIntArray, jint, NewIntArray, SetIntArrayRegion)
ARRAY_OUT(createFloatArray, jfloat, NewFloatArray, SetFloatArrayRegion)
ARRAY_OUT(createDoubleArray, jdouble, NewDoubleArray, SetDoubleArrayRegion)

JNIEXPORT jint JNICALL NF(getListSize)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->size;
}

JNIEXPORT jlong JNICALL NF(getListElementAt)(JNIEnv *env, jclass c, jlong h, jint i)
{
	return HANDLE(VAL(h)->items[i]);
}

JNIEXPORT jint JNICALL NF(getArraySize)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->size;
}

JNIEXPORT jlong JNICALL NF(getArrayElementAt)(JNIEnv *env, jclass c, jlong h, jint i)
{
	return HANDLE(VAL(h)->items[i]);
}

JNIEXPORT void JNICALL NF(clearList)(JNIEnv *env, jclass c, jlong h)
{
	ani_value *x = VAL(h);
	while (x->size > 0)
		free_value(x->items[--x->size]);
}

JNIEXPORT jstring JNICALL NF(getFirstKey)(JNIEnv *env, jclass c, jlong h)
{
	return VAL(h)->size ? (*env)->NewStringUTF(env, VAL(h)->keys[0]) : NULL;
}

/* takes the first entry out of the map and hands its value over */
JNIEXPORT jlong JNICALL NF(removeFirstValue)(JNIEnv *env, jclass c, jlong h)
{
	ani_value *x = VAL(h), *first;
	if (!x->size)
		return 0;
	first = x->items[0];
	free(x->keys[0]);
	x->size--;
	memmove(x->items, x->items + 1, x->size * sizeof(ani_value *));
	memmove(x->keys, x->keys + 1, x->size * sizeof(char *));
	return HANDLE(first);
}

JNIEXPORT void JNICALL NF(nativeDelete)(JNIEnv *env, jclass c, jlong h)
{
	free_value(VAL(h));
}

/* NativeFactory: from Java to native */

JNIEXPORT jlong JNICALL NF(createNativeInt)(JNIEnv *env, jclass c, jint v)
{
	ani_value *x = new_value("Integer");
	x->i = v;
	return HANDLE(x);
}

JNIEXPORT jlong JNICALL NF(createNativeFloat)(JNIEnv *env, jclass c, jfloat v)
{
	return HANDLE(ani_new_float(v));
}

JNIEXPORT jlong JNICALL NF(createNativeDouble)(JNIEnv *env, jclass c, jdouble v)
{
	ani_value *x = new_value("Double");
	x->d = v;
	return HANDLE(x);
}

JNIEXPORT jlong JNICALL NF(createNativeBoolean)(JNIEnv *env, jclass c, jboolean v)
{
	ani_value *x = new_value("Boolean");
	x->i = v;
	return HANDLE(x);
}

JNIEXPORT jlong JNICALL NF(createNativeString)(JNIEnv *env, jclass c, jstring v)
{
	ani_value *x = new_value("String");
	const char *s = (*env)->GetStringUTFChars(env, v, NULL);
	x->s = strdup(s);
	(*env)->ReleaseStringUTFChars(env, v, s);
	return HANDLE(x);
}

#define ARRAY_IN(name, type, jt, Get) \
JNIEXPORT jlong JNICALL NF(name)(JNIEnv *env, jclass c, jt##Array a) \
{ \
	ani_value *x = new_value(type); \
	x->size = (*env)->GetArrayLength(env, a); \
	x->array = malloc(x->size * sizeof(jt) + 1); \
	(*env)->Get(env, a, 0, x->size, x->array); \
	return HANDLE(x); \
}
ARRAY_IN(createNativeIntArray, "int[]", jint, GetIntArrayRegion)
ARRAY_IN(createNativeFloatArray, "float[]", jfloat, GetFloatArrayRegion)
ARRAY_IN(createNativeDoubleArray, "double[]", jdouble, GetDoubleArrayRegion)

JNIEXPORT jlong JNICALL NF(createNativeList)(JNIEnv *env, jclass c)
{
	return HANDLE(new_value("List"));
}

JNIEXPORT jlong JNICALL NF(createNativeMap)(JNIEnv *env, jclass c)
{
	return HANDLE(ani_new_map());
}

JNIEXPORT void JNICALL NF(addNativeListElement)(JNIEnv *env, jclass c, jlong list, jlong element)
{
	add(VAL(list), VAL(element), NULL);
}

JNIEXPORT void JNICALL NF(addNativeMapEntry)(JNIEnv *env, jclass c, jlong map, jstring key, jlong value)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	add(VAL(map), VAL(value), k);
	(*env)->ReleaseStringUTFChars(env, key, k);
}

/* an array of arrays or of Strings, type as NativeFactory.getArrayType names it */
JNIEXPORT jlong JNICALL NF(createNativeArray)(JNIEnv *env, jclass c, jstring type, jlongArray elements)
{
	ani_value *x = new_value_j(env, type);
	jsize i, n = (*env)->GetArrayLength(env, elements);
	jlong *e = (*env)->GetLongArrayElements(env, elements, NULL);
	for (i = 0; i < n; i++)
		add(x, VAL(e[i]), NULL);
	(*env)->ReleaseLongArrayElements(env, elements, e, JNI_ABORT);
	return HANDLE(x);
}

/* AbstractNativeObject: a native object is its type and its contents map */

JNIEXPORT jlong JNICALL ANO(createNativeObject)(JNIEnv *env, jobject self, jstring type)
{
	return HANDLE(new_value_j(env, type));
}

JNIEXPORT void JNICALL ANO(setNativeContents)(JNIEnv *env, jobject self, jlong h, jlong contents)
{
	free_value(VAL(h)->contents);
	VAL(h)->contents = VAL(contents);
}

/* hands the contents over: the caller deletes them */
JNIEXPORT jlong JNICALL ANO(getNativeContents)(JNIEnv *env, jobject self, jlong h)
{
	ani_value *contents = VAL(h)->contents;
	VAL(h)->contents = NULL;
	return HANDLE(contents);
}

/* SharedProgressMonitorModel: its shared object is its progress monitor */

JNIEXPORT jlong JNICALL SPMM(createNativeSharedObject)(JNIEnv *env, jobject self)
{
	return HANDLE(so_new());
}

JNIEXPORT jlong JNICALL SPMM(getSharedObject)(JNIEnv *env, jobject self, jlong h)
{
	return h;
}

JNIEXPORT jlong JNICALL SPMM(getProgressMonitorModel)(JNIEnv *env, jobject self, jlong h)
{
	return h;
}

/* NativeAlgorithm */

struct lookup {
	const char *file;
	void *handle;
};

/* opens again the loaded library whose file name is l->file */
static int find_loaded(struct dl_phdr_info *info, size_t size, void *data)
{
	struct lookup *l = data;
	const char *base = strrchr(info->dlpi_name, '/');
	if (!base || strcmp(base + 1, l->file))
		return 0;
	l->handle = dlopen(info->dlpi_name, RTLD_LAZY | RTLD_NOLOAD);
	return 1;
}

/* runs function func of the loaded liblib.so for algo "lib.func"; frees inputs and outputs */
JNIEXPORT jlong JNICALL Java_com_pelrilor_cube_framework_ani_NativeAlgorithm_execute(JNIEnv *env, jobject self,
		jstring algo, jlong inputs, jlong outputs, jlong monitor)
{
	const char *name = (*env)->GetStringUTFChars(env, algo, NULL);
	const char *dot = strchr(name, '.');
	char file[256], message[300];
	struct lookup l = { file, NULL };
	ani_algorithm func = NULL;
	ani_value *result = NULL;

	snprintf(file, sizeof file, "lib%.*s.so", (int)(dot - name), name);
	dl_iterate_phdr(find_loaded, &l);
	if (l.handle) {
		func = (ani_algorithm)dlsym(l.handle, dot + 1);
		dlclose(l.handle);
	}
	if (func) {
		result = func(VAL(inputs), VAL(outputs), (ani_monitor *)(intptr_t)monitor);
		if ((*env)->ExceptionCheck(env)) {
			free_value(result);
			result = NULL;
		}
	} else {
		jclass e = (*env)->FindClass(env, "com/pelrilor/cube/framework/algorithm/AlgorithmException");
		snprintf(message, sizeof message, "unknown algorithm : %s", name);
		if (e)
			(*env)->ThrowNew(env, e, message);
	}
	(*env)->ReleaseStringUTFChars(env, algo, name);
	free_value(VAL(inputs));
	free_value(VAL(outputs));
	return HANDLE(result);
}
