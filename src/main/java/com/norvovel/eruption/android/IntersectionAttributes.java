/*
 * Exposes the native results of an intersection test entry by entry: getNum reports the native
 * count, and each getter takes an index. The getters return distance, normal, color, texture
 * coordinate, user data, or the hit Figure, IndexBuffer or Appearance. Array getters allocate a
 * fresh zeroed array on each call for native code to fill, so the caller owns the result.
 */
package com.norvovel.eruption.android;

/**
 * 交差判定の結果として、要素毎の距離・法線・色・テクスチャ座標や
 * 関連するオブジェクトを保持するクラス。
 */
public final class IntersectionAttributes extends Object3D {
    public IntersectionAttributes() {
        final int nptr = NtvCreate();
        throwEx(nptr);
        setNtvPointerNoRef(nptr);
    }

    /**
     * Wraps an existing handle for use inside the package; the public constructor creates a new
     * native object instead.
     */
    IntersectionAttributes(int nptr) {
        setNtvPointer(nptr);
    }

    public final Appearance getAppearance(int index) {
        final int nptr = NtvGetAppearance(getNtvPointer(), index);
        throwEx(nptr);
        return (Appearance)getLocalRef(nptr);
    }

    public final float[] getColor(int index) {
        // Four floats are allocated for the color, three for the normal and two for the texture
        // coordinate. The array is returned only after the native status has passed throwEx.
        float[] fcolor = new float[]{
                0f, 0f, 0f, 0f
        };
        throwEx(NtvGetColor(getNtvPointer(), index, fcolor));
        return fcolor;
    }

    public final float getDistance(int index) {
        // Resets the shared Eruption.ex slot so that throwEx sees only the status of this call.
        Eruption.ex[0] = 0;
        final float ret = NtvGetDistance(getNtvPointer(), index, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return ret;
    }

    public final Figure getFigure(int index) {
        final int nptr = NtvGetFigure(getNtvPointer(), index);
        throwEx(nptr);
        return (Figure)getLocalRef(nptr);
    }

    public final IndexBuffer getIndexBuffer(int index) {
        final int nptr = NtvGetIndexBuffer(getNtvPointer(), index);
        throwEx(nptr);
        return (IndexBuffer)getLocalRef(nptr);
    }

    public final float[] getNormal(int index) {
        float[] normal = new float[]{
                0f, 0f, 0f
        };
        throwEx(NtvGetNormal(getNtvPointer(), index, normal));
        return normal;
    }

    public final int getNum() {
        return NtvGetNum(getNtvPointer());
    }

    public final float[] getTextureCoord(int index, int layer) {
        float[] mtexture = new float[]{
                0f, 0f
        };
        throwEx(NtvGetTextureCoord(getNtvPointer(), index, layer, mtexture));
        return mtexture;
    }

    public final int getUserData(int index) {
        Eruption.ex[0] = 0;
        final int ret = NtvGetUserData(getNtvPointer(), index, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return ret;
    }

    /**
     * Unlike the natives of the neighbouring classes, these are instance methods, though the
     * handle is still passed explicitly.
     */
    private native int NtvCreate();

    private native int NtvGetAppearance(int nptr, int index);

    private native int NtvGetColor(int nptr, int index, float[] color);

    private native float NtvGetDistance(int nptr, int index, int[] err);

    private native int NtvGetFigure(int nptr, int index);

    private native int NtvGetIndexBuffer(int nptr, int index);

    private native int NtvGetNormal(int nptr, int index, float[] normal);

    private native int NtvGetNum(int nptr);

    private native int NtvGetTextureCoord(int nptr, int index, int utex, float[] texcoord);

    private native int NtvGetUserData(int nptr, int index, int[] err);

}
