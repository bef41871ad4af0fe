package com.pelrilor.cube.framework.view;

/**
 * A marker interface for view black boxes.
 * 
 */
public interface IBlackBox {
}
