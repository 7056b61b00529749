/*
 * Keeps a status icon in step with MainService.mode and draws it into the tile image of the
 * MainActivity held as iconView. A receiver registered in the constructor redraws on each
 * mode-change broadcast. In TIMED mode the icon is the remaining time drawn as text, and a
 * one-second Timer keeps redrawing it through RefreshTimerTask and the handler. Leaving TIMED mode
 * cancels that timer. The handler belongs to the thread that constructs the controller.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.appcompat.content.res.AppCompatResources;

import app.device.DeviceUtils;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import java.util.Date;
import java.util.Timer;

public class StatusIconController {

	public final Context context;
	public Handler handler;

	public static interface IconView {

	}

	/**
	 * Must be a MainActivity when set, since updateIcon casts it; while it is null, updates do
	 * nothing.
	 */
	public IconView iconView;
	public Timer refreshTimer;
	/**
	 * Applied as the tint of every icon, the drawn countdown text included.
	 */
	public int tintColor = Color.WHITE;

	public BroadcastReceiver modeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.weltenix.screenon.EVENT_MODE_CHANGED")) {
				updateIcon();
			}
		}
	};

	public StatusIconController(Context context) {
		this.context = context;
		this.handler = new Handler();
		context.registerReceiver(modeReceiver, new IntentFilter("com.weltenix.screenon.EVENT_MODE_CHANGED"));
	}

	public void updateIcon() {

		if (iconView == null) {
			return;
		}

		Drawable iconImage = null;

		if (MainService.mode == MainService.Mode.TIMED) {
			// Started on the first TIMED update, firing at once and then every 1000 ms; later
			// updates reuse it.
			if (refreshTimer == null)  {
				refreshTimer = new Timer();
				refreshTimer.schedule(new RefreshTimerTask(this), 0, 1000);
			}
			// draw new text
			long timeLeft = Math.max(0, MainService.timerEnd.getTime() - (new Date()).getTime());
			String text = DeviceUtils.formatDuration(timeLeft, true);
			float textSize = DeviceUtils.dpToPx(25, context);
			float textmargin = DeviceUtils.dpToPx(15, context);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.LEFT);
			float baseline = -textPaint.ascent(); // ascent() is negative
			// The bitmap is the text width plus a margin on each side, rounded to the nearest
			// pixel, and as tall as ascent plus descent.
			int width = (int) (textPaint.measureText(text) + 0.5f + 2 * textmargin); // round
			int height = (int) (baseline + textPaint.descent() + 0.5f);
			Bitmap image = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			canvas.drawText(text, textmargin, baseline, textPaint);
			iconImage = new BitmapDrawable(context.getResources(), image);
		} else {

			// Set to null after cancelling so a later return to TIMED starts a fresh Timer, since
			// a cancelled Timer can't schedule again.
			if (refreshTimer != null)  {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
			
			// draw normal icon
			int resId;
			switch (MainService.mode) {
			case NORMAL:
				resId = R.drawable.auto_normal;
				break;
			case HEADSET:
				resId = R.drawable.auto_headset;
				break;
			case BLUETOOTH_NORMAL:
				resId = R.drawable.bluetooth_normal;
				break;
			case BLUETOOTH_SMART:
				resId = R.drawable.bluetooth_smart;
				break;
			case LOW_BATTERY:
				resId = R.drawable.low_battery;
				break;
			case OFF:
				resId = R.drawable.off;
				break;
			case SMART:
				resId = R.drawable.auto_smart;
				break;
			case USB_CHARGER:
				resId = R.drawable.auto_charger;
				break;
			case USB_PC:
				resId = R.drawable.auto_usb;
				break;
			case TILT:
				resId = R.drawable.auto_tilt;
				break;
			case CALL:
				resId = R.drawable.auto_call;
				break;
			case STAY_ON:
			case ALWAYS_ON:
				resId = R.drawable.ic_baseline_disabled_visible_24;
				break;
			case SMART_FACE:
				resId = R.drawable.facedetect_icon;
				break;
			default:
				resId = R.drawable.ic_eye_black_32dp;
				break;
			}

			iconImage = AppCompatResources.getDrawable(context, resId);

		}
		// Tinting recolors the black text and the drawable icons with tintColor.
		iconImage.setTint(tintColor);
		
		((MainActivity)iconView).tileImage.setImageDrawable(iconImage);
	}

}
