package com.norvovel.eruption.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.WindowManager;

import com.valvirio.dqxtools_core.ActivityBasea;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

/**
 * Java side of a single shared native rendering context. Each instance holds a native handle in
 * ptr, and most methods forward it to an Ntv call and pass the returned status to
 * Object3D.throwEx. Only one instance is current at a time, kept in g_g3d. Many methods come in
 * pairs with a GL11 parameter; those overloads ignore the GL11 argument and forward to the plain
 * version.
 */
public final class Graphics3D {
    /**
     * Constant for clearing specified buffers: color buffer
     *
     * @see #clear
     * @see #clear(javax.microedition.khronos.opengles.GL11, int, int)
     */
    public  static final int MCE_CLEAR_COLOR                = 0x02;

    /**
     * Constant for clearing specified buffers: depth buffer
     *
     * @see #clear
     * @see #clear(javax.microedition.khronos.opengles.GL11, int, int)
     */
    public  static final int MCE_CLEAR_DEPTH                = 0x01;

    /**
     * Rendering attribute flag: camera sort.
     *
     * @see #getAttribute
     * @see #setAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public  static final int MCE_CAMERA_SORT                = 0x01;

    /**
     * Rendering attribute flag: frustum culling.
     *
     * @see #getAttribute
     * @see #setAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public  static final int MCE_FRUSTUM_CULLING            = 0x02;

    /**
     * Rendering attribute flag: frustum culling of index buffers (debug).
     *
     * @see #getAttribute
     * @see #setAttribute
     */
    public  static final int MCE_FRUSTUM_CULLING_INDEXBUFFER_GS = 0x04;

    /**
     * Rendering attribute flag: frustum culling of figures (debug).
     *
     * @see #getAttribute
     * @see #setAttribute
     */
    public  static final int MCE_FRUSTUM_CULLING_FIGURE_GS  = 0x08;

    /**
     * Rendering attribute flag: debug display.
     *
     * @see #getAttribute
     * @see #setAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public  static final int MCE_SHOW_DEBUG_GS              = 0x40000000;

    /**
     * Rendering attribute flag: debug display of everything.
     *
     * @see #getAttribute
     * @see #setAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public  static final int MCE_SHOW_DEBUG_ALL_GS          = 0x80000000;

    /**
     * <p>MCE_PROPERTIES_MAX_VIEWPORT_WIDTH</p>
     *
     * <p>Get the maximum display width at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_VIEWPORT_WIDTH                  = 0x01;

    /**
     * <p>MCE_PROPERTIES_MAX_VIEWPORT_HEIGHT</p>
     *
     * <p>Get the maximum display height at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_VIEWPORT_HEIGHT                 = 0x02;

    /**
     * <p>MCE_PROPERTIES_MAX_LIGHT_NUM</p>
     *
     * <p>Get the maximum number of lights that can be simultaneously
     * enabled at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_LIGHT_NUM                       = 0x03;

    /**
     * <p>MCE_PROPERTIES_MAX_TEXTURE_SIZE</p>
     *
     * <p>Get the maximum size of a texture at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_TEXTURE_SIZE                    = 0x04;

    /**
     * <p>MCE_PROPERTIES_MAX_TEXTURE_UNITS</p>
     *
     * <p>Get the maximum number of texture units at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_TEXTURE_UNITS                   = 0x05;

    /**
     * <p>MCE_PROPERTIES_MAX_PALETTE_MATRIX</p>
     *
     * <p>Get the maximum number of palette matrices at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_PALETTE_MATRIX                  = 0x06;

    /**
     * <p>MCE_PROPERTIES_MAX_CUBETEXTURE_SIZE</p>
     *
     * <p>Get the maximum size of a cube texture at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_CUBETEXTURE_SIZE                = 0x08;

    /**
     * <p>MCE_PROPERTIES_MAX_VERTEX_UNITS</p>
     *
     * <p>Get the maximum number of vertex units at the hardware level.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_MAX_VERTEX_UNITS                    = 0x07;


    /**
     * <p>MCE_EXT_TEXTURE_FORMAT_NONE</p>
     *
     * <p>There is no support for compressed textures.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_EXT_TEXTURE_FORMAT_NONE        = 0;

    /**
     * <p>MCE_EXT_TEXTURE_FORMAT_ATITC</p>
     *
     * <p>ATITC compression texture format is supported.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_EXT_TEXTURE_FORMAT_ATITC       = 1;

    /**
     * <p>MCE_EXT_TEXTURE_FORMAT_PVRTC</p>
     *
     * <p>PVRTC compression texture format is supported.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_EXT_TEXTURE_FORMAT_PVRTC       = 2;

    /**
     * <p>MCE_PROPERTIES_EXT_TEXTURE_FORMATS</p>
     *
     * <p>Get the compressed texture formats supported by the hardware.</p>
     *
     * @see #getProperties(int)
     * @see #MCE_EXT_TEXTURE_FORMAT_NONE
     * @see #MCE_EXT_TEXTURE_FORMAT_ATITC
     * @see #MCE_EXT_TEXTURE_FORMAT_PVRTC
     */
    public  static final int MCE_PROPERTIES_EXT_TEXTURE_FORMATS                 = 0x09;


    /**
     * <p>MCE_PROPERTIES_RENDER_TEXTURE</p>
     *
     * <p>Render texture support.</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_RENDER_TEXTURE      = 0x0A;


    /**
     * <p>MCE_PROPERTIES_FALSE</p>
     *
     * <p>false</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_FALSE       = 0x00;

    /**
     * <p>MCE_PROPERTIES_TRUE</p>
     *
     * <p>true</p>
     *
     * @see #getProperties(int)
     */
    public  static final int MCE_PROPERTIES_TRUE                   = 0x01;


    /**
     * <p>MCE_RENDERING_MODE_NORMAL</p>
     *
     * <p>Normal rendering mode</p>
     *
     * @see #getRenderingMode()
     */
    public  static final int MCE_RENDERING_MODE_NORMAL                   = 0x00;

    /**
     * <p>MCE_RENDERING_MODE_STEREO_2</p>
     *
     * <p>2-screen stereo (left/right screen) rendering mode</p>
     *
     * @see #getRenderingMode()
     */
    public  static final int MCE_RENDERING_MODE_STEREO_2                   = 0x01;


    /**
     * <p>MCE_RESOURCE_TYPE_...</p>
     *
     * <p>Remove all resources</p>
     *
     * @see #purgeGLobject(int)
     */
    public  static final int MCE_RESOURCE_TYPE_ALL             = 0x00;

    /**
     * <p>MCE_RESOURCE_TYPE_...</p>
     *
     * <p>Remove texture resources</p>
     *
     * @see #purgeGLobject(int)
     */
    public  static final int MCE_RESOURCE_TYPE_TEXTURE         = 0x01;

    /**
     * <p>MCE_RESOURCE_TYPE_...</p>
     *
     * <p>Remove vbo resources</p>
     *
     * @see #purgeGLobject(int)
     */
    public  static final int MCE_RESOURCE_TYPE_BUFFER_OBJECT   = 0x02;

    /**
     * <p>MCE_RESOURCE_TYPE_...</p>
     *
     * <p>Remove shader resources</p>
     *
     * @see #purgeGLobject(int)
     */
    public  static final int MCE_RESOURCE_TYPE_SHADERPROGRAM   = 0x04;


    /**
     * <p>MCE_CONTEXT_TYPE_ES1</p>
     *
     * <p>GLES1.1 Context.</p>
     *
     * @see #setDefaultEgl
     */
    public static final int MCE_CONTEXT_TYPE_ES1 = 0;

    /**
     * <p>MCE_CONTEXT_TYPE_ES2</p>
     *
     * <p>GLES2.0 Context.</p>
     *
     * @see #setDefaultEgl
     */
    public static final int MCE_CONTEXT_TYPE_ES2 = 1;


    /**
     * Keys passed to NtvGetStereoHardInfo. USE_HANDLER > 0 means hardware stereo calls are posted
     * to the surface's thread. SYNC_TYPE == 1 enables the stereo sync mode in stereoSyncStart.
     */
    private static final int STEREOHD_ID_USE_HANDLER    = 0;
    private static final int STEREOHD_ID_S3D_TYPE       = 1;
    private static final int STEREOHD_ID_SYNC_TYPE      = 2;


    /**
     * Constant specifying the stereo3Dtype of side-by-side stereo.
     *
     * @see #setStereo3DType
     */
    public  static final int MCE_S3D_TYPE_SIDE_BY_SIDE = 0;

    /**
     * Constant specifying the stereo3Dtype of top-and-bottom stereo.
     *
     * @see #setStereo3DType
     */
    public  static final int MCE_S3D_TYPE_TOP_AND_BOTTOM = 1;

    /**
     * Constant specifying the stereo3Dtype of vertical-interlace stereo.
     *
     * @see #setStereo3DType
     */
    public  static final int MCE_S3D_TYPE_VERTICAL_INTERLACE = 2;

    /**
     * Constant specifying the stereo3Dtype of horizontal-interlace stereo.
     *
     * @see #setStereo3DType
     */
    public  static final int MCE_S3D_TYPE_HORIZONTAL_INTERLACE = 3;

    /**
     * Records which stereo setter ran last in sync mode, so setStereoEruption and
     * setStereoReduceFactor can replay the right native call.
     */
    private static final int STEREO_TYPE_NONE           = 0;
    private static final int STEREO_TYPE_CAMERAPARAM1   = 1;
    private static final int STEREO_TYPE_CAMERAPARAM2   = 2;
    private static final int STEREO_TYPE_REDUCEFACTOR   = 3;


    /**
     * Returns 2 until setDpyFormat picks a config. After that it is 2 or 3, matching the values
     * bindRenderTarget uses for ARGB_8888 and RGB_565.
     */
    static final int getDpyFormat(){
        return dpyFormat;
    }

    /**
     * Maximum number of lights.
     */
    public  static final int MCE_MAX_LIGHT                  = 0x08;


    /**
     * Native handle. It is 0 once disposed, and getNtvPointer rejects it from then on.
     */
    private int ptr;
    private GLSurfaceView surface;

