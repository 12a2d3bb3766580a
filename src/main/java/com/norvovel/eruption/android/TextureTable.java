/*
 * Holds a native table of textures: the constructor turns a Texture array into native handles, and
 * lookups by index or gid turn the handle native returns back into a Java Texture through
 * getLocalRef. GL object creation and purging work on the whole table in one call each.
 */
package com.norvovel.eruption.android;

import javax.microedition.khronos.opengles.GL11;

public final class TextureTable extends Object3D {

	TextureTable() {
	}

	TextureTable(int ptr) {
		setNtvPointer(ptr);
	}

	public TextureTable(Texture[] textures) {
		// A null array reports code 1 through throwEx, and the return keeps a native table from
		// being created.
		if (textures == null) {
			throwEx(1);
			return;
		}

		int len = textures.length;

		int[] ptr = new int[len];
		for (int i = 0; i < len; ++i) {
			// Null slots become handle 0 at their own index, so native sees every position of the
			// array.
			if (textures[i] != null) {
				ptr[i] = textures[i].getNtvPointer();
			} else {
				ptr[i] = 0;
			}
		}

		int ret = NtvCreate(ptr);
		throwEx(ret);
		setNtvPointerNoRef(ret);
	}

	public final void createGLobjectAll(Graphics3D g) {
		int gPtr = 0;
		if (g != null) {
			gPtr = g.getNtvPointer();
		}
		throwEx(NtvCreateGLobjectAll(getNtvPointer(), gPtr));
	}

	public final Texture findTexture(int gid) {
		int ptr = getNtvPointer();

		// Unlike getTexture, the result goes to getLocalRef without first passing through throwEx.
		int ret = NtvFindTexture(ptr, gid);
		return (Texture) getLocalRef(ret);
	}

	public final int findTextureIndex(int gid) {
		int ptr = getNtvPointer();

		int ret = NtvFindTextureIndex(ptr, gid);
		return ret;
	}

	public final Texture getTexture(int index) {
		int ptr = getNtvPointer();

		int ret = NtvGetTexture(ptr, index);
		throwEx(ret);

		return (Texture) getLocalRef(ret);
	}

	public final int getTextureNum() {
		int ptr = getNtvPointer();
		return NtvGetTextureNum(ptr);
	}

	public final int getValidTextureNum() {
		int ptr = getNtvPointer();
		return NtvGetValidTextureNum(ptr);
	}

	/**
	 * g is not passed on; only the table handle reaches native, and no status is checked.
	 */
	public final void purgeGLobjectAll(Graphics3D g) {
		int ptr = getNtvPointer();
		NtvPurgeGLobjectAll(ptr);
	}

	public final void purgeGLobjectAll(Graphics3D g, GL11 gl10) {
		purgeGLobjectAll(g);
	}

	public final void setGidInOrder() {
		int ptr = getNtvPointer();
		throwEx(NtvSetGidInOrder(ptr));
	}

	/**
	 * A null texture is sent as handle 0 rather than rejected here.
	 */
	public final void setTexture(int index, Texture texture) {
		int ptr = getNtvPointer();

		int texturePtr = 0;
		if (texture != null) {
			texturePtr = texture.getNtvPointer();
		}
		throwEx(NtvSetTexture(ptr, index, texturePtr));
	}

	private static native int NtvCreate(int[] ptr);

	private static native int NtvCreateGLobjectAll(int ptr, int g);

	private static native int NtvFindTexture(int ptr, int gid);

	private static native int NtvFindTextureIndex(int ptr, int gid);

	private static native int NtvGetTexture(int ptr, int index);

	private static native int NtvGetTextureNum(int ptr);

	private static native int NtvGetValidTextureNum(int ptr);

	private static native void NtvPurgeGLobjectAll(int ptr);

	private static native int NtvSetGidInOrder(int ptr);

	private static native int NtvSetTexture(int ptr, int index, int texture);
}
