/*
 * Wraps a native cube texture whose handle is kept in the Object3D base. The public constructor
 * creates it from size, pixel format and mipmap flag. setTexture and getTexture attach and fetch
 * one Texture per face chosen by the MCE_FACE constants. createGLobject registers it with the
 * device through a Graphics3D, and purgeGLobject releases it. Status-returning natives are checked
 * with throwEx, while the plain getters return native values directly.
 */
package com.norvovel.eruption.android;

import javax.microedition.khronos.opengles.GL11;

/**
 * キューブテクスチャです。
 */
final class CubeTexture extends Object3D {
/*
 ***************************************************************
 * コンストラクタ・static変数・フィールド
 ***************************************************************
 */
    private static native int NtvCreate(int width, int height, short format, boolean isMipmap);
    /**
     * CubeTextureの生成を行います。
     * @param width 一辺の長さ
     * @param height 一辺の長さ
     * @param format ピクセルフォーマット
     * @param isMipmap mipmapが存在するか
     */
    public CubeTexture(int width, int height, short format, boolean isMipmap) {
        // The returned int doubles as status and handle: throwEx sees it first, and only then is
        // it stored with setNtvPointerNoRef.
        int i = NtvCreate(width,height,format,isMipmap);
        throwEx(i);
        setNtvPointerNoRef(i);
    }
    /**
     * Wraps a handle that already exists, stored through setNtvPointer rather than the NoRef
     * setter used after creation.
     */
    CubeTexture(int pointer) {
	setNtvPointer(pointer);
    }
    /**
     * 正座標(+X)を表現します。
     */
    public static final int MCE_FACE_POSITIVE_X = 0x00000000;
    /**
     * 負座標(-X)を表現します。
     */
    public static final int MCE_FACE_NEGATIVE_X = 0x00000001;
    /**
     * 正座標(+Y)を表現します。
     */
    public static final int MCE_FACE_POSITIVE_Y = 0x00000002;
    /**
     * 負座標(-Y)を表現します。
     */
    public static final int MCE_FACE_NEGATIVE_Y = 0x00000003;
    /**
     * 正座標(+Z)を表現します。
     */
    public static final int MCE_FACE_POSITIVE_Z = 0x00000004;
    /**
     * 負座標(-Z)を表現します。
     */
    public static final int MCE_FACE_NEGATIVE_Z = 0x00000005;
/*
 ***************************************************************
 * メソッド(MCAPIと対応)
 ***************************************************************
 */
    /**
     * テクスチャをデバイスに登録します。
     * @param g 描画情報
     */
    public final void createGLobject(Graphics3D g) {
	// A null Graphics3D is sent as handle 0, and any failure comes back as a status through
	// throwEx.
	throwEx(NtvCreateGLobject(getNtvPointer(), g != null ? g.getNtvPointer() : 0));
    }
    private static native int NtvCreateGLobject(int pointer, int graphics3d);
    /**
     * デバイスの登録ID番号を取得します。
     * @return 登録ID番号
     */
    public final int getGid() {
	return NtvGetGid(getNtvPointer());
    }
    private static native int NtvGetGid(int pointer);
    /**
     * テクスチャのレベル数を取得します。
     * @return テクスチャのレベル数
     */
    public final int getLevelNum() {
	return NtvGetLevelNum(getNtvPointer());
    }
    private static native int NtvGetLevelNum(int pointer);
    /**
     * 指定レベルのテクスチャ縦横サイズを取得します。
     * @param lev レベル
     * @return テクスチャサイズ
     */
    public final short getLevelSize(int lev) {
	// A one-element array serves as the native out-parameter; i[0] is read only after throwEx has
	// accepted the status.
	short[] i = new short[1];
	throwEx(NtvGetLevelSize(getNtvPointer(), lev, i));
	return i[0];
    }
    private static native int NtvGetLevelSize(int pointer, int level, short[] size);
    /**
     * ピクセルフォーマットを取得します。
     * @return ピクセルフォーマット
     */
    public final int getPixelFormat() {
	return NtvGetPixelFormat(getNtvPointer());
    }
    private static native int NtvGetPixelFormat(int pointer);
    /**
     * キューブテクスチャの面に設定された{@link Texture}を取得します。
     * @param face 面を指定します
     * @return テクスチャ
     */
    public final Texture getTexture(int face) {
	// The native call returns an int handle, which getLocalRef turns into the Java object before
	// the cast to Texture.
	return (Texture)getLocalRef(NtvGetTexture(getNtvPointer(), face));
    }
    private static native int NtvGetTexture(int pointer, int face);
    /**
     * GLオブジェクトを解放します。
     * @param g 描画情報
     */
    public final void purgeGLobject(Graphics3D g) {
	// NtvPurgeGLobject returns nothing, so unlike createGLobject no failure status can reach
	// throwEx here.
	NtvPurgeGLobject(getNtvPointer());
    }
    /**
     * GLオブジェクトを解放します。
     * @param g 描画情報
     * @param gl コンテキスト
     */
    public final void purgeGLobject(Graphics3D g, GL11 gl) {
	// The GL11 form only delegates to the one-argument form.
	purgeGLobject(g);
    }
    private static native void NtvPurgeGLobject(int pointer);
    /**
     * キューブテクスチャにテクスチャを登録します。
     * @param face CubeTexture.MCE_FACE_XX
     * (MCE_FACE_POSITIVE_X等)cubeの面
     * @param t 登録テクスチャ
     */
    public final void setTexture(int face, Texture t) {
	// A null t is sent as handle 0 for the given face.
	throwEx(NtvSetTexture(getNtvPointer(),face, t != null?t.getNtvPointer():0));
    }
    private static native int NtvSetTexture(int pointer, int face, int texPointer);
}
