/*
 * Java handle for native effect data, built empty for the loader or around an existing pointer.
 */
package com.norvovel.eruption.android;

/**
 * Effect (particle emitter) data from the loader, drawn through Graphics3D.
 */
public final class EffectSource extends Object3D {

	/**
	 * No native pointer yet; Loader adopts the loaded handle with setNtvPointerNoRef.
	 */
	EffectSource() {
	}

	EffectSource(int ptr) {
		setNtvPointer(ptr);
	}
}
