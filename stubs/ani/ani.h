/*
 * Stand-in for cube's native layer (libani): the interface an algorithm library is
 * given by NativeAlgorithm.execute. The native layer itself is not in the project.
 *
 * NativeAlgorithm.execute("lib.func", ...) runs
 *     ani_value *func(ani_value *inputs, ani_value *outputs, ani_monitor *monitor)
 * of the already loaded liblib.so. inputs is the map the caller gave, outputs the list
 * it gave under "outputs" (the names of the results it wants); both stay the host's.
 * func returns its results as a new map (ani_new_map, ani_map_put), or NULL.
 * Link the library with -lani.
 */
#ifndef ANI_H
#define ANI_H

/* execution states, as IProgressModel names them */
#define ANI_EXEC_DONE 0
#define ANI_EXEC_RUNNING 1
#define ANI_EXEC_READY 2
#define ANI_EXEC_FAILED (-1)
#define ANI_EXEC_ABORTED (-2)

/*
 * A value as it crosses from Java. type is the name NativeFactory uses: "Integer", "Float",
 * "Double", "Boolean", "String", "int[]", "float[]", "double[]", "List", "Map", "int[][]",
 * "String[]" ... or the type of a NativeObject, whose contents map is in contents.
 * List, Map and the arrays of arrays and of Strings keep their size elements in items
 * (NULL for a null), a Map its keys in keys.
 */
typedef struct ani_value {
	char *type;
	int size, cap;
	int i;		/* Integer, Boolean */
	float f;
	double d;
	char *s;	/* String */
	void *array;	/* int[], float[], double[]: size elements */
	struct ani_value **items;
	char **keys;
	struct ani_value *contents;
} ani_value;

/* the progress monitor: the native side of SharedProgressMonitorModel */
typedef struct so_object ani_monitor;

/* an algorithm, as NativeAlgorithm.execute runs it */
typedef ani_value *(*ani_algorithm)(ani_value *inputs, ani_value *outputs, ani_monitor *monitor);

/* the value of a map's key, NULL when absent */
ani_value *ani_map_get(ani_value *map, const char *key);
ani_value *ani_new_float(float f);
ani_value *ani_new_map(void);
/* the map takes the value and frees it with itself */
void ani_map_put(ani_value *map, const char *key, ani_value *value);

void ani_set_value(ani_monitor *m, float value);
void ani_set_message(ani_monitor *m, const char *message);
void ani_set_exec_state(ani_monitor *m, int state);
void ani_log(ani_monitor *m, const char *text);
/* 0 once the progress model has asked the algorithm to stop */
int ani_continue(ani_monitor *m);

#endif
