/*
 * Exposes a native appearance object to Java through an int handle held by the Animatable base:
 * blending, culling, shading, material colours, texture slots, transforms, projectors, lights and
 * user data. This class keeps no fields of its own. Each method gets the handle with
 * getNtvPointer() and forwards to a matching static native method. Failures come back in three
 * ways: setters return a status code, handle getters return a value that throwEx checks before
 * use, and primitive getters write a code into the shared Eruption.ex array. Object handles
 * returned by native code become Java wrappers through getLocalRef.
 */
package com.norvovel.eruption.android;

public final class Appearance extends Animatable{
	/**
	 * Each render flag is a single distinct bit, and together with the group further down they
	 * fill bits 0 to 12 without overlap, so any set of them can be OR-ed into one int; for example
	 * MCE_LIGHTING | MCE_DEPTH_TEST | MCE_VISIBLE is 1 + 8 + 1024 = 1033.
	 */
	public static final int MCE_DEPTH_TEST = 1 << 3;
	public static final int MCE_DEPTH_WRITE = 1 << 4;
	public static final int MCE_PERSPECTIVE_CORRECT = 1 << 5;
	public static final int MCE_ALPHA_WRITE = 1 << 1;
	public static final int MCE_COLOR_WRITE = 1 << 2;

	/**
	 * Source factors run from 0 to 8. Values 0 to 7 are the same numbers the destination factors
	 * below use, and only the saturate factor at 8 has no destination counterpart. Because both
	 * are plain ints, swapping source and destination arguments in setBlendMode still compiles.
	 */
	public static final int MCE_BLEND_MODE_SRC_ZERO = 0;
	public static final int MCE_BLEND_MODE_SRC_ONE = 1;
	public static final int MCE_BLEND_MODE_SRC_DST_COLOR = 2;
	public static final int MCE_BLEND_MODE_SRC_ONE_MINUS_DST_COLOR = 3;
	public static final int MCE_BLEND_MODE_SRC_SRC_ALPHA = 4;
	public static final int MCE_BLEND_MODE_SRC_ONE_MINUS_SRC_ALPHA = 5;
	public static final int MCE_BLEND_MODE_SRC_DST_ALPHA = 6;
	public static final int MCE_BLEND_MODE_SRC_ONE_MINUS_DST_ALPHA = 7;
	public static final int MCE_BLEND_MODE_SRC_SRC_ALPHA_SATURATE = 8;

	public static final int MCE_BLEND_MODE_DST_ZERO = 0;
	public static final int MCE_BLEND_MODE_DST_ONE = 1;
	public static final int MCE_BLEND_MODE_DST_SRC_COLOR = 2;
	public static final int MCE_BLEND_MODE_DST_ONE_MINUS_SRC_COLOR = 3;
	public static final int MCE_BLEND_MODE_DST_SRC_ALPHA = 4;
	public static final int MCE_BLEND_MODE_DST_ONE_MINUS_SRC_ALPHA = 5;
	public static final int MCE_BLEND_MODE_DST_DST_ALPHA = 6;
	public static final int MCE_BLEND_MODE_DST_ONE_MINUS_DST_ALPHA = 7;

	/**
	 * Preset blend modes form their own set numbered 0 to 4. These numbers overlap the factor
	 * constants, so a value alone does not show which set it came from.
	 */
	public static final int MCE_BLEND_MODE_ALPHA = 0;
	public static final int MCE_BLEND_MODE_ALPHA_ADD = 1;

	public static final int MCE_BLEND_MODE_MODULATE = 2;
	public static final int MCE_BLEND_MODE_MODULATE_X2 = 3;
	public static final int MCE_BLEND_MODE_REPLACE = 4;

	public static final int MCE_MAX_TEXTURE_NUM = 4;

	public static final int MCE_MATERIAL_TYPE_AMBIENT = 0;
	public static final int MCE_MATERIAL_TYPE_DIFFUSE = 1;
	public static final int MCE_MATERIAL_TYPE_EMISSIVE = 2;
	public static final int MCE_MATERIAL_TYPE_SPECULAR = 3;