    /**
     * The single current instance. Each getInstance call replaces it and releases the native
     * handle of the previous one.
     */
    private static Graphics3D g_g3d = null;
    private static int dpyFormat = 2;
    /**
     * Pbuffer attribute list. widgetCreateSurface overwrites slots 1 and 3 with the width and
     * height; the keys at slots 0 and 2 and the terminator stay fixed.
     */
    private static int[] attribList = { 0x3057, 0, 0x3056, 0, EGL10.EGL_NONE };
    /**
     * Shared one-element out-parameter for the EGL queries. It is static, so config queries must
     * not run on two threads at once.
     */
    private static int[] int_value = new int[1];
    private static EGLConfig eglDefaultConfig;
    private static EGLContext eglDefaultContext;
    private static EGLDisplay eglDefaultDisplay;
    private static EGLSurface eglDefaultSurface;
    private static EGL10 mEgl;

    private boolean useDirectBuffer = false;
    private boolean targetBmpOn = false;
    private Bitmap targetBitmap = null;
    private int targetPtr = 0;
    private ByteBuffer targetBuffer = null;

    /**
     * True only while stereo sync mode is active (see stereoSyncStart). In that mode stereo
     * settings are cached in the static fields below and replayed on surface changes.
     */
    private static boolean mStereoSyncSurfaceChanged = false;
    private static int stereoEruptionState = 0;
    private static int stereoHardSetting = 0;
    private static int stereoHardState = 0;
    private static int stereoCameraType = 0;
    private static int stereoAPI = 0;
    private static float stereoCameraParam_1 = 0;
    private static float stereoCameraParam_2 = 0;
    private static float stereoReduceFactore = 0;

    /**
     * Last hardware stereo state this instance requested. The non-sync setters compare against it
     * to skip redundant hardware calls.
     */
    private int stereoState;

    private static boolean mWidget = false;
    private static int[] version = new int[2];

    /**
     * The native object is created and checked before the size is set, so a failed create never
     * reaches NtvSetContextSize.
     */
    private Graphics3D(int width, int height, GLSurfaceView view) {
        int newPtr = NtvCreate();
        Object3D.throwEx(newPtr);
        NtvSetContextSize(newPtr, width, height);
        this.ptr = newPtr;
        surface = view;
        useDirectBuffer = Eruption.useDirectBuffer();
        this.stereoState = 0;
    }

    /**
     * Replaces the shared instance. A previous instance that was already disposed throws
     * IllegalStateException from getNtvPointer; that exception is swallowed, so only a live handle
     * is released.
     */
    private static final void _createInstance(int width, int height, GLSurfaceView view) {
        int ntvPtr = 0;
        if(g_g3d != null){
            try {
                ntvPtr = g_g3d.getNtvPointer();
            }catch(IllegalStateException e){
            }
        }
        if(ntvPtr != 0){
            Object3D.NtvUnref(ntvPtr);
            g_g3d.ptr = 0;
        }
        g_g3d = new Graphics3D(width,height,view);
    }

