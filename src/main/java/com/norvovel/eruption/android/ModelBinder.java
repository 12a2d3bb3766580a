/*
 * Wraps a native model binder behind an int handle. It is built in one of three ways: from a
 * figure, from a target region with a table of rectangles, or from a position vertex buffer with
 * an index buffer. Each method passes the handle to a static native call and hands the returned
 * status to throwEx, which raises it as an exception. Null Java arguments are sent as handle 0,
 * and most settings are addressed per stage.
 */
package com.norvovel.eruption.android;

final class ModelBinder extends Object3D {

    public static final int MCE_MAX_STAGE_NUM = 8;
    public static final int MCE_MODEL_BINDER_FIGURE = 1;
    public static final int MCE_MODEL_BINDER_RECT = 3;
    public static final int MCE_MODEL_BINDER_UNDEF = 0;
    public static final int MCE_MODEL_BINDER_VERTEX = 2;

    /**
     * Object3D.createInstance uses this for class type 32 to wrap an existing native object;
     * setNtvPointer takes one extra native reference, which dispose later releases.
     */
    ModelBinder(int ptr) {
        setNtvPointer(ptr);
    }

    public ModelBinder(Figure srcFigure, int stage) {
        int ptr = NtvCreate_f((srcFigure != null) ? srcFigure.getNtvPointer()
                : 0,
                stage);
        // Native create returns either an error code from 1 to 9, which throwEx raises, or a
        // handle. The handle is stored without NtvRef, so the reference that creation hands back
        // is the one dispose releases.
        throwEx(ptr);
        setNtvPointerNoRef(ptr);
    }

    public ModelBinder(RegionI tgtRegion, RegionF[] rgnTbl, float distance,
                       int ctex_width, Appearance appear, int stage) {
        // The region and the rectangle table go to native code as Java objects, while the
        // appearance goes as its handle.
        int ptr = NtvCreate_r(tgtRegion, rgnTbl, distance, ctex_width,
                (appear != null) ? appear.getNtvPointer()
                        : 0,
                stage);
        throwEx(ptr);
        setNtvPointerNoRef(ptr);
    }

    public ModelBinder(VertexBuffer posVtxBuffer, IndexBuffer idxBuffer,
                       int stage) {
        int ptr = NtvCreate_v((posVtxBuffer != null) ? posVtxBuffer.getNtvPointer()
                : 0,
                (idxBuffer != null) ? idxBuffer.getNtvPointer()
                        : 0,
                stage);
        throwEx(ptr);
        setNtvPointerNoRef(ptr);
    }

    public final void bindTexture(TextureTable texTbl) {
        throwEx(NtvBindTexture(getNtvPointer(),
                (texTbl != null) ? texTbl.getNtvPointer()
                        : 0));
    }

    public final int findTargetTexture(int stage, int material, Object3D[] arrayRet) {
        // lout is sized to the caller's array, so native code can report more matches than fit:
        // with ret 5 and an array of 3, only three wrappers are filled but 5 is still returned.
        // Passing null asks only for the count.
        int[] lout = (arrayRet != null) ? (new int[arrayRet.length]) : null;
        int ret = NtvFindTargetTexture(getNtvPointer(), stage, material, lout);
        if (arrayRet != null) {
            for (int i = 0; i < ret && i < arrayRet.length; i++) {
                // getLocalRef gives null for any value below 10, so an empty slot becomes null.
                arrayRet[i] = getLocalRef(lout[i]);
                lout[0] = 0;
            }
        }

        return ret;
    }

    public final Figure getFigure() {
        // There is no throwEx here, so an error code or 0 from native code comes back as null
        // through getLocalRef.
        int ptr = NtvGetFigure(getNtvPointer());

        return (Figure) (getLocalRef(ptr));
    }

    public final int getType() {
        return NtvGetType(getNtvPointer());
    }

    public final void setOffsetFrame(int stage, float frame) {
        throwEx(NtvSetOffsetFrame(getNtvPointer(), stage, frame));
    }

    public final void setOffsetTransform(int stage, Transform ofst) {
        throwEx(NtvSetOffsetTransform(getNtvPointer(), stage, ofst));
    }

    public final void setStageAppearance(int stage, int group, Appearance appear) {
        throwEx(NtvSetStageAppearance(getNtvPointer(), stage, group,
                (appear != null) ? appear.getNtvPointer() : 0));
    }

    public final void setStageEnable(int stage, boolean enable) {
        throwEx(NtvSetStageEnable(getNtvPointer(), stage, enable));
    }

    public final void setStageTargetTexture(int stage, Object3D target) {
        throwEx(NtvSetStageTargetTexture(getNtvPointer(), stage,
                (target != null) ? target.getNtvPointer() : 0));
    }

    private static native int NtvCreate_f(int ntvF, int stage);

    private static native int NtvCreate_r(Object srcRegion, Object[] dstRects,
                                          float factor, int texSize, int appearance, int stage);

    private static native int NtvCreate_v(int srcPos16VB, int idxIB, int stage);

    private static native int NtvBindTexture(int ntv, int ntvTT);

    private static native int NtvFindTargetTexture(int ntv, int stage,
                                                   int material, int[] ntvTarget);

    private static native int NtvGetFigure(int ntv);

    private static native int NtvGetType(int ntv);

    private static native int NtvSetOffsetFrame(int ntv, int stage, float offset);

    private static native int NtvSetOffsetTransform(int ntv, int stage, Object offset);

    private static native int NtvSetStageAppearance(int ntv, int stage,
                                                    int visible, int ntvApr);

    private static native int NtvSetStageEnable(int ntv, int stage, boolean enable);

    private static native int NtvSetStageTargetTexture(int ntv, int stage, int ntvTgt);
}
