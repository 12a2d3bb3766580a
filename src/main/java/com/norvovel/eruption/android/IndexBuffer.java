/*
 * Wraps a native index buffer whose index type selects how the indices are drawn: points, lines,
 * strips, triangles, fans or sprites. Construction either adopts or creates a native handle, and
 * every later call passes getNtvPointer() to a static native. Indices and per-primitive lengths
 * are written with one of the set overloads and read back into caller arrays. Linked Appearance
 * and GeometricShape objects travel as handles and are turned back into Java objects through
 * getLocalRef. Most mutators route the native status to throwEx, while the plain getters return
 * native values directly.
 */
package com.norvovel.eruption.android;

/**
 * グラフィクスエンジンが必要とするモデルの図形情報をバッファとして保持するクラス。<br />
 * 頂点を参照するインデックスと、どのように解釈するかを指定する情報である IndexType で表される。
 */
public final class IndexBuffer extends Object3D {
    /**
     * IndexType に MCE_POINTS を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_POINTS = 1;
    /**
     * IndexType に MCE_LINES を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_LINES = 2;
    /**
     * IndexType に MCE_LINE_STRIP を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_LINE_STRIP = 3;
    /**
     * IndexType に MCE_TRIANGLES を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_TRIANGLES = 4;
    /**
     * IndexType に MCE_TRIANGLE_STRIP を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_TRIANGLE_STRIP = 5;
    /**
     * IndexType に MCE_TRIANGLE_FAN を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_TRIANGLE_FAN = 6;
    /**
     * IndexType に MCE_SPRITES を指定した場合の IndexBuffer の描画を示す定数。
     */
    public final static int MCE_SPRITES = 7;

    public IndexBuffer(int nptr) {
        // While Eruption's local flag is set, the argument is taken as an existing handle.
        // Otherwise it is handed to NtvCreate_i, and the value returned, checked by throwEx,
        // becomes the new handle.
        if (Eruption.isLocal()) {
            setNtvPointer(nptr);
        } else {
            nptr = NtvCreate_i(nptr);
            throwEx(nptr);
            setNtvPointerNoRef(nptr);
        }
    }
    /**
     * The BufferPool argument is ignored by both pool overloads; they only forward to the matching
     * constructor.
     */
    public IndexBuffer(BufferPool pool, int nptr) {
        this(nptr);
    }
    public IndexBuffer(BufferPool pool, int type, int vsize) {
        this(type, vsize);
    }
    //////////////////////////////////////////////////
    // public
    //////////////////////////////////////////////////
    public IndexBuffer(int type, int vsize) {
        int nptr = NtvCreate_e(type, vsize);
        throwEx(nptr);
        setNtvPointerNoRef(nptr);
    }
    public final void fix() {
        throwEx(NtvFix(getNtvPointer()));
    }
    public final Appearance getAppearance() {
        // No status check: whatever NtvGetAppearance returns, including 0, goes straight to
        // getLocalRef.
        int nptr = NtvGetAppearance(getNtvPointer());
        return (Appearance)getLocalRef(nptr);
    }
    public final GeometricShape getGeometricShape(int type) {
        int nptr = NtvGetGeometricShape(getNtvPointer(), type);
        throwEx(nptr);
        return (GeometricShape)getLocalRef(nptr);
    }
    /**
     * The caller's array receives the lengths; the int result comes straight from native code
     * unchecked.
     */
    public final int getIndexLengths(int[] temp_size_flag) {
        return NtvGetIndexLengths(getNtvPointer(), temp_size_flag);
    }
    public final int getIndexType() {
        return NtvGetIndexType(getNtvPointer());
    }

    public final int getIndices(short[] indices_exp) {
        return NtvGetIndices(getNtvPointer(), indices_exp);
    }

    public final int getPolygonCount() {
        return NtvGetPolygonCount(getNtvPointer());
    }

    public final int getUserData(int num) {
        // Eruption.ex is a shared one-slot error buffer; clearing it first keeps a code left by an
        // earlier call from being reported for this one.
        Eruption.ex[0] = 0;
        final int userdata = NtvGetUserData(getNtvPointer(), num, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return userdata;
    }

    public final boolean isConvertStrip() {
        return NtvIsConvertStrip(getNtvPointer());
    }

    public final boolean isFix() {
        return NtvIsFix(getNtvPointer());
    }

    /**
     * There are two set forms: this one passes an index size along with the lengths, and the other
     * passes the index data itself as shorts.
     */
    public final void set(int type, int idxsize, int[] indexlen) {
        int ex = NtvSet_i(getNtvPointer(), type, idxsize, indexlen);
        throwEx(ex);
    }

    public final void set(int type, int[] indexlen, short[] indices_exp) {
        int ex = NtvSet_e(getNtvPointer(), type, indexlen, indices_exp);
        throwEx(ex);
    }

    public final void setAppearance(Appearance appear) {
        // A null appearance is sent as 0, and the call has no status check, unlike
        // setGeometricShape just below.
        final int nptr = (appear != null) ? appear.getNtvPointer() : 0;
        NtvSetAppearance(getNtvPointer(), nptr);
    }

    public final void setGeometricShape(GeometricShape gshape) {
        final int nptr = (gshape != null) ? gshape.getNtvPointer() : 0;
        final int ex = NtvSetGeometricShape(getNtvPointer(), nptr);
        throwEx(ex);
    }

    /**
     * udata, offset and len reach native code unchanged; the range is not checked on the Java
     * side.
     */
    public final void setUserData(int num, int[] udata, int offset, int len) {
        int ex = NtvSetUserData(getNtvPointer(), num, udata, offset, len);
        throwEx(ex);
    }

    //////////////////////////////////////////////////
    // private
    //////////////////////////////////////////////////
    private native static int NtvFix(int nptr);

    private native static int NtvSetGeometricShape(int nptr, int gshape);

    private native static int NtvSetUserData(int nptr, int num, int[] udata, int offset, int len);

    private native static int NtvSet_e(int nptr, int type, int[] indexlen, short[] indices_exp);

    private native static int NtvSet_i(int nptr, int type, int idxsize, int[] indexlen);

    private native static boolean NtvIsConvertStrip(int nptr);

    private native static boolean NtvIsFix(int nptr);

    private native static int NtvCreate_e(int type, int vsize);

    private native static int NtvGetAppearance(int nptr);

    private native static int NtvGetGeometricShape(int nptr, int num);

    private native static int NtvGetIndexLengths(int nptr, int[] indexlen);

    private native static int NtvGetIndexType(int nptr);

    private native static int NtvGetIndices(int nptr, short[] indices_exp);

    private native static int NtvGetPolygonCount(int nptr);

    private native static int NtvGetUserData(int nptr, int num, int[] err);

    private native static void NtvSetAppearance(int nptr, int appear);

    private native static int NtvCreate_i(int nptr);

}
