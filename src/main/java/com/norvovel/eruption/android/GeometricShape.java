/*
 * Wraps a native collision shape (sphere, cylinder, capsule, box or coordinate-based sphere,
 * chosen by the type constants) behind an int handle kept by Object3D. The public constructors ask
 * native code for a new handle, either from an explicit center, size and radius or from vertex and
 * index buffers reduced to their own handles. The package-private constructor adopts an existing
 * handle instead. Shape queries and set call static natives with getNtvPointer(), and the Vector3D
 * getters fill a caller-supplied object and pass the returned status to throwEx. The node methods
 * required by NodeDeformerNode all forward to the underscore-prefixed Object3D helpers.
 */
package com.norvovel.eruption.android;

/**
 * 衝突判定用の形状データを表す GeometricShape クラス。
 */
public final class GeometricShape extends Object3D implements NodeDeformerNode {
    /**
     * スフィア形状を表す定数。
     */
    public final static int MCE_GEOMETRICSHAPE_TYPE_SPHERE = 1;
    /**
     * シリンダ形状を表す定数。
     */
    public final static int MCE_GEOMETRICSHAPE_TYPE_CYLINDER = 2;
    /**
     * カプセル形状を表す定数。
     */
    public final static int MCE_GEOMETRICSHAPE_TYPE_CAPSULE = 3;
    /**
     * ボックス形状を表す定数。
     */
    public final static int MCE_GEOMETRICSHAPE_TYPE_BOX = 4;
    /**
     * スフィア形状( 座標データスフィア) を表す定数。
     */
    public final static int MCE_GEOMETRICSHAPE_TYPE_SPHERE_AUTO = 5;
    /**
     * ノードに対して回転をしないことを表す定数。
     */
    public final static int MCE_ROTATE_TYPE_NONE = 1;
    /**
     * ノードに対して x 軸回転をすることを表す定数。
     */
    public final static int MCE_ROTATE_TYPE_X = 2;
    /**
     * ノードに対して z 軸回転をすることを表す定数。
     */
    public final static int MCE_ROTATE_TYPE_Z = 3;

    /**
     * @param nptr
     */
    GeometricShape(int nptr) {
        // Adopts a handle created elsewhere through setNtvPointer, whereas both public
        // constructors register theirs with setNtvPointerNoRef.
        setNtvPointer(nptr);
    }

    //////////////////////////////////////////////////
    // public
    //////////////////////////////////////////////////

    /**
     * 中心・サイズ・半径を指定して形状を生成するためのコンストラクタ。
     * 
     * @param type GeometricShape オブジェクトの形状を設定します。
     * @param center 形状の中心座標を設定します。
     * @param size 形状のサイズを設定します。
     * @param radius 形状の半径を設定します。
     */
    public GeometricShape(int type, Vector3D center, Vector3D size, float radius) {
        // The int from NtvCreate serves as both status and handle: it goes through throwEx before
        // it is stored.
        int nptr = NtvCreate(type, center, size, radius);
        throwEx(nptr);
        setNtvPointerNoRef(nptr);
    }

    /**
     * バッファから各種形状を生成するためのコンストラクタ。
     * 
     * @param type
     *            GeometricShape　オブジェクトの形状を設定します。
     * @param display
     *            表示に関する設定値です。
     * @param vb
     *            頂点データを保持する VertexBuffer オブジェクトを設定します。null の場合は 0 として渡されます。
     * @param ib
     *            IndexBuffer オブジェクトの配列を設定します。null の要素は 0 として渡されます。
     * @param radius
     *            形状の半径を設定します。
     */
    public GeometricShape(int type, int display, VertexBuffer vb, IndexBuffer[] ib, float radius) {
        // A null vertex buffer is passed as handle 0. A null ib array leaves ibptr null, and each
        // null element becomes 0, so for ib = {a, null, c} the native side gets {handle of a, 0,
        // handle of c}.
        int vbptr = vb != null ? vb.getNtvPointer() : 0;
        int[] ibptr = null;
        if (ib != null) {
            int len = ib.length;
            ibptr = new int[len];
            for (int i = 0; i < len; i++) {
                ibptr[i] = ib[i] != null ? ib[i].getNtvPointer() : 0;
            }
        }

        int nptr = NtvCreateFromBuffer(type, display, vbptr, ibptr, radius);
        throwEx(nptr);
        setNtvPointerNoRef(nptr);
    }

