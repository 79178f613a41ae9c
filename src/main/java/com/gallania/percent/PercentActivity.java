/*
 * A bill-splitting tip screen that keeps all its state in one Model and redraws every view from it
 * after each change. onCreate chooses a layout with or without ads, restores the model from saved
 * preferences, binds the views, and gives each control a listener that changes the model and then
 * calls refreshUiWithModelResults. That refresh saves the inputs back to preferences, has the
 * model recompute its results, and writes them into the views. Amount and tax edits go through
 * NumbersKeypadActivity and come back through onActivityResult, told apart by request code. The
 * copy, share and view buttons export the model as text or HTML.
 */
package com.gallania.percent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;
import com.gallania.html.viewer.HtmlViewerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PercentActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell which value a keypad result belongs to.
	 * Both keypad launches pass the current value under the same "amount" extra, so only the code
	 * says where the result goes.
	 */
	protected static final int ACTIVITY_FOR_RESULT_KEYPAD_AMOUNT = 1;
	protected static final int ACTIVITY_FOR_RESULT_KEYPAD_TAXES_PERCENT = 2;

	/**
	 * The only holder of the screen's state. Views only mirror it, and every handler changes it
	 * first and then refreshes the whole screen.
	 */
	private Model model = new Model();
	private TextView mAmount;
	private TextView mTip;
	private TextView mTipLabel;
	private TextView mAmountTotal;
	private TextView mNbPersons;
	private TextView mNbPersonsPayFor;
	private TextView mAmountTotalPerPerson;
	private TextView mAmountTotalPerPersonDetails;
	private TextView mAmountForXpersons;
	private TextView mAmountForXpersonsDetails;
	private TextView mTaxesPercent;
	private TextView mComputedTaxes;

	private ImageView mImgAmount;
	private ImageView mImgTip;
	private ImageView mImgNbPersons;
	private ImageView mImgNbPersonsPayFor;

	private ImageButton mBtnEditTaxesPercent;
	private ImageButton mBtnErase;
	private ImageButton mBtnEdit;
	private Button mBtnTipMinus;
	private Button mBtnTipPlus;
	private Button mBtnPersonMinus;
	private Button mBtnPersonPlus;
	private Button mBtnPersonPayForMinus;
	private Button mBtnPersonPayForPlus;
	private ToggleButton mBtnRndToggle;
	private ToggleButton mBtnAdvancedMode;
	private ImageButton mBtnTaxesIncluded;

	private View mAdvancedModePanel;
	private View mAdvancedModePanelPayOthers;

	private ImageButton mBtnShare;
	private ImageButton mBtnCopy;
	private ImageButton mBtnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CalcMemSingleton app = getApp();
		// Any one of the three app flags is enough to pick the layout without ads; only the ad
		// layout loads ads.
		if (app.isProVersion() || app.isInAppPremiumPurchased() || app.isRegisteredUser()) // no ads
			setContentView(R.layout.percent_without_ads);
		else {
			setContentView(R.layout.percent); // with ads
			AdsUtils.fixAdsProblemWithWebView(this);
			AdsUtils.loadAds(this);
		}

		// Restoring before the views are looked up means the first refresh at the end of onCreate
		// shows the saved values. No refresh may run before every view field below is assigned,
		// since the refresh uses all of them.
		restoreModel();

		mAmount = (TextView) findViewById(R.id.txt_amount);
		mTip = (TextView) findViewById(R.id.txt_tip_value);
		mTipLabel = (TextView) findViewById(R.id.label_tip_value);
		mAmountTotal = (TextView) findViewById(R.id.txt_total);
		mNbPersons = (TextView) findViewById(R.id.txt_nb_persons_value);
		mAmountTotalPerPerson = (TextView) findViewById(R.id.txt_amount_per_person);
		mAmountTotalPerPersonDetails = (TextView) findViewById(R.id.txt_amount_per_person_details);
		mNbPersonsPayFor = (TextView) findViewById(R.id.txt_nb_persons_total_pay_for);
		mAmountForXpersons = (TextView) findViewById(R.id.txt_amount_for_x_persons);
		mAmountForXpersonsDetails = (TextView) findViewById(R.id.label_amount_for_x_persons);
		mComputedTaxes = (TextView) findViewById(R.id.txt_computed_taxes);

		// The amount text, its image and the edit button open the same keypad in the same way, so
		// a change to this launch must be made in all three places.
		mAmount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PercentActivity.this, NumbersKeypadActivity.class);
				// The value goes out as String.valueOf of a double, so 12.5 is sent as "12.5" and
				// zero as "0.0". The keypad gets the raw number, not the formatted text shown on
				// screen.
				intent.putExtra("amount", String.valueOf(model.getAmount()));
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_KEYPAD_AMOUNT);
			}
		});

		mImgAmount = (ImageView) findViewById(R.id.img_amount);
		mImgAmount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PercentActivity.this, NumbersKeypadActivity.class);
				intent.putExtra("amount", String.valueOf(model.getAmount()));
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_KEYPAD_AMOUNT);
			}
		});

		mImgTip = (ImageView) findViewById(R.id.img_tip);
		mImgTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tip image or the tip label only raises the percentage; lowering it
				// is done only through the minus button.
				model.tipPercentIncrease();
				refreshUiWithModelResults();
			}
		});

		mTipLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.tipPercentIncrease();
				refreshUiWithModelResults();
			}
		});

		mImgNbPersons = (ImageView) findViewById(R.id.img_nb_persons);
		mImgNbPersons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsIncrease();
				refreshUiWithModelResults();
			}
		});

		mImgNbPersonsPayFor = (ImageView) findViewById(R.id.img_nb_persons_pay_for);
		mImgNbPersonsPayFor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsPayForIncrease();
				refreshUiWithModelResults();
			}
		});

		mTaxesPercent = (TextView) findViewById(R.id.txt_taxes_percent);
		mBtnEditTaxesPercent = (ImageButton) findViewById(R.id.btn_edit_taxes_percent);
		mBtnEditTaxesPercent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PercentActivity.this, NumbersKeypadActivity.class);
				// The tax percentage is sent under the "amount" key as well, and the keypad's
				// answer is read back from "amount" in onActivityResult.
				intent.putExtra("amount", String.valueOf(model.getTaxesPercent()));
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_KEYPAD_TAXES_PERCENT);
			}
		});

		mBtnErase = (ImageButton) findViewById(R.id.btn_erase);
		mBtnErase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.reset();
				refreshUiWithModelResults();
			}
		});

		mBtnEdit = (ImageButton) findViewById(R.id.btn_edit);
		mBtnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PercentActivity.this, NumbersKeypadActivity.class);
				intent.putExtra("amount", String.valueOf(model.getAmount()));
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_KEYPAD_AMOUNT);
			}
		});

		mBtnTipMinus = (Button) findViewById(R.id.btn_tip_minus);
		mBtnTipMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.tipPercentDecrease();
				refreshUiWithModelResults();
			}
		});

		mBtnTipPlus = (Button) findViewById(R.id.btn_tip_plus);
		mBtnTipPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.tipPercentIncrease();
				refreshUiWithModelResults();
			}
		});

		mBtnPersonMinus = (Button) findViewById(R.id.btn_persons_minus);
		mBtnPersonMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsDecrease();
				refreshUiWithModelResults();
			}
		});

		mBtnPersonPlus = (Button) findViewById(R.id.btn_persons_plus);
		mBtnPersonPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsIncrease();
				refreshUiWithModelResults();
			}
		});

		mBtnPersonPayForMinus = (Button) findViewById(R.id.btn_persons_pay_for_minus);
		mBtnPersonPayForMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsPayForDecrease();
				refreshUiWithModelResults();
			}
		});

		mBtnPersonPayForPlus = (Button) findViewById(R.id.btn_persons_pay_for_plus);
		mBtnPersonPayForPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				model.nbPersonsPayForIncrease();
				refreshUiWithModelResults();
			}
		});

		mBtnRndToggle = (ToggleButton) findViewById(R.id.btn_toggle_round);
		mBtnRndToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// refreshUiWithModelResults calls setChecked on this toggle. When the button
				// disagrees with the model, that call fires this listener once more with the
				// model's own value, which triggers a second refresh that changes nothing. This
				// happens on the first refresh when the restored flag is true.
				model.setRound(isChecked);
				refreshUiWithModelResults();
			}
		});

		mAdvancedModePanel = findViewById(R.id.panel_advanced_mode);
		mAdvancedModePanelPayOthers = findViewById(R.id.panel_advanced_mode_pay_for_others);
		mBtnAdvancedMode = (ToggleButton) findViewById(R.id.btn_toggle_advanced_mode);
		mBtnAdvancedMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setAdvancedMode(isChecked);
				refreshUiWithModelResults();
			}
		});

		mBtnTaxesIncluded = (ImageButton) findViewById(R.id.btn_taxes_toggle);
		mBtnTaxesIncluded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching between taxes included and excluded also turns rounding off, so the
				// new totals are shown unrounded until rounding is switched on again.
				model.setTaxesIncluded(!model.isTaxesIncluded());
				model.setRound(false);
				refreshUiWithModelResults();
			}
		});

		mBtnView = (ImageButton) findViewById(R.id.btn_view);
		mBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PercentActivity.this, HtmlViewerActivity.class);
				// The model's HTML is handed over whole in the intent extra, and the viewer
				// activity displays it.
				intent.putExtra("html", model.asHtml());
				startActivity(intent);
			}
		});
		// hide view function when not on HONEYCOMB and above
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBtnView.setVisibility(View.GONE); // << gone for old devices
		}

		mBtnCopy = (ImageButton) findViewById(R.id.btn_copy);
		mBtnCopy.setOnClickListener(new OnClickListener() {
			// Uses the older android.text ClipboardManager, which only holds plain text. On
			// success the copied text itself is shown as the toast; on any exception the toast
			// shows the exception's message instead.
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					String txt = model.asText();
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(txt);
					Toast.makeText(PercentActivity.this, txt, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(PercentActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtnShare = (ImageButton) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dataToShare = model.asHtml();
				// The subject is "Tip " followed by the current local time to the minute in
				// yyyy-MM-dd HH:mm form. The message body is the same HTML the view button shows.
				DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dt = fmt.format(new Date());
				app.functionSendToRecipient(PercentActivity.this, "Tip " + dt, dataToShare);
			}
		});

		// The first refresh also writes the values just restored back to preferences, so any
		// missing key is stored with its default value.
		refreshUiWithModelResults();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.percent, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnu_feedbacks:
			getApp().functionSendFeedbacks(this);
			break;
		}
		// True is returned for every item, handled or not, so no selection is passed on to the
		// default handling.
		return true;
	}

	/**
	 * Callback function used on activity for result mechanism
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results whose resultCode is not RESULT_OK, such as a cancelled keypad, leave the model
		// as it was. A blank or null reply counts as zero, so clearing the field in the keypad
		// sets the amount or tax percentage to 0.
		double amt;
		String amount;

		// See which child activity is calling us back.
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_KEYPAD_AMOUNT:
			if (resultCode == RESULT_OK) {
				// a manual change of amount was done
				amount = data.getExtras().getString("amount");
				if (StringUtils.isBlank(amount))
					amount = "0";
				amt = Double.parseDouble(amount);
				model.setAmount(amt);
				refreshUiWithModelResults();
			}
			break;
		case ACTIVITY_FOR_RESULT_KEYPAD_TAXES_PERCENT:
			if (resultCode == RESULT_OK) {
				// a manual change of taxes percent was done
				amount = data.getExtras().getString("amount");
				if (StringUtils.isBlank(amount))
					amount = "0";
				double txPercent = Double.parseDouble(amount);
				model.setTaxesPercent(txPercent);
				refreshUiWithModelResults();
			}
			break;
		default:

		}
	}

	/**
	 * Storing happens before recompute, but only input fields are saved, so the order does not
	 * change what is persisted. Every view is rewritten each time, so a handler only needs to
	 * change the model and call this.
	 */
	protected void refreshUiWithModelResults() {
		storeModel();
		model.recompute();

		mBtnRndToggle.setChecked(model.isRound());
		mBtnAdvancedMode.setChecked(model.isAdvancedMode());

		// The advanced panel follows only the model flag. The pay-for-others panel below depends
		// only on the head count: 3 persons shows it, while 1 or 2 hides it.
		if (model.isAdvancedMode())
			mAdvancedModePanel.setVisibility(View.VISIBLE);
		else
			mAdvancedModePanel.setVisibility(View.GONE);
		// set visibilty of "payed for others" panel
		if (model.getNbPersons() > 2)
			mAdvancedModePanelPayOthers.setVisibility(View.VISIBLE);
		else
			mAdvancedModePanelPayOthers.setVisibility(View.GONE);

		// The taxes button has no text of its own; its icon is the only sign of whether taxes are
		// treated as included.
		if (model.isTaxesIncluded())
			mBtnTaxesIncluded.setImageDrawable(getResources().getDrawable(R.drawable.taxes_on));
		else
			mBtnTaxesIncluded.setImageDrawable(getResources().getDrawable(R.drawable.taxes_off));

		mNbPersons.setText(String.valueOf(model.getNbPersons()));
		mNbPersonsPayFor.setText(String.valueOf(model.getNbPersonsPayFor()));

		// The tip label gets "%" with no space, while the tax percentage below gets " %" with a
		// space.
		mTipLabel.setText(FormatUtils.formatPercent(model.getTipPercent(), 3) + "%");
		mTip.setText(FormatUtils.formatAmount(model.getComputedTipValue()));

		mAmount.setText(FormatUtils.formatAmount(model.getAmount()));
		mAmountTotal.setText(FormatUtils.formatAmount(model.getComputedTotal()));

		// The per-person total and the per-person tip are both taken from the model as already
		// computed; nothing is divided here.
		mAmountTotalPerPerson.setText(FormatUtils.formatAmount(model.getComputedTotalPerPerson()));

		mAmountTotalPerPersonDetails.setText(FormatUtils.formatAmount(model.getComputedTipValuePerPerson()));

		// These two views show the total and the tip for the number of persons one payer covers,
		// both from the model's last recompute.
		mAmountForXpersons.setText(FormatUtils.formatAmount(model.getComputedTotalForXpersons()));
		mAmountForXpersonsDetails.setText(FormatUtils.formatAmount(model.getComputedTipForXpersons()));

		mTaxesPercent.setText(FormatUtils.formatPercent(model.getTaxesPercent(), 3) + " %");
		mComputedTaxes.setText(FormatUtils.formatAmount(model.getComputedTaxesAmount()));
	}

	/**
	 * Every value is saved as its String.valueOf text, so booleans become "true" or "false" and
	 * the person counts become integer text. The eight keys must match the ones read in
	 * restoreModel exactly, or a value falls back to its default on the next launch.
	 */
	protected void storeModel() {
		CalcMemSingleton app = getApp();
		Map<String, String> values = new HashMap<String, String>();
		values.put("amount", String.valueOf(model.getAmount()));
		values.put("tipPercent", String.valueOf(model.getTipPercent()));
		values.put("taxesPercent", String.valueOf(model.getTaxesPercent()));

		values.put("nbPersons", String.valueOf(model.getNbPersons()));
		values.put("isAdvancedMode", String.valueOf(model.isAdvancedMode()));
		values.put("nbPersonsPayFor", String.valueOf(model.getNbPersonsPayFor()));

		values.put("isTaxesIncluded", String.valueOf(model.isTaxesIncluded()));
		values.put("isRound", String.valueOf(model.isRound()));

		app.savePreferences(values);
	}

	/**
	 * When a key is missing, these defaults apply: amount 0, tip 15 percent, taxes 0 percent, one
	 * person, paying for one, and advanced mode, taxes included and rounding all off. Values are
	 * read back through the app's typed getters, which parse the strings that storeModel wrote.
	 */
	protected void restoreModel() {
		CalcMemSingleton app = getApp();
		model.setAmount(app.getPreferenceAsDouble("amount", "0"));
		model.setTipPercent(app.getPreferenceAsDouble("tipPercent", "15"));
		model.setTaxesPercent(app.getPreferenceAsDouble("taxesPercent", "0"));

		model.setNbPersons(app.getPreferenceAsInt("nbPersons", "1"));
		model.setAdvancedMode(app.getPreferenceAsBoolean("isAdvancedMode", "false"));
		model.setNbPersonsPayFor(app.getPreferenceAsInt("nbPersonsPayFor", "1"));

		model.setTaxesIncluded(app.getPreferenceAsBoolean("isTaxesIncluded", "false"));
		model.setRound(app.getPreferenceAsBoolean("isRound", "false"));
	}

	/**
	 * The instance is fetched again on every call instead of being kept in a field, and it is
	 * keyed on the Application rather than on this activity.
	 */
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
}
