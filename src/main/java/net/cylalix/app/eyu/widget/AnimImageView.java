/*
 * A TextView that shows a looping three-frame voice animation as a compound drawable, on the left
 * or right side chosen by a styled attribute. Both animations are built once in init. startAnim
 * attaches and restarts the chosen side's animation, and stopAnim stops it and shows that side's
 * third frame as a static image.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class AnimImageView extends TextView {

	private AnimationDrawable leftanim;

	private AnimationDrawable rightanim;

	private int flag;// left or right

	private Context context;

	public static class Flag {
		public final static int LEFT = 1;
		public final static int RIGHT = 2;
	}

	public AnimImageView(Context context) {
		this(context, null);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AnimImageView);
		// Reads the first attribute of the AnimImageView styleable, default LEFT; any value other
		// than RIGHT behaves as LEFT because both switches use default for the left side.
		flag = typedArray.getInt(0,
				Flag.LEFT);
		typedArray.recycle();
		init();
	}

	private void init() {
		// leftanim
		leftanim = new AnimationDrawable();
		Drawable frame_l_start = getResources().getDrawable(
				R.drawable.chat_voice_from_1);
		frame_l_start.setBounds(0, 0, frame_l_start.getIntrinsicWidth(),
				frame_l_start.getIntrinsicHeight());
		// Each frame lasts 300 ms, so one three-frame cycle takes 900 ms, and setOneShot(false)
		// repeats it.
		leftanim.addFrame(frame_l_start, 300);

		Drawable frame_l_middle = getResources().getDrawable(
				R.drawable.chat_voice_from_2);
		frame_l_middle.setBounds(0, 0, frame_l_middle.getIntrinsicWidth(),
				frame_l_middle.getIntrinsicHeight());
		leftanim.addFrame(frame_l_middle, 300);

		Drawable frame_l_last = getResources().getDrawable(
				R.drawable.chat_voice_from_3);
		frame_l_last.setBounds(0, 0, frame_l_last.getIntrinsicWidth(),
				frame_l_last.getIntrinsicHeight());
		leftanim.addFrame(frame_l_last, 300);

		leftanim.setOneShot(false);
		leftanim.setVisible(true, true);
		// rightanim
		rightanim = new AnimationDrawable();
		Drawable frame_r_start = getResources().getDrawable(
				R.drawable.chat_voice_to_1);
		frame_r_start.setBounds(0, 0, frame_r_start.getIntrinsicWidth(),
				frame_r_start.getIntrinsicHeight());
		rightanim.addFrame(frame_r_start, 300);
		Drawable frame_r_middle = getResources().getDrawable(
				R.drawable.chat_voice_to_2);
		frame_r_middle.setBounds(0, 0, frame_r_middle.getIntrinsicWidth(),
				frame_r_middle.getIntrinsicHeight());
		rightanim.addFrame(frame_r_middle, 300);

		Drawable frame_r_last = getResources().getDrawable(
				R.drawable.chat_voice_to_3);
		frame_r_last.setBounds(0, 0, frame_r_last.getIntrinsicWidth(),
				frame_r_last.getIntrinsicHeight());
		rightanim.addFrame(frame_r_last, 300);
		rightanim.setOneShot(false);
		rightanim.setVisible(true, true);

	}

	// start play animation
	public void startAnim() {
		switch (flag) {
		default:
			this.setCompoundDrawablesWithIntrinsicBounds(leftanim, null, null, null);
			// Stopping first makes a repeat call restart from the first frame, since start on a
			// running AnimationDrawable does nothing.
			leftanim.stop();
			leftanim.start();
			break;
		case Flag.RIGHT:
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, rightanim, null);
			rightanim.stop();
			rightanim.start();
			break;
		}
	}

	// stop play animation
	public void stopAnim() {
		switch (flag) {
		default:
			leftanim.stop();
			// The static end image is a fresh drawable of the third frame, separate from the
			// animation's own frame instance.
			Drawable def_l = getResources().getDrawable(
					R.drawable.chat_voice_from_3);
			this.setCompoundDrawablesWithIntrinsicBounds(def_l, null, null, null);
			break;
		case Flag.RIGHT:
			rightanim.stop();
			Drawable def_r = getResources().getDrawable(
					R.drawable.chat_voice_to_3);
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, def_r, null);
			break;
		}
	}
}
