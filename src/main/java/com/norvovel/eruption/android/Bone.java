/*
 * Java handle around a native bone pointer, which the constructor stores through
 * Object3D.setNtvPointer.
 */
package com.norvovel.eruption.android;

/**
 * A bone node of a figure's skeleton.
 */
public final class Bone extends Object3D {

	Bone(int ptr) {
		setNtvPointer(ptr);
	}
}
