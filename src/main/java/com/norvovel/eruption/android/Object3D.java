/*
 * Base for the Java wrappers of native 3D objects. It holds one int handle, counts native
 * references through NtvRef and NtvUnref, and turns native status codes into exceptions. Native
 * calls return either a small error code from 1 to 9 or a handle; throwEx raises the code, and
 * getLocalRef turns a handle into a new wrapper through createInstance, which picks the subclass
 * from the native class type. The underscore-prefixed node methods mirror NodeDeformerNode, and a
 * disposed wrapper (handle 0) rejects every call that needs its handle.
 */
package com.norvovel.eruption.android;

import java.io.IOException;

public abstract class Object3D {

    /**
     * These values match the numbers createInstance switches on, for example 0xD (13) for an
     * action and 32 for a model binder.
     */
    public static final int MCE_CLASS_TYPE_ACTION = 0xD;
    public static final int MCE_CLASS_TYPE_ACTIONCONTROLLER = 0x12;
    public static final int MCE_CLASS_TYPE_ACTIONTABLE = 0xE;
    public static final int MCE_CLASS_TYPE_APPEARANCE = 0xF;
    public static final int MCE_CLASS_TYPE_BONE = 0x13;
    public static final int MCE_CLASS_TYPE_BONEDEFORMER = 7;
    public static final int MCE_CLASS_TYPE_CAMERA = 0x10;
    public static final int MCE_CLASS_TYPE_EFFECTSOURCE = 0x15;
    public static final int MCE_CLASS_TYPE_FIGURE = 10;
    public static final int MCE_CLASS_TYPE_GEOMETRICSHAPE = 0x16;
    public static final int MCE_CLASS_TYPE_GRAPHICS3D = 2;
    public static final int MCE_CLASS_TYPE_INDEXBUFFER = 4;
    public static final int MCE_CLASS_TYPE_INTERSECTIONATTRIBUTES = 0x19;
    public static final int MCE_CLASS_TYPE_LIGHT = 0x11;
    public static final int MCE_CLASS_TYPE_MORPHDEFORMER = 9;
    public static final int MCE_CLASS_TYPE_NODEDEFORMER = 8;
    public static final int MCE_CLASS_TYPE_OBJECT3D = 1;
    public static final int MCE_CLASS_TYPE_PARTICLE = 0x14;
    public static final int MCE_CLASS_TYPE_TEXTURE = 11;
    public static final int MCE_CLASS_TYPE_TEXTURETABLE = 12;
    public static final int MCE_CLASS_TYPE_TRACKBALL = 0x1b;
    public static final int MCE_CLASS_TYPE_TRANSFORMTREE = 5;
    public static final int MCE_CLASS_TYPE_VERTEXBUFFER = 3;
    static final int MCE_CLASS_TYPE_CUBETEXTURE = 0x1f;
    static final int MCE_CLASS_TYPE_MODELBINDER = 32;
    static final int MCE_CLASS_TYPE_RENDERPATH = 33;
    static final int MCE_CLASS_TYPE_SHADERPROGRAM = 0x1d;
    static final int MCE_CLASS_TYPE_SHADERPROGRAMINFO = 30;
    static final int MCE_MAX_OBJECT_NAME_LENGTH = 8;
    /**
     * Error codes index into exs: code 2 throws the preallocated NullPointerException, code 5
     * throws oom instead, and code 7 is left to throwIOE.
     */
    static final int ERP_ArithmeticException = 6;
    /**
     * Set to exs.length (10) in the static block; getLocalRef treats any value below it as a code,
     * not a handle.
     */
    static final int ERP_EXS_LENGTH;
    static final int ERP_IOException = 7;
    static final int ERP_IllegalArgumentException = 1;
    static final int ERP_IllegalDataException = 8;
    static final int ERP_IllegalStateException = 4;
    static final int ERP_IndexOutOfBoundsException = 3;
    static final int ERP_NoException = 0;
    static final int ERP_NotEnoughMemory = 5;
    static final int ERP_NullPointerException = 2;
    static final int ERP_UnsupportedOperationException = 9;
    private static final RuntimeException[] exs;
    private static final Error oom;

