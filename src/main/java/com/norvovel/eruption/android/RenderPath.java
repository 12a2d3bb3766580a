package com.norvovel.eruption.android;

/**
 *   描画パス設定クラス。
 * Camera・Light・RenderTarget・Clear・Viewportなどの設定を添え字ごとに行います。
 */
final class RenderPath extends Object3D
{
    //*** Static member ***
    /** Connectorから取得することを表す値。   */
    public static final int MCE_FROM_CONNECTOR = 1;
    /** バインダー最大数。   */
    public static final int MCE_MAX_MODEL_BINDER_NUM = 64;
    /** 最大RenderPath数。   */
    public static final int MCE_MAX_RENDER_PATH_NUM = 8;
    
    public RenderPath(int nativeRef)
	{
	    //ローカルの場合は渡されたポインタをそのまま保持する
	    if (Eruption.isLocal())
	    {
	        // In the local case the given pointer is kept with setNtvPointer.
	        setNtvPointer(nativeRef);
	    }
	    else
	    {
	        //それ以外はNtvCreateで生成したポインタを参照なしで保持する
    	    int ptr = NtvCreate(nativeRef);
            // NtvCreate's result is checked by throwEx before being stored, since it can carry an
            // error code.
            throwEx(ptr);
    	    // Stored with setNtvPointerNoRef, unlike the local branch.
    	    setNtvPointerNoRef(ptr);
        }
	}

    
    private native static int NtvCreate(int nativeRef);
    private native static int NtvSetCopyImage(int nativeRef, int index, int src, int dst, int frag);
    private native static int NtvSetCamera(int nativeRef, int index, int camera, Object offset);
    private native static int NtvSetLight(int nativeRef, int index, int light_index, int light, Object offset);
    private native static int NtvSetProjectorTransform(int nativeRef, int index, int light_index, Object t);
    private native static int NtvSetClip(int nativeRef, int index, int x, int y, int width, int height);
    private native static int NtvSetViewport(int nativeRef, int index, int x, int y, int width, int height);
    private native static int NtvSetViewport2D(int nativeRef, int index, int x, int y, int width, int height);
    private native static int NtvSetRenderTarget(int nativeRef, int index, int aClusterIndex);
    private native static int NtvGetRenderTarget(int nativeRef, int index);
    private native static int NtvSetRenderTarget_c(int nativeRef, int index, int aClusterIndex, int axis, Object offset);
    private native static int NtvGetRenderTargetCubeFace(int nativeRef, int index, int[] err);
    private native static int NtvGetRenderTargetCubeTransform(int nativeRef, int index, Object ret);
    private native static int NtvSetClear(int nativeRef, int index, int argb, int depth, float value);
    private native static int NtvGetCopyImageSrc(int nativeRef, int index);
    private native static int NtvGetCopyImageProgram(int nativeRef, int index);
    private native static int NtvGetCameraTransform(int nativeRef, int index, Object ret);
    private native static int NtvGetLightTransform(int nativeRef, int index, int light_index, Object ret);
    private native static int NtvGetProjectorTransform(int nativeRef, int index, int light_index, Object ret);
    private native static int NtvGetCamera(int nativeRef, int index);
    private native static int NtvGetLight(int nativeRef, int index, int aLightIndex);
    private native static int NtvGetClip(int nativeRef, int index, Object ret);
    private native static int NtvGetViewport(int nativeRef, int index, Object ret);
    private native static int NtvGetViewport2D(int nativeRef, int index, Object ret);
    private native static int NtvGetClearColor(int nativeRef, int index, int[] errorCode);
    private native static int NtvGetClearFlags(int nativeRef, int index, int[] errorCode);
    private native static float NtvGetClearDepth(int nativeRef, int index, int[] errorCode);
    
    /**
     * 指定された添字のCameraを取得します。<br/>
     * @param index 添え字番号   
     * @return Cameraを返却します。
     */
    public final Camera getCamera(int index)
    {
        // The return value is passed to throwEx and then used as a handle for getLocalRef, so one
        // int carries both outcomes.
        int ret = NtvGetCamera(this.getNtvPointer(), index);
        throwEx(ret);
        return (Camera)getLocalRef(ret);   
    }

    /**
     * Cameraの変換行列を取得します。<br/>
     * @param index 添え字番号
     * @param ret 変換行列
     */
    public final void getCameraTransform(int index, Transform ret)
    {
        int err = NtvGetCameraTransform(this.getNtvPointer(), index, ret);
        throwEx(err);
    }

