/*
 * Java handle for a native model, built empty for the loader or around an existing pointer.
 */
package com.norvovel.eruption.android;

/**
 * A loaded model (meshes, bones, materials) held on the native side.
 */
public final class Figure extends Object3D {

	/**
	 * No native pointer yet; Loader adopts the loaded handle with setNtvPointerNoRef.
	 */
	Figure() {
	}

	Figure(int ptr) {
		setNtvPointer(ptr);
	}
}
