/*
 * Wraps a native morph deformer built from a set of target vertex buffers, and exposes the target
 * count, each target buffer and the blend weights.
 */
package com.norvovel.eruption.android;

public final class MorphDeformer extends Animatable {

    public static final int MCE_TARGET_MAX = 4;

    MorphDeformer(int ptr) {
        setNtvPointer(ptr);
    }

    public MorphDeformer(VertexBuffer[] tgtVertexBuffer) {
        // A null array is passed on as null, and null entries become handle 0; the Java side does
        // not check the length against MCE_TARGET_MAX.
        int[] ntvVB_A = null;
        if (tgtVertexBuffer != null) {
            int length = tgtVertexBuffer.length;
            ntvVB_A = new int[length];
            for (int i = 0; i < length; i++) {
                ntvVB_A[i] = (tgtVertexBuffer[i] != null) ? tgtVertexBuffer[i].getNtvPointer()
                        : 0;
            }
        }

        int ntv = NtvCreate(ntvVB_A);
        throwEx(ntv);
        setNtvPointerNoRef(ntv);
    }

    public final VertexBuffer getTargetBuffer(int target) {
        int ptr = NtvGetTargetBuffer(getNtvPointer(), target);
        throwEx(ptr);

        // After throwEx, any value still below 10, such as 0, gives null instead of a wrapper.
        return (VertexBuffer) (getLocalRef(ptr));
    }

    public final int getTargetNum() {
        return NtvGetTargetNum(getNtvPointer());
    }

    public final void setWeight(float[] weight) {
        throwEx(NtvSetWeight(getNtvPointer(), weight));
    }

    private static native int NtvCreate(int[] ntvVB_A);

    private static native int NtvGetTargetBuffer(int ntv, int index);

    private static native int NtvGetTargetNum(int ntv);

    private static native int NtvSetWeight(int ntv, float[] ws);
}
