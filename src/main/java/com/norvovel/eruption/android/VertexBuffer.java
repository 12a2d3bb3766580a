package com.norvovel.eruption.android;

/**
 * 頂点座標や頂点法線などの頂点関連データを格納するバッファ
 */
public final class VertexBuffer extends Object3D
{
    /************************************************************************
	 * 定数                                                                 *
	 ************************************************************************/

	/* 座標タイプ */
	/** 型なし */
	public static final int MCE_COORDTYPE_COORD		= 0;
	/** 座標型は32bit */
	public static final int MCE_COORDTYPE_INT		= 2;
	/** 座標型は16bit */
	public static final int MCE_COORDTYPE_SHORT		= 3;

	/* パラメータ */
	/** 座標を含む */
	public static final int MCE_POSITION					= 0x00000001;
	/** 法線を含む */
	public static final int MCE_NORMAL					= 0x00000002;
	/** 従法線を含む */
	public static final int MCE_BINORMAL					= 0x00000004;
	/** 接線を含む */
	public static final int MCE_TANGENT					= 0x00000008;
	/** 色を含む */
	public static final int MCE_COLOR					= 0x00000010;
	/** テクスチャチャンネル0からの2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURE2D_0				= 0x00000020;
	/** テクスチャチャンネル1からの2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURE2D_1				= 0x00000040;
	/** テクスチャチャンネル2からの2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURE2D_2				= 0x00000080;
	/** テクスチャチャンネル3からの2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURE2D_3				= 0x00000100;
	/** スプライト機能 */
	public static final int MCE_SPRITE					= 0x00000200;
	/** インデックスごとに変更可能なスプライト機能 */
	public static final int MCE_SPRITE_PER_OBJ			= 0x01000000;
	/** テキスチャチャンネル0からの浮動小数点型2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURECOORDF_0			= 0x00100000;
	/** テキスチャチャンネル1からの浮動小数点型2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURECOORDF_1			= 0x00200000;
	/** テキスチャチャンネル2からの浮動小数点型2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURECOORDF_2			= 0x00400000;
	/** テキスチャチャンネル3からの浮動小数点型2Dテクスチャ座標を含む */
	public static final int MCE_TEXTURECOORDF_3			= 0x00800000;

	/************************************************************************
	 * フィールド                                                           *
	 ************************************************************************/

	private int ptr_info = 0;

	/************************************************************************
	 * コンストラクタ                                                       *
	 ************************************************************************/

	/**
	 * 頂点座標および頂点法線に関するデータを格納する。
	 * @param params 頂点の持つデータ種類とパラメータ
	 * @param maxVerticesNum 格納する頂点情報（グループ）の最大数
	 */
	public VertexBuffer(int params, int maxVerticesNum){
		super();
		// NtvCreate returns the buffer handle, or an error code, and writes the info pointer into
		// t[0].
		int[] t = {0};
		int t2 = NtvCreate(params, maxVerticesNum, t);
		// The result is checked before either pointer is stored, so a failed creation leaves
		// ptr_info at 0.
		throwEx(t2);
		ptr_info = t[0];
		setNtvPointerNoRef(t2);
	}

	/**
	 * 内部処理専用
	 * @param ntvPointer VertexBufferオブジェクトのハンドル
	 */
	VertexBuffer(int ntvPointer){
		super();
		// The info block is created separately from the wrapped handle, and its error is thrown
		// before the handle is stored.
		int[] ret = {0}; 
		throwEx(NtvInitInfo(ret));
		ptr_info = ret[0];
		setNtvPointer(ntvPointer);
	}

	/**
	 * @param bufPool バッファプール（使用しない）
	 * @param params 頂点の持つデータ種類とパラメータ
	 * @param maxVerticesNum 格納する頂点情報（グループ）の最大数
	 */
	public VertexBuffer(BufferPool bufPool, int params, int maxVerticesNum) {
		// bufPool is ignored, and this constructor behaves like VertexBuffer(params,
		// maxVerticesNum).
		this(params, maxVerticesNum);
	}

	/*************************************************************************
	 * ネイティブメソッド                                                    *
	 *************************************************************************/

