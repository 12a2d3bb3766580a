/*
 * Holds the settings for one lottery animation scene: the animation instances and sprites, the
 * ball and rank image resources, the frame count and loop flag, the layers whose textures are
 * swapped or hidden, and the sounds tied to frames. Callers fill the public fields and lists
 * directly. getFrameSize prefers an explicit m_FrameSize over the length of the first instance's
 * frame list.
 */
package com.valvirio.dqxtools_core.lottery;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneData
{
	//**********************************
	// サウンド再生タイミング
	//**********************************
	public class SoundTiming
	{
		/**
		 * The constructor sets only frame and resId; id stays 0 and player stays null until other
		 * code assigns them.
		 */
		public int frame = 0;
		public int resId = 0;
		public int id = 0;
		public MediaPlayer player = null;
		
		public SoundTiming(int frame, int resId)
		{
			this.frame = frame;
			this.resId = resId;
		}
	}
	
	//**********************************
	// メンバ変数
	//**********************************
	public ArrayList<InstanceData> m_Instances = new ArrayList<InstanceData>();
	public ArrayList<GLLotteryRenderer.Sprite> m_Sprites = new ArrayList<GLLotteryRenderer.Sprite>();
	
	public int m_BallResourceId = 0;
	public int m_RankResourceId = 0;
	public int m_FrameSize = 0;
	public boolean m_Loop = false;
	
	/** テクスチャ置き換えのリスト */
	public HashMap<String, Integer> m_ReplaceTexIdMap = new HashMap<String, Integer>();
	
	/** 非表示のリスト */
	public ArrayList<String> m_HideList = new ArrayList<String>();

	/** サウンド */
	public ArrayList<SoundTiming> m_SoundTimings = new ArrayList<SoundTiming>();
	/**
	 * Each SceneData creates its own SoundPool, allowing at most two streams at once on the music
	 * stream.
	 */
	public SoundPool m_SoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	
	//**********************************
	// メソッド
	//**********************************
	public void addReplaceTexture(String layer, int resId)
	{
		// A later call for the same layer replaces the resource id stored for it earlier.
		m_ReplaceTexIdMap.put(layer, resId);
	}
	
	public void addHideLayer(String layer)
	{
		m_HideList.add(layer);
	}
	
	public int getFrameSize()
	{
		int result = 0;
		
		// A positive m_FrameSize takes priority. Otherwise the first instance's frame count minus
		// one is used, so 31 frames give 30. In that case m_Instances must not be empty, or get(0)
		// throws.
		if (m_FrameSize > 0)
		{
			result = m_FrameSize;
		}
		else
		{
			InstanceData material = m_Instances.get(0);
			result = material.frames.size()-1;
		}
		return result;
	}
	
}
