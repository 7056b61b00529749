/*
 * Offers the premium purchase through a price button and a skip link. While started, it listens to
 * the shared BillingManager. Errors raise a dialog and are recorded to Crashlytics, price updates
 * refresh the button, and a completed premium purchase shows a thank-you dialog whose dismissal
 * moves on. navigateNext picks the destination: the next tutorial during the tutorial flow;
 * otherwise the optimization screen for premium users, or, when skipped, the caller's next_intent
 * or simply finishing.
 */
package com.weltenix.screenon.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.tutorial.TutorialActivity;
import app.billing.BillingManager.Event;
import app.billing.BillingManager.Listener;
import app.billing.BillingManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.screenon.CustomFontButton;
import com.weltenix.screenon.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;

public class Tutorial4PurchaseActivity extends TutorialActivity implements Listener {
	public CustomFontButton payButton;
	public Handler handler;
	/**
	 * Optional intent read from the next_intent extra and opened after this screen outside the
	 * tutorial flow.
	 */
	public Intent nextIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Already premium: move on and close without showing the layout.
		if (BillingManager.instance.isPremium()) {
			navigateNext(true);
			finish();
		}
		else {
			setContentView(R.layout.activity_tutorial4);

			payButton = ((CustomFontButton) findViewById(R.id.pay));
			payButton.setAllowHtml(true);
			updatePriceLabel();
			View skip = findViewById(R.id.skip);

			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BillingManager.instance.launchPurchase(Tutorial4PurchaseActivity.this);
				}
			});

			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateNext(false);
				}
			});

			if (getIntent() != null && getIntent().hasExtra("next_intent")) {
				nextIntent = getIntent().getParcelableExtra("next_intent");
			}
		}
	}

	public final void navigateNext(boolean premium) {
		if (isTutorial) {
			openNextTutorial();
		}
		else if (premium) {
			Intent intent = new Intent(this, Tutorial5OptimizationActivity.class);
			if (nextIntent != null) {
				// Forwards the caller's destination so that the optimization screen can open it
				// next.
				intent.putExtra("next_intent", nextIntent);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		}
		else {
			if (nextIntent == null) {
				finish();
			}
			else {
				startActivity(nextIntent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so events that arrive while the screen is
		// stopped are not handled here.
		BillingManager.instance.listeners.add(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		BillingManager.instance.listeners.remove(this);
	}

	@Override
	public void onEvent(final Event event) {
		// UI work is posted to the handler created in onCreate, so dialogs are built on that
		// thread whatever thread delivers the event.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event.type == Event.EventType.ERROR) {
					SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Tutorial4PurchaseActivity.this);
					sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					// Falls back to a generic message when the billing error carries none.
					if (TextUtils.isEmpty(event.message)) {
						sweetAlertDialog.setTitleText(getString(R.string.oops));
						sweetAlertDialog.setContentText(getString(R.string.error_purchase_message));
					}
					else {
						sweetAlertDialog.setTitleText(getString(R.string.error_title));
						sweetAlertDialog.setContentText(event.message);
					}
					sweetAlertDialog.show();
					FirebaseCrashlytics.getInstance().recordException(new Exception(event.debugMessage));
				}
				if (event.type == Event.EventType.PRICE_CHANGED) {
					updatePriceLabel();
				}
				// Also requires isPremium, so a purchase event that does not grant premium shows
				// nothing.
				if (event.type == Event.EventType.PURCHASED && BillingManager.instance.isPremium()) {
					SweetAlertDialog dialog = new SweetAlertDialog(Tutorial4PurchaseActivity.this)
							.setTitleText(getString(R.string.purchased_message_title))
							.setContentText(getString(R.string.purchased_message_desc));
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							navigateNext(true);
						}
					});
					dialog.show();
				}
			}
		});

	}

	public final void updatePriceLabel() {
		BigDecimal priceAmount = BillingManager.instance.priceAmount;
		if (priceAmount != null) {
			// Shown price: 25% above the current one, rounded up to the next half unit, minus 0.01
			float v = (float) (Math.ceil((priceAmount
					.floatValue() * 1.25f) * 2f) / 2f) - 0.01f;
			// For example, a price of 3.99 gives 3.99 × 1.25 = 4.9875, doubled to 9.975, ceiled to
			// 10, halved to 5.0, minus 0.01 = 4.99. That value is joined with the currency symbol
			// and formatted together with the real price.
			String v1 = getString(R.string.price, v + BillingManager.instance.currency
													 .getSymbol(), BillingManager.instance.price);
			payButton.setText(v1);
		}
		else {
			payButton.setText(R.string.purchase);
		}
	}
}