	public static final int MCE_TEXTURE_FILTER_NEAREST = 0;
	public static final int MCE_TEXTURE_FILTER_LINEAR = 1;
	public static final int MCE_TEXTURE_FILTER_NEAREST_MIPMAP_NEAREST = 2;
	public static final int MCE_TEXTURE_FILTER_LINEAR_MIPMAP_NEAREST = 3;
	public static final int MCE_TEXTURE_FILTER_NEAREST_MIPMAP_LINEAR = 4;
	public static final int MCE_TEXTURE_FILTER_LINEAR_MIPMAP_LINEAR = 5;

	/**
	 * Filter type picks which of the two filters a filter value applies to. getTextureFilter takes
	 * it as its second argument, and setTextureFilter takes it before the filter value.
	 */
	public static final int MCE_TEXTURE_FILTER_TYPE_MIN = 0;
	public static final int MCE_TEXTURE_FILTER_TYPE_MAG = 1;
	
	public static final int MCE_TEXTURE_WRAP_REPEAT = 0;
	public static final int MCE_TEXTURE_WRAP_CLAMP = 1;
	public static final int MCE_TEXTURE_WRAP_MIRRORED = 2;

	/**
	 * These flags continue the bit set above at bits 6 to 12. They are declared out of bit order,
	 * so check the shift, not the position, before adding a flag.
	 */
	public static final int MCE_USE_FIGURE_APPEARANCE = 1 << 11;
	public static final int MCE_VISIBLE = 1 << 10;
	public static final int MCE_DRAW_SILHOUETTE = 1 << 9;
	public static final int MCE_LIGHT_TWO_SIDE = 1 << 8;
	public static final int MCE_DEPTH_OFFSET = 1 << 7;
	public static final int MCE_VERTEX_COLOR = 1 << 6;
	public static final int MCE_LIGHTING = 1 << 0;
	public static final int MCE_POLYGON_SORT = 1 << 12;

	public static final int MCE_TEXTURE_TYPE_COLORMAP = 0;
	public static final int MCE_TEXTURE_TYPE_REFLECTMAP = 1;
	public static final int MCE_TEXTURE_TYPE_LIGHTMAP = 2;
	public static final int MCE_TEXTURE_TYPE_NORMALMAP = 3;
	public static final int MCE_TEXTURE_TYPE_PROJECTIVE = 4;
	public static final int MCE_TEXTURE_TYPE_COLOR_CUBEMAP = 5;
	public static final int MCE_TEXTURE_TYPE_REFLECT_CUBEMAP = 6;
	public static final int MCE_TEXTURE_TYPE_REFRACT_CUBEMAP = 7;
	public static final int MCE_TEXTURE_TYPE_FRESNEL_CUBEMAP = 8;

	/**
	 * Texture function values cover 0 to 5 once each but are not declared in numeric order: DECAL
	 * is 3 and MODULATE is 4.
	 */
	public static final int MCE_TEXTURE_FUNC_REPLACE = 0;
	public static final int MCE_TEXTURE_FUNC_ADD = 1;
	public static final int MCE_TEXTURE_FUNC_BLEND = 2;
	public static final int MCE_TEXTURE_FUNC_MODULATE = 4;
	public static final int MCE_TEXTURE_FUNC_LERP = 5;
	public static final int MCE_TEXTURE_FUNC_DECAL = 3;

	public static final int MCE_CULLING_MODE_CULL_BACK = 0;
	public static final int MCE_CULLING_MODE_CULL_FRONT = 1;
	public static final int MCE_CULLING_MODE_CULL_NONE = 2;

	public static final int MCE_SHADING_MODE_FLAT = 0;
	public static final int MCE_SHADING_MODE_GOURAUD = 1;
	
	/**
	 * Blend equation values are package-private, like getBlendEquation, getBlendEquationAlpha and
	 * setBlendEquation, which use them.
	 */
	static final int MCE_BLEND_EQUATION_ADD = 0;
	static final int MCE_BLEND_EQUATION_SUB = 1;
	static final int MCE_BLEND_EQUATION_REV_SUB = 2;

	public Appearance() {
		// The native object is created first, and its handle goes through throwEx before being
		// stored, so a value throwEx rejects is never kept. This path stores the handle with
		// setNtvPointerNoRef, while the package constructor below uses setNtvPointer.
		int ntvPointer = NtvCreate();
		throwEx(ntvPointer);
		setNtvPointerNoRef(ntvPointer);
	}