    /**
     * RenderTargetを初期化する色を取得します。<br/>
     * @param index 添え字番号
     * @return RenderTargetを初期化する色が返されます。
     */
    public final int getClearColor(int index)
    {
        // The shared Eruption.ex slot is reset first so a stale code from an earlier call is not
        // rethrown; because the array is static and shared, these getters are not reentrant across
        // threads.
        Eruption.ex[0] = 0;
        // The color is returned directly, so failure has to come back through ex[0] instead of the
        // return value.
        int value = NtvGetClearColor(this.getNtvPointer(), index, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return value;
    }

    /**
     * 深度を初期化する値を取得します。<br/>
     * @param index 添え字番号
     * @return 深度を初期化する値が返されます。
     */
    public final float getClearDepth(int index)
    {
        Eruption.ex[0] = 0;
        // A float result cannot carry an int error code, so failure is reported through ex[0].
        float value = NtvGetClearDepth(this.getNtvPointer(), index, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return value;
    }

    /**
     * どれを初期化するかを表す値を取得します。<br/>
     * @param index 添え字番号
     * @return どれを初期化するかを表す値が返されます。
     */
    public final int getClearFlags(int index)
    {
        Eruption.ex[0] = 0;
        // Failure comes back through ex[0]; the flags value is used only if throwEx does not
        // throw.
        int flags = NtvGetClearFlags(this.getNtvPointer(), index, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return flags;
    }


    /**
     * 指定された添字のコピー元Textureを取得します。<br/>
     * @param index 添え字番号
     * @return Textureを返却します。
     */
    public final Texture getCopyImageSrc(int index)
    {
        int ret = NtvGetCopyImageSrc(this.getNtvPointer(), index);
        throwEx(ret);
        return (Texture)getLocalRef(ret);   
    }

    /**
     * 指定された添字のコピーに使用するShaderProgramを取得します。<br/>
     * @param index 添え字番号
     * @return ShaderProgramを返却します。
     */
    public final ShaderProgram getCopyImageProgram(int index)
    {
        int ret = NtvGetCopyImageProgram(this.getNtvPointer(), index);
        throwEx(ret);
        return (ShaderProgram)getLocalRef(ret);   
    }
    
    
    /**
     * Lightの変換行列を取得します。<br/>
     * @param index 添え字番号
     * @param ret 変換行列
     */
    public final void getLightTransform(int index, int light_index, Transform ret)
    {
        int err = NtvGetLightTransform(this.getNtvPointer(), index, light_index, ret);
        throwEx(err);
    }

    /**
     * プロジェクタの変換行列を取得します。<br/>
     * @param index 添え字番号
     * @param ret 変換行列
     */
    public final void getProjectorTransform(int index, int light_index, Transform ret)
    {
        int err = NtvGetProjectorTransform(this.getNtvPointer(), index, light_index, ret);
        throwEx(err);
    }
    
    /**
     * 指定された添字のLightを取得します。<br/>
     * @param index 添え字番号
     * @param aLightIndex ライトの添え字番号
     * @return Lightを返却します。
     */
    public final Light getLight(int index, int aLightIndex)
    {
        int ret = NtvGetLight(this.getNtvPointer(), index, aLightIndex);
        throwEx(ret);
        return (Light)getLocalRef(ret);   
    }

    /**
     * 指定された添字の描画領域を取得します。<br/>
     * @param index 添え字番号
     * @param ret クリッピングに使用する領域設定
     */
    public final void getClip(int index, RegionI ret)
    {
        int err = NtvGetClip(this.getNtvPointer(), index, ret);
        throwEx(err);
    }


    /**
     * 指定された添字のビューポートを取得します。<br/>
     * @param index 添え字番号
     * @param ret ビューポートの領域設定
     */
    public final void getViewport(int index, RegionI ret)
    {
        int err = NtvGetViewport(this.getNtvPointer(), index, ret);
        throwEx(err);
    }

    /**
     * 指定された添字の二次元描画用ビューポートを取得します。<br/>
     * @param index 添え字番号
     * @param ret 二次元描画用ビューポートの領域設定
     */
    public final void getViewport2D(int index, RegionI ret)
    {
        int err = NtvGetViewport2D(this.getNtvPointer(), index, ret);
        throwEx(err);
    }

    /**
     * 指定された添字のレンダリング先が設定されます。<br/>
     * @param index 添え字番号
     * @param ret RenderTarget対象のTexture
     */
    public final void setRenderTarget(int index, Texture ret)
    {
        // A null texture is sent as 0.
        int obj = (ret!=null)?ret.getNtvPointer():0;
        
        int err = NtvSetRenderTarget(this.getNtvPointer(), index, obj);
        throwEx(err);
    }

    /**
     * 指定された添字のレンダリング先にCubeTextureが設定されます。<br/>
     * @param index 添え字番号
     * @param ret RenderTarget対象のCubeTexture
     * @param axis キューブテクスチャ軸
     * @param offset 変換行列
     */
    public final void setRenderTarget(int index, CubeTexture ret, int axis, Transform offset)
    {
        // A null cube texture is sent as 0; offset is passed as an object without a null check.
        int obj = (ret!=null)?ret.getNtvPointer():0;
        
        int err = NtvSetRenderTarget_c(this.getNtvPointer(), index, obj, axis, offset);
        throwEx(err);
    }

    /**
     * 指定された添字のクリアフラグと色が設定されます。<br/>
     * @param index 添え字番号
     * @param argb RenderTargetをクリアする色
     * @param flags どれをクリアするかを表す値
     * @param depth バッファを初期化するために使用する値
     */
    public final void setClear(int index, int argb, int flags, float depth)
    {
        // The Java order (argb, flags, depth) maps to the native parameters (argb, depth, value),
        // so flags arrives in the parameter named depth; keep this order.
        int err = NtvSetClear(this.getNtvPointer(), index, argb, flags, depth);
        throwEx(err);
    }

    /**
     * 指定された添字の描画領域が設定されます。<br/>
     * @param index 添え字番号
     * @param x 描画領域の左x座標
     * @param y 描画領域の上y座標
     * @param width 描画領域の幅
     * @param height 描画領域の高さ
     */
    public final void setClip(int index, int x, int y, int width, int height)
    {
        int err = NtvSetClip(this.getNtvPointer(), index, x, y, width, height);
        throwEx(err);
    }
    
    /**
     * 指定された添字の画像コピーが設定されます。<br/>
     * @param index 添え字番号
     * @param src コピー元画像
     * @param dst コピー先画像
     * @param program コピーに使用するShaderProgram
     */
    public final void setCopyImage(int index, Texture src, Texture dst, ShaderProgram program)
    {
        // Each null argument becomes 0 independently, so any combination of src, dst and program
        // may be left unset.
        int nsrc  = (src!=null)?src.getNtvPointer():0;
        int ndst  = (dst!=null)?dst.getNtvPointer():0;
        int nfrag = (program!=null)?program.getNtvPointer():0;
        
        int err = NtvSetCopyImage(this.getNtvPointer(), index, nsrc, ndst, nfrag);
        throwEx(err);
    }
    
    /**
     * 指定された添字のCameraが設定されます。<br/>
     * @param index 添え字番号
     * @param ret Camera 
     * @param offset Cameraの補正 
     */
    public final void setCamera(int index, Camera ret, Transform offset)
    {
        // A null camera is sent as 0.
        int cam = (ret!=null)?ret.getNtvPointer():0;
        
        int err = NtvSetCamera(this.getNtvPointer(), index, cam, offset);
        throwEx(err);
    }

    /**
     * 指定された添字のLightが設定されます。<br/>
     * @param index 添え字番号
     * @param light_index ライトの添え字番号
     * @param ret ライト 
     * @param offset ライトの補正 
     */
    public final void setLight(int index, int light_index, Light ret, Transform offset)
    {
        // A null light is sent as 0; light_index selects a slot within the path index.
        int light = (ret!=null)?ret.getNtvPointer():0;
        
        int err = NtvSetLight(this.getNtvPointer(), index, light_index, light, offset);
        throwEx(err);
    }

    /**
     * 指定された添字のプロジェクタの変換行列が設定されます。<br/>
     * @param index 添え字番号
     * @param light_index プロジェクタの添え字番号
     * @param t 変換行列
     */
    public final void setProjectorTransform(int index, int light_index, Transform t)
    {
        int err = NtvSetProjectorTransform(this.getNtvPointer(), index, light_index, t);
        throwEx(err);
    }

    /**
     * 指定された添字のビューポートを設定します。<br/>
     * @param index 添え字番号
     * @param x ビューポートの左x座標
     * @param y ビューポートの上y座標
     * @param width ビューポートの幅
     * @param height ビューポートの高さ
     */
    public final void setViewport(int index, int x, int y, int width, int height)
    {
        int err = NtvSetViewport(this.getNtvPointer(), index, x, y, width, height);
        throwEx(err);
    }

    /**
     * 指定された添字の２次元描画用ビューポートを設定します。<br/>
     * @param index 添え字番号
     * @param x ビューポートの左x座標
     * @param y ビューポートの上y座標
     * @param width ビューポートの幅
     * @param height ビューポートの高さ
     */
    public final void setViewport2D(int index, int x, int y, int width, int height)
    {
        int err = NtvSetViewport2D(this.getNtvPointer(), index, x, y, width, height);
        throwEx(err);
    }

}
