/*
 * Stand-in for an algorithm library of cube's native layer, for the tests and the README:
 * libdemo.so with the algorithm demo.stats. It does only the library's part of ani.h.
 */
#include <stdio.h>
#include <string.h>
#include "ani.h"

/*
 * demo.stats: inputs "values" (float[]) and "count" (Integer): the sum and the mean of the
 * first count values, as the Floats "sum" and "mean" where outputs names them. It reports
 * each value it adds and stops when continueExecution turns false.
 */
ani_value *stats(ani_value *inputs, ani_value *outputs, ani_monitor *m)
{
	ani_value *values = ani_map_get(inputs, "values"), *count = ani_map_get(inputs, "count"), *results;
	double sum = 0;
	char text[80];
	int i, n;

	if (!values || strcmp(values->type, "float[]") || !count || strcmp(count->type, "Integer")
			|| count->i < 1 || count->i > values->size) {
		ani_log(m, "demo.stats: needs a float[] values and an Integer count from 1 to its length");
		ani_set_exec_state(m, ANI_EXEC_FAILED);
		return NULL;
	}
	n = count->i;
	ani_set_exec_state(m, ANI_EXEC_RUNNING);
	for (i = 0; i < n; i++) {
		if (!ani_continue(m)) {
			ani_log(m, "demo.stats: aborted");
			ani_set_exec_state(m, ANI_EXEC_ABORTED);
			return NULL;
		}
		sum += ((float *)values->array)[i];
		snprintf(text, sizeof text, "added value %d of %d", i + 1, n);
		ani_set_message(m, text);
		ani_set_value(m, (float)(i + 1) / n);
	}
	results = ani_new_map();
	for (i = 0; outputs && i < outputs->size; i++) {
		const char *name = outputs->items[i] ? outputs->items[i]->s : NULL;
		if (name && !strcmp(name, "sum"))
			ani_map_put(results, name, ani_new_float(sum));
		else if (name && !strcmp(name, "mean"))
			ani_map_put(results, name, ani_new_float(sum / n));
	}
	snprintf(text, sizeof text, "demo.stats: sum %g, mean %g", sum, sum / n);
	ani_log(m, text);
	ani_set_exec_state(m, ANI_EXEC_DONE);
	return results;
}
