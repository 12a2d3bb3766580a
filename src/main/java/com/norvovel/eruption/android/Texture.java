/*
 * Java handle around a native texture pointer, stored through setNtvPointer when constructed.
 */
package com.norvovel.eruption.android;

/**
 * Image texture held on the native side; also used as a render target.
 */
public final class Texture extends Object3D {

	Texture(int ptr) {
		setNtvPointer(ptr);
	}
}