    /**
     * Two-pass eglChooseConfig. The first call only counts matches, and the second fills an array
     * of exactly that size. Zero matches or a failed call throws rather than returning null.
     */
    private static final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int[] attribs)
    {
        if(egl.eglChooseConfig(display, attribs, null, 0, int_value) == false){
            throw new RuntimeException("eglChooseConfig failed");
        }
        int numConfigs = int_value[0];

        if (numConfigs <= 0) {
            throw new RuntimeException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        if(egl.eglChooseConfig(display, attribs, configs, numConfigs, int_value) == false){
            throw new RuntimeException("eglChooseConfig#2 failed");
        }

        EGLConfig config = chooseConfig(egl, display, configs, attribs);

        if (config == null) {
            throw new RuntimeException("No config choosen");
        }

        return config;
    }

    /**
     * Picks the first config, in EGL's order, whose depth and stencil sizes are at least the
     * requested ones and whose red, green, blue and alpha sizes equal the requested ones exactly.
     * Sizes absent from attribs default to 5/6/5/0 color and 0 stencil. Returns null if nothing
     * matches.
     */
    private static final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, int[] attribs)
    {
        int r = 5, g = 6, b = 5, a = 0;
        int d = ActivityBasea.J, s = 0;

        // attribs is read as key/value pairs. A recognised key consumes the next element as its
        // value; unrecognised entries are stepped over one at a time.
        for(int i = 0; i < attribs.length; i++){
            if(attribs[i] == ActivityBasea.j){
                i++;
                r = attribs[i];
            }else if(attribs[i] == ActivityBasea.i){
                i++;
                g = attribs[i];
            }else if(attribs[i] == ActivityBasea.h){
                i++;
                b = attribs[i];
            }else if(attribs[i] == ActivityBasea.g){
                i++;
                a = attribs[i];
            }else if(attribs[i] == ActivityBasea.s){
                i++;
                d = attribs[i];
            }else if(attribs[i] == ActivityBasea.t){
                i++;
                s = attribs[i];
            }
        }

        // Attributes that cannot be queried count as 0. A config that fails a query can therefore
        // still match when the request asks for 0.
        for (EGLConfig config : configs) {
            int d1 = findConfigAttrib(egl, display, config, ActivityBasea.s, 0);
            int s1 = findConfigAttrib(egl, display, config, ActivityBasea.t, 0);
            if ((d1 >= d) && (s1 >= s)) {
                int r1 = findConfigAttrib(egl, display, config, ActivityBasea.j, 0);
                int g1 = findConfigAttrib(egl, display, config, ActivityBasea.i, 0);
                int b1 = findConfigAttrib(egl, display, config, ActivityBasea.h, 0);
                int a1 = findConfigAttrib(egl, display, config, ActivityBasea.g, 0);
                if ((r1 == r) && (g1 == g) && (b1 == b) && (a1 == a)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Returns defaultValue when eglGetConfigAttrib fails, instead of leaving a stale value from
     * int_value.
     */
    private static int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
    {
        if (egl.eglGetConfigAttrib(display, config, attribute, int_value)) {
            return int_value[0];
        }
        return defaultValue;
    }


    /**
     * <p>getInstance(Context)</p>
     *
     * <p>Acquire the <code>Graphics3D</code> object, sized to the default display.</p>
     * <p>When performing drawing from an external <code>Context</code>, call the
     * <code>syncContext()</code> method before carrying out the drawing.</p>
     *
     * @param context
     * @return Graphics3D Object
     * @see #setDefaultEgl
     * @see #getInstance(GLSurfaceView)
     * @see #getInstance(android.graphics.Bitmap)
     */
    public static final Graphics3D getInstance(Context context){
        // Sizes the context to the default display. No surface is stored, so the stereo hardware
        // calls and surface finalisation are skipped for this instance.
        final WindowManager wm;

        // A null argument is reported with error code 2, the same in all three getInstance
        // variants.
        if(context == null){
            Object3D.throwEx(2);
        }
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        _createInstance(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight(), null);
        return g_g3d;
    }

    /**
     * <p>getInstance(android.graphics.Bitmap)</p>
     *
     * <p>Acquire the <code>Graphics3D</code> object, sized to the given bitmap.</p>
     * <p>When performing drawing from an external <code>Context</code>, call the
     * <code>syncContext()</code> method before carrying out the drawing.</p>
     *
     * @param bitmap
     * @return Graphics3D Object
     * @see #setDefaultEgl
     * @see #getInstance(GLSurfaceView)
     * @see #getInstance(android.content.Context)
     */
    public static final Graphics3D getInstance(Bitmap bitmap){
        // Only the bitmap's dimensions are used here. Rendering into it still needs
        // bindRenderTarget.
        if(bitmap == null){
            Object3D.throwEx(2);
        }
        _createInstance( bitmap.getWidth(), bitmap.getHeight(), null );
        return g_g3d;
    }

    /**
     * <p>getInstance(GLSurfaceView)</p>
     *
     * <p>Acquires the <code>Graphics3D</code> object, sized to the given view.</p>
     * <p>When performing drawing from an external <code>Context</code>,
     * call the <code>syncContext()</code> method before drawing.</p>
     *
     * @param view
     *        the instance of the GLSurfaceView being rendered in
     * @return the Graphics3D object
     * @see #getInstance(android.content.Context)
     * @see #getInstance(android.graphics.Bitmap)
     * @see #setDefaultEgl
     * @see #syncContext()
     * @see #dispose()
     */
    public static final Graphics3D getInstance(final GLSurfaceView view){
        // The view's current width and height are read at this moment.
        if(view == null){
            Object3D.throwEx(2);
        }
        _createInstance( view.getWidth(), view.getHeight(), view );
        // In stereo sync mode, a new instance adopts the last hardware setting and replays the
        // cached camera parameters onto the new native object.
        if(Graphics3D.mStereoSyncSurfaceChanged){
            Graphics3D.stereoHardState = Graphics3D.stereoHardSetting;
            Graphics3D.setStereoEruption();
        }
        return g_g3d;
    }

    /**
     * Returns the index of the highest set bit of a positive value. The bits are first smeared
     * downward, and top then keeps only the highest one. Each mask then contributes one bit of the
     * index. Example: 300 smears to 511, top is 256, and the result is 8. For 8, the masks
     * 0xaaaaaaaa and 0xcccccccc hit while 0xf0f0f0f0 does not, giving 1|2 = 3.
     */
    private static final int log2(int pow2) {
        // keep only the highest set bit, then compose its index from bit masks
        int bits = pow2 | pow2 >> 1;
        bits = bits | bits >> 2;
        bits = bits | bits >> 4;
        bits = bits | bits >> 8;
        bits = bits | bits >> 16;
        int top = bits & ~(bits >> 1);
        return ((0xaaaaaaaa & top) > 0 ? 1 : 0) | ((0xcccccccc & top) > 0 ? 2 : 0) | ((0xf0f0f0f0 & top) > 0 ? 4 : 0)
                | ((0xff00ff00 & top) > 0 ? ActivityBasea.C : 0) | ((0xffff0000 & top) > 0 ? ActivityBasea.J : 0);
    }

    /**
     * Sets up the default EGL configuration for the given display.
     *
     * @return false in widget mode or when no matching config is found
     */
    public static final boolean setDefaultEgl(EGLDisplay display, EGLContext context, EGLSurface surface, int[] attrib_list)
    {
        // In widget mode the EGL objects are owned by widgetEglStart, so this returns false
        // without touching the config or dpyFormat.
        if(mWidget){
            return false;
        }

        // Native default EGL setup is skipped for versions below 0x01020003 and for the range
        // 0x01020100 to 0x01020100 inclusive.
        int ver = Util3D.getVersion();
        if(((ver >= 0x01020003) && (ver < 0x01020100)) ||
                (ver >= 0x01020101)){
            NtvInitDefaultEgl();
        }
        mEgl = (EGL10)EGLContext.getEGL();
        // Any failure to find a matching config, or a config with an unsupported pixel layout,
        // becomes a false return. dpyFormat is then left unchanged.
        try{
            EGLConfig config = chooseConfig(mEgl, display, attrib_list);
            setDpyFormat(mEgl,display,config);
        }catch (RuntimeException e){
            return false;
        }
        return true;
    }

    /**
     * Maps the chosen config to a native pixel format. It accepts only two layouts: all four
     * channels the same size, or exactly 5/6/5 with no alpha. Anything else throws before
     * dpyFormat is written.
     */
    private static final void setDpyFormat(EGL10 egl, EGLDisplay dpy, EGLConfig config){
        int s = ActivityBasea.C;
        int r,g,b,a;
        r = findConfigAttrib(egl, dpy, config, ActivityBasea.j, 0);
        g = findConfigAttrib(egl, dpy, config, ActivityBasea.i, 0);
        b = findConfigAttrib(egl, dpy, config, ActivityBasea.h, 0);
        a = findConfigAttrib(egl, dpy, config, ActivityBasea.g, 0);
        if(r == s && g == s && b == s && a == s){
            dpyFormat = 2;
        }else if(r == 5 && g == 6 && b == 5 && a == 0){
            //RGB565
            dpyFormat = 3;
        }else{
            throw new RuntimeException("No EGLConfig match DPY format");
        }
    }




    /**
     * Replays the cached stereo camera setup onto g_g3d. It does this only in sync mode, and only
     * when the state last computed natively equals the state last applied to hardware. When no
     * camera parameters were cached (type NONE or REDUCEFACTOR), it returns without replaying the
     * reduce factor either.
     */
    private static final void setStereoEruption(){
        if(Graphics3D.mStereoSyncSurfaceChanged){
            if(Graphics3D.stereoEruptionState == Graphics3D.stereoHardSetting){
                // The error slot is cleared so a code left by an earlier native call is not
                // reported here.
                Eruption.ex[0] = 0;
                switch(stereoCameraType){
                    case STEREO_TYPE_CAMERAPARAM1:
                        Graphics3D.NtvSetStereoCameraParam(g_g3d.getNtvPointer(), stereoCameraParam_1, stereoCameraParam_2, null, Eruption.ex);
                        break;
                    case STEREO_TYPE_CAMERAPARAM2:
                        Graphics3D.NtvSetStereoCameraParam2(g_g3d.getNtvPointer(), stereoCameraParam_1, stereoCameraParam_2, null, Eruption.ex);
                        break;
                    default:
                        return;
                }
                Object3D.throwEx(Eruption.ex[0]);
                Graphics3D.NtvSetStereoReduceFactor(g_g3d.getNtvPointer(), stereoReduceFactore, null, Eruption.ex);
                Object3D.throwEx(Eruption.ex[0]);
            }
        }
        return;
    }

    /**
     * Pushes a stereo state to the hardware through the surface. It does nothing for instances
     * without a surface. When the native side asks for a handler, the call and the
     * stereoHardSetting update happen later on the surface's thread. stereoState is still updated
     * at once, so it can run ahead of stereoHardSetting.
     */
    private final void setStereoHard(int state){
        if(surface != null){
            if(Graphics3D.NtvGetStereoHardInfo(STEREOHD_ID_USE_HANDLER) > 0){
                surface.post(new Runnable(){
                    @Override
                    public void run(){
                        Graphics3D.stereoHardSetting = state;
                        Graphics3D.NtvSetStereoHard(surface, state);
                    }
                });
            }else{
                Graphics3D.stereoHardSetting = state;
                Graphics3D.NtvSetStereoHard(surface, state);
            }
            stereoState = state;
        }
        return;
    }

    /**
     * Leaves sync mode. Cached values stay in place but are no longer replayed.
     */
    public static final void stereoSyncFinish(){
        mStereoSyncSurfaceChanged = false;
        return;
    }

    /**
     * Clears every cached stereo value first, so values from a previous session never leak into a
     * new one. Sync mode is then turned on only when the library version is at least 0x01020003,
     * stereo hardware is enabled, and the hardware reports sync type 1.
     */
    public static final void stereoSyncStart(){
        Graphics3D.stereoEruptionState = 0;
        Graphics3D.stereoHardSetting = 0;
        Graphics3D.stereoHardState = 0;
        Graphics3D.stereoCameraType = 0;
        Graphics3D.stereoAPI = 0;
        Graphics3D.stereoCameraParam_1 = 0;
        Graphics3D.stereoCameraParam_2 = 0;
        Graphics3D.stereoReduceFactore = 0;
        if((Util3D.getVersion() >= 0x01020003) &&
                Eruption.isEnabledStereoHard() &&
                (Graphics3D.NtvGetStereoHardInfo(STEREOHD_ID_SYNC_TYPE) == 1)){
            mStereoSyncSurfaceChanged = true;
        }else{
            mStereoSyncSurfaceChanged = false;
        }
    }


    /**
     * Widget-mode only. Anything else is reported as error code 4. It recreates the pbuffer
     * surface and makes it current with the widget context.
     */
    public static final void widgetCreateSurface(int aWidth, int aHeight )
    {
        if( !mWidget ) {
            //not Widget!!
            Object3D.throwEx( 4 );
        }

        attribList[1] = aWidth;
        attribList[3] = aHeight;

        // round sizes up to the next power of two
        if( ( aWidth - 1 & aWidth ) > 0 ) {
            attribList[1] = 1 << log2( aWidth ) + 1;
        }
        if( ( aHeight - 1 & aHeight ) > 0 ) {
            attribList[3] = 1 << log2( aHeight ) + 1;
        }

        // The old surface is unbound from the context before it is destroyed, so nothing stays
        // current on a dead surface.
        if( eglDefaultSurface != null && eglDefaultSurface != EGL10.EGL_NO_SURFACE ) {
            mEgl.eglMakeCurrent( eglDefaultDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT );
            mEgl.eglDestroySurface( eglDefaultDisplay, eglDefaultSurface );
        }
        eglDefaultSurface = mEgl.eglCreatePbufferSurface( eglDefaultDisplay, eglDefaultConfig,
                attribList );
        // On failure eglDefaultSurface holds EGL_NO_SURFACE. The check at the start of the next
        // call treats that as nothing to destroy.
        if( eglDefaultSurface == null || eglDefaultSurface == EGL10.EGL_NO_SURFACE ) {
            throw new RuntimeException( "eglCreatePbufferSurface failed" );
        }

        if( !mEgl.eglMakeCurrent( eglDefaultDisplay, eglDefaultSurface, eglDefaultSurface,
                eglDefaultContext ) ) {
            throw new RuntimeException( "eglMakeCurrent failed" );
        }
    }

    /**
     * Tears down in the reverse order of creation: unbind and destroy the surface, destroy the
     * context, then terminate the display. Each reference is nulled once released, so a repeated
     * call skips what is already gone. mWidget is cleared in every case.
     */
    public static final void widgetEglFinish()
    {
        if( !mWidget ){
            // no operation
        }else {
            if(eglDefaultDisplay != null) {

                if( eglDefaultSurface != null ) {
                    mEgl.eglMakeCurrent( eglDefaultDisplay, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
                    mEgl.eglDestroySurface( eglDefaultDisplay, eglDefaultSurface );
                    eglDefaultSurface = null;
                }
                if( eglDefaultContext != null )
                {
                    // If the context cannot be destroyed, this throws before eglTerminate and
                    // before mWidget is cleared.
                    if( !mEgl.eglDestroyContext( eglDefaultDisplay, eglDefaultContext ) )
                        throw new RuntimeException( "eglDestroyContext failed" );
                    eglDefaultContext = null;
                }
                mEgl.eglTerminate( eglDefaultDisplay );
                eglDefaultDisplay = null;
            }
        }
        mWidget = false;
    }


    /**
     * Sets up a private EGL display, config and context for widget rendering. mWidget is set only
     * after every step has succeeded, so a throw leaves the class outside widget mode.
     */
    public static final void widgetEglStart( int[] aAttribs )
    {
        mEgl = (EGL10)EGLContext.getEGL();
        eglDefaultDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
        if( eglDefaultDisplay == EGL10.EGL_NO_DISPLAY ) {
            throw new RuntimeException( "eglGetDisplay failed" );
        }

        if( !mEgl.eglInitialize( eglDefaultDisplay, version ) ) {
            throw new RuntimeException( "eglInitialize failed" );
        }

        eglDefaultConfig = chooseConfig( mEgl, eglDefaultDisplay, aAttribs );
        // Throws if the chosen config's channel layout is not one of the two supported formats,
        // before any context is created.
        setDpyFormat( mEgl, eglDefaultDisplay, eglDefaultConfig );

        eglDefaultContext = mEgl.eglCreateContext( eglDefaultDisplay, eglDefaultConfig,
                EGL10.EGL_NO_CONTEXT, new int[] { 12440, 2, EGL10.EGL_NONE } );

        // The context reference is nulled before throwing, so widgetEglFinish does not try to
        // destroy an invalid context.
        if( eglDefaultContext == null || eglDefaultContext == EGL10.EGL_NO_CONTEXT ) {
            eglDefaultContext = null;
            throw new RuntimeException( "eglCreateContext failed" );
        }

        mWidget = true;
    }



    /**
     * Error code 4 means this instance has been disposed. Every native-backed method goes through
     * this check.
     */
    final int getNtvPointer(){
        if( ptr == 0 )
            Object3D.throwEx( 4 );
        return ptr;
    }

    /**
     * <p>addDrawQueueEffectSource(EffectSource, Transform)</p>
     *
     * <p>Adds the rendering of an effect source to the queue.</p>
     *
     * @param src
     *      the source of the rendering.
     *
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawEffectSource(EffectSource, Transform)
     * @see #drawEffectSource(GL11, EffectSource, Transform)
     */
    public final void addDrawQueueEffectSource(EffectSource src, Transform t){
        // A null source is passed to the native side as handle 0. The same convention holds for
        // every nullable object argument in this class.
        int srcPtr = 0;
        if(src != null)
            srcPtr = src.getNtvPointer();
        Object3D.throwEx(NtvAddDrawQueueEffectSource(getNtvPointer(), srcPtr, t));
    }

    /**
     * <p>addDrawQueueEffectSource(GL11, EffectSource, Transform)</p>
     *
     * <p>Adds the rendering of an effect source to the queue.</p>
     *
     * @param gl
     *      the GL context
     * @param src
     *      the source of the rendering.
     *
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(GL11, int)
     * @see #flushDrawQueue(int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawEffectSource(EffectSource, Transform)
     * @see #drawEffectSource(GL11, EffectSource, Transform)
     */
    public final void addDrawQueueEffectSource(GL11 gl, EffectSource src, Transform t){
        addDrawQueueEffectSource(src, t);
    }

    /**
     * <p>addDrawQueueFigure(Figure, Transform)</p>
     *
     * <p>Adds the rendering of a single <code>Figure</code> object to the queue.</p>
     *
     * @param fig
     *        the 3D object to be rendered
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawFigure(Figure, Transform, int)
     * @see #drawFigure(GL11, Figure, Transform, int)
     */
    public final void addDrawQueueFigure(Figure fig, Transform t){
        int figPtr = 0;
        if(fig != null)
            figPtr = fig.getNtvPointer();
        Object3D.throwEx(NtvAddDrawQueueFigure(getNtvPointer(), figPtr, t));
    }

    /**
     * <p>addDrawQueueFigure(GL11, Figure, Transform)</p>
     *
     * <p>Adds the rendering of a single <code>Figure</code> object to the queue.</p>
     *
     * @param gl
     *        the GL context
     * @param fig
     *        the 3D object to be rendered
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(GL11, int)
     * @see #flushDrawQueue(int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawFigure(Figure, Transform, int)
     * @see #drawFigure(GL11, Figure, Transform, int)
     */
    public final void addDrawQueueFigure(GL11 gl, Figure fig, Transform t){
        addDrawQueueFigure(fig, t);
    }

    /**
     * <p>addDrawQueueVertexBuffer(VertexBuffer, IndexBuffer, Transform)</p>
     *
     * <p>Adds the rendering of a single <code>VertexBuffer</code> to the queue.</p>
     *
     * @param vb
     *        The <code>VertexBuffer</code> object to be rendered
     * @param ib
     *        The <code>IndexBuffer</code> object used during rendering
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawVertexBuffer(VertexBuffer, IndexBuffer, Transform)
     * @see #drawVertexBuffer(GL11, VertexBuffer, IndexBuffer, Transform)
     */
    public final void addDrawQueueVertexBuffer(VertexBuffer vb, IndexBuffer ib, Transform t){
        int vb_ptr = 0;
        int ib_ptr = 0;

        if(vb != null)
            vb_ptr = vb.getNtvPointer();

        if(ib != null)
            ib_ptr = ib.getNtvPointer();
        Object3D.throwEx(NtvAddDrawQueueVertexBuffer(getNtvPointer(), vb_ptr, ib_ptr, t));
    }


    /**
     * <p>addDrawQueueVertexBuffer(GL11, VertexBuffer, IndexBuffer, Transform)</p>
     *
     * <p>Adds the rendering of a single <code>VertexBuffer</code> to the queue.</p>
     *
     * @param gl
     *        the GL context
     * @param vb
     *        The <code>VertexBuffer</code> object to be rendered
     * @param ib
     *        The <code>IndexBuffer</code> object used during rendering
     * @param t
     *        Transform parameters
     *
     * @see #flushDrawQueue(GL11, int)
     * @see #flushDrawQueue(int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawVertexBuffer(GL11, VertexBuffer, IndexBuffer, Transform)
     * @see #drawVertexBuffer(VertexBuffer, IndexBuffer, Transform)
     */
    public final void addDrawQueueVertexBuffer(GL11 gl, VertexBuffer vb, IndexBuffer ib, Transform t){
        addDrawQueueVertexBuffer(vb, ib, t);
    }

    /**
     * Specifies the <code>Bitmap</code> object to which the draw destination is bound.
     * The bitmap config is mapped to <code>ALPHA_8</code>, <code>ARGB_4444</code>,
     * <code>ARGB_8888</code> or <code>RGB_565</code>; other configs are passed as format 0.
     * The rendered pixels are copied into the bitmap by <code>releaseRenderTarget()</code>.
     *
     * @param target
     *             The <code>Bitmap</code> to specify as the destination.
     *
     * @see #bindRenderTarget(GL11, android.graphics.Bitmap)
     * @see #releaseRenderTarget()
     * @see #releaseRenderTarget(GL11)
     * @see #releaseRenderTarget_ext()
     * @see #syncContext()
     * @see #syncContext(GL11)
     */
    public final void bindRenderTarget(Bitmap target){
        // Other bitmap configs are passed as format 0.
        int format = 0;
        Bitmap.Config  config = target.getConfig();

        if(config == Bitmap.Config.ALPHA_8){
            format = 7;
        }else if(config == Bitmap.Config.ARGB_4444){
            format = 5;
        }else if(config == Bitmap.Config.ARGB_8888){
            format = 2;
        }else if(config == Bitmap.Config.RGB_565){
            format = 3;
        }

        // The staging buffer is reused while the same Bitmap is bound again. It is reallocated, at
        // rowBytes * height, only when a different Bitmap is given. A null target fails at
        // getConfig.
        if(useDirectBuffer){
            if(targetBitmap != target){
                targetBuffer = ByteBuffer.allocateDirect(target.getRowBytes() * target.getHeight());
                targetBitmap = target;
            }
            int ntvResult = NtvBindRenderTarget_i_db(
                    getNtvPointer(),
                    format,
                    target.getWidth(),
                    target.getHeight(),
                    targetBuffer
            );
            // On the direct-buffer path 0 means success. On failure the cache is dropped so the
            // next bind reallocates.
            if(ntvResult != 0){
                targetBuffer = null;
                targetBitmap = null;
            }
            Object3D.throwEx(ntvResult);
        }else{
            if(targetBitmap != target){
                targetBuffer = ByteBuffer.allocate(target.getRowBytes() * target.getHeight());
                targetBitmap = target;
            }
            byte[] bytes = targetBuffer.array();
            int ntvResult = NtvBindRenderTarget_i(
                    getNtvPointer(),
                    format,
                    target.getWidth(),
                    target.getHeight(),
                    bytes
            );
            // On the array path, results below Object3D.ERP_EXS_LENGTH are error codes. Anything
            // else is a native handle, kept in targetPtr and handed back to
            // NtvReleaseRenderTarget.
            if(ntvResult < Object3D.ERP_EXS_LENGTH){
                targetBuffer = null;
                targetBitmap = null;
                Object3D.throwEx(ntvResult);
            }
            targetPtr = ntvResult;
        }
        // Reached only on success. It tells releaseRenderTarget to copy pixels back into
        // targetBitmap.
        targetBmpOn = true;
    }

    final void bindRenderTarget(CubeTexture texture, int face, Transform transform){
        int texturePtr = 0;
        if(texture != null)
            texturePtr = texture.getNtvPointer();
        Object3D.throwEx(NtvBindRenderTarget_c(getNtvPointer(), texturePtr, face, transform));
    }

    /**
     * Binds the draw destination to a <code>Texture</code>.
     *
     * @param texture
     *             the texture to render into
     *
     * @see #releaseRenderTarget()
     */
    public final void bindRenderTarget(Texture texture){
        int texturePtr = 0;
        if(texture != null)
            texturePtr = texture.getNtvPointer();
        Object3D.throwEx(NtvBindRenderTarget(getNtvPointer(), texturePtr));
    }

    final void bindRenderTarget(Texture color, Texture depth){
        int colorPtr = 0;
        int depthPtr = 0;
        if(color != null)
            colorPtr = color.getNtvPointer();
        if(depth != null)
            depthPtr = depth.getNtvPointer();
        Object3D.throwEx(NtvBindRenderTarget_d(getNtvPointer(), colorPtr, depthPtr));
    }

    /**
     * <p>bindRenderTarget(GL11, Bitmap)</p>
     *
     * <p>Same as <code>bindRenderTarget(Bitmap)</code>.</p>
     *
     * @param gl
     *             the GL context
     * @param target
     *             The <code>Bitmap</code> to specify as the destination.
     *
     * @see #bindRenderTarget(android.graphics.Bitmap)
     * @see #releaseRenderTarget()
     * @see #releaseRenderTarget(GL11)
     * @see #releaseRenderTarget_ext()
     * @see #syncContext()
     * @see #syncContext(GL11)
     */
    public final void bindRenderTarget(GL11 gl, Bitmap target){
        bindRenderTarget(target);
    }

    final void bindRenderTarget(GL11 gl, CubeTexture texture, int face, Transform transform){
        bindRenderTarget(texture, face, transform);
    }

    /**
     * Same as <code>bindRenderTarget(Texture)</code>.
     *
     * @param gl
     *             the GL context
     * @param texture
     *             the texture to render into
     */
    public final void bindRenderTarget(GL11 gl, Texture texture){
        bindRenderTarget(texture);
    }

    final void bindRenderTarget(GL11 gl, Texture color, Texture depth){
        bindRenderTarget(color, depth);
    }

    /**
     * <p>bindRenderTarget_ext(Bitmap)</p>
     *
     * <p>Specifies Bitmap as the draw destination, passing the bitmap itself to the
     * native side. Not supported on older Android versions.</p>
     *
     * @param target
     *            The Bitmap to be specified as the destination.
     *
     * @see #bindRenderTarget(Bitmap)
     * @see #releaseRenderTarget()
     * @see #releaseRenderTarget(GL11)
     * @see #releaseRenderTarget_ext()
     * @see #syncContext()
     * @see #syncContext(GL11)
     * @see #setStereo3DType(int)
     */
    public final void bindRenderTarget_ext(Bitmap target){
        // Below the SDK level in ActivityBasea.C, this reports error code ActivityBasea.H without
        // binding anything.
        if(Build.VERSION.SDK_INT < ActivityBasea.C){
            //Api is not supported
            Object3D.throwEx(ActivityBasea.H);
        }else {
            int format = 0;
            Bitmap.Config config = target.getConfig();

            if(config == Bitmap.Config.ALPHA_8){
                format = 7;
            }else if(config == Bitmap.Config.ARGB_4444){
                format = 5;
            }else if(config == Bitmap.Config.ARGB_8888){
                format = 2;
            }else if(config == Bitmap.Config.RGB_565){
                format = 3;
            }

            // The Bitmap itself goes to the native side; no staging buffer is used. On failure the
            // reference is dropped.
            if(targetBitmap != target){
                targetBitmap = target;
            }
            int ntvResult = NtvBindRenderTarget_i_bmp(
                    getNtvPointer(),
                    format,
                    target.getWidth(),
                    target.getHeight(),
                    targetBitmap
            );
            if(ntvResult != 0){
                targetBitmap = null;
            }
            Object3D.throwEx(ntvResult);
        }
    }

    /**
     * Clears the specified buffers.
     *
     * @param flag
     *        combination of <code>MCE_CLEAR_COLOR</code> and <code>MCE_CLEAR_DEPTH</code>
     * @param color
     *        the clear color
     *
     * @see #clear(GL11, int, int)
     */
    public final void clear(int flag, int color){
        Object3D.throwEx(NtvClear(getNtvPointer(), flag, color));
    }

    final void clear(int flag, int color, float depth){
        Object3D.throwEx(NtvClear_d(getNtvPointer(), flag, color, depth));
    }

    /**
     * Clears the specified buffers.
     *
     * @param gl
     *        the GL context
     * @param flag
     *        combination of <code>MCE_CLEAR_COLOR</code> and <code>MCE_CLEAR_DEPTH</code>
     * @param color
     *        the clear color
     *
     * @see #clear(int, int)
     */
    public final void clear(GL11 gl, int flag, int color){
        clear(flag, color);
    }

    final void copyImage(Texture dst, Texture src, ShaderProgram program){
        int dstPtr = 0;
        int srcPtr = 0;
        int programPtr = 0;
        if(dst != null)
            dstPtr = dst.getNtvPointer();
        if(src != null)
            srcPtr = src.getNtvPointer();
        if(program != null)
            programPtr = program.getNtvPointer();
        Object3D.throwEx(NtvCopyImage(getNtvPointer(), dstPtr, srcPtr, programPtr));
    }

    final void copyImage(GL11 gl, Texture dst, Texture src, ShaderProgram program){
        copyImage(dst, src, program);
    }

    /**
     * Sets the clipping rectangle.
     *
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     *
     * @see #setClip(GL11, int, int, int, int)
     * @see #setViewport(int, int, int, int)
     * @see #setViewport(GL11, int, int, int, int)
     * @see #setViewport2D(int, int, int, int)
     */
    public final void setClip(int x, int y, int width, int height){
        Object3D.throwEx(NtvSetClip(getNtvPointer(), x, y, width, height));
    }

    /**
     * Sets the clipping rectangle.
     *
     * @param gl
     *        the GLcontext
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     *
     * @see #setClip(int, int, int, int)
     * @see #setViewport(int, int, int, int)
     * @see #setViewport(GL11, int, int, int, int)
     * @see #setViewport2D(int, int, int, int)
     */
    public final void setClip(GL11 gl, int x, int y, int width, int height){
        setClip(x, y, width, height);
    }

    /**
     * Sets the viewport used for 2D drawing.
     *
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     *
     * @see #setClip(int, int, int, int)
     * @see #setClip(GL11, int, int, int, int)
     * @see #setViewport(int, int, int, int)
     * @see #setViewport(GL11, int, int, int, int)
     */
    public final void setViewport2D(int x, int y, int width, int height){
        Object3D.throwEx(NtvSetViewport2D(getNtvPointer(), x, y, width, height));
    }

    /**
     * <p>setViewport(int, int, int, int)</p>
     *
     * <p>Sets the viewport.</p>
     *
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     *
     * @see #setClip(int, int, int, int)
     * @see #setClip(GL11, int, int, int, int)
     * @see #setViewport(GL11, int, int, int, int)
     * @see #setViewport2D(int, int, int, int)
     */
    public final void setViewport(int x, int y, int width, int height){
        Object3D.throwEx(NtvSetViewport(getNtvPointer(), x, y, width, height));
    }

    /**
     * <p>setViewport(GL11, int, int, int, int)</p>
     *
     * <p>Sets the viewport.</p>
     *
     * @param gl
     *        the GL context
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     *
     * @see #setClip(int, int, int, int)
     * @see #setClip(GL11, int, int, int, int)
     * @see #setViewport(int, int, int, int)
     * @see #setViewport2D(int, int, int, int)
     */
    public final void setViewport(GL11 gl, int x, int y, int width, int height){
        setViewport(x, y, width, height);
    }

    /**
     * Returns the information of the current shader program.
     */
    final ShaderProgramInfo getProgramInfo(){
        // The native side returns a reference that Object3D.getLocalRef resolves to a Java object.
        return (ShaderProgramInfo)Object3D.getLocalRef(NtvGetProgramInfo(getNtvPointer()));
    }

    /**
     * Sets the transform of the projector with the given index.
     *
     * @param index
     *        the projector index
     * @param trans
     *        the transform to set
     */
    public final void setProjectorTransform(int index, Transform trans){
        Object3D.throwEx( NtvSetProjectorTransform(getNtvPointer(), index, trans) );
    }

    /**
     * Get the number of lights of this Graphics3D.
     *
     * @return the number of lights
     */
    public final int getLightNum()
    {
        // Valid indices for setLight run from 0 to one less than this value.
        return NtvGetLightNum(getNtvPointer());
    }

    /**
     * Sets the light with the given index for 3D drawing.
     * Get the number of lights using getLightNum().
     *
     * @param index
     *        the light index
     * @param light
     *        the light, or null
     * @param transform
     *        the light transform
     */
    public final void setLight(int index, Light light, Transform transform)
    {
        int lightPtr = 0;
        if(light != null)
            lightPtr = light.getNtvPointer();
        Object3D.throwEx(NtvSetLight( getNtvPointer(), index, lightPtr, transform));
    }

    public final void setLight(GL11 gl, int index, Light light, Transform transform)
    {
        setLight(index, light, transform);
    }


    /**
     * Sets the viewpoint camera information for a 3D drawing object.
     * The transform parameter defines the relationship to the world coordinate system.
     *
     * @param camera
     *        the camera, or null
     * @param trans
     *        the camera transform
     *
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     */
    public final void setCamera(Camera camera, Transform trans){
        int cameraPtr = 0;

        if(camera != null)
            cameraPtr = camera.getNtvPointer();

        Object3D.throwEx(NtvSetCamera(getNtvPointer(), cameraPtr, trans));
    }

    /**
     * Sets the viewpoint camera information for a 3D drawing object
     * from a position, a look-at point and an up vector.
     *
     * @param camera
     *        the camera, or null
     * @param pos
     *        the camera position
     * @param at
     *        the look-at point
     * @param up
     *        the up vector
     *
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     */
    public final void setCamera(Camera camera, Vector3D pos, Vector3D at, Vector3D up){
        int cameraPtr = 0;

        if(camera != null)
            cameraPtr = camera.getNtvPointer();

        Object3D.throwEx(NtvSetCamera_at(getNtvPointer(), cameraPtr, pos, at, up));
    }

    /**
     * <p>getProperties(int)</p>
     *
     * <p>Passes parameters indicating the properties of the hardware
     * being used.</p>
     *
     * @param prpNo
     *              The value <code>MCE_PROPERTIES_xxx</code> denoting the property to be acquired
     *
     * @return Parameter denoting the property
     */
    public final int getProperties(int prpNo){
        return NtvGetProperties(getNtvPointer(), prpNo);
    }

    /**
     * <p>getRenderingMode()</p>
     *
     * <p>Passes information indicating the current rendering mode.</p>
     *
     * @return One of the values indicating the rendering mode
     *
     * @see #setStereo3DType
     */
    public final int getRenderingMode(){
        return NtvGetRenderingMode(getNtvPointer());
    }

    /**
     * <p>setStereo3DType(int)</p>
     *
     * <p>Sets the stereo 3D type.</p>
     *
     * @param stereoType
     *        one of the <code>MCE_S3D_TYPE_xxx</code> values
     *
     * @see #bindRenderTarget_ext(android.graphics.Bitmap)
     * @see #getRenderingMode()
     * @see #syncContext()
     */
    public static final void setStereo3DType(int stereoType){
        Object3D.throwEx(NtvSetStereo3DType(stereoType));
    }

    /**
     * Calculates the projected position of a point.
     *
     * @param src
     *             the 3D coordinates denoting the source of the calculation
     * @param dest
     *             the object that will store the calculated result
     *
     * @see #getProjectedPointRev
     */
    public final void getProjectedPoint( Vector3D src, Vector3D dest )
    {
        Object3D.throwEx(NtvGetProjectedPoint(getNtvPointer(), src, dest));
    }

    /**
     * <p>Calculates the reverse projection of a point using the given camera.</p>
     *
     * @param camera
     *             the camera, or null
     * @param src
     *             the source point
     * @param dest
     *             the object that will store the calculated result
     *
     * @see #getProjectedPoint(Vector3D, Vector3D)
     */
    public final void getProjectedPointRev( Camera camera, Vector3D src, Vector3D dest )
    {
        int cameraPtr = 0;
        if(camera != null)
            cameraPtr = camera.getNtvPointer();
        Object3D.throwEx( NtvGetProjectedPointRev(getNtvPointer(), cameraPtr, src, dest ) );
    }

    /**
     * <p>Returns the current drawing mode attribute of the <code>Graphics3D</code> object.</p>
     *
     * @return Rendering control information. The return value is a bitwise OR
     *         of the <code>MCE_CAMERA_SORT</code>, <code>MCE_FRUSTUM_CULLING...</code>
     *         and <code>MCE_SHOW_DEBUG...</code> flags.
     *
     * @see #setAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public final int getAttribute(){
        return NtvGetAttribute(getNtvPointer());
    }

    /**
     * <p>Sets the drawing mode attribute of the Graphics3D object</p>
     *
     * @param attrib
     *         Rendering control information, a bitwise OR of the
     *         <code>MCE_CAMERA_SORT</code>, <code>MCE_FRUSTUM_CULLING...</code>
     *         and <code>MCE_SHOW_DEBUG...</code> flags.
     *
     * @see #getAttribute
     * @see #setAttribute(javax.microedition.khronos.opengles.GL11, int)
     */
    public final void setAttribute(int attrib){
        // The native call returns no status, so invalid flags are not reported here.
        NtvSetAttribute(getNtvPointer(), attrib);
    }

    /**
     * <p>Sets the drawing mode attribute of the Graphics3D object</p>
     *
     * @param gl
     *        the GL context
     * @param attrib
     *         Rendering control information, a bitwise OR of the
     *         <code>MCE_CAMERA_SORT</code>, <code>MCE_FRUSTUM_CULLING...</code>
     *         and <code>MCE_SHOW_DEBUG...</code> flags.
     *
     * @see #getAttribute
     * @see #setAttribute
     */
    public final void setAttribute(GL11 gl, int attrib){
        setAttribute(attrib);
    }

    /**
     * <p>syncContext()</p>
     *
     * <p>Conforms the state of the internal <code>Graphics3D</code> object to the
     * current GL context. When performing the drawing using an external context, this
     * method must be called in advance. Also reapplies pending stereo settings.</p>
     *
     * @see #getProperties(int)
     * @see #syncContext(GL11)
     */
    public final void syncContext(){
        // In sync mode, a surface-backed instance also adopts the last hardware setting and
        // replays the cached stereo camera parameters after the context sync.
        Object3D.throwEx(NtvSyncContext(getNtvPointer()));
        if(Graphics3D.mStereoSyncSurfaceChanged && surface != null){
            Graphics3D.stereoHardState = Graphics3D.stereoHardSetting;
            Graphics3D.setStereoEruption();
        }
    }

    /**
     * <p>Same as <code>syncContext()</code>.</p>
     *
     * @param gl
     *        the GL context
     *
     * @see #getProperties(int)
     * @see #syncContext()
     */
    public final void syncContext(GL11 gl){
        syncContext();
    }

    /**
     * Draws an effect source.
     *
     * @param src
     *        the source of the rendering.
     * @param transform
     *        transformation to be specified before drawing begins
     *
     * @see #addDrawQueueEffectSource(EffectSource, Transform)
     * @see #addDrawQueueEffectSource(GL11, EffectSource, Transform)
     * @see #drawEffectSource(GL11, EffectSource, Transform)
     */
    public final void drawEffectSource(EffectSource src, Transform transform){
        int srcPtr = 0;
        if(src != null)
            srcPtr = src.getNtvPointer();
        Object3D.throwEx(NtvDrawEffectSource(getNtvPointer(), srcPtr, transform));
    }

    /**
     * Draws an effect source.
     *
     * @param gl
     *        the GL context
     * @param src
     *        the source of the rendering.
     * @param transform
     *        transformation to be specified before drawing begins
     *
     * @see #addDrawQueueEffectSource(GL11, EffectSource, Transform)
     * @see #addDrawQueueEffectSource(EffectSource, Transform)
     * @see #drawEffectSource(EffectSource, Transform)
     */
    public final void drawEffectSource(GL11 gl, EffectSource src, Transform transform){
        drawEffectSource(src, transform);
    }

    /**
     * Draws a rectangle with the given <code>Appearance</code>.
     *
     * @param gl
     *        the GL context
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     * @param z
     *        the depth of the rectangle
     * @param repeat
     *        the value denoting the texture filtering
     * @param app
     *        the appearance to draw with
     * @param region
     *        texture regions
     *
     * @see Appearance
     * @see RegionF
     */
    public final void drawRect(GL11 gl, short x, short y, short width, short height, float z, int repeat, Appearance app, RegionF region[]){
        drawRect(x, y, width, height, z, repeat, app, region);
    }

    /**
     * Draws a rectangle with the given <code>Appearance</code>.
     *
     * @param x
     *        the x-coordinate of the upper-left corner
     * @param y
     *        the y-coordinate of the upper-left corner
     * @param width
     *        the width
     * @param height
     *        the height
     * @param z
     *        the depth of the rectangle
     * @param repeat
     *        the value denoting the texture filtering
     * @param app
     *        the appearance to draw with
     * @param region
     *        texture regions
     *
     * @see Appearance
     * @see RegionF
     */
    public final void drawRect(short x, short y, short width, short height, float z, int repeat, Appearance app, RegionF region[]){
        int appPtr = 0;
        if(app != null)
            appPtr = app.getNtvPointer();
        Object3D.throwEx(NtvDrawRect(getNtvPointer(), x, y, width, height, z, repeat, appPtr, region));
    }

    /**
     * Each binder becomes its native handle, with null entries mapped to 0 in the same slot. A
     * null array is passed as null.
     */
    final void drawRenderPath(RenderPath path, ModelBinder binder[], Transform transform[], int option){
        int pathPtr = 0;
        int binderPtr[] = null;
        if(path != null)
            pathPtr = path.getNtvPointer();
        if(binder != null){
            binderPtr = new int[binder.length];
            for(int i = 0; i < binderPtr.length; i++){
                if(binder[i] != null){
                    binderPtr[i] = binder[i].getNtvPointer();
                }else{
                    binderPtr[i] = 0;
                }
            }
        }
        Object3D.throwEx(NtvDrawRenderPath(getNtvPointer(), pathPtr, binderPtr, transform, option));
    }

    /**
     * <p>Draws a <code>Figure</code> with the given <code>Transform</code>.</p>
     *
     * @param fig
     *        the 3D object to be rendered
     * @param t
     *        Transform parameters
     * @param attrib
     *        Parameter denoting how to render <code>Figure</code>
     *
     * @see #addDrawQueueFigure(Figure, Transform)
     * @see #addDrawQueueFigure(GL11, Figure, Transform)
     * @see #drawFigure(GL11, Figure, Transform, int)
     * @see Figure
     * @see Transform
     */
    public final void drawFigure(Figure fig, Transform t, int attrib){
        int figPtr = 0;
        if(fig != null)
            figPtr = fig.getNtvPointer();
        Object3D.throwEx(NtvDrawFigure(getNtvPointer(), figPtr, t, attrib));
    }

    /**
     * <p>Draws a <code>Figure</code> with the given <code>Transform</code>.</p>
     *
     * @param gl
     *        the GL context
     * @param fig
     *        the 3D object to be rendered
     * @param t
     *        Transform parameters
     * @param attrib
     *        Parameter denoting how to render <code>Figure</code>
     *
     * @see #addDrawQueueFigure(GL11, Figure, Transform)
     * @see #addDrawQueueFigure(Figure, Transform)
     * @see #drawFigure(Figure, Transform, int)
     */
    public final void drawFigure(GL11 gl, Figure fig, Transform t, int attrib){
        drawFigure(fig, t, attrib);
    }

    /**
     * Renders the objects added to the draw queue.
     *
     * @param attrib
     *        flush options
     *
     * @see #addDrawQueueEffectSource(GL11, EffectSource, Transform)
     * @see #flushDrawQueue(GL11, int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     */
    public final void flushDrawQueue(int attrib){
        Object3D.throwEx(NtvFlushDrawQueue(getNtvPointer(), attrib));
    }

    /**
     * <p>Renders the objects added to the draw queue.</p>
     *
     * @param gl
     *        the GL context
     * @param attrib
     *        flush options
     *
     * @see #addDrawQueueEffectSource(EffectSource, Transform)
     * @see #addDrawQueueEffectSource(GL11, EffectSource, Transform)
     * @see #flushDrawQueue(int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     */
    public final void flushDrawQueue(GL11 gl, int attrib){
        flushDrawQueue(attrib);
    }

    /**
     * Draws a single <code>VertexBuffer</code>.
     *
     * @param vb
     *        The <code>VertexBuffer</code> object to be rendered
     * @param ib
     *        The <code>IndexBuffer</code> object used during rendering
     * @param t
     *        Transform parameters
     *
     * @see #addDrawQueueVertexBuffer(VertexBuffer, IndexBuffer, Transform)
     * @see #drawVertexBuffer(GL11, VertexBuffer, IndexBuffer, Transform)
     */
    public final void drawVertexBuffer(VertexBuffer vb, IndexBuffer ib, Transform t){
        int vb_ptr = 0;
        int ib_ptr = 0;

        if(vb != null)
            vb_ptr = vb.getNtvPointer();

        if(ib != null)
            ib_ptr = ib.getNtvPointer();
        Object3D.throwEx(NtvDrawVertexBuffer(getNtvPointer(), vb_ptr, ib_ptr, t));
    }

    /**
     * Draws a single <code>VertexBuffer</code>.
     *
     * @param gl
     *        the GL context
     * @param vb
     *        The <code>VertexBuffer</code> object to be rendered
     * @param ib
     *        The <code>IndexBuffer</code> object used during rendering
     * @param t
     *        Transform parameters
     *
     * @see #addDrawQueueVertexBuffer(GL11, VertexBuffer, IndexBuffer, Transform)
     * @see #flushDrawQueue(GL11, int)
     * @see #flushDrawQueue(int)
     * @see #resetDrawQueueSize()
     * @see #resetDrawQueue()
     * @see #drawVertexBuffer(VertexBuffer, IndexBuffer, Transform)
     */
    public final void drawVertexBuffer(GL11 gl, VertexBuffer vb, IndexBuffer ib, Transform t){
        drawVertexBuffer(vb, ib, t);
    }

    /**
     * Waits until the drawing is finished.
     *
     * @see #flush(javax.microedition.khronos.opengles.GL11)
     * @see #finish(javax.microedition.khronos.opengles.GL11)
     * @see #flush()
     */
    public final void finish(){
        Object3D.throwEx(NtvFinish(getNtvPointer()));
    }

    /**
     * Flushes the pending drawing.
     *
     * @see #flush(javax.microedition.khronos.opengles.GL11)
     * @see #finish(javax.microedition.khronos.opengles.GL11)
     * @see #finish()
     */
    public final void flush(){
        Object3D.throwEx(NtvFlush(getNtvPointer()));
    }

    /**
     * <p>finish(GL11)</p>
     *
     * <p>Waits until the drawing is finished.</p>
     *
     * @param gl
     *        the GL context
     *
     * @see #flush(javax.microedition.khronos.opengles.GL11)
     * @see #flush()
     * @see #finish()
     */
    public final void finish(GL11 gl){
        finish();
    }

    /**
     * <p>flush(GL11)</p>
     *
     * <p>Flushes the pending drawing.</p>
     *
     * @param gl
     *        the GL context
     *
     * @see #flush()
     */
    public final void flush(GL11 gl){
        flush();
    }

    /**
     * <p>Releases the render target specified by the <code>bindRenderTarget()</code> method.
     * When a <code>Bitmap</code> was bound, the rendered pixels are copied into it.</p>
     *
     * @see #bindRenderTarget(Bitmap)
     * @see #finish()
     * @see #flush()
     * @see #bindRenderTarget(javax.microedition.khronos.opengles.GL11, Bitmap)
     * @see #releaseRenderTarget(GL11)
     * @see #bindRenderTarget_ext(Bitmap)
     * @see #releaseRenderTarget_ext()
     */
    public final void releaseRenderTarget(){
        // On the direct-buffer path the native release always runs. Pixels are copied into the
        // Bitmap only if one was bound and the release returned 0.
        int ntvResult;
        if(useDirectBuffer){
            ntvResult = NtvReleaseRenderTarget_db(getNtvPointer());
            if(targetBmpOn){
                if(ntvResult == 0){
                    // The buffer is rewound because copyPixelsFromBuffer reads from the buffer's
                    // current position.
                    targetBuffer.rewind();
                    targetBitmap.copyPixelsFromBuffer(targetBuffer);
                }
                // Cleared even when the release failed, so a later release does not copy stale
                // pixels.
                targetBmpOn = false;
            }
        }else{
            if(targetBmpOn){
                byte[] bytes = targetBuffer.array();
                // The byte array and the handle returned by the array-path bind are passed back
                // together.
                ntvResult = NtvReleaseRenderTarget(
                        getNtvPointer(),
                        bytes,
                        targetPtr
                );
                if(ntvResult == 0){
                    targetBuffer.rewind();
                    targetBitmap.copyPixelsFromBuffer(targetBuffer);
                }
                targetBmpOn = false;
            }else{
                // No Bitmap is bound, for example after a texture bind, so there is nothing to
                // copy back.
                ntvResult = NtvReleaseRenderTarget(
                        getNtvPointer(),
                        null,
                        0
                );
            }
        }
        Object3D.throwEx(ntvResult);
    }

    /**
     * <p>releaseRenderTarget(GL11)</p>
     *
     * <p>Releases the render target specified by the <code>bindRenderTarget()</code> method.</p>
     *
     * @param gl
     *             the GL context
     *
     * @see #bindRenderTarget(Bitmap)
     * @see #finish()
     * @see #flush()
     * @see #bindRenderTarget(javax.microedition.khronos.opengles.GL11, Bitmap)
     * @see #releaseRenderTarget()
     * @see #bindRenderTarget_ext(Bitmap)
     * @see #releaseRenderTarget_ext()
     */
    public final void releaseRenderTarget(GL11 gl){
        releaseRenderTarget();
    }

    /**
     * Releases the render target specified by the <code>bindRenderTarget_ext()</code> method.
     * Not supported on older Android versions.
     *
     * @see #bindRenderTarget(Bitmap)
     * @see #finish()
     * @see #flush()
     * @see #bindRenderTarget(javax.microedition.khronos.opengles.GL11, Bitmap)
     * @see #releaseRenderTarget(javax.microedition.khronos.opengles.GL11)
     * @see #bindRenderTarget_ext(Bitmap)
     */
    public final void releaseRenderTarget_ext(){
        // Same SDK gate and error code as bindRenderTarget_ext. The Bitmap from the last _ext bind
        // is passed, which may be null if that bind failed.
        if(Build.VERSION.SDK_INT < ActivityBasea.C){
            Object3D.throwEx(ActivityBasea.H);
        }else{
            Object3D.throwEx(NtvReleaseRenderTarget_bmp(getNtvPointer(),targetBitmap));
        }
    }

    /**
     * Deletes the resource used by the <code>Graphics3D</code> context.
     *
     * @param type
     *             The type of resource to be deleted, a combination of the
     *             <code>MCE_RESOURCE_TYPE_xxx</code> values.
     *
     * @see #purgeGLobject(javax.microedition.khronos.opengles.GL11, int)
     * @see #MCE_RESOURCE_TYPE_BUFFER_OBJECT
     * @see #MCE_RESOURCE_TYPE_TEXTURE
     * @see #MCE_RESOURCE_TYPE_SHADERPROGRAM
     */
    public final void purgeGLobject(int type){
        Object3D.throwEx(NtvPurgeGLobject(getNtvPointer(), type));
    }

    /**
     * Deletes the resource used by the <code>Graphics3D</code> context.
     *
     * @param gl
     *        the GL context
     * @param type
     *             The type of resource to be deleted, a combination of the
     *             <code>MCE_RESOURCE_TYPE_xxx</code> values.
     *
     * @see #purgeGLobject(int)
     * @see #MCE_RESOURCE_TYPE_BUFFER_OBJECT
     * @see #MCE_RESOURCE_TYPE_TEXTURE
     * @see #MCE_RESOURCE_TYPE_SHADERPROGRAM
     */
    public final void purgeGLobject(GL11 gl, int type){
        purgeGLobject(type);
    }

    /**
     * <p>dispose()</p>
     *
     * <p>Dispose the <code>Graphics3D</code> object.</p>
     */
    public final void dispose(){
        // Safe to call repeatedly: ptr is zeroed at the end, so later calls and finalize do
        // nothing. The native handle is released before the surface is finalised.
        if(ptr != 0){
            Object3D.NtvUnref(ptr);
            if(surface != null){
                // As in setStereoHard, the surface finalisation is posted to the surface's thread
                // when the native side asks for a handler.
                if(Graphics3D.NtvGetStereoHardInfo(STEREOHD_ID_USE_HANDLER) > 0){
                    surface.post(new Runnable(){
                        @Override
                        public void run(){
                            Graphics3D.NtvFinalize(surface);
                        }
                    });
                }else{
                    Graphics3D.NtvFinalize(surface);
                }
            }
            ptr = 0;
        }
    }

    /**
     * Releases the native handle if dispose was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        try{
            dispose();
        }finally{
            super.finalize();
        }
    }

    /**
     * Initializes the rendering queue.
     *
     * @see #resetDrawQueueSize()
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     */
    public final void resetDrawQueue(){
        // The native call returns no status, so failures are not reported.
        Graphics3D.NtvResetDrawQueue(getNtvPointer());
    }

    /**
     * Initializes the rendering queue size.
     *
     * @see #resetDrawQueue()
     * @see #flushDrawQueue(int)
     * @see #flushDrawQueue(GL11, int)
     */
    public final void resetDrawQueueSize(){
        Object3D.throwEx(NtvResetDrawQueueSize(getNtvPointer()));
    }

    /**
     * Sets the stereo camera parameter values.
     *
     * @param aConvergence the convergence distance
     * @param aEyeSeparation the separation distance of the left and right eyes
     *
     * @see #setStereoCameraParam2
     */
    public final void setStereoCameraParam( float aConvergence, float aEyeSeparation )
    {
        if(Eruption.isEnabledStereoHard()){
            // Sync mode: parameters, API type and the current reduce factor are cached so
            // setStereoEruption can replay them. The state computed natively becomes both the
            // expected state and the hardware request.
            if(Graphics3D.mStereoSyncSurfaceChanged && surface != null){
                Graphics3D.stereoCameraType = STEREO_TYPE_CAMERAPARAM1;
                Graphics3D.stereoAPI = STEREO_TYPE_CAMERAPARAM1;
                Graphics3D.stereoCameraParam_1 = aConvergence;
                Graphics3D.stereoCameraParam_2 = aEyeSeparation;
                Graphics3D.stereoReduceFactore = Graphics3D.NtvGetStereoReduceFactor(getNtvPointer());
                // Cleared so only an error from this call is reported.
                Eruption.ex[0] = 0;
                int result = Graphics3D.NtvSetStereoCameraParamSync(getNtvPointer(), aConvergence, aEyeSeparation, Graphics3D.stereoReduceFactore, Graphics3D.stereoHardState, true, Eruption.ex);
                Object3D.throwEx(Eruption.ex[0]);
                Graphics3D.stereoEruptionState = result;
                setStereoHard(result);
            }else{
                Eruption.ex[0] = 0;
                int result = Graphics3D.NtvSetStereoCameraParam(
                        getNtvPointer(),
                        aConvergence,
                        aEyeSeparation,
                        surface,
                        Eruption.ex
                );
                Object3D.throwEx(Eruption.ex[0]);
                // Outside sync mode, hardware is touched only when the native state differs from
                // the one this instance last requested.
                if(result != stereoState){
                    setStereoHard(result);
                }
            }
        }
    }

    /**
     * Sets the stereo camera parameter values (alternative parameter set).
     *
     * @param aFactor the stereo factor
     * @param aEyeDistance the distance of the left and right eyes
     *
     * @see #setStereoCameraParam
     */
    public final void setStereoCameraParam2( float aFactor, float aEyeDistance )
    {
        if(Eruption.isEnabledStereoHard()){
            // Same as setStereoCameraParam, but the cached values are replayed with the second
            // parameter form.
            if(Graphics3D.mStereoSyncSurfaceChanged && surface != null){
                Graphics3D.stereoCameraType = STEREO_TYPE_CAMERAPARAM2;
                Graphics3D.stereoAPI = STEREO_TYPE_CAMERAPARAM2;
                Graphics3D.stereoCameraParam_1 = aFactor;
                Graphics3D.stereoCameraParam_2 = aEyeDistance;
                Graphics3D.stereoReduceFactore = Graphics3D.NtvGetStereoReduceFactor(getNtvPointer());
                Eruption.ex[0] = 0;
                int result = Graphics3D.NtvSetStereoCameraParam2Sync(getNtvPointer(), aFactor, aEyeDistance, Graphics3D.stereoReduceFactore, Graphics3D.stereoHardState, true, Eruption.ex);
                Object3D.throwEx(Eruption.ex[0]);
                Graphics3D.stereoEruptionState = result;
                setStereoHard(result);
            }else{
                Eruption.ex[0] = 0;
                int result = Graphics3D.NtvSetStereoCameraParam2(getNtvPointer(), aFactor, aEyeDistance, surface, Eruption.ex);
                Object3D.throwEx(Eruption.ex[0]);
                if(result != stereoState){
                    setStereoHard(result);
                }
            }
        }
    }

    /**
     * Sets the stereo reduce factor.
     */
    public final void setStereoReduceFactor( float aReduceFactor )
    {
        if(Eruption.isEnabledStereoHard()){
            // Sync mode: the last cached camera parameters are reused with the new factor. Without
            // cached parameters, only the factor is set. stereoAPI is updated, but
            // stereoCameraType is kept, so setStereoEruption still replays the camera form last
            // used.
            if(Graphics3D.mStereoSyncSurfaceChanged && surface != null){
                final int oldState = Graphics3D.stereoEruptionState;
                Graphics3D.stereoReduceFactore = aReduceFactor;
                Graphics3D.stereoAPI = STEREO_TYPE_REDUCEFACTOR;
                Eruption.ex[0] = 0;
                int result;
                if(stereoCameraType == STEREO_TYPE_CAMERAPARAM1){
                    // The false flag leaves the camera itself as it is and recomputes only with
                    // the new reduce factor.
                    result = Graphics3D.NtvSetStereoCameraParamSync(getNtvPointer(), Graphics3D.stereoCameraParam_1, Graphics3D.stereoCameraParam_2, aReduceFactor, Graphics3D.stereoHardState, false, Eruption.ex);
                }else if(stereoCameraType == STEREO_TYPE_CAMERAPARAM2){
                    result = Graphics3D.NtvSetStereoCameraParam2Sync(getNtvPointer(), Graphics3D.stereoCameraParam_1, Graphics3D.stereoCameraParam_2, aReduceFactor, Graphics3D.stereoHardState, false, Eruption.ex);
                }else{
                    result = Graphics3D.NtvSetStereoReduceFactor(getNtvPointer(), aReduceFactor, surface, Eruption.ex);
                }
                Object3D.throwEx(Eruption.ex[0]);
                Graphics3D.stereoEruptionState = result;
                setStereoHard(result);
            }else{
                Eruption.ex[0] = 0;
                int result = Graphics3D.NtvSetStereoReduceFactor(getNtvPointer(), aReduceFactor, surface, Eruption.ex);
                Object3D.throwEx(Eruption.ex[0]);
                if(result != stereoState){
                    setStereoHard(result);
                }
            }
        }
    }

    /**
     * Forces the stereo reduce factor on the stereo hardware.
     */
    public final void setStereoReduceFactorHard( float aReduceFactor )
    {
        // Bypasses the sync cache and the stereoState comparison.
        if(Eruption.isEnabledStereoHard()){
            Graphics3D.NtvForceSetStereoReduceFactorHard(getNtvPointer(), aReduceFactor);
        }
    }

    /**
     * Resets the stereo reduce factor on the stereo hardware.
     *
     * @see #setStereoCameraParam
     * @see #setStereoCameraParam2
     * @see #setStereoReduceFactor
     */
    public final void resetStereoReduceFactorHard()
    {
        if(Eruption.isEnabledStereoHard()){
            // Does nothing when stereo hardware is disabled. The same gate applies to every stereo
            // setter.
            Graphics3D.NtvSetStereoReduceFactorHard(getNtvPointer());
        }
    }

    /**
     * Gets the stereo reduce factor.
     */
    public final float getStereoReduceFactor()
    {
        // Reads the factor from the native object, not the value cached in stereoReduceFactore.
        return Graphics3D.NtvGetStereoReduceFactor(getNtvPointer());
    }

    /**
     * Gets the stereo reduce factor reported by the device.
     */
    public final float getStereoReduceFactorFromInstrument()
    {
        return Graphics3D.NtvGetStereoReduceFactorFromInstrument(getNtvPointer());
    }

    private static native int NtvCreate();
    private static native void NtvFinalize(Object aObject);
    private static native void NtvSetContextSize(int ptr, int aWidth, int aHeight);
    private static native void NtvInitDefaultEgl();

    private static native int NtvGetStereoHardInfo(int aInfoID);
    private static native void NtvSetStereoHard(Object aObject, int aEruptionState);

    private static native int NtvSetViewport(int ptr, int x, int y, int width, int height);
    private static native int NtvSetViewport2D(int ptr, int x, int y, int width, int height);
    private static native int NtvSetClip(int ptr, int x, int y, int width, int height);
    private static native int NtvClear(int ptr, int flag, int color);
    private static native int NtvClear_d(int ptr, int flag, int color, float depth);

    private static native int NtvGetProperties(int ptr, int prpNo);
    private static native int NtvGetRenderingMode(int ptr);
    private static native int NtvSetStereo3DType(int stereotype);

    private static native int NtvSetCamera(int ptr, int cameraPtr, Object transform);
    private static native int NtvSetCamera_at(int ptr, int cameraPtr, Object pos, Object at, Object up);
    private static native int NtvSetLight(int ptr, int index, int lightPtr, Object transform);

    private static native int NtvSetProjectorTransform(int ptr, int index, Object transform);
    private static native int NtvGetLightNum(int ptr);

    private static native void NtvSetAttribute(int ptr, int attrib);
    private static native int NtvGetAttribute(int ptr);
    private static native int NtvSyncContext(int ptr);

    private static native int NtvDrawEffectSource(int ptr, int effectSrcPtr, Object transform);
    private static native int NtvDrawFigure(int ptr, int figureNumber, Object transform, int option);
    private static native int NtvAddDrawQueueEffectSource(int ptr, int effectSrcPtr, Object transform);
    private static native int NtvAddDrawQueueFigure(int ptr, int figureNumber, Object transform);
    private static native int NtvFlushDrawQueue(int ptr, int flag);
    private static native int NtvResetDrawQueueSize(int ptr);
    private static native void NtvResetDrawQueue(int ptr);

    private static native int NtvBindRenderTarget(int ptr, int texturePtr);
    private static native int NtvReleaseRenderTarget(int ptr, byte[] buffer, int bufferPtr);
    private static native int NtvReleaseRenderTarget_db(int ptr);
    private static native int NtvReleaseRenderTarget_bmp(int ptr, Object bitmap);
    private static native int NtvBindRenderTarget_c(int ptr, int texturePtr, int level, Object transform);
    private static native int NtvBindRenderTarget_d(int ptr, int color, int depth);
    private static native int NtvBindRenderTarget_i(int ptr, int format, int width, int height, byte[] buffer);
    private static native int NtvBindRenderTarget_i_db(int ptr, int format, int width, int height, Object buffer);
    private static native int NtvBindRenderTarget_i_bmp(int ptr, int format, int width, int height, Object bitmap);
    private static native int NtvDrawVertexBuffer(int ptr, int VBPtr, int IBPtr, Object transform);
    private static native int NtvAddDrawQueueVertexBuffer(int ptr, int VBPtr, int IBPtr, Object transform);

    private static native int NtvCopyImage(
            int ptr,
            int dstPtr,
            int srcPtr,
            int programPtr);

    private static native int NtvSetStereoCameraParam(int ptr, float aConvergence, float aEyeSeparation, Object aObject, int[] EX_PTR);
    private static native int NtvSetStereoCameraParam2(int ptr, float aNearClip, float aEyeDistance, Object aObject, int[] EX_PTR);
    private static native int NtvSetStereoReduceFactor(int ptr, float aReduceFactor, Object aObject, int[] EX_PTR);
    private static native void NtvSetStereoReduceFactorHard(int ptr);
    private static native float NtvGetStereoReduceFactor(int ptr);
    private static native float NtvGetStereoReduceFactorFromInstrument(int ptr);
    private static native int NtvGetProjectedPoint(int ptr, Object src, Object dest);
    private static native int NtvGetProjectedPointRev(int ptr, int cameraPtr, Object src, Object dest);
    private static native int NtvPurgeGLobject(int ptr, int resourceType);
    private static native int NtvFlush(int ptr);
    private static native int NtvFinish(int ptr);
    private static native int NtvDrawRect(
            int ptr,
            short x,
            short y,
            short width,
            short height,
            float zorder,
            int filter,
            int appearPtr,
            Object region[]);

    private static native int NtvGetProgramInfo(int ptr);
    private static native int NtvDrawRenderPath(
            int ptr,
            int renderPathPtr,
            int binderPtr[],
            Object transform[],
            int attrib);
    private static native void NtvForceSetStereoReduceFactorHard(int ptr, float aReduceFactor);
    private static native int NtvSetStereoCameraParamSync(int ptr, float aConvergence, float aEyeSeparation, float aReduceFactor, int aEruptionState, boolean aSyncCameraFlag, int[] EX_PTR);
    private static native int NtvSetStereoCameraParam2Sync(int ptr, float aNearClip, float aEyeDistance, float aReduceFactor, int aEruptionState, boolean aSyncCameraFlag, int[] EX_PTR);
}
