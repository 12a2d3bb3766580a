/*
 * Plain holder for the values of one sprite frame, all filled in by its constructor.
 */
package com.valvirio.dqxtools_core.lottery;

/**
 * One frame of a sprite in a lottery scene: centre in the 512x512 design space, scale of the
 * instance size, alpha (0..1) and rotation in degrees.
 */
public class FrameData {
	/**
	 * These defaults are always overwritten, since the only constructor sets every field.
	 */
	public float px = 0.0f;
	public float py = 0.0f;
	public float sx = 1.0f;
	public float sy = 1.0f;
	public float alpha = 1.0f;
	public float rot = 0.0f;

	public FrameData(float px, float py, float sx, float sy, float alpha, float rot) {
		this.px = px;
		this.py = py;
		this.sx = sx;
		this.sy = sy;
		this.alpha = alpha;
		this.rot = rot;
	}
}