	/**
	 * Wraps a handle that already exists on the native side without creating anything and without
	 * a throwEx check, so the caller must pass a valid handle.
	 */
	Appearance(int ntvPointer) {
		setNtvPointer(ntvPointer);
	}
	
	public final Appearance duplicate() {
		// Native code makes the copy. Its handle is checked by throwEx and then mapped to a Java
		// object by getLocalRef, and the cast assumes native code hands back an appearance.
		int ntvPointer = NtvDuplicate(getNtvPointer());
		throwEx(ntvPointer);
		return (Appearance)getLocalRef(ntvPointer);
	}
	
	/**
	 * Simple getters like this one return the native value directly and have no error channel,
	 * unlike the indexed getters further down.
	 */
	public final int getAlphaThreshold() {
		return NtvGetAlphaThreshold(getNtvPointer());
	}
	
	final int getBlendEquation() {
		return NtvGetBlendEquation(getNtvPointer());
	}
	
	final int getBlendEquationAlpha() {
		return NtvGetBlendEquationAlpha(getNtvPointer());
	}
	
	public final int getBlendModeDst() {
		return NtvGetBlendModeDst(getNtvPointer());
	}
	
	public final int getBlendModeDstAlpha() {
		return NtvGetBlendModeDstAlpha(getNtvPointer());
	}
	
	public final int getBlendModeSrc() {
		return NtvGetBlendModeSrc(getNtvPointer());
	}
	
	public final int getBlendModeSrcAlpha() {
		return NtvGetBlendModeSrcAlpha(getNtvPointer());
	}
	
