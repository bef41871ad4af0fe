package com.pelrilor.cube.framework.data;

/**
 * Base class of int sets
 *
 */
public abstract class AbstractIntSet implements IntSet
{
}
