package com.pelrilor.cube.framework.data;

/**
 * Base class of object arrays
 *
 */
public abstract class AbstractArray implements Array
{
}