	public final int getColor(int type) {
		// The shared Eruption.ex slot is cleared first, so a code left by an earlier call is not
		// taken as a failure of this one. Native code writes any error into ex[0], and throwEx
		// checks it only after the result is captured. Keep these three steps together, because
		// any call in between that uses Eruption.ex would overwrite the code.
		Eruption.ex[0] = 0;
		int color = NtvGetColor(getNtvPointer(), type, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return color;
	}
	
	public final int getCullingMode() {
		return NtvGetCullingMode(getNtvPointer());
	}
	
	public final int getDrawOrder() {
		return NtvGetDrawOrder(getNtvPointer());
	}
	
	public final float getPolygonOffsetFactor() {
		return NtvGetPolygonOffsetFactor(getNtvPointer());
	}
	
	public final float getPolygonOffsetUnits() {
		return NtvGetPolygonOffsetUnits(getNtvPointer());
	}
	
	public final Camera getProjector(int type) {
		// The returned int serves both as the camera handle and as the value passed to throwEx, so
		// it is checked before getLocalRef turns it into a Camera.
		int ntvPointer = NtvGetProjector(getNtvPointer(), type);
		throwEx(ntvPointer);
		return (Camera)getLocalRef(ntvPointer);
	}
	
	public final int getProperties() {
		return NtvGetProperties(getNtvPointer());
	}
	
    /**
     * isImmerse is an int, not a boolean, and is forwarded unchanged. Errors use the Eruption.ex
     * reset-call-check sequence, as in getColor.
     */
    final float getRefractEtaRatio(int isImmerse) {
    	Eruption.ex[0] = 0;
    	float etaRatio = NtvGetRefractEtaRatio(getNtvPointer(), isImmerse, Eruption.ex);
    	throwEx(Eruption.ex[0]);
        return etaRatio;
    }
    
    final ShaderProgram getShaderProgram() {
        // Unlike getProjector and getSoftwareLight, this handle goes straight to getLocalRef
        // without passing through throwEx.
        int ntvPointer = NtvGetShaderProgram(getNtvPointer());
        return (ShaderProgram)getLocalRef(ntvPointer);
    }
	
	public final int getShadingMode() {
		return NtvGetShadingMode(getNtvPointer());
	}
	
	public final int getShininess() {
		return NtvGetShininess(getNtvPointer());
	}
	
	public final int getSilhouetteColor() {
		return NtvGetSilhouetteColor(getNtvPointer());
	}
	
	public final float getSilhouetteWidth() {
		return NtvGetSilhouetteWidth(getNtvPointer());
	}
	
	public final Light getSoftwareLight(int type) {
		int ntvPointer = NtvGetSoftwareLight(getNtvPointer(), type);
		throwEx(ntvPointer);
		return (Light)getLocalRef(ntvPointer);
	}
	
	/**
	 * The native side takes the argument as a type, but it is passed here as a texture slot index;
	 * the result is returned as Object3D because a slot can hold either a Texture or a CubeTexture.
	 */
	public final Object3D getTexture(int idx) {
		int ntvPointer = NtvGetTexture(getNtvPointer(), idx);
		throwEx(ntvPointer);
		return getLocalRef(ntvPointer);
	}
	
	/**
	 * The indexed texture getters all follow the getColor error pattern. idx is forwarded
	 * unchanged, so any range handling happens in native code.
	 */
	public final int getTextureBlendColor(int idx) {
		Eruption.ex[0] = 0;
		int color = NtvGetTextureBlendColor(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return color;
	}
	
	public final int getTextureBlendMode(int idx) {
		Eruption.ex[0] = 0;
		int mode = NtvGetTextureBlendMode(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return mode;
	}
	
	/**
	 * The second argument is the filter type (MCE_TEXTURE_FILTER_TYPE_MIN or
	 * MCE_TEXTURE_FILTER_TYPE_MAG), which native code receives as filterType.
	 */
	public final int getTextureFilter(int idx, int type) {
		Eruption.ex[0] = 0;
		int filter = NtvGetTextureFilter(getNtvPointer(), idx, type, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return filter;
	}
	
	public final boolean getTextureHint(int idx) {
		Eruption.ex[0] = 0;
		boolean hint = NtvGetTextureHint(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return hint;
	}
	
	public final float getTextureLodBias(int idx) {
		Eruption.ex[0] = 0;
		float bias = NtvGetTextureLodBias(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return bias;
	}
	
	public final int getTextureRefGid(int reserved) {
		Eruption.ex[0] = 0;
		int refGid = NtvGetTextureRefGid(getNtvPointer(), reserved, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return refGid;
	}
	
	public final int getTextureType(int idx) {
		Eruption.ex[0] = 0;
		int type = NtvGetTextureType(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return type;
	}
	
	public final int getTextureUvStream(int idx) {
		Eruption.ex[0] = 0;
		int uvStream = NtvGetTextureUvStream(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return uvStream;
	}
	
	/**
	 * S and T wrap modes are read one at a time here, but setTextureWrapMode writes them together.
	 */
	public final int getTextureWrapModeS(int idx) {
		Eruption.ex[0] = 0;
		int wrapModeS = NtvGetTextureWrapModeS(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return wrapModeS;
	}
	
	public final int getTextureWrapModeT(int idx) {
		Eruption.ex[0] = 0;
		int wrapModeT = NtvGetTextureWrapModeT(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return wrapModeT;
	}
	
	public final void getTransform(int type, Transform transform) {
		// The result is written into the caller's Transform rather than returned. Native code
		// receives the object as Object, and its int status goes straight to throwEx.
		throwEx(NtvGetTransform(getNtvPointer(), type, transform));
	}
	
	public final int getUserData(int idx) {
		Eruption.ex[0] = 0;
		int data = NtvGetUserData(getNtvPointer(), idx, Eruption.ex);
	    throwEx(Eruption.ex[0]);
	    return data;
	}
	
	/**
	 * Every setter follows one pattern: the native call returns a status code and throwEx checks
	 * it, so a value native code rejects surfaces in Java instead of being dropped.
	 */
	public final void setAlphaThreshold(int alphaThreshold) {
		throwEx(NtvSetAlphaThreshold(getNtvPointer(), alphaThreshold));
	}
	
	final void setBlendEquation(int blendEqu, int blendEquAlpha) {
		throwEx(NtvSetBlendEquation(getNtvPointer(), blendEqu, blendEquAlpha));
	}
	
	/**
	 * The three overloads reach three native entry points: a single preset mode, separate source
	 * and destination factors, or separate colour and alpha factors. getBlendModeSrcAlpha and
	 * getBlendModeDstAlpha read back the alpha pair.
	 */
	public final void setBlendMode(int blendMode) {
		throwEx(NtvSetBlendMode(getNtvPointer(), blendMode));
	}
	
	public final void setBlendMode(int blendModeSrc, int blendModeDst) {
		throwEx(NtvSetBlendMode_sd(getNtvPointer(), blendModeSrc, blendModeDst));
	}
	
	public final void setBlendMode(int blendModeSrc, int blendModeDst, int blendModeSrcAlpha, int blendModeDstAlpha) {
		throwEx(NtvSetBlendMode_sda(getNtvPointer(), blendModeSrc, blendModeDst, blendModeSrcAlpha, blendModeDstAlpha));
	}
	
	public final void setColor(int type, int color) {
		throwEx(NtvSetColor(getNtvPointer(), type, color));
	}
	
	public final void setCullingMode(int cullingMode) {
		throwEx(NtvSetCullingMode(getNtvPointer(), cullingMode));
	}
	
	public final void setDrawOrder(int drawOrder) {
		throwEx(NtvSetDrawOrder(getNtvPointer(), drawOrder));
	}
	
	public final void setIdentity(int type) {
		throwEx(NtvSetIdentity(getNtvPointer(), type));
	}
	
	/**
	 * Factor and units are set in one call but read back separately through getPolygonOffsetFactor
	 * and getPolygonOffsetUnits.
	 */
	public final void setPolygonOffset(float factor, float units) {
		throwEx(NtvSetPolygonOffset(getNtvPointer(), factor, units));
	}
	
	public final void setProjector(int type, Camera camera) {
		// A null camera is sent as handle 0, so null reaches native code as 0 instead of causing a
		// NullPointerException in Java. setSoftwareLight, both setTexture overloads and
		// setShaderProgram map null the same way.
		int cameraPointer = (camera != null) ? camera.getNtvPointer():0;
		
		throwEx(NtvSetProjector(getNtvPointer(), type, cameraPointer));
	}
	
	public final void setProperties(int properties) {
		// The int reaches native code as one bit mask. To change one flag and keep the rest, start
		// from getProperties; for example getProperties() & ~MCE_VISIBLE clears only bit 10 (value
		// 1024).
		throwEx(NtvSetProperties(getNtvPointer(), properties));
	}
	
    final void setRefractEtaRatio(int isImmerse, float etaRatio) {
    	throwEx(NtvSetRefractEtaRatio(getNtvPointer(), isImmerse, etaRatio));
    }
    
    public final void setRotateEuler(int type, int axis, Vector3D euler) {
    	// The transform setters (rotate, scale, translate, identity and full transform) take a
    	// type argument first and pass their Vector3D or Transform to native code as Object.
    	throwEx(NtvSetRotateEuler(getNtvPointer(), type, axis, euler));
    }
    
    public final void setScale(int type, Vector3D scale) {
    	throwEx(NtvSetScale(getNtvPointer(), type, scale));
    }
    
    final void setShaderProgram(ShaderProgram shaderProgram) {
        // Package-private like getShaderProgram, and null becomes handle 0 as in setProjector.
        int shaderInstNtvPointer = (shaderProgram != null) ? shaderProgram.getNtvPointer():0;
        
        throwEx(NtvSetShaderProgram(getNtvPointer(), shaderInstNtvPointer));
    }
    
	public final void setShadingMode(int shadingMode) {
		throwEx(NtvSetShadingMode(getNtvPointer(), shadingMode));
	}
	
	public final void setShininess(int shininess) {
		throwEx(NtvSetShininess(getNtvPointer(), shininess));
	}
	
	public final void setSilhouette(float width, int color) {
		// Width and colour are written in one native call but read back through getSilhouetteWidth
		// and getSilhouetteColor.
		throwEx(NtvSetSilhouette(getNtvPointer(), width, color));
	}
	
	public final void setSoftwareLight(int type, Light light) {
		int lightPointer = (light != null) ? light.getNtvPointer():0;
		throwEx(NtvSetSoftwareLight(getNtvPointer(), type, lightPointer));
	}
	
	final void setTexture(int idx, CubeTexture texture) {
		// The cube texture overload is package-private and calls NtvSetTexture_c, while the public
		// Texture overload calls NtvSetTexture. Java picks the overload from the argument's static
		// type.
		int texturePointer = (texture != null) ? texture.getNtvPointer():0;
		throwEx(NtvSetTexture_c(getNtvPointer(), idx, texturePointer));
	}
	
	public final void setTexture(int idx, Texture texture) {
		int texturePointer = (texture != null) ? texture.getNtvPointer():0;
		throwEx(NtvSetTexture(getNtvPointer(), idx, texturePointer));
	}
	
	public final void setTextureBlendColor(int idx, int blendColor) {
		throwEx(NtvSetTextureBlendColor(getNtvPointer(), idx, blendColor));
	}
	
	public final void setTextureBlendMode(int idx, int blendMode) {
		throwEx(NtvSetTextureBlendMode(getNtvPointer(), idx, blendMode));
	}
	
	/**
	 * The filter type comes before the filter value here, while getTextureFilter takes the same
	 * filter type as its second argument.
	 */
	public final void setTextureFilter(int idx, int filterType, int filter) {
		throwEx(NtvSetTextureFilter(getNtvPointer(), idx, filterType, filter));
	}
	
	public final void setTextureHint(int idx, boolean hint) {
		throwEx(NtvSetTextureHint(getNtvPointer(), idx, hint));
	}
	
	public final void setTextureLodBias(int idx, float lodBias) {
		throwEx(NtvSetTextureLodBias(getNtvPointer(), idx, lodBias));
	}
	
	public final void setTextureRefGid(int reserved, int refGid) {
		throwEx(NtvSetTextureRefGid(getNtvPointer(), reserved, refGid));
	}
	
	public final void setTextureType(int idx, int type) {
		throwEx(NtvSetTextureType(getNtvPointer(), idx, type));
	}
	
	public final void setTextureUvStream(int idx, int uvStream) {
		throwEx(NtvSetTextureUvStream(getNtvPointer(), idx, uvStream));
	}
	
	public final void setTextureWrapMode(int idx, int wrapModeS, int wrapModeT) {
		// S and T are always written together, and there is no setter for one axis alone.
		throwEx(NtvSetTextureWrapMode(getNtvPointer(), idx, wrapModeS, wrapModeT));
	}
	
    public final void setTransform(int type, Transform transform) {
    	throwEx(NtvSetTransform(getNtvPointer(), type, transform));
    }
    
    public final void setTranslate(int type, Vector3D translate) {
    	throwEx(NtvSetTranslate(getNtvPointer(), type, translate));
    }
    
    public final void setUserData(int idx, int data) {
    	// Stores one int per index; getUserData reads it back through the Eruption.ex error
    	// channel.
    	throwEx(NtvSetUserData(getNtvPointer(), idx, data));
    }
	
	/**
	 * All native entry points are static and take the handle as their first argument, so they work
	 * from the int alone and never see the Java wrapper.
	 */
	private static native int NtvCreate();
	
    private static native int NtvDuplicate(int ntvPointer);

    private static native int NtvGetAlphaThreshold(int ntvPointer);

    private static native int NtvGetBlendEquation(int ntvPointer);

    private static native int NtvGetBlendEquationAlpha(int ntvPointer);

    private static native int NtvGetBlendModeDst(int ntvPointer);

    private static native int NtvGetBlendModeDstAlpha(int ntvPointer);

    private static native int NtvGetBlendModeSrc(int ntvPointer);

    private static native int NtvGetBlendModeSrcAlpha(int ntvPointer);

    /**
     * Natives with an int[] ex parameter return the value directly and report failure only through
     * ex[0], which is why their Java callers reset and then check Eruption.ex.
     */
    private static native int NtvGetColor(int ntvPointer, int type, int[] ex);

    private static native int NtvGetCullingMode(int ntvPointer);

    private static native int NtvGetDrawOrder(int ntvPointer);

    private static native float NtvGetPolygonOffsetFactor(int ntvPointer);

    private static native float NtvGetPolygonOffsetUnits(int ntvPointer);

    /**
     * Natives that return an object handle have no separate error parameter, so the same int is
     * checked by throwEx and then used as the handle.
     */
    private static native int NtvGetProjector(int ntvPointer, int type);

    private static native int NtvGetProperties(int ntvPointer);

    private static native float NtvGetRefractEtaRatio(int ntvPointer, int isImmerse, int[] ex);

    private static native int NtvGetShaderProgram(int ntvPointer);

    private static native int NtvGetShadingMode(int ntvPointer);

    private static native int NtvGetShininess(int ntvPointer);

    private static native int NtvGetSilhouetteColor(int ntvPointer);

    private static native float NtvGetSilhouetteWidth(int ntvPointer);

    private static native int NtvGetSoftwareLight(int ntvPointer, int type);

    private static native int NtvGetTexture(int ntvPointer, int type);

    private static native int NtvGetTextureBlendColor(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureBlendMode(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureFilter(int ntvPointer, int idx, int filterType, int[] ex);

    private static native boolean NtvGetTextureHint(int ntvPointer, int idx, int[] ex);

    private static native float NtvGetTextureLodBias(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureRefGid(int ntvPointer, int reserved, int[] ex);

    private static native int NtvGetTextureType(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureUvStream(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureWrapModeS(int ntvPointer, int idx, int[] ex);

    private static native int NtvGetTextureWrapModeT(int ntvPointer, int idx, int[] ex);

    /**
     * Transform and vector arguments are declared as Object, so only the Java signatures above
     * restrict them to Transform or Vector3D.
     */
    private static native int NtvGetTransform(int ntvPointer, int type, Object transform);

    private static native int NtvGetUserData(int ntvPointer, int idx, int[] ex);

    /**
     * Each setter native returns an int status that its Java caller hands to throwEx.
     */
    private static native int NtvSetAlphaThreshold(int ntvPointer, int alphaThreshold);

    private static native int NtvSetBlendEquation(int ntvPointer, int blendEqu, int blendEquAlpha);

    private static native int NtvSetBlendMode(int ntvPointer, int blendMode);

    private static native int NtvSetBlendMode_sd(int ntvPointer, int blendModeSrc,
			int blendModeDst);

    private static native int NtvSetBlendMode_sda(int ntvPointer, int blendModeSrc,
			int blendModeDst, int blendModeSrcAlpha, int blendModeDstAlpha);

    private static native int NtvSetColor(int ntvPointer, int type, int color);

    private static native int NtvSetCullingMode(int ntvPointer, int cullingMode);

    private static native int NtvSetDrawOrder(int ntvPointer, int drawOrder);

    private static native int NtvSetIdentity(int ntvPointer, int type);

    private static native int NtvSetPolygonOffset(int ntvPointer, float factor, float units);

    private static native int NtvSetProjector(int ntvPointer, int type, int cameraPointer);

    /**
     * The parameter is named bits, matching its use as the mask built from the MCE_ flag bits.
     */
    private static native int NtvSetProperties(int ntvPointer, int bits);

    private static native int NtvSetRefractEtaRatio(int ntvPointer, int isImmerse, float etaRatio);

    private static native int NtvSetRotateEuler(int ntvPointer, int type, int axis, Object euler);

    private static native int NtvSetScale(int ntvPointer, int type, Object scale);

    private static native int NtvSetShaderProgram(int ntvPointer, int shaderInstNtvPointer);

    private static native int NtvSetShadingMode(int ntvPointer, int shadingMode);

    private static native int NtvSetShininess(int ntvPointer, int shininess);

    private static native int NtvSetSilhouette(int ntvPointer, float width, int color);

    private static native int NtvSetSoftwareLight(int ntvPointer, int type, int lightPointer);

    private static native int NtvSetTexture(int ntvPointer, int idx, int texturePointer);

    /**
     * The _c variant is the cube texture counterpart of NtvSetTexture. Being private, it is
     * reached only through the package-private setTexture overload.
     */
    private static native int NtvSetTexture_c(int ntvPointer, int idx, int texturePointer);

    private static native int NtvSetTextureBlendColor(int ntvPointer, int idx, int blendColor);

    private static native int NtvSetTextureBlendMode(int ntvPointer, int idx, int blendMode);

    private static native int NtvSetTextureFilter(int ntvPointer, int idx, int filterType, int filter);

    private static native int NtvSetTextureHint(int ntvPointer, int idx, boolean hint);

    private static native int NtvSetTextureLodBias(int ntvPointer, int idx, float lodBias);

    private static native int NtvSetTextureRefGid(int ntvPointer, int reserved, int refGid);

    private static native int NtvSetTextureType(int ntvPointer, int idx, int type);

    private static native int NtvSetTextureUvStream(int ntvPointer, int idx, int uvStream);

    /**
     * Both wrap modes travel in one call, matching the single Java setter.
     */
    private static native int NtvSetTextureWrapMode(int ntvPointer, int idx, int wrapModeS,
			int wrapModeT);

    private static native int NtvSetTransform(int ntvPointer, int type, Object transform);

    private static native int NtvSetTranslate(int ntvPointer, int type, Object translate);

    private static native int NtvSetUserData(int ntvPointer, int idx, int data);

}
