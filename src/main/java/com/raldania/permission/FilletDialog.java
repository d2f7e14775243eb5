/*
 * A rounded dialog made through its nested Builder. The Builder creates the dialog with a fixed
 * style and inflates a layout supplied by the caller. It holds the text, button and cancel
 * settings in fields and applies them only in create(), which fills in the views, wires the button
 * clicks and attaches the layout. setDuration queues a delayed message on the dialog's handler
 * that closes the dialog if it is still showing. The layout must hold views with ids
 * positiveButton, negativeButton and top_tv, plus message whenever a message is set.
 */
package com.raldania.permission;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 圆角Dialog 能根据viewgroup 自定义样式 或采用默认
 */
public class FilletDialog extends Dialog {

	/**
	 * The message code for a delayed close; it is the only code the handler acts on.
	 */
	private final int dismissMsg = 0;
	private final int showMsg = 1;

	/**
	 * The handler runs on the looper of the thread that builds the dialog, and the isShowing check
	 * makes a late message harmless if the dialog was already closed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case dismissMsg:
				if (isShowing())
					dismiss();
				break;
			}
		}
	};
	
	public FilletDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Setters only record values, so they may be called in any order before create(); the dialog
	 * object exists from the Builder's construction on.
	 */
	public static class Builder {
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private int positiveBackgroundRes;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeText;
		private int negativeBackgroundRes;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Defaults: back-key cancel is allowed, touching outside does not cancel.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = false;
		/**
		 * The dialog this Builder makes; delayed dismissal and button callbacks act on it.
		 */
		private FilletDialog instance;

		/**
		 * textId is a layout resource, inflated without a parent view.
		 */
		public Builder(Context context, int textId) {
			instance = new FilletDialog(context, R.style.fillet_dialog_style);
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(textId,
					null);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * Duration is in milliseconds and the timer starts at this call, not at show():
		 * setDuration(3000) followed by show() one second later leaves about two seconds on
		 * screen.
		 */
		public Builder setDuration(int duration) {
			instance.handler.sendEmptyMessageDelayed(instance.dismissMsg, duration);
			return this;
		}

		/**
		 * A background resource of 0 keeps the layout's own button background.
		 */
		public Builder setPositiveButton(String text, int positiveBackgroundRes,
				DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveBackgroundRes = positiveBackgroundRes;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, int negativeBackgroundRes,
				DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeBackgroundRes = negativeBackgroundRes;
			this.negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		private void bindContent() {
			contentView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button without a listener closes the dialog; the which argument is always 0.
					if (positiveListener != null)
						positiveListener.onClick(instance, 0);
					else
						instance.dismiss();
				}
			});
			contentView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null)
						negativeListener.onClick(instance, 0);
					else
						instance.dismiss();
				}
			});
			// A blank message (null, whitespace, or the text "null") leaves the layout's own
			// message text in place.
			if (!StringUtils.isBlank(message)) {
				((TextView) contentView.findViewById(R.id.message)).setText(message);
			}

			Button positiveButton = (Button) contentView.findViewById(R.id.positiveButton);
			// Only null falls back to the default label; an empty string is set as given.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
			} else {
				positiveButton.setText("是");
			}
			if (positiveBackgroundRes != 0) {
				positiveButton.setBackgroundResource(positiveBackgroundRes);
			}

			Button negativeButton = (Button) contentView.findViewById(R.id.negativeButton);
			if (negativeText != null) {
				negativeButton.setText(negativeText);
			} else {
				negativeButton.setText("否");
			}
			if (negativeBackgroundRes != 0) {
				negativeButton.setBackgroundResource(negativeBackgroundRes);
			}
			// A blank title hides the title view entirely instead of showing empty text.
			if (StringUtils.isBlank(title)) {
				contentView.findViewById(R.id.top_tv).setVisibility(View.GONE);
			} else {
				((TextView) contentView.findViewById(R.id.top_tv)).setText(title);
			}
		}

		/**
		 * Views are filled before being attached, and the cancel flags are copied onto the dialog
		 * last.
		 */
		public FilletDialog create() {
			bindContent();
			instance.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			instance.setContentView(contentView);
			instance.setCancelable(cancelable);
			instance.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return instance;
		}

	}
}