    static {
        // One instance per code is built once and rethrown every time, so each throw carries the
        // stack trace captured here. The null slots are codes 0, 5 and 7, which throwEx never
        // reaches through exs.
        exs = (new RuntimeException[] { //
                null, //
                new IllegalArgumentException(), //
                new NullPointerException(), //
                new IndexOutOfBoundsException(), //
                new IllegalStateException(), //
                null, //
                new ArithmeticException(), //
                null, //
                new IllegalDataException(), //
                new UnsupportedOperationException()
        });
        oom = new OutOfMemoryError();
        ERP_EXS_LENGTH = exs.length;
    }

    /**
     * The native handle, which is 0 when never set or after dispose; it also serves as the hash
     * code and the equality key.
     */
    private int ptr = 0;

    /**
     * Releases this wrapper's native reference once; later calls, and finalize after an explicit
     * dispose, do nothing because ptr is 0.
     */
    public void dispose() {
        if (ptr != 0) {
            NtvUnref(ptr);
            ptr = 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Reads ptr directly, which is 0 for a disposed wrapper.
        return (obj instanceof Object3D) && (ptr == ((Object3D) obj)
                .ptr);
    }

    @Override
    protected void finalize() throws Throwable {
        // dispose runs first, and super.finalize still runs if it throws.
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    public final int findObject3D(int type, int name, Object3D[] arrayRet) {
        // Works like ModelBinder.findTargetTexture: at most arrayRet.length wrappers are filled,
        // but the full native count is returned, and null asks only for the count.
        int[] lout = (arrayRet != null) ? (new int[arrayRet.length]) : null;
        int ret = NtvFindObject3D_a(getNtvPointer(), type, name, lout);
        if (arrayRet != null) {
            for (int i = 0; i < ret && i < arrayRet.length; i++) {
                arrayRet[i] = getLocalRef(lout[i]);
                lout[0] = 0;
            }
        }

        return ret;
    }

    public final Object3D findObject3D(int type, int name) {
        // There is no throwEx here, so an error code or 0 gives null.
        int ptr = NtvFindObject3D(getNtvPointer(), type, name);

        return getLocalRef(ptr);
    }

    final Object3D findObject3D(int type, String name) {
        // The length goes to native code separately; a null name is sent with length 0.
        int length = (name != null) ? name.length() : 0;

        return getLocalRef(NtvFindObject3D_n(getNtvPointer(), type, name, length));
    }

    public final int getClassType() {
        return NtvGetClassType(getNtvPointer());
    }

    public final int getUserId() {
        return NtvGetUserId(getNtvPointer());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: wrappers of the same native object share a hash, and all
        // disposed wrappers hash to 0.
        return ptr;
    }

    public boolean isDisposed() {
        return ptr == 0;
    }

    public final boolean isRenderEnable() {
        return NtvIsRenderEnable(getNtvPointer());
    }

    /**
     * Unlike the node setters, this returns no status, so nothing can be thrown after the native
     * call.
     */
    public final void setRenderEnable(boolean enable) {
        NtvSetRenderEnable(getNtvPointer(), enable);
    }

    public final void setUserId(int userId) {
        NtvSetUserId(getNtvPointer(), userId);
    }

    final void _addSiblingNode(NodeDeformerNode node, Transform offset) {
        int ptr = 0;
        if (node != null) {
            if (node instanceof Object3D) {
                ptr = ((Object3D) node).getNtvPointer();
            } else {
                // Code 1 raises IllegalArgumentException for a node that is not an Object3D.
                throwEx(1);
            }
        }
        throwEx(NtvAddSiblingNode(getNtvPointer(), ptr, offset));
    }

    final NodeDeformer _getParent() {
        int ptr = NtvGetParent(getNtvPointer());
        // Unlike findObject3D, an error code from NtvGetParent is thrown before wrapping; 0 still
        // gives null.
        throwEx(ptr);

        return (NodeDeformer) (getLocalRef(ptr));
    }

    final int _getParentIndex() {
        // Uses the same clear, call, check order on the shared Eruption.ex as NodeDeformer.
        Eruption.ex[0] = 0;
        int ret = NtvGetParentIndex(this.getNtvPointer(), Eruption.ex);
        throwEx(Eruption.ex[0]);

        return ret;
    }

    final void _getToWorldTransform(Transform trnsRet) {
        throwEx(NtvGetToWorldTransform(getNtvPointer(), trnsRet));
    }

    final void _getTransform(Transform trnsRet) {
        throwEx(NtvGetTransform(getNtvPointer(), trnsRet));
    }

    final boolean _isVisible() {
        Eruption.ex[0] = 0;
        boolean ret = NtvIsVisible(this.getNtvPointer(), Eruption.ex);
        throwEx(Eruption.ex[0]);

        return ret;
    }

    final void _mulScale(Vector3D scale) {
        throwEx(NtvMulScale(getNtvPointer(), scale));
    }

    final void _removeFromParent() {
        throwEx(NtvRemoveFromParent(getNtvPointer()));
    }

    final void _resetTransform() {
        throwEx(NtvResetTransform(getNtvPointer()));
    }

    final void _setIdentity() {
        throwEx(NtvSetIdentity(getNtvPointer()));
    }

    final void _setRotateEuler(int order, Vector3D rot) {
        throwEx(NtvSetRotateEuler(getNtvPointer(), order, rot));
    }

    final void _setTransform(Transform trns) {
        throwEx(NtvSetTransform(getNtvPointer(), trns));
    }

    final void _setTranslate(Vector3D trans) {
        throwEx(NtvSetTranslate(getNtvPointer(), trans));
    }

    final void _setVisible(boolean visible) {
        throwEx(NtvSetVisible(getNtvPointer(), visible));
    }

    static final Object3D createInstance(int ntv) {
        Object3D ret = null;
        // Sets the flag that NodeDeformer's int constructor checks, so it wraps ntv instead of
        // creating a new native object; the int constructors of ModelBinder and MorphDeformer take
        // a reference through setNtvPointer.
        Eruption.setLocal();
        // Each call builds a new wrapper, so two lookups of one object give distinct but equal
        // instances. A class type with no case, such as 1 or 2, leaves ret null.
        switch (NtvGetClassType(ntv)) {
            case 3:
                ret = new VertexBuffer(ntv);
                break;

            case 4:
                ret = new IndexBuffer(ntv);
                break;

            case 5:
                ret = new TransformTree(ntv);
                break;

            case 7:
                ret = new BoneDeformer(ntv);
                break;

            case 8:
                ret = new NodeDeformer(ntv);
                break;

            case 9:
                ret = new MorphDeformer(ntv);
                break;

            case 10:
                ret = new Figure(ntv);
                break;

            case 11:
                ret = new Texture(ntv);
                break;

            case 12:
                ret = new TextureTable(ntv);
                break;

            case 13:
                ret = new Action(ntv);
                break;

            case 14:
                ret = new ActionTable(ntv);
                break;

            case 15:
                ret = new Appearance(ntv);
                break;

            case 16:
                ret = new Camera(ntv);
                break;

            case 17:
                ret = new Light(ntv);
                break;

            case 18:
                ret = new ActionController(ntv);
                break;

            case 19:
                ret = new Bone(ntv);
                break;

            case 20:
                ret = new Particle(ntv);
                break;

            case 21:
                ret = new EffectSource(ntv);
                break;

            case 22:
                ret = new GeometricShape(ntv);
                break;

            case 25:
                ret = new IntersectionAttributes(ntv);
                break;

            case 27:
                ret = new TrackBall(ntv);
                break;

            case 29:
                ret = new ShaderProgram(ntv);
                break;

            case 30:
                ret = new ShaderProgramInfo(ntv);
                break;

            case 31:
                ret = new CubeTexture(ntv);
                break;

            case 32:
                ret = new ModelBinder(ntv);
                break;

            case 33:
                ret = new RenderPath(ntv);
                break;
        }
        // Cleared again so that a later public new NodeDeformer(int) takes the NtvCreate path.
        Eruption.resetLocal();

        return ret;
    }

    static final Object3D getLocalRef(int ntv) {
        // For example, 0 or a code such as 3 gives null without throwing, while a handle of 10 or
        // more is wrapped.
        return (ntv < ERP_EXS_LENGTH) ? null : createInstance(ntv);
    }

    static final void throwEx(int ntv) {
        // Values at or below 0, and anything at 10 or above, count as success, which lets a handle
        // pass without throwing. For example, 4 throws IllegalStateException and 5 throws
        // OutOfMemoryError.
        if (ntv <= 0 || ntv >= exs.length) {
            return;
        }

        if (ntv == ERP_NotEnoughMemory) {
            throw oom;
        }

        if (ntv == ERP_IOException) {
            // IO errors are left to throwIOE
            return;
        }

        throw exs[ntv];
    }

    static final void throwIOE(int errNtv) throws IOException {
        // Pairs with throwEx, which ignores code 7, so an operation that can fail with IO has to
        // pass its code here as well to get a fresh IOException.
        if (errNtv == ERP_IOException) {
            throw new IOException();
        }
    }

    final int getNtvPointer() {
        // Instance methods fetch the handle here, so using a disposed or never-set wrapper throws
        // the shared IllegalStateException.
        if (ptr == 0) {
            throw exs[ERP_IllegalStateException];
        } else {
            return ptr;
        }
    }

    final void setNtvPointer(int pointer) {
        // Takes one native reference for this wrapper, which dispose later drops.
        NtvRef(pointer);
        this.ptr = pointer;
    }

    final void setNtvPointerNoRef(int pointer) {
        // For handles fresh from a native create, whose reference this wrapper now owns without
        // taking another.
        this.ptr = pointer;
    }

    private static native int NtvAddSiblingNode(int ntv, int ntvNode,
                                                Object ofst);

    private static native int NtvFindObject3D(int ntv, int type, int name);

    private static native int NtvFindObject3D_a(int ntv, int type, int name,
                                                int[] ntvRet);

    private static native int NtvFindObject3D_n(int ntv, int type, String name,
                                                int length);

    static native int NtvGetClassType(int ptr);

    private static native int NtvGetParent(int ntv);

    private static native int NtvGetParentIndex(int ntv, int[] ex);

    private static native int NtvGetToWorldTransform(int ntv, Object trnsRet);

    private static native int NtvGetTransform(int ntv, Object trnsRet);

    private static native int NtvGetUserId(int ptr);

    private static native boolean NtvIsRenderEnable(int ntv);

    private static native boolean NtvIsVisible(int ntv, int[] ex);

    private static native int NtvMulScale(int ntv, Object scale);

    static native void NtvRef(int ptr);

    private static native int NtvRemoveFromParent(int ntv);

    private static native int NtvResetTransform(int ntv);

    private static native int NtvSetIdentity(int ntv);

    private static native void NtvSetRenderEnable(int ptr, boolean renderEnable);

    private static native int NtvSetRotateEuler(int ntv, int order, Object rot);

    private static native int NtvSetTransform(int ntv, Object trns);

    private static native int NtvSetTranslate(int ntv, Object trans);

    private static native void NtvSetUserId(int ptr, int userId);

    private static native int NtvSetVisible(int ntv, boolean visible);

    static native void NtvUnref(int ptr);

    private static native String NtvGetObjectName(int ntv, int[] ex);

    /**
     * Reports errors through exRet instead of throwing, so the caller has to check it.
     */
    final String getObjectName(int[] exRet) {
        return NtvGetObjectName(getNtvPointer(), exRet);
    }

    private static native int NtvSetObjectName(int ntv, String name, int length);

    final void setObjectName(String string) {
        // A null name is sent with length 0, as in findObject3D(String).
        int length = 0;

        if (string != null) length = string.length();
        throwEx(NtvSetObjectName(getNtvPointer(), string, length));
    }

}