    /**
     * 形状のメッシュ表示を切り替えるメソッド。
     * 
     * @param show
     *            メッシュを表示する場合は true を設定します。
     */
    public final void showMesh(boolean show) {
        // The mesh flag here and the radius and shape-type getters below return no status, so
        // nothing in them reaches throwEx.
        NtvShowMesh(getNtvPointer(), show);
    }

    /**
     * 形状データの中心座標を取得するメソッド。
     */
    public final void getCenter(Vector3D center) {
        // The caller allocates center; the native call writes the coordinates into it and its
        // status is checked.
        int ex = NtvGetCenter(getNtvPointer(), center);
        throwEx(ex);
    }

    /**
     * 形状データの半径を取得するメソッド。
     */
    public final float getRadius() {
        return NtvGetRadius(getNtvPointer());
    }

    /**
     * GeometricShape　オブジェクトの形状を取得するメソッド。
     */
    public final int getShapeType() {
        return NtvGetShapeType(getNtvPointer());
    }

    /**
     * 形状データのサイズを取得するメソッド。
     */
    public final void getSize(Vector3D size) {
        int ex = NtvGetSize(getNtvPointer(), size);
        throwEx(ex);
    }

    /**
     * Same contract as getCenter, filling the caller's vector and checking the status, but through
     * the world-space native query.
     */
    public final void getWorldCenter(Vector3D center) {
        int ex = NtvGetWorldCenter(getNtvPointer(), center);
        throwEx(ex);
    }

    // ワールド座標系での半径
    public final float getWorldRadius() {
        return NtvGetWorldRadius(getNtvPointer());
    }

    // ワールド座標系でのサイズ
    public final void getWorldSize(Vector3D size) {
        int ex = NtvGetWorldSize(getNtvPointer(), size);
        throwEx(ex);
    }

    // Node
    public final void addSiblingNode(NodeDeformerNode node, Transform before) {
        // From here the node operations add no logic of their own; each delegates to the matching
        // protected helper in Object3D with the same arguments.
        super._addSiblingNode(node, before);
    }

    public final NodeDeformer getParent() {
        return super._getParent();
    }

    public final int getParentIndex() {
        return super._getParentIndex();
    }

    public final void getToWorldTransform(Transform trans) {
        super._getToWorldTransform(trans);
    }

    public final void getTransform(Transform trans) {
        super._getTransform(trans);
    }

    public final boolean isVisible() {
        return super._isVisible();
    }

    public final void mulScale(Vector3D scale) {
        super._mulScale(scale);
    }

    public final void removeFromParent() {
        super._removeFromParent();
    }

    public final void resetTransform() {
        super._resetTransform();
    }

    /**
     * Replaces center, size and radius in one native call; all three go over together, so changing
     * one means supplying the others as well.
     */
    public final void set(Vector3D center, Vector3D size, float radius) {
        int ex = NtvSet(getNtvPointer(), center, size, radius);
        throwEx(ex);
    }

    public final void setIdentity() {
        super._setIdentity();
    }

    /**
     * The rotation type is handed on unchanged to Object3D; nothing here checks it against the
     * MCE_ROTATE_TYPE constants.
     */
    public final void setRotateEuler(
            int type,
            Vector3D euler) {
        super._setRotateEuler(type, euler);
    }

    public final void setTransform(Transform trans) {
        super._setTransform(trans);
    }

    public final void setTranslate(Vector3D trans) {
        super._setTranslate(trans);
    }

    public final void setVisible(boolean visible) {
        super._setVisible(visible);
    }

    //////////////////////////////////////////////////
    // private
    //////////////////////////////////////////////////
    private native static void NtvShowMesh(int nptr, boolean flag);

    /**
     * Vector3D arguments are declared as Object in these natives, so their type is not enforced at
     * this boundary.
     */
    private native static int NtvGetCenter(int nptr, Object center);

    private native static float NtvGetRadius(int nptr);

    private native static int NtvGetShapeType(int nptr);

    private native static int NtvGetSize(int nptr, Object size);

    private native static int NtvGetWorldCenter(int nptr, Object center);

    private native static float NtvGetWorldRadius(int nptr);

    private native static int NtvGetWorldSize(int nptr, Object size);

    private native static int NtvSet(int nptr, Object center, Object size, float radius);

    private native static int NtvCreate(int type, Object center, Object size, float radius);

    private native static int NtvCreateFromBuffer(int type, int display, int vb, int[] ib, float radius);

}