	//C++メソッドの呼び出し
    private native     static int     NtvCreate(int params, int maxVerticesNum, int[] ex);
    private native     static void    NtvFinalize(int ptr);
    private native     static int     NtvGetMaxVerticesNum(int ptr);
    private native     static int     NtvGetParams(int ptr);
    private native     static int     NtvGetTexCoordScale(int ptr, int texCh, float[] v);
    private native     static Object NtvGetVerticesArray(int ptr, int inf, int type, int[] ex);
    private native     static int     NtvGetVerticesComponentNum(int ptr, int inf, int[] ex);
    private native     static int     NtvGetVerticesComponentType(int ptr, int inf, int[] ex);
    private native     static int     NtvGetVerticesNum(int ptr, int inf, int[] ex);
    private native     static int     NtvGetVertices_b(int ptr, int n, int num, byte[] buf, int idx, int flg);
    private native     static int     NtvGetVertices_c(int ptr, int n, int num, float[] buf, int idx, int flg);
    private native     static int     NtvGetVertices_s(int ptr, int n, int num, short[] buf, int idx, int flg);
    private native     static int     NtvInitInfo(int[] ret);
    private native     static int  NtvMultiVertexColors(int ptr, float value, float saturation, float v, float alpha);
    private native     static boolean NtvPick(int ptr, int idxBuf, Object rayE, Object rayV, int ia, int fr, boolean ud, Object trans, int[] ex);
    private native     static boolean NtvPick_2d(int ptr, int idxBuf, int gr, int x, int y, int ia, int fr, boolean ud, Object trans, int[] ex);
    private native     static int     NtvSetTexCoordScale(int ptr, int texChId, float v, float[] xy);
    private native     static int     NtvSetVertices_b(int ptr, int n, int vd, byte[] buf, int idx, int flg);
    private native     static int     NtvSetVertices_c(int ptr, int n, int vd, float[] buf, int idx, int flg);
    private native     static int     NtvSetVertices_s(int ptr, int n, int vd, short[] buf, int idx, int flg);
    private native     static int     NtvUpdateVertices(int ptr, int inf, int type);

	/*************************************************************************
	 * パブリックメソッド                                                    *
	 *************************************************************************/

	@Override public final void dispose(){
		int hdl = 0;
		try{
			// Once the buffer is disposed, getNtvPointer throws IllegalStateException. Catching it
			// leaves hdl at 0, so repeated dispose calls do nothing.
			hdl = getNtvPointer();
		}catch(IllegalStateException e){}
		if(hdl != 0){
			// The base handle is released first and ptr_info afterwards, and only when the base
			// handle was still live.
			super.dispose();
			NtvFinalize(ptr_info);
			ptr_info = 0;
		}
	}

	/**
	 * 格納する頂点情報（グループ）の最大数を取得する。
	 * @return 格納する頂点情報（グループ）の最大数
	 */
	public final int getMaxVerticesNum(){
		return NtvGetMaxVerticesNum(getNtvPointer());
	}

	/**
	 * 頂点の持つデータ種類とパラメータを取得する。
	 * @return 頂点の持つデータ種類とパラメータ
	 */
	public final int getParams(){
		return NtvGetParams(getNtvPointer());
	}

	/**
	 *- 指定したテクスチャチャンネルの次元数が2次元で、データ型がFloatの時、指定したテクスチャチャンネルが持つU, V座標のスケールを取得する。<br>
	 *- 指定したテクスチャチャンネルの次元数が2次元で、データ型がIntもしくはShortの時、指定したテクスチャチャンネルが持つU, V座標にかかる定数を取得する。<br>
	 *@param texChId テクスチャチャンネル
	 *@param xy スケールを格納するfloat配列
	 */
	public final void getTexCoordScale(int texChId, float[] xy){
		throwEx(NtvGetTexCoordScale(getNtvPointer(), texChId, xy));
	}

	/**
	 * オフセットを指定して、頂点データの一部分をバイト配列（Big Endian）に書き込むように取得する。
	 * @param offset データを取得するオフセット
	 * @param dst 書き込み用byte配列
	 * @param idx byte配列の何バイト目に取得した値を書き込んでいくかを指定する
	 * @param size 頂点データから書き込むバイト数
	 */
	public final void getVertices(int offset, int size, byte[] dst, int idx, int flg){
		throwEx(NtvGetVertices_b(getNtvPointer(), offset, size, dst, idx, flg));
	}

