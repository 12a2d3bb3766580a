/*
 * Turns model data into engine objects through static native loaders. Each load overload reads
 * from a byte array or an InputStream, configured by either a heap size or a LoaderParam; the
 * BufferPool overloads ignore the pool and delegate. The native call returns an int array of
 * handles and leaves its error code in the shared Eruption.ex slot, which is cleared first and
 * then checked by throwIOE and throwEx. getObjectFromNptr then wraps each handle in a Java class
 * chosen by its native class type.
 */
package com.norvovel.eruption.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * モデルデータからグラフィクスエンジンの描画で使えるオブジェクトにコンバートするクラス。
 */
public final class Loader {
    /**
     * 画像データの透明度の扱いを指定する際に使用する定数。
     */
    public final static int MCE_BMP_USE_ALPHA_PLAIN = 1;
    /**
     * ポストスケールを使用することを表す定数。
     */
    public final static int MCE_USE_POST_SCALE = 1;
    /**
     * ローカルスケールを使用することを表す定数。
     */
    public final static int MCE_USE_LOCAL_SCALE = 2;
    /**
     * MBAC データのテクスチャの最大数を表す定数。
     */
    public final static int MCE_MAX_MBAC_TEXTURE_NUM = 16;
    /**
     * Masks the low four bits, where the scale choice sits apart from the flag bits; for 0x0012
     * (local scale with buffer objects), 0x0012 & 0x000F gives 2, which is MCE_USE_LOCAL_SCALE.
     */
    public final static int MCE_SCALE_FUNC_MASK = 0x000F;
    /**
     * バッファオブジェクトを使用することを表す定数。
     */
    public final static int MCE_USE_BUFFER_OBJECT = 0x0010;
    /**
     * ハードウェアによる頂点ブレンドを使用することを表す定数。
     */
    public final static int MCE_USE_HW_VERTEX_BLEND = 0x0020;

    public static final Object3D[] load(
            byte[] data, LoaderParam param) throws IOException {
        Eruption.ex[0] = 0;
        int[] iex = NtvLoad_p(data, param, Eruption.ex);
        // The I/O check runs before the general one, so an error code gets its first chance to
        // surface as the declared IOException.
        Object3D.throwIOE(Eruption.ex[0]);
        Object3D.throwEx(Eruption.ex[0]);
        return getObjectFromNptr(iex);
    }

    public static final Object3D[] load(
            byte[] data, int heap_size) throws IOException {
        Eruption.ex[0] = 0;
        int[] iex = NtvLoad(data, heap_size, Eruption.ex);
        Object3D.throwIOE(Eruption.ex[0]);
        Object3D.throwEx(Eruption.ex[0]);
        return getObjectFromNptr(iex);
    }

    public static final Object3D[] load(
            BufferPool[] pool,
            byte[] data, LoaderParam param) throws IOException {
        return load(data, param);
    }

    public static final Object3D[] load(
            BufferPool[] pool,
            byte[] data, int heap_size) throws IOException {
        return load(data, heap_size);
    }

    public static final void initializeLoaderParam(LoaderParam param) {
        // A null param reaches throwEx(2) before any native call is made.
        if (param == null) {
            Object3D.throwEx(2);
        }
        NtvInitializeLoaderParam(param);
    }

    public final static Object3D[] load(
            BufferPool[] pool,
            InputStream is, int heap_size) throws IOException {
        return load(is, heap_size);
    }

    public final static Object3D[] load(
            BufferPool[] pool,
            InputStream is, LoaderParam param)
            throws IOException {
        return load(is, param);
    }

    public final static Object3D[] load(
            InputStream is,
            int heap_size) throws IOException {
        Eruption.ex[0] = 0;
        int[] iex = NtvLoadIs(is, heap_size, Eruption.ex);
        Object3D.throwIOE(Eruption.ex[0]);
        Object3D.throwEx(Eruption.ex[0]);
        return getObjectFromNptr(iex);
    }

    public final static Object3D[] load(
            InputStream is,
            LoaderParam param) throws IOException {
        Eruption.ex[0] = 0;
        int[] iex = NtvLoadIs_p(is, param, Eruption.ex);
        Object3D.throwIOE(Eruption.ex[0]);
        Object3D.throwEx(Eruption.ex[0]);
        return getObjectFromNptr(iex);
    }

    private static final Object3D[] getObjectFromNptr(int[] iex) {
        // A null or empty handle array yields null rather than an empty array, so callers must
        // check for null.
        Object3D[] oex = null;
        if (iex != null && iex.length != 0) {
            oex = new Object3D[iex.length];
            for (int i = 0; i < iex.length; i++) {
                oex[i] = loadInstance(iex[i]);
            }
        }
        return oex;
    }

    //////////////////////////////////////////////////
    // private
    //////////////////////////////////////////////////
    private native static int[] NtvLoad(byte[] data, int heap_size, int[] err);

    private native static void NtvInitializeLoaderParam(Object param); // [LoaderParam]
                                                                       // param

    private native static int[] NtvLoad_p(byte[] data, Object param, int[] err);

    private native static int[] NtvLoadIs(Object ism, int heap_size, int[] err);

    private native static int[] NtvLoadIs_p(Object ism, Object param, int[] err);

    /**
     * インスタンス化処理
     */
    private final static Object3D loadInstance(int nptr) {
        // Raises Eruption's local flag, which constructors such as IndexBuffer(int) and Light(int)
        // read, for the duration of wrapper creation, and lowers it again afterwards.
        Eruption.setLocal();
        Object3D obj = null;
        // ネイティブ側のクラス種別に応じてラッパーを生成する
        switch (Object3D.NtvGetClassType(nptr)) {
            // Only these four class-type codes produce a wrapper; for any other code obj stays
            // null, so handles of types 10 and 99 give {Figure, null}.
            case 10:
                obj = new Figure();
                break;
            case 21:
                obj = new EffectSource();
                break;
            case 12:
                obj = new TextureTable();
                break;
            case 14:
                obj = new ActionTable();
                break;
        }
        if (obj != null) {
            // The handle is attached after construction, so each wrapper's no-argument constructor
            // runs without it.
            obj.setNtvPointerNoRef(nptr);
        }
        Eruption.resetLocal();
        return obj;
    }
}
