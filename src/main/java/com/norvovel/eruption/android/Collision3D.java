package com.norvovel.eruption.android;

/**
 * 当り判定に関する汎用関数群を提供します。
 */
public final class Collision3D {
// no constructor
/*
 ***************************************************************
 * コンストラクタ・static変数・フィールド
 ***************************************************************
 */
    /**
     * ディフォーマに、{@link NodeDeformer}が登録されていないことを表します。
     */
    public static final int MCE_ISHIT_NOT_NODEDEFORMER_GS = 0x00000001;
    /**
     * {@link Figure}に、図形要素として{@link GeometricShape}が登録されていないことを表します。
     */
    public static final int MCE_ISHIT_NOT_FIGURE_GS = 0x00000002;
    /**
     * {@link Figure}に登録された対象が、{@link IndexBuffer}を切り替えるものであることを表します。
     */
    public static final int MCE_ISHIT_NOT_INDEXBUFFER_GS = 0x00000004;
/*
 ***************************************************************
 * private ネイティブメソッド
 ***************************************************************
 */
    private static native int NtvGetDrawRegion(
	int pointer, Object tr, int topParent, Object r);
    private static native boolean NtvIsHitGeometricShapeToGeometricShape(
	int pointerS1, int pointerS2, Object tr0, Object tr1, boolean[] outResult, int[] ex);

    private static native boolean NtvIsHitGeometricShapeToGeometricShapeInFigure(
	int pointerS, int pointerFigure, Object tr0, Object tr1,
	int[] outResultGeometricShapes, int[] dimension, int evalIndex, int[] ex);

    private static native boolean NtvIsHitRayToGeometricShape(
	Object pos, Object vel, int pointerS, Object tr, Object outResult, int[] ex);

    private static native boolean NtvIsHitRayToGeometricShapeInFigure(
	Object pos, Object vel, int pointerFigure, Object tr,
	int[] outResultGeometricShapes, int[] dimension, int evalIndex, int[] ex);

    private static native boolean NtvIsHitTriangleToGeometricShape(
	Object p0, Object p1, Object p2, int pointerS, Object tr, int[] ex);

    private static native boolean NtvIsHitTriangleToGeometricShapeInFigure(
	Object p0, Object p1, Object p2, int pointerFigure, Object tr,
	int[] outResultGeometricShapes, int[] dimension, int evalIndex, int[] ex);

