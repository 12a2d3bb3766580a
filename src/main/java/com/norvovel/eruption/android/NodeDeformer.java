/*
 * Wraps a native node deformer that holds nodes in numbered slots, each with an offset transform
 * and a visibility flag. A node is accepted only if it is a NodeDeformerNode that is also an
 * Object3D, because only its native handle can be passed on. Status comes back either as a return
 * code or, for getTransformIndex and isVisible, through the shared Eruption.ex array, and throwEx
 * turns it into an exception.
 */
package com.norvovel.eruption.android;

public final class NodeDeformer extends Animatable {

    public NodeDeformer(int ptr) {
        // This is true only while Object3D.createInstance is wrapping an existing native object,
        // so ptr is a handle to reference. Otherwise ptr goes to NtvCreate, and the new handle is
        // stored without an extra reference.
        if (Eruption.isLocal()) {
            setNtvPointer(ptr);
        } else {
            ptr = NtvCreate(ptr);
            throwEx(ptr);
            setNtvPointerNoRef(ptr);
        }
    }

    public final void addNode(NodeDeformerNode node, int slot, Transform ofst) {
        int ptr = 0;
        if (node != null) {
            if (node instanceof Object3D) {
                ptr = ((Object3D) node).getNtvPointer();
            } else {
                // Code 1 raises the shared IllegalArgumentException, so a node that is not an
                // Object3D is rejected before any native call.
                throwEx(1);
            }
        }
        throwEx(NtvAddNode(getNtvPointer(), ptr, slot, ofst));
    }

    public final NodeDeformerNode getNode(int slot) {
        int ptr = NtvGetNode(getNtvPointer(), slot);
        throwEx(ptr);

        return (NodeDeformerNode) (getLocalRef(ptr));
    }

    public final int getNodeNum() {
        return NtvGetNodeNum(getNtvPointer());
    }

    public final TransformTree getRefTransformTree() {
        int ptr = NtvGetRefTransformTree(getNtvPointer());

        return (TransformTree) (getLocalRef(ptr));
    }

    public final int getTransformIndex(int slot) {
        // Eruption.ex is a shared slot for the error code. It is cleared first so that an old code
        // cannot be thrown after a successful call, and it is read straight after the call.
        Eruption.ex[0] = 0;
        int ret = NtvGetTransformIndex(this.getNtvPointer(), slot, Eruption.ex);
        throwEx(Eruption.ex[0]);

        return ret;
    }

    public final boolean isVisible(int slot) {
        Eruption.ex[0] = 0;
        boolean ret = NtvIsVisible(this.getNtvPointer(), slot, Eruption.ex);
        throwEx(Eruption.ex[0]);

        return ret;
    }

    public final void removeNode(int slot) {
        throwEx(NtvRemoveNode(getNtvPointer(), slot));
    }

    public final void setNode(int slot, NodeDeformerNode node, int visible,
                              Transform ofst) {
        int ptr = 0;
        if (node != null) {
            if (node instanceof Object3D) {
                ptr = ((Object3D) node).getNtvPointer();
            } else {
                throwEx(1);
            }
        }
        throwEx(NtvSetNode(getNtvPointer(), slot, ptr, visible, ofst));
    }

    public final void setVisible(int slot, boolean visible) {
        throwEx(NtvSetVisible(getNtvPointer(), slot, visible));
    }

    public static final boolean isNode(Object o) {
        int ptr = 0;
        // Anything that is null or not an Object3D is tested as handle 0; a disposed Object3D
        // makes getNtvPointer throw IllegalStateException.
        if (o != null && o instanceof Object3D) {
            ptr = ((Object3D) o).getNtvPointer();
        }

        return NtvIsNode(ptr);
    }

    private static native int NtvAddNode(int ntv, int ntvNode, int visible,
                                         Object ofst);

    private static native int NtvCreate(int ntv);

    private static native int NtvGetNode(int ntv, int slot);

    private static native int NtvGetNodeNum(int ntv);

    private static native int NtvGetRefTransformTree(int ntv);

    private static native int NtvGetTransformIndex(int ntv, int slot, int[] ex);

    private static native boolean NtvIsNode(int ptr);

    private static native boolean NtvIsVisible(int ntv, int slot, int[] ex);

    private static native int NtvRemoveNode(int ntv, int slot);

    private static native int NtvSetNode(int ntv, int slot, int ntvNode,
                                         int visible, Object ofst);

    private static native int NtvSetVisible(int ntv, int slot, boolean visible);
}
