/*
 * Holds one animated element of a scene: where its texture comes from, how it may be replaced, its
 * size and its per-frame transforms.
 */
package com.valvirio.dqxtools_core.lottery;

import java.util.ArrayList;

public class InstanceData {
	public int textureId = 0;
	public int textureType = 0;
	public int width = 0;
	public int height = 0;
	public String textureLabel = "";
	public ArrayList<FrameData> frames = new ArrayList<FrameData>();
	
	public FrameData getFrameData(int index) {
		return frames.get(index);
	}
}
