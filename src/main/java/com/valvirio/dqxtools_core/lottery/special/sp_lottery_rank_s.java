/*
 * Result scene for the special prize: the ball holds still while the rank plate fades in under it
 * and s drops from 2.0 to 1.0. Sound marker -2 at frame 0 is replaced by the activity with the
 * matching fanfare.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Result of the special prize (rank 1) of the special draw.
 */
public class sp_lottery_rank_s extends SceneData
{
	public sp_lottery_rank_s(Context context)
	{
		InstanceData ball = new InstanceData();
		ball.textureId = R.drawable.sp_ball_special;
		ball.textureType = 1;
		ball.textureLabel = "ball";
		ball.width = 128;
		ball.height = 128;
		// The ball stays at (256, 236), the end point of sp_lottery_drop_s12, for all 11 frames.
		for (int f = 0; f <= 10; f++)
		{
			ball.frames.add(new FrameData(256.0f, 236.0f, 1.0f, 1.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ball);

		InstanceData plate = new InstanceData();
		plate.textureId = R.drawable.sp_rank_special;
		plate.textureType = 2;
		plate.textureLabel = "rank";
		plate.width = 256;
		plate.height = 128;
		// The plate appears under the ball in 10 frames
		for (int f = 0; f <= 10; f++)
		{
			// s starts at 2.0 and reaches 1.0 at f=10, passing 1.5 at f=5. This is double the 1.0
			// start of sp_lottery_rank, and it is used as both the third and fourth FrameData
			// values.
			float s = 2.0f - 1.0f * f / 10;
			plate.frames.add(new FrameData(256.0f, 400.0f, s, s, f / 10.0f, 0.0f));
		}
		m_Instances.add(plate);

		// -2: fanfare of the real rank, set by the activity
		m_SoundTimings.add(new SoundTiming(0, -2));
	}
}