	/**
	 * オフセットを指定して、頂点データの一部分をfloat配列に書き込むように取得する。
	 * @param dst 書き込み用float配列
	 */
	public final void getVertices(int flg, int offset, float[] dst, int size, int ofs2){
		throwEx(NtvGetVertices_c(getNtvPointer(), flg, offset, dst, size, ofs2));
	}

	/**
	 * オフセットを指定して、頂点データの一部分をshort配列に書き込むように取得する。
	 * @param dst 書き込み用short配列
	 */
	public final void getVertices(int flg, int offset, short[] dst, int size, int ofs2){
		throwEx(NtvGetVertices_s(getNtvPointer(), flg, offset, dst, size, ofs2));
	}

	/**
	 *- 指定したデータ種類の次元数、コンポーネント数、コンポーネントのデータ型が可変長型の配列を取得する。<br>
	 * <br>
	 * 頂点データがint型、short型の場合、getVerticesComponentType()で取得可能な<br>
	 * <br>
	 * コンポーネントのデータ型で、データを取得する。<br>
	 * 
	 * @param type 頂点データの種類
	 * @return 取得した可変長型の配列
	 */
	public final Object getVerticesArray(int type){
		// The shared error slot is cleared before each native query that reports failure through
		// it, so a stale code is not rethrown.
		Eruption.ex[0] = 0;
		Object t = NtvGetVerticesArray(getNtvPointer(), type, ptr_info, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return t;
	}

	/**
	 * 指定したデータ種類の次元数を取得する。
	 * 
	 * @param type 頂点データの種類
	 * @return データ種類の次元数
	 */
	public final int getVerticesComponentNum(int type){
		Eruption.ex[0] = 0;
		int t = NtvGetVerticesComponentNum(getNtvPointer(), type, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return t;
	}

	/**
	 * 取得したい指定したデータ種類が持つコンポーネントのデータ型を取得する。<br>
	 * <br>
	 * 型の種類は以下の配列になる。<br>
	 * <br>
	 *- 0：float(Java:float)<br>
	 *- 1：fixed7(Java:int)<br>
	 *- 2：int(Java:int)<br>
	 *- 3：short<br>
	 * 
	 * @param type 取得したい指定した型
	 * @return 指定したデータ種類が持つコンポーネントのデータの型
	 */
	public final int getVerticesComponentType(int type){
		Eruption.ex[0] = 0;
		int t = NtvGetVerticesComponentType(getNtvPointer(), type, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return t;
	}

	/**
	 * 指定したデータ種類の有効な頂点情報の数を取得する。
	 * @param type データ種類
	 * @return 有効な頂点情報の数
	 */
	public final int getVerticesNum(int type){
		Eruption.ex[0] = 0;
		int t = NtvGetVerticesNum(getNtvPointer(), type, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return t;
	}

	/**
	 * すべての色調を変更する。
	 * @param hue 色相
	 * @param saturation 彩度
	 * @param value 輝度
	 * @param alpha アルファ値
	 */
	public final void multiVertexColors(float hue, float saturation, float value, float alpha){
		throwEx(NtvMultiVertexColors(getNtvPointer(), hue, saturation, value, alpha));
	}

	/**
	 * 2Dの座標を指定して、3Dの座標を取得する（レイピッキング）。
	 * @param idxBuf 頂点座標と頂点法線を格納するインデックスバッファ
	 * @param gr 3D座標を取得する平面
	 * @param x 2D座標x
	 * @param y 2D座標y
	 * @param rs 交差判定の取得結果
	 * @param idx 色情報のデータ種類
	 * @param reverse true=両面判定, false=片面判定
	 * @param invAffineMat (r,s,rs,3d座標)の変換行列(4×4行列)
	 * @return true=レイと交差する三角形あり, false=交差なし
	 */
	public final boolean pick(IndexBuffer idxBuf, Graphics3D gr, int x, int y, IntersectionAttributes rs, int idx, boolean reverse, Transform invAffineMat){
		// A null index buffer, Graphics3D or result object is passed as handle 0. invAffineMat is
		// passed as the object itself.
		int ihdl = 0;
		int grhdl = 0;
		if(idxBuf != null) ihdl = idxBuf.getNtvPointer();
		if(gr != null) grhdl = gr.getNtvPointer();
		int rshdl = 0;
		if(rs != null) rshdl = rs.getNtvPointer();
		Eruption.ex[0] = 0;
		boolean b = NtvPick_2d(getNtvPointer(), ihdl, grhdl, x, y, rshdl, idx, reverse, invAffineMat, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return b;
	}

	/**
	 *- レイの始点と方向を指定して、交差判定位置を取得する。<br>
	 *- 取得結果は、トライアングルバッファの各グループの要素が持つパラメータのMCE_INTERSECTION_R,<br>
	 *  MCE_INTERSECTION_S,MCE_INTERSECTION_DIRECTIONのパラメータに記録される。<br>
	 * @param idxBuf 頂点座標と頂点法線を格納するインデックスバッファ
	 * @param org レイの始点
	 * @param vec レイの方向
	 * @param no 交差判定の取得結果
	 * @param flag 色情報のデータ種類
	 * @param backfaceCull true=両面判定, false=片面判定
	 * @param invAffine (r,s,rs,3d座標)の変換行列(4×4行列)
	 * @return true=レイと交差する三角形あり, false=交差なし
	 */
	public final boolean pick(IndexBuffer idxBuf, Vector3D org, Vector3D vec, IntersectionAttributes no, int flag, boolean backfaceCull, Transform invAffine){
		// Optional arguments become handle 0 when null. org, vec and invAffine go to native code
		// as objects without null checks.
		int ihdl = 0;
		int nohdl = 0;
		if(idxBuf != null) ihdl = idxBuf.getNtvPointer();
		if(no != null) nohdl = no.getNtvPointer();
		Eruption.ex[0] = 0;
		boolean b = NtvPick(getNtvPointer(), ihdl, org, vec, nohdl, flag, backfaceCull, invAffine, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return b;
	}

	/**
	 * テクスチャ座標の倍率を設定する。
	 * @param texCh 倍率情報を適用するテクスチャチャンネルを指定
	 * @param pos 変更する倍率値(U,V)を格納したfloat配列
	 */
	public final void setTexCoordScale(int texCh, float flag, float[] pos){
		// Only the native return code is checked here, and a failure is thrown through throwEx.
		throwEx(NtvSetTexCoordScale(getNtvPointer(), texCh, flag, pos));
	}

	/**
	 * 頂点データの一部分をbyte配列（big endian）から書き込むように設定する。
	 * @param offset データを取得するオフセット
	 * @param src 書き込み用byte配列
	 * @param idx byte配列の何バイト目からデータとして読み込むかを指定する
	 */
	public final void setVertices(int vd, int offset, byte[] src, int idx, int flg){
		throwEx(NtvSetVertices_b(getNtvPointer(), vd, offset, src, idx, flg));
	}

	/**
	 * 頂点データの一部分をfloat値の配列から書き込むように設定する。
	 * @param offset データを取得するオフセット
	 * @param src 書き込み用float配列
	 * @param idx float配列の何番目からデータとして読み込むかを指定する
	 */
	public final void setVertices(int vd, int offset, float[] src, int idx, int flg){
		throwEx(NtvSetVertices_c(getNtvPointer(), vd, offset, src, idx, flg));
	}

	/**
	 * 頂点データの一部分をshort値の配列から書き込むように設定する。
	 * @param offset データを取得するオフセット
	 * @param src 書き込み用short配列
	 * @param idx short配列の何番目からデータとして読み込むかを指定する
	 */
	public final void setVertices(int vd, int offset, short[] src, int idx, int flg){
		throwEx(NtvSetVertices_s(getNtvPointer(), vd, offset, src, idx, flg));
	}

	/**
	 * バッファの内容をVBOに転送する（VBO用）
	 * @param vd データの種類
	 */
	public final void updateVertices(int vd){
		throwEx(NtvUpdateVertices(getNtvPointer(), vd, ptr_info));
	}
}