    private static native boolean NtvIsInViewVolume(
	int pointer_f, Object tr_f, int pointer_c, Object tr_c,
	int[] outResultIndexBuffers, int[] dimension, int evalIndex, int[] ex);
    private static native boolean NtvIsInViewVolume_at(
	int pointer_f, Object tr_f, int pointer_c, Object scale,
        Object clip_near, Object clip_far, int[] outResultIndexBuffers, int[] dimension, int evalIndex, int[] ex);
    private static native boolean NtvIsInViewVolume_vb(
	int pointer_vb, int pointer_ib, Object tr, int pointer_c,
        Object tr_c, int evalIndex, int[] ex);
    private static native boolean NtvIsInViewVolume_vb_at(
	int pointer_vb, int pointer_ib, Object tr, int pointer_c,
        Object scale, Object clip_near, Object clip_far, int evalIndex, int[] ex);
/*
 ***************************************************************
 * メソッド(MCAPIと対応)
 ***************************************************************
 */
    /**
     * <b>{@code figure}</b>で表現される<br>
     * シーングラフ(以下グラフ)において、<b>{@code tr}</b>と同じ空間(ワールド定義空間) 定義の
     * 矩型で表現された描画領域を取得します。<br>
     * <b>{@code figure}</b>で指定されたグラフに、
     * {@link Light}が存在する場合、出力は無限大(w<0)となります。

     * @param figure グラフのトップノード
     * @param tr トップノードのワールド要素
     * @param graphics3d 計算に必要な描画情報
     * @param retRegion 描画領域
     */
    public static final void getDrawRegion(Figure figure, Transform tr, Graphics3D graphics3d,
	RegionI retRegion) {
	// A null figure or graphics3d is passed as pointer 0. The native status decides whether an
	// exception is thrown.
	Object3D.throwEx(NtvGetDrawRegion(
	    (figure != null)?figure.getNtvPointer():0,tr,
	    graphics3d != null?graphics3d.getNtvPointer():0,retRegion));
    }
    /**
     * 自身の<b>{@code shape}</b>を評価対象の<b>{@code figure}</b>に、
     * 世界(ワールド座標系の値ではない)座標を考慮して当り判定します。<br>
     * <b>{@code figure}</b>が持つ図形要素は1度のディスプレイリスト記録毎に登録され、
     * ディスプレイリスト批評価時に反映されます。<br>
     * <b>{@code shape}</b>に{@link Figure}が設定された場合、エラー({@link MCException#ILLEGAL_ARGUMENT})
     * を返ります。
     * @param shape 確認対象の{@link GeometricShape}
     * @param figure 確認対象となる{@link Figure}
     * @param tr0 <b>{@code shape}</b>のワールド座標変換
     * @param tr1 <b>{@code figure}</b>のワールド座標変換
     * @param retShapes 描画を担当したすべての{@link GeometricShape}
     * @param retShapeNum <b>{@code retShapes}</b>の要素数。
     * <br>返り値が{@code false}の場合、
     * {@link MCException#hasObject}メソッドの返り値の回数だけ再取得がされます。
     * @param evalIndex <b>{@code figure}</b>の評価範囲。<br>
     * 範囲外を指定した場合無効(処理スキップ)となります。<br>
     * &nbsp;0:評価対象外<br>
     * &nbsp;1以上:評価対象範囲(包括的)<br>
     * &nbsp;-1:上限無<br>
     * @return 当り判定結果
     */
    public static final boolean isHit(
	GeometricShape shape, Figure figure, Transform tr0, Transform tr1,
	GeometricShape[] retShapes, int[] retShapeNum, int evalIndex) {
	int p0 = 0;
	// Null inputs become pointer 0, and errors are reported through Eruption.ex rather than thrown
	// here.
	if(shape != null) p0 = shape.getNtvPointer();
	int p1 = 0;
	if(figure != null) p1 = figure.getNtvPointer();
	int[] ret = null;
	int k = 0;
	// ret mirrors the caller's array length, and k keeps that length for bounds checks. A null
	// retShapes passes a null array to the native side.
	if(retShapes != null) ret = new int[k=retShapes.length];
	// 番兵作成
	Eruption.ex[0] = 0;
	// The boolean return is the hit result, so the error code comes back in the shared
	// Eruption.ex[0], which is cleared just before the call.
	boolean gb = NtvIsHitGeometricShapeToGeometricShapeInFigure(
	    p0, p1, tr0, tr1, ret, retShapeNum, evalIndex, Eruption.ex);
	// 例外処理
	Object3D.throwEx(Eruption.ex[0]);
	if(ret != null) {
            // 余った部分のreleaseを省略
            int max = retShapeNum!=null?retShapeNum[0]:k;
            // The copy stops at the smallest of retShapeNum[0], k, or the first 0 pointer.
            // Example: with k=4, retShapeNum[0]=6 and ret={a,b,0,0}, only two entries are written.
            // Later entries of retShapes are left unchanged.
            for(int i = 0;i < max && i < k && ret[i] != 0;i++) {
		retShapes[i] = (GeometricShape)Object3D.getLocalRef(ret[i]);
                // GCコントロールのために、未使用のアドレス値を破棄
		ret[i] = 0;
            }
	}
	return gb;
    }
    /**
     * 自身の<b>{@code shape}</b>を評価対象の<b>{@code src}</b>に、
     * 世界(ワールド座標系の値ではない)座標を考慮して当り判定します。<br>
     * <b>{@code src}</b>で渡された図形要素の結果が一つでも当りになった場合、
     * "真"を返します。<br>
     * なお、<b>{@code shape}</b>に{@link Figure}が設定された場合、
     * エラー({@link MCException#ILLEGAL_ARGUMENT})を返ります。
     * @param shape 確認対象の{@link GeometricShape}
     * @param src 確認対象となる{@link GeometricShape}
     * @param tr0 <b>{@code shape}</b>の世界座標変換
     * @param tr1 <b>{@code src}</b>の世界座標変換
     * @param result 当たり判定結果(オプション)
     * @return 当り判定結果
     */
    public static final boolean isHit(
	GeometricShape shape, GeometricShape src, Transform tr0, Transform tr1,
	boolean[] result) {
	int pointerS = shape != null?shape.getNtvPointer():0;
	int pointerSrc = src != null?src.getNtvPointer():0;
	Eruption.ex[0] = 0;
	// result is optional and is forwarded as is. Errors arrive through Eruption.ex.
	boolean c = NtvIsHitGeometricShapeToGeometricShape(
	    pointerS, pointerSrc, tr0, tr1, result, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	return c;
    }
    /**
     * ワールド上で存在する<b>{@code origin}</b>を原点とし、<b>{@code normal}</b>の方向となる
     * 半直線に対して、<b>{@code figure}</b>で表現された図形要素が当たるかどうかを調査します。<br>
     * <b>{@code figure}</b>が持つ図形要素は1度のディスプレイリスト記録毎に登録され、
     * ディスプレイリスト批評価時に反映されます。<br>
     * @param origin 評価の原点
     * <br>ワールド空間で定義すること。
     * @param normal <b>{@code origin}</b>を原点とし、評価を行う方向ベクトル
     * <br>ワールド空間で定義すること。
     * @param figure 評価対象の{@link Figure}
     * @param tr1 <b>{@code figure}</b>のワールドトランスフォーム
     * @param retShapes 描画を担当したすべての{@link GeometricShape}
     * @param retShapeNum <b>{@code retShapes}</b>の要素数。
     * <br>返り値が{@code false}の場合、
     * {@link MCException#hasObject}メソッドの返り値の回数だけ再取得がされます。
     * @param evalIndex <b>{@code figure}</b>の評価範囲。<br>
     * 範囲外を指定した場合無効(処理をスキップ)となります。<br>
     * &nbsp;0:評価対象外<br>
     * &nbsp;1以上:評価対象範囲(包括的)<br>
     * &nbsp;-1:上限無<br>
     * @return 半直線が当たるか
     */
    public static final boolean isHit(Vector3D origin, Vector3D normal, Figure figure, Transform tr1,
	GeometricShape[] retShapes, int[] retShapeNum, int evalIndex) {
	int p1 = 0;
	if(figure != null) p1 = figure.getNtvPointer();
	int[] ret = null;
	int k = 0;
	if(retShapes != null) ret = new int[k = retShapes.length];
	Eruption.ex[0] = 0;
	// Same output handling as the shape-versus-figure isHit: a sized pointer array, the ex
	// sentinel, then copy-back.
	boolean gb = NtvIsHitRayToGeometricShapeInFigure(
	    origin, normal, p1, tr1, ret, retShapeNum, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	if(ret != null) {
            int max = retShapeNum!=null?retShapeNum[0]:k;
	    for(int i = 0;i < max && i < k && ret[i] != 0;i++) {
		retShapes[i] = (GeometricShape)Object3D.getLocalRef(ret[i]);
		ret[i] = 0;
	    }
        }
	return gb;
    }
    /**
     * ワールド上で存在する<b>{@code origin}</b>を原点とし、<b>{@code normal}</b> の方向となる半直線に対して、
     * <b>{@code shape}</b>で表現された幾何ブロックが当たるかどうかを判定します。<br>
     * <b>{@code origin}</b>が幾何ブロックの内側にある場合は("真"にはなりません)
     * @param origin 評価の原点(オプション)
     * <br>ワールド空間で定義すること。
     * @param normal <b>{@code origin}</b>を原点とし、評価を行う方向ベクトル(オプション)
     * <br>ワールド空間で定義すること。
     * @param shape 評価対象の{@link GeometricShape}
     * @param tr <b>{@code shape}</b>のワールドトランスフォーム
     * @param hit 当たり判定結果(オプション)
     * @return 当たり判定結果
     */
    public static final boolean isHit(Vector3D origin, Vector3D normal, GeometricShape shape,
	Transform tr, Vector3D hit) {
	int ptr = shape != null?shape.getNtvPointer():0;
	Eruption.ex[0] = 0;
	// hit is optional and is forwarded as is.
	boolean bool = NtvIsHitRayToGeometricShape(origin, normal, ptr, tr, hit, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	return bool;
    }
    /**
     * 任意の点を含む面が当たるかどうかを、世界(ワールド座標系の値)の座標を
     * 考慮して判定します。
     * <span style="color:red">頂点は、反時計回りで渡してください。</span>
     * @param a 三角形の頂点A
     * @param b 三角形の頂点B
     * @param c 三角形の頂点C
     * @param figure 評価対象の{@link Figure}
     * @param tr1 評価対象の{@link Figure}のワールドトランスフォーム
     * @param retShapes 描画を担当したすべての{@link GeometricShape}
     * @param retShapeNum <b>{@code retShapes}</b>の要素数。
     * <br>返り値が{@code false}の場合、
     * {@link MCException#hasObject}メソッドの返り値の回数だけ再取得がされます。
     * @param evalIndex <b>{@code figure}</b>の評価範囲。<br>
     * 範囲外を指定した場合無効(処理をスキップ)となります。<br>
     * &nbsp;0:評価対象外<br>
     * &nbsp;1以上:評価対象範囲(包括的)<br>
     * &nbsp;-1:上限無<br>
     * @return 当たり判定結果
     */
    public static final boolean isHit(Vector3D a, Vector3D b, Vector3D c, Figure figure, Transform tr1,
	GeometricShape[] retShapes, int[] retShapeNum, int evalIndex) {
	int p1 = 0;
	if(figure != null) p1 = figure.getNtvPointer();
	int[] ret = null;
	int k = 0;
	if(retShapes != null) ret = new int[k = retShapes.length];
	Eruption.ex[0] = 0;
	// Same output handling as the other figure overloads.
	boolean gb = NtvIsHitTriangleToGeometricShapeInFigure(
	    a, b, c, p1, tr1, ret, retShapeNum, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	if(ret != null) {
            int max = retShapeNum!=null?retShapeNum[0]:k;
	    for(int i = 0;i < max && i < k && ret[i] != 0;i++) {
		retShapes[i] = (GeometricShape)Object3D.getLocalRef(ret[i]);
		ret[i] = 0;
	    }
        }
	return gb;
    }
    /**
     * ワールド上で存在する三点を面の構成要素とし、
     * <b>{@code shape}</b>で表現された幾何ブロックが当たるかどうかを検出します。
     * @param a 三角形の頂点A
     * <br>ワールド空間で定義すること
     * @param b 三角形の頂点B
     * <br>ワールド空間で定義すること。
     * @param c 三角形の頂点C
     * <br>ワールド空間で定義すること。
     * @param shape 評価対象の{@link GeometricShape}
     * @param tr <b>{@code shape}</b>のワールドトランスフォーム
     * @return 当たり判定結果
     */
    public static final boolean isHit(
	Vector3D a, Vector3D b, Vector3D c, GeometricShape shape, Transform tr) {
	int ptr = shape != null?shape.getNtvPointer():0;
	Eruption.ex[0] = 0;
	boolean bool = NtvIsHitTriangleToGeometricShape(a, b, c, ptr, tr, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	return bool;
    }
    /**
     * <b>{@code figure}</b>で表現されたノード定義と、
     * <b>{@code camera}</b>で表現されたカメラ定義とで3D空間上で重なる領域が存在するか
     * を判定し、重なる場合は出力結果に<b>{@code figure}</b>から生成された
     * {@link IndexBuffer}が補完されます。<br>
     * <b>{@code figure}</b>が持つ図形要素は1度のディスプレイリスト記録毎に登録され、
     * ディスプレイリスト批評価時に反映されます。
     * @param figure Compare元となるFigure
     * @param tr Figureのワールド空間
     * @param camera Compare先となるカメラ
     * @param tr_c カメラのワールド空間
     * @param indexBuffers 描画を担当したすべての{@link IndexBuffer}
     * (オプション)
     * @param indexBufferNum <b>{@code indexBuffers}</b>の要素数。
     * <br>返り値が{@code false}の場合、
     * {@link MCException#hasObject}メソッドの返り値の回数だけ再取得がされます。
     * @param evalIndex <b>{@code figure}</b>の評価範囲。<br>
     * 範囲外を指定した場合無効(処理をスキップ)となります。<br>
     * &nbsp;0:評価対象外<br>
     * &nbsp;1以上:評価対象範囲(包括的)<br>
     * &nbsp;-1:上限無<br>
     * @return 描画領域が視錐台と重なるか
     */
    public static final boolean isInViewVolume(Figure figure, Transform tr, Camera camera,
	Transform tr_c, IndexBuffer[] indexBuffers, int[] indexBufferNum, int evalIndex) {
	int p0 = 0;
	if(figure != null) p0 = figure.getNtvPointer();
	int p1 = 0;
	if(camera != null) p1 = camera.getNtvPointer();
	int[] ret = null;
	int k = 0;
	if(indexBuffers != null) ret = new int[k = indexBuffers.length];
	Eruption.ex[0] = 0;
	boolean gb = NtvIsInViewVolume(
	    p0, tr, p1, tr_c, ret, indexBufferNum, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	if(ret != null) {
	    // Unlike the isHit copies, this loop reads indexBufferNum[0] without a null check and does
	    // not stop at a 0 pointer. Callers must therefore pass indexBufferNum whenever
	    // indexBuffers is non-null.
	    for(int i = 0;i < indexBufferNum[0] && i < k;i++) {
		indexBuffers[i] = (IndexBuffer)Object3D.getLocalRef(ret[i]);
		ret[i] = 0;
	    }
        }
	return gb;
    }
    /**
     * <b>{@code figure}</b>で表現されたノード定義と、
     * <b>{@code camera}</b>で表現されたカメラ定義とで3D空間上で重なる領域が存在するか
     * を判定し、重なる場合は出力結果に<b>{@code figure}</b>から生成された
     * {@link IndexBuffer}が補完されます。<br>
     * <b>{@code figure}</b>が持つ図形要素は1度のディスプレイリスト記録毎に登録され、
     * ディスプレイリスト批評価時に反映されます。
     * @param figure Compare元となるFigure
     * @param tr Figureのワールド空間
     * @param camera Compare先となるカメラ
     * @param scale 一つ目のベクトル
     * @param clip_near 二つ目のベクトル
     * @param clip_far 三つ目のベクトル
     * @param indexBuffers 描画を担当したすべての{@link IndexBuffer}
     * (オプション)
     * @param indexBufferNum <b>{@code indexBuffers}</b>の要素数。
     * <br>返り値が{@code false}の場合、
     * {@link MCException#hasObject}メソッドの返り値の回数だけ再取得がされます。
     * @param evalIndex <b>{@code figure}</b>の評価範囲。<br>
     * 範囲外を指定した場合無効(処理をスキップ)となります。<br>
     * &nbsp;0:評価対象外<br>
     * &nbsp;1以上:評価対象範囲(包括的)<br>
     * &nbsp;-1:上限無<br>
     * @return 描画領域が視錐台と重なるか
     */
    public static final boolean isInViewVolume(Figure figure, Transform tr, Camera camera,
	Vector3D scale, Vector3D clip_near, Vector3D clip_far, IndexBuffer[] indexBuffers,
	int[] indexBufferNum, int evalIndex) {
	int p0 = 0;
	if(figure != null) p0 = figure.getNtvPointer();
	int p1 = 0;
	if(camera != null) p1 = camera.getNtvPointer();
	int[] ret = null;
	int k = 0;
	if(indexBuffers != null) ret = new int[k = indexBuffers.length];
	Eruption.ex[0] = 0;
	boolean gb = NtvIsInViewVolume_at(
	    p0, tr, p1, scale, clip_near, clip_far, ret, indexBufferNum, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	if(ret != null) {
	    // The same rule as isInViewVolume above applies: a non-null indexBuffers requires a
	    // non-null indexBufferNum.
	    for(int i = 0;i < indexBufferNum[0] && i < k;i++) {
		indexBuffers[i] = (IndexBuffer)Object3D.getLocalRef(ret[i]);
		ret[i] = 0;
	    }
        }
	return gb;
    }
    /**
     * 頂点バッファとインデックスバッファで表される図形が、
     * カメラの視錐台と重なるかを判定します。
     * @param vbo 評価対象の{@link VertexBuffer}
     * @param ibo 評価対象の{@link IndexBuffer}
     * @param tr 図形のワールド空間
     * @param camera 評価に使用するカメラ
     * @param tr_c カメラのワールド空間
     * @param evalIndex 評価範囲
     * @return 描画領域が視錐台と重なるか
     */
    public static final boolean isInViewVolume(VertexBuffer vbo, IndexBuffer ibo,
	Transform tr, Camera camera, Transform tr_c, int evalIndex) {
	int pointer_vb = vbo != null?vbo.getNtvPointer():0;
	int pointer_ib = ibo != null?ibo.getNtvPointer():0;
	int pointer_c = camera != null?camera.getNtvPointer():0;
	Eruption.ex[0] = 0;
	// This is the single-mesh form, so there are no output arrays and only the boolean result and
	// ex are returned.
	boolean bool = NtvIsInViewVolume_vb(
	    pointer_vb, pointer_ib, tr, pointer_c, tr_c, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	return bool;
    }
    /**
     * 頂点バッファとインデックスバッファで表される図形が、
     * カメラの視錐台と重なるかを判定します。
     * @param vbo 評価対象の{@link VertexBuffer}
     * @param ibo 評価対象の{@link IndexBuffer}
     * @param tr 図形のワールド空間
     * @param camera 評価に使用するカメラ
     * @param scale 一つ目のベクトル
     * @param clip_near 二つ目のベクトル
     * @param clip_far 三つ目のベクトル
     * @param evalIndex 評価範囲
     * @return 描画領域が視錐台と重なるか
     */
    public static final boolean isInViewVolume(VertexBuffer vbo, IndexBuffer ibo,
	Transform tr, Camera camera, Vector3D scale, Vector3D clip_near,
	Vector3D clip_far, int evalIndex) {
	int pointer_vb = vbo != null?vbo.getNtvPointer():0;
	int pointer_ib = ibo != null?ibo.getNtvPointer():0;
	int pointer_c = camera != null?camera.getNtvPointer():0;
	Eruption.ex[0] = 0;
	// Like NtvIsInViewVolume_vb, but the camera is given as scale and near/far clip vectors
	// instead of a camera transform.
	boolean bool = NtvIsInViewVolume_vb_at(
	    pointer_vb, pointer_ib, tr, pointer_c, scale, clip_near, clip_far, evalIndex, Eruption.ex);
	Object3D.throwEx(Eruption.ex[0]);
	return bool;
    }
}
