/*
 * Plays a chain of scripted sprite animation scenes with OpenGL ES 1.x, stepping at 30 frames per
 * second of wall-clock time and starting sounds at set frames. When the surface is created, one
 * quad shared by all sprites is built and a texture is uploaded for each visible scene instance.
 * Each draw while playing first works out the frame from elapsed time, then plays any sounds that
 * are due, copies that frame's transforms into the sprites and draws them. A scene that does not
 * loop hands over to the next one, and after the last scene the finish listener runs once. Nothing
 * moves until play() is called.
 */
package com.valvirio.dqxtools_core.lottery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLLotteryRenderer implements GLSurfaceView.Renderer {
	
	public interface OnSequenceFinishedListener {
		public void onSequenceFinished();
	}
	
	public class Sprite {
		public int m_TextureId = 0;
		public float m_Alpha = 1.0f;
		public float m_PositionX = 0.0f;
		public float m_PositionY = 0.0f;
		public float m_ScaleX = 1.0f;
		public float m_ScaleY = 1.0f;
		public float m_Rotation = 0.0f;
		public InstanceData m_Data = null;
	};
	
	private FloatBuffer m_SpriteVertexBuffer = null;
	private FloatBuffer m_SpriteTexcoordBuffer = null;
	private Activity m_Activity = null;
	/**
	 * Holds the frame index used to pose sprites; it wraps in looping scenes and is clamped at the
	 * end of scenes that do not loop.
	 */
	private int m_Frame = 0;					// サウンド系はループさせる為、ループの無い0からのカウントで処理するとサウンド処理に不都合が生じる。ここの処理の変更はくれぐれも注意されたし。
	private int m_PrevFrame = 0;				// 前フレームの値。サウンドのformをチェックするのに使用。
	/**
	 * The count from the scene start without wrapping, so sound windows do not repeat or jump when
	 * a looping scene wraps.
	 */
	private int m_FrameNoneStop = 0;			// ループさせない0から続けるフレームカウント
	private int m_FrameMax = 0;
	private int m_SceneIndex = 0;
	/**
	 * Frame positions and sizes are measured against this fixed 512 by 512 space, not against the
	 * real surface size.
	 */
	private int m_ScreenWidth = 512;
	private int m_ScreenHeight = 512;
	private ArrayList<SceneData> m_SceneList = null;
	private long m_StartTime = 0;
	private OnSequenceFinishedListener m_OnSequenceFinishedListener = null;
	private boolean m_FirstFrame = true;
	private boolean m_Playing = false;
	private boolean m_SequenceFinishedListenerCalled = false;
	
	public GLLotteryRenderer(Activity activity, ArrayList<SceneData> sceneList) {
		m_Activity = activity;
		m_SceneList = sceneList;
		// Starts one before the first scene so that the nextScene call below moves to index 0 and
		// loads its frame count.
		m_SceneIndex = -1;
		nextScene();
	}
	
	private SceneData getScene() {
		return m_SceneList.get(m_SceneIndex);
	}
	
	private FloatBuffer makeFloatBuffer(float[] array) {
		// The buffer is direct and in native byte order, 4 bytes per float, because GL reads its
		// raw memory; position is reset so GL reads from the start.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer ret = bb.asFloatBuffer();
		ret.put(array);
		ret.position(0);
		return ret;
	}
	
	private int makeTexture(GL10 gl, Bitmap bitmap) {
		int textures[] = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap,0);
		// A filter without mipmaps is needed here because no mipmap levels are generated for these
		// textures.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
		return textures[0];
	}
	
	private FloatBuffer makeUVBuffer() {
		// UV corners follow the same order as the vertex corners, and v=0 is the top row of the
		// bitmap.
		float vertices[] = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
		};
		return makeFloatBuffer(vertices);
	}
	
	private FloatBuffer makeVertexBuffer() {
		// Four corners of a unit quad centred on the origin, in the order a triangle strip needs
		// to form two triangles.
		float vertices[] = {
			-0.5f, -0.5f, 0.0f,
			-0.5f, 0.5f, 0.0f,
			0.5f, -0.5f, 0.0f,
			0.5f, 0.5f, 0.0f,
		};
		return makeFloatBuffer(vertices);
	}
	
	private void onUpdateFrame() {
		if (m_FirstFrame) {
			m_StartTime = System.currentTimeMillis();
			m_FirstFrame = false;
		}
		
		m_PrevFrame = m_FrameNoneStop;
		// For example, 1500 ms after the start gives 1500*30/1000 = 45; a looping scene of 40
		// frames then shows frame 5, while frameNoneStop stays 45.
		int frame = (int)((System.currentTimeMillis() - m_StartTime) * 30 / 1000);
		int frameNoneStop = frame;
		if (frame >= m_FrameMax) {
			if (this.getScene().m_Loop) {
				frame = frame % m_FrameMax;
			} else {
				// updateSprite skips sprites whose frame list is not longer than this clamped
				// value, so they keep their last pose.
				frame = m_FrameMax;
				if (nextScene()) {
					// nextScene has already reset the start time, so the new scene is timed from
					// 0.
					frame = 0;
					frameNoneStop = 0;
				} else if (m_OnSequenceFinishedListener != null && m_SequenceFinishedListenerCalled == false) {
					m_OnSequenceFinishedListener.onSequenceFinished();
					// The flag keeps the listener to one call, because every later draw on the
					// last scene lands here again.
					m_SequenceFinishedListenerCalled = true;
				}
			}
		}
		m_Frame = frame;
		m_FrameNoneStop = frameNoneStop;
		playSound();
		updateSprite();
	}
	
	public boolean nextScene() {
		// At the last scene the method returns false and changes nothing, which is how
		// onUpdateFrame detects the end of the sequence.
		if (m_SceneIndex == m_SceneList.size() - 1) {
			return false;
		}
		
		if (m_SceneIndex < m_SceneList.size() - 1) {
			m_SceneIndex++;
		}
		
		m_Frame = 0;
		m_FrameNoneStop = 0;
		m_FrameMax = this.m_SceneList.get(m_SceneIndex).getFrameSize();
		m_StartTime = System.currentTimeMillis();
		return true;
	}
	
	@Override public void onDrawFrame(GL10 gl) {
		// The screen is cleared even while paused, so a paused renderer shows a black surface.
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!m_Playing) {
			return;
		}
		
		onUpdateFrame();
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_SpriteVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_SpriteTexcoordBuffer);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		
		for (Sprite s: this.getScene().m_Sprites) {
			int texId = s.m_TextureId;
			float tx = s.m_PositionX;
			float ty = s.m_PositionY;
			float sx = s.m_ScaleX;
			float sy = s.m_ScaleY;
			float alpha = s.m_Alpha;
			float rot = s.m_Rotation;
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// The modelview is reset for each sprite, so the transforms apply to the vertices in
			// reverse order: scale first, then rotate about z, then translate.
			gl.glLoadIdentity();
			gl.glTranslatef(tx,ty,0.0f);
			gl.glRotatef(rot,0,0,1.0f);
			gl.glScalef(sx, sy, 1.0f);
			// With blending on, this color's alpha multiplies the texture's alpha to fade the
			// sprite.
			gl.glColor4f(1.0f,1.0f,1.0f,alpha);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,4);
		}
	}
	
	@Override public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps -0.5..0.5 on both axes onto the viewport, with bottom and top swapped so y grows
		// downward, the same way as bitmap rows.
		gl.glOrthof(-0.5f, 0.5f, 0.5f,-0.5f,-0.5f,0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		m_SpriteVertexBuffer = makeVertexBuffer();
		m_SpriteTexcoordBuffer = makeUVBuffer();
		
		for (SceneData s: m_SceneList) {
			for (InstanceData data: s.m_Instances) {
				// Hidden instances get no sprite at all, so they are never drawn in this scene.
				if (s.m_HideList.indexOf(data.textureLabel) >= 0) {
					continue;
				}
				// Texture choice goes in this order: the instance's own resource, then the scene's
				// ball or rank resource for types 1 and 2 when set above 0, then a replacement
				// mapped to the label, which overrides all the others.
				int resourceId = data.textureId;
				switch (data.textureType) {
				case 1:
					if (s.m_BallResourceId > 0) {
						resourceId = s.m_BallResourceId;
					}
					break;
				case 2:
					if (s.m_RankResourceId > 0) {
						resourceId = s.m_RankResourceId;
					}
					break;
				}
				
				Integer replaceResourceId = s.m_ReplaceTexIdMap.get(data.textureLabel);
				if (replaceResourceId != null) {
					resourceId = replaceResourceId;
				}
				
				Sprite sprite = new Sprite();
				Bitmap bitmap = BitmapFactory.decodeResource(m_Activity.getResources(), resourceId);
				sprite.m_TextureId = makeTexture(gl, bitmap);
				s.m_Sprites.add(sprite);
				sprite.m_Data = data;
				// The bitmap is no longer needed once texImage2D has uploaded it to GL.
				bitmap.recycle();
			}
		}
	}
	
	public void pause() {
		m_Playing = false;
	}
	
	public void play() {
		m_Playing = true;
		// Resetting the start time makes play after pause count the current scene again from frame
		// 0.
		m_StartTime = System.currentTimeMillis();
	}
	
	protected void playSound() {
		if(getScene()==null) return;
			
		for (SceneData.SoundTiming timing: getScene().m_SoundTimings) {
			// The window runs from the previous count up to but not including the current one;
			// from 10 to 12, timings at 10 and 11 fire, and a timing at 12 waits for the next
			// update.
			if (m_PrevFrame <= timing.frame &&
				timing.frame < m_FrameNoneStop) {
				// スピーカーの設定をチェック
				final AudioManager audioManager = (AudioManager)m_Activity.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager == null) {
					continue;
				}
				// 設定 「スピーカー」 「マナーモード」「サイレントモード」
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					// do nothing.
				} else {
					continue;
				}
				
				try {
					if (timing.player != null) {
						timing.player.start();
					} else if (getScene().m_SoundPool != null) {
						getScene().m_SoundPool.play(timing.id, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void setOnSequenceFinishedListener(OnSequenceFinishedListener onSequenceFinishedListener) {
		m_OnSequenceFinishedListener = onSequenceFinishedListener;
	}
	
	protected void updateSprite() {
		for (Sprite sprite: getScene().m_Sprites) {
			if (this.m_Frame < 0) {
				continue;
			}
			if (sprite.m_Data.frames.size() <= this.m_Frame) {
				continue;
			}
			FrameData frameData = sprite.m_Data.getFrameData(this.m_Frame);
			// Converts pixel coordinates in the 512 space into the quad space, where the centre of
			// the screen is 0.
			sprite.m_PositionX = frameData.px / this.m_ScreenWidth - 0.5f;
			sprite.m_PositionY = frameData.py / this.m_ScreenHeight - 0.5f;
			sprite.m_ScaleX = frameData.sx * sprite.m_Data.width / this.m_ScreenWidth;
			sprite.m_ScaleY = frameData.sy * sprite.m_Data.height / this.m_ScreenHeight;
			sprite.m_Alpha = frameData.alpha;
			sprite.m_Rotation = frameData.rot;
		}
	}
}
