/*
 * Builds an 11-frame scene: the ball holds still at (256, 236) while the plate below fades in, and
 * two sound slots fire at frames 0 and 10.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Result of rank 4 and lower: ball and rank plate.
 */
public class lottery_rank extends SceneData
{
	public lottery_rank(Context context)
	{
		InstanceData ball = new InstanceData();
		ball.textureId = R.drawable.ball_special;
		ball.textureType = 1;
		ball.textureLabel = "ball";
		ball.width = 128;
		ball.height = 128;
		for (int f = 0; f <= 10; f++)
		{
			ball.frames.add(new FrameData(256.0f, 236.0f, 1.0f, 1.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ball);

		InstanceData plate = new InstanceData();
		plate.textureId = R.drawable.rank_special;
		plate.textureType = 2;
		plate.textureLabel = "rank";
		plate.width = 256;
		plate.height = 128;
		// The plate appears under the ball in 10 frames
		for (int f = 0; f <= 10; f++)
		{
			// 0.0f * f / 10 is always 0, so s stays 1 and the plate keeps its size while its
			// alpha, f / 10, goes from 0 to 1.
			float s = 1.0f - 0.0f * f / 10;
			plate.frames.add(new FrameData(256.0f, 400.0f, s, s, f / 10.0f, 0.0f));
		}
		m_Instances.add(plate);

		// -1: effect of the real rank, -2: its voice; both set by the activity
		m_SoundTimings.add(new SoundTiming(0, -1));
		// Frame 10 is the last frame, when the plate becomes fully opaque.
		m_SoundTimings.add(new SoundTiming(10, -2));
	}
}
