/*
 * Scene in which one special-drum ball falls for ranks 1 to 3. It has the same path and sound
 * timing as sp_lottery_drop, so the two stay interchangeable.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * A ball of ranks 1 to 3 falls out of the special drum.
 */
public class sp_lottery_drop_s12 extends SceneData
{
	public sp_lottery_drop_s12(Context context)
	{
		InstanceData ball = new InstanceData();
		ball.textureId = R.drawable.sp_ball_special;
		ball.textureType = 1;
		ball.textureLabel = "ball";
		ball.width = 128;
		ball.height = 128;
		// Falls from above the view to the centre in 15 frames
		for (int f = 0; f <= 15; f++)
		{
			// Like sp_lottery_drop, y goes from -64 at f=0 to 236 at f=15. This matches the ball
			// position held by sp_lottery_rank_s and sp_lottery_rank_s12.
			ball.frames.add(new FrameData(256.0f, -64.0f + 20.0f * f, 1.0f, 1.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ball);

		// -1: drop sound of the real rank, set by the activity
		m_SoundTimings.add(new SoundTiming(15, -1));
	}
}
