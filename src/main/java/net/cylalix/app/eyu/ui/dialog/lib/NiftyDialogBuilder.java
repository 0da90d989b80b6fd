package net.cylalix.app.eyu.ui.dialog.lib;

import net.cylalix.app.eyu.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Confirmation dialog with an optional title, message, divider, custom view and up to two
 * buttons; a part given null or never set stays hidden.
 */
public class NiftyDialogBuilder extends Dialog {

	private final TextView mTitle;
	private final TextView mMessage;
	private final View mDivider;
	private final FrameLayout mCustomPanel;
	private final View mButtonPanel;
	private final Button mButtonLeft;
	private final Button mButtonRight;

	private boolean mCancelable = true;

	public NiftyDialogBuilder(Context context) {
		super(context, R.style.dialog_untran);
		setContentView(R.layout.dialog_layout);
		mTitle = (TextView) findViewById(R.id.alertTitle);
		mMessage = (TextView) findViewById(R.id.nifty_message);
		mDivider = findViewById(R.id.nifty_divider);
		mCustomPanel = (FrameLayout) findViewById(R.id.nifty_custom_panel);
		mButtonPanel = findViewById(R.id.nifty_button_panel);
		mButtonLeft = (Button) findViewById(R.id.nifty_button_left);
		mButtonRight = (Button) findViewById(R.id.nifty_button_right);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		showOrHide(mTitle, title);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence message) {
		showOrHide(mMessage, message);
		return this;
	}

	/**
	 * Colour of the line under the title, e.g. "#11000000"; null hides it.
	 */
	public NiftyDialogBuilder withDividerColor(String color) {
		if (color == null) {
			mDivider.setVisibility(View.GONE);
		} else {
			mDivider.setBackgroundColor(Color.parseColor(color));
			mDivider.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
		showOrHide(mButtonLeft, text);
		updateButtonPanel();
		return this;
	}

	public NiftyDialogBuilder withButtonRightText(CharSequence text) {
		showOrHide(mButtonRight, text);
		updateButtonPanel();
		return this;
	}

	public NiftyDialogBuilder withButtonRightTextColor(String color) {
		mButtonRight.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener click) {
		mButtonLeft.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButtonRightClick(View.OnClickListener click) {
		mButtonRight.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		mCustomPanel.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mCustomPanel.addView(view);
		mCustomPanel.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		mCancelable = cancelable;
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable && mCancelable);
		return this;
	}

	private void showOrHide(TextView view, CharSequence text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void updateButtonPanel() {
		boolean any = mButtonLeft.getVisibility() == View.VISIBLE
				|| mButtonRight.getVisibility() == View.VISIBLE;
		mButtonPanel.setVisibility(any ? View.VISIBLE : View.GONE);
	}
}
