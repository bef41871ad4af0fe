/*
 * Stand-in for cube's native layer (libsharedobject): the native side of SharedObject,
 * named properties that Java sets and that native code sets and reports to Java.
 */
#ifndef SHAREDOBJECT_H
#define SHAREDOBJECT_H

typedef struct so_object so_object;

so_object *so_new(void);
/* keep the property and call the Java object's setProperty(name, value) back */
void so_set_int(so_object *o, const char *name, int value);
void so_set_float(so_object *o, const char *name, float value);
void so_set_string(so_object *o, const char *name, const char *value);
/* a boolean property, dflt when it was never set */
int so_get_bool(so_object *o, const char *name, int dflt);

#endif
