/*
 * Animates a ProgressBar toward a target value over a given time, one step every 16 ms.
 * setProgress(progress, time) records the start value, the target and a frame count, and starts
 * the loop only if none is running. update() then advances the count, interpolates linearly and
 * reposts itself until the last frame. The one-argument setProgress resets the counters, so the
 * next tick jumps straight to the target.
 */
package fenlelin.RLib.RView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DelayProgressBar extends ProgressBar
{
	/**
	 * Roughly one frame at 60 fps; it is both the repost delay and the divisor that turns a
	 * duration into a frame count.
	 */
	private static final int MS_PER_FRAME = 16;

	// 変化させたいゲージの目標値
	private int	 mTargetProgress = -1;

	private int	 mCount;
	private int	 mMaxCount;
	private int	 mProgressOnSetting;
	private boolean	 mIsAnimating = false;

	private Runnable mUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			update();
		}
	};

	public DelayProgressBar(Context context)
	{
		super(context);
	}

	public DelayProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DelayProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public synchronized void setMax(int max)
	{
		super.setMax(max);

		int progress = getProgress();
		// Going through 0 means the restore is never a same-value call, so the bar redraws against
		// the new max; both calls also reset the animation counters.
		setProgress(0);
		setProgress(progress);
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		mCount = 0;
		mMaxCount = 0;
	}

	// ゲージの目標値を変更する
	public void setProgress (int progress, long time)
	{
		// 変更が無ければ即座に設定
		if (progress == mTargetProgress) {
			// Also zeroes the counters, so if a loop is still running its next tick lands on the
			// target and stops.
			setProgress(progress);
		} else {
			// 変更開始時の値と目標値を保持する
			mProgressOnSetting = getProgress();
			mTargetProgress = progress;
			mCount      = 0;
			// For example, 500 ms gives 31 frames; under 16 ms gives 0, so the first update sets
			// the target at once.
			mMaxCount   = (int) (time / MS_PER_FRAME);

			// 増減中でなければ増減を開始する
			if (mIsAnimating == false)
			{
				mIsAnimating = true;
				postDelayed(mUpdater, MS_PER_FRAME);
			}
		}
	}

	private void update()
	{
		mCount++;

		int nextProgress;
		// With start 0, target 100, mMaxCount 31 and mCount 10, the else branch gives 0 +
		// (100/31)*10 = 32.
		if (mCount >= mMaxCount)
		{
			nextProgress = mTargetProgress;   // 最終フレームに達したら目標値を設定して終了する
			mIsAnimating = false;
		}
		else
		{
			/*
			 * 画面に表示する遷移中のprogressは、以下の1〜3の計算式で求めることができます
			 *　1.progressの差を取る
			 *　2.maxCountで割ることで、一回あたりの差を求める
			 *　3.ループの度にprogressの差×現在のカウントを行う→その値が、遷移中のprogressになる
			 */
			nextProgress = mProgressOnSetting + (int) ((float) (mTargetProgress
					  - mProgressOnSetting) / mMaxCount * mCount);

			postDelayed(mUpdater, MS_PER_FRAME); //次のフレームを予約
		}
		// Calls super so the counters survive between frames; the override would reset them.
		super.setProgress(nextProgress);
	}
}
