/*
 * Holds loader options in a native object whose handle sits in ptr rather than in Object3D. The
 * constructor creates the native object, each setter writes one option straight to native code,
 * and Loader hands the object to its natives. dispose frees the native object and zeroes ptr,
 * after which getNtvPointer reports error 4, so every setter fails once the object is disposed.
 * finalize calls dispose as a fallback.
 */
package com.norvovel.eruption.android;

/**
 * Loader クラスのロード時に設定するパラメータ群。設定を変更する場合、あらかじめオプ
 * ションを設定したLoaderParamを渡す。
 */
public final class LoaderParam {
    /**
     * RGB 形式でテクスチャを読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_RGB = 1;
    /**
     * RGBA 形式でテクスチャを読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_RGBA = 2;
    /**
     * RGB565 形式(R:5bit, G:6bit, B:5bit)でテクスチャを読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_RGB565 = 3;
    /**
     * RGBA5551 形式(R:5bit, G:5bit, B:5bit, A:1bit)でテクスチャを読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_RGBA5551 = 4;
    /**
     * RGBA4444 形式(R:4bit, G:4bit, B:4bit, A:4bit)でテクスチャを読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_RGBA4444 = 5;
    /**
     * 輝度値のみの形式で読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_L = 6;
    /**
     * Alpha のみの形式で読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_A = 7;
    /**
     * 輝度値と Alpha の形式で読み込むことを示す定数。
     */
    public final static int MCE_TEXTURE_FORMAT_LA = 8;

    public LoaderParam() {
        // The value from NtvCreate is both status and handle: it is checked by throwEx and then
        // kept in ptr.
        final int ex = NtvCreate();
        Object3D.throwEx(ex);
        ptr = ex;
    }

    final int getNtvPointer() {
        // A zero handle means the object was never created or has already been disposed, and every
        // setter passes through this check.
        if (ptr == 0) {
            Object3D.throwEx(4);
        }
        return ptr;
    }

    public final void dispose() {
        // Zeroing ptr after freeing makes a second dispose, including the one from finalize, do
        // nothing.
        if (ptr != 0) {
            NtvFinalize(ptr);
            ptr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    public final void setGraphics3D(Graphics3D g3d) {
        // A null Graphics3D is passed as 0.
        int nptr = 0;
        if (g3d != null) {
            nptr = g3d.getNtvPointer();
        }
        NtvSetGraphics3D(getNtvPointer(), nptr);
    }

    public final void setImgAlpha(byte alpha) {
        NtvSetImgAlpha(getNtvPointer(), alpha);
    }

    public final void setImgFormat(int litformat) {
        NtvSetImgFormat(getNtvPointer(), litformat);
    }

    public final void setImgGid(int gid) {
        NtvSetImgGid(getNtvPointer(), gid);
    }

    public final void setImgParam(int func) {
        NtvSetImgParam(getNtvPointer(), func);
    }

    public final void setImgSize(short imgw, short imgh) {
        NtvSetImgSize(getNtvPointer(), imgw, imgh);
    }

    public final void setMbacEnvmapGid(int[] gids) {
        // Only the two gid-array setters return a native status and check it; the other setters
        // return nothing.
        final int ex = NtvSetMbacEnvmapGid(getNtvPointer(), gids);
        Object3D.throwEx(ex);
    }

    public final void setMbacGid(int[] gids) {
        final int ex = NtvSetMbacGid(getNtvPointer(), gids);
        Object3D.throwEx(ex);
    }

    public final void setMbacParam(int func) {
        NtvSetMbacParam(getNtvPointer(), func);
    }

    public final void setMbacScale(float scale) {
        NtvSetMbacScale(getNtvPointer(), scale);
    }

    public final void setMbacTexsize(short texsize) {
        NtvSetMbacTexsize(getNtvPointer(), texsize);
    }

    public final void setMcmParam(int func) {
        NtvSetMcmParam(getNtvPointer(), func);
    }

    //////////////////////////////////////////////////
    // private
    //////////////////////////////////////////////////
    private native void NtvFinalize(int nptr);

    private native void NtvSetGraphics3D(int nptr, int g3d);

    private native void NtvSetImgAlpha(int nptr, byte alpha);

    private native void NtvSetImgFormat(int ptr, int litformat);

    private native void NtvSetImgGid(int nptr, int gid);

    private native void NtvSetImgParam(int nptr, int func);

    private native void NtvSetImgSize(int nptr, short imgw, short imgh);

    private native int NtvSetMbacEnvmapGid(int nptr, int[] gids);

    private native int NtvSetMbacGid(int nptr, int[] gids);

    private native void NtvSetMbacParam(int nptr, int func);

    private native void NtvSetMbacScale(int nptr, float scale);

    private native void NtvSetMbacTexsize(int nptr, short texsize);

    private native void NtvSetMcmParam(int nptr, int func);

    private native int NtvCreate();

    /**
     * Native handle of the option object; it is 0 after dispose.
     */
    private int ptr;

}
