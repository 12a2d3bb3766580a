/*
 * Settings screen that builds a table of toggle rows and clear-button rows, keeps toggle choices
 * in a per-type map, and writes them to private storage only when the finish button is pressed.
 * onCreate loads stored values into the map before createView inflates the rows, because each
 * toggle row reads its first state from that map. Clicks find their setting through the ConfigType
 * tag placed on the toggle or button. Risky changes are confirmed in a dialog before the map is
 * updated or an action runs. Save data deletion runs in a ConfigDialogTask that shows and closes
 * the reference-counted ConfigWaitDialog around the background work.
 */
package com.valvirio.dqxtools_core.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.HashMap;

import lib.Sys;

import main.SysData;
import main.Util;

public class ConfigActivity extends ActivityBase {

	/**
	 * Replaced by each showConfigDialog call and read by the task's onPreExecute and
	 * onPostExecute, so it must be set before the task is executed.
	 */
	public ConfigWaitDialog m_WaitDialog = null;				// Wait dialog shown while deleting save data

	/**
	 * Holds CONFIG_VALUE_ON or CONFIG_VALUE_OFF per toggle type; entries change only on load or
	 * when a change is accepted, and reach storage only through saveSettingLocal.
	 */
	HashMap<ConfigType, Integer> m_SettingValues = new HashMap<ConfigType, Integer>();			// Setting values by type

	/**
	 * @brief	Toggle values
	 */
	private static final int CONFIG_VALUE_ON = 0;
	/**
	 * ON is 0 and OFF is 1, the reverse of the usual boolean mapping, and the stored m_changeLive
	 * int follows this order too.
	 */
	private static final int CONFIG_VALUE_OFF = 1;

	static {
		ActivityBasea.a();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			onCreate
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops setup when RebootCheck returns true, so no layout or settings are loaded for that
		// instance.
		if (RebootCheck()) return;

		setSlideMenuEnabled(false);
		setBackEnabled(true);

		setContentView(R.layout.activity_config);

		// Hidden until the rows are built
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// Version name
		String verName = "";
		// Any lookup failure is swallowed and the version text is left empty.
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			verName = packageInfo.versionName;
		} catch (Exception ex) {}
		((TextView)findViewById(R.id.TextViewVersion)).setText(verName);

		// Stored settings
		m_SettingValues.put(ConfigType.SETTING_USE_SDCARD, Sys.loadDataPrv(
				"m_bIsSdCardSave", false) == true ? CONFIG_VALUE_ON : CONFIG_VALUE_OFF);
		// The SD-card flag is stored as a boolean and mapped to ON or OFF above, while the
		// live-camera value is stored directly as its 0/1 setting value, defaulting to OFF when
		// absent.
		m_SettingValues.put(ConfigType.SETTING_LIVECAM_CLOCK, Sys.loadDataPrv(
				"m_changeLive", CONFIG_VALUE_OFF));

		// Runs after the map is filled, because AddTable reads each toggle's first state from it.
		createView();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief	Setting types
	 * 
	 *//*----------------------------------------------------------------------*/
	private enum ConfigType {
		/**
		 * The first two are toggle settings kept in m_SettingValues; createView adds the other
		 * three as clear-button rows.
		 */
		SETTING_USE_SDCARD,
		SETTING_LIVECAM_CLOCK,
		CLEAR_OMIT_DIALOG,
		REMOVE_FARM_DATA,
		REMOVE_CASINO_DATA,
	}

	/*---------------------------------------------------------------------*//**
	 * @brief	Builds the setting rows
	 * 
	 *//*----------------------------------------------------------------------*/
	private void createView() {

		ViewGroup commonTable = (ViewGroup) findViewById(R.id.TableLayoutCommon);

		// Each Add call inserts at index 0, so rows end up in reverse call order: top to bottom
		// the table shows SETTING_USE_SDCARD, SETTING_LIVECAM_CLOCK, CLEAR_OMIT_DIALOG,
		// REMOVE_FARM_DATA, REMOVE_CASINO_DATA, above any views already in the layout.
		AddTableButton(commonTable, R.string.config112, 0, ConfigType.REMOVE_CASINO_DATA);
		AddTableButton(commonTable, R.string.config111, 0, ConfigType.REMOVE_FARM_DATA);
		AddTableButton(commonTable, R.string.config021, 0, ConfigType.CLEAR_OMIT_DIALOG);

		AddTable(commonTable, R.string.config010, 0, ConfigType.SETTING_LIVECAM_CLOCK);
		AddTable(commonTable, R.string.config028, 0, ConfigType.SETTING_USE_SDCARD);

		// Called after every row is added, so it is given the table in its final order.
		Util.setStripeBackground(commonTable);

		// Shown only now, so the table is not displayed while rows are still being added.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Adds a toggle row
	 * @param table			TableLayout
	 * @param mainTextRes	Main Text
	 * @param subTextRes	Sub Text
	 * @param type			Setting type
	 * 
	 *//*----------------------------------------------------------------------*/
	@SuppressLint("InflateParams")
	private void AddTable(ViewGroup table, int mainTextRes, int subTextRes,
			ConfigType type) {
		// Inflated without a parent, so layout attributes on the row's root are ignored and the
		// table's default params apply when addView attaches it.
		View rowView = getLayoutInflater().inflate(
				R.layout.table_config_function, null);

		// Main Text
		((TextView)rowView.findViewById(R.id.TextViewMain)).setText(mainTextRes);

		// Sub Text
		if (subTextRes > 0) {
			((TextView)rowView.findViewById(R.id.TextViewSub)).setText(subTextRes);
			rowView.findViewById(R.id.TextViewSub).setVisibility(View.VISIBLE);
		} else {
			// Resource ids are positive, so 0 means no sub text; createView passes 0 for every
			// row, so this branch hides the sub text each time.
			rowView.findViewById(R.id.TextViewSub).setVisibility(View.GONE);
		}

		// Toggle
		int value = getSettingValue(type); 
		((ToggleButton)rowView.findViewById(R.id.ToggleButton)).setChecked(value == CONFIG_VALUE_ON);
		// The tag lets onClickCheckBox find which setting the toggle controls; a checked toggle
		// means ON, so a type with no map entry would show checked through getSettingValue's
		// default.
		rowView.findViewById(R.id.ToggleButton).setTag(type);

		// Rows are inserted at the top
		table.addView(rowView, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Adds a button row
	 * @param table			TableLayout
	 * @param mainTextRes	Main Text
	 * @param subTextRes	Sub Text
	 * @param type			Setting type
	 * 
	 *//*----------------------------------------------------------------------*/
	@SuppressLint("InflateParams")
	private void AddTableButton(ViewGroup table, int mainTextRes, int subTextRes,
			ConfigType type) {
		View rowView = getLayoutInflater().inflate(
				R.layout.table_config_button_clear, null);

		// Main Text
		((TextView)rowView.findViewById(R.id.TextViewMain)).setText(mainTextRes);

		// Caption length limit for the normal text style: 14 characters, or 12 when
		// Util.isStandardDisplay returns true. A 13-character caption gets the normal style at 14
		// but keeps the row layout's own style at 12.
		int flowerTextLength = 14;
		if (Util.isStandardDisplay(getWindowManager()) == true) {
			flowerTextLength = 12;
		}
		
		// Short captions use the normal text appearance
		boolean bNormal = false;
		if (getString(mainTextRes).length() <= flowerTextLength) {
			bNormal = true;
		}

		// Longer captions keep the text style and color from the row layout.
		if (bNormal == true) {
			((TextView)rowView.findViewById(R.id.TextViewMain)).setTextAppearance(this, android.R.style.TextAppearance);
			((TextView)rowView.findViewById(R.id.TextViewMain)).setTextColor(this.getResources().getColor(R.color.font_main_enable));
		}

		// Sub Text
		if (subTextRes > 0) {
			((TextView)rowView.findViewById(R.id.TextViewSub)).setText(subTextRes);
			rowView.findViewById(R.id.TextViewSub).setVisibility(View.VISIBLE);
		} else {
			rowView.findViewById(R.id.TextViewSub).setVisibility(View.GONE);
		}

		// Button
		if (type == ConfigType.CLEAR_OMIT_DIALOG) {
			((Button)rowView.findViewById(R.id.ButtonClear)).setText(R.string.config109);

		} else if (type == ConfigType.REMOVE_FARM_DATA) {
			((Button)rowView.findViewById(R.id.ButtonClear)).setText(R.string.config110);
			// Checked when the row is built; onClickClearButton checks again when the button is
			// pressed.
			if (Util.isExistCocosSaveData(this, "monsterRanch") == false) {
				// No save data: disable the button
				((Button)rowView.findViewById(R.id.ButtonClear)).setEnabled(false);
			}

		} else if (type == ConfigType.REMOVE_CASINO_DATA) {
			((Button)rowView.findViewById(R.id.ButtonClear)).setText(R.string.config110);
			if (Util.isExistCocosSaveData(this, "bingo") == false) {
				// No save data: disable the button
				((Button)rowView.findViewById(R.id.ButtonClear)).setEnabled(false);
			}

		} else {
			((Button)rowView.findViewById(R.id.ButtonClear)).setText(R.string.config110);
		}
		// Tagged on the button itself, so onClickClearButton receives the button and reads the
		// type from it.
		rowView.findViewById(R.id.ButtonClear).setTag(type);

		// Rows are inserted at the top
		table.addView(rowView, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief					Returns a setting value
	 * @param configType		Setting type
	 * @return					Setting value
	 * 
	 *//*----------------------------------------------------------------------*/
	private int getSettingValue(ConfigType configType) {
		// Falls back to ON when the type has no entry; onCreate stores entries for both toggle
		// types before any row is built.
		Integer value = m_SettingValues.get(configType);
		if (value != null) return value;
		return CONFIG_VALUE_ON;
	}

	/*---------------------------------------------------------------------*//**
	 * @brief					Returns the value of a toggle button
	 * @param view				Toggle button
	 * @return					Setting value
	 * 
	 *//*----------------------------------------------------------------------*/
	private int getToggleValue(View view) {
		ToggleButton toggle = (ToggleButton)view;
		// Reads the state after the click has already flipped it: checked gives ON (0), unchecked
		// gives OFF (1). The view must be a ToggleButton or the cast throws.
		if (toggle.isChecked() == false) return CONFIG_VALUE_OFF;
		return CONFIG_VALUE_ON;
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Saves the settings
	 * @param isFinish
	 * 
	 *//*----------------------------------------------------------------------*/
	private void saveSettingLocal(boolean isFinish) {
		// Writes only when isFinish is true; the SD-card choice goes both to
		// SysData.m_bIsSdCardSave for the running app and to private storage, and the other toggle
		// is stored as its 0/1 value.
		if (isFinish == true) {
			SysData.m_bIsSdCardSave = (getSettingValue(ConfigType.SETTING_USE_SDCARD) == CONFIG_VALUE_ON);
			Sys.saveDataPrv("m_bIsSdCardSave", SysData.m_bIsSdCardSave);
			Sys.saveDataPrv("m_changeLive", getSettingValue(ConfigType.SETTING_LIVECAM_CLOCK));
		}
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Enables the decide button
	 * 
	 *//*----------------------------------------------------------------------*/
	private void setEnableDecideButton() {
		// Enabled once any toggle change has been accepted into the map.
		findViewById(R.id.button1).setEnabled(true);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief	Toggle button click
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickCheckBox(View v) {
		// The tag set in AddTable names the setting; value is the state the click has already
		// applied to the toggle.
		final ConfigType configType = (ConfigType)v.getTag();
		final int value = getToggleValue(v);

		switch (configType) {
		case SETTING_USE_SDCARD:
			// Either direction of the SD-card change needs confirmation: only the positive button
			// updates the map, while cancel flips the toggle back and leaves the stored choice as
			// it was.
			if (value == CONFIG_VALUE_ON) {
			    new RoxanneDialog.Builder(this)
			    		.setMessage(R.string.config104)
			            .setPositiveButton(R.string.config105, new RoxanneDialog.OnClickListener() {
			                    public void onClick(DialogInterface dialogInterface, int i) {
									m_SettingValues.put(configType, value);
									setEnableDecideButton();
			                    }
							})
						.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
			                        public void onClick(DialogInterface dialogInterface, int i) {
			                        	((ToggleButton)v).setChecked(false);
			                        }
			                    })
					.show();
			} else {

				new RoxanneDialog.Builder(this)
				.setMessage(R.string.config106)
				.setPositiveButton(R.string.config107, new RoxanneDialog.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							m_SettingValues.put(configType, value);
							setEnableDecideButton();
						}
				})
				.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						((ToggleButton)v).setChecked(true);
					}
				})
				.show();
			}
			break;

		case CLEAR_OMIT_DIALOG:
			// When switched on, the toggle always ends up off again, whether the user confirms
			// (which also calls SysData.uptateOmitDialog(false)) or cancels; switching it off does
			// nothing, and the map is not touched in either case.
			if (value == CONFIG_VALUE_ON) {
			    new RoxanneDialog.Builder(this)
			    		.setMessage(R.string.config101)
			            .setPositiveButton(R.string.config102, new RoxanneDialog.OnClickListener() {
			                    public void onClick(DialogInterface dialogInterface, int i) {
									SysData.uptateOmitDialog(false);
			            			((ToggleButton)v).setChecked(false);
			                    }
							})
						.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
			                        public void onClick(DialogInterface dialogInterface, int i) {
			                        	((ToggleButton)v).setChecked(false);
			                        }
			                    })
					.show();
			} 
			break;

		default:
			// Other toggles, such as SETTING_LIVECAM_CLOCK, update the map at once without a
			// dialog.
			m_SettingValues.put(configType, value);
			setEnableDecideButton();
		}
	}

	/*---------------------------------------------------------------------*//**
	 * @brief	Clear button click
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickClearButton(View v) {
		// v is the clear button tagged in AddTableButton; its own id is ButtonClear, so
		// v.findViewById(R.id.ButtonClear) below returns v itself.
		final ConfigType configType = (ConfigType)v.getTag();

		switch (configType) {
		case CLEAR_OMIT_DIALOG:
			
			new RoxanneDialog.Builder(this)
			.setMessage(R.string.config101)
            .setPositiveButton(R.string.config102, new RoxanneDialog.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
						// Confirming clears through SysData.uptateOmitDialog(false) and disables
						// the button; cancel leaves everything unchanged.
						SysData.uptateOmitDialog(false);
						((Button)v.findViewById(R.id.ButtonClear)).setEnabled(false);
                    }
				})
			.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
			.show();
			break;

		case REMOVE_FARM_DATA:

			// Save data is checked again on click; if it is gone, the button is only disabled and
			// no dialog appears.
			if (Util.isExistCocosSaveData(this, "monsterRanch") == false) {
				((Button)v.findViewById(R.id.ButtonClear)).setEnabled(false);
				
			} else {
				new RoxanneDialog.Builder(this)
				.setMessage(R.string.config114)
				.setPositiveButton(R.string.config113, new RoxanneDialog.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							((Button)v.findViewById(R.id.ButtonClear)).setEnabled(false);
							// The button is disabled before the task starts, so a second tap
							// cannot start another deletion of the same data.
							showConfigDialog("monsterRanch");
						}
				})
				.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.show();
			}
			break;

		case REMOVE_CASINO_DATA:
			// Same flow as the farm case, with the bingo save data and its own confirmation
			// message.
			if (Util.isExistCocosSaveData(this, "bingo") == false) {
				((Button)v.findViewById(R.id.ButtonClear)).setEnabled(false);
				
			} else {
				new RoxanneDialog.Builder(this)
				.setMessage(R.string.config115)
				.setPositiveButton(R.string.config113, new RoxanneDialog.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							((Button)v.findViewById(R.id.ButtonClear)).setEnabled(false);
							showConfigDialog("bingo");
						}
				})
				.setNegativeButton(R.string.dialog_cancel, new RoxanneDialog.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.show();
			}

			break;
		}
	}

	/*---------------------------------------------------------------------*//**
	 * @brief	Deletes the save data in the background with a wait dialog
	 * 
	 *//*----------------------------------------------------------------------*/
	private void showConfigDialog(final String mode) {

		// A new wait dialog is made for each deletion and stored in the field before execute,
		// because onPreExecute and onPostExecute read m_WaitDialog rather than a local reference.
		m_WaitDialog = new ConfigWaitDialog(this);
		ConfigDialogTask<String> task = new ConfigDialogTask<String>(this) {

			@Override
			protected String doInBackground(String... params) {
				// Runs on the background thread; the captured mode chooses which save data is
				// deleted, and the params passed to execute are not read.
				Util.deleteCocosSaveData(ConfigActivity.this, mode);
				return "";
			}
		};
		task.execute(mode);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Finish button
	 * 
	 *//*----------------------------------------------------------------------*/
	@SuppressLint("DefaultLocale")
	public void onClickFinish(View v) {
		// Settings are written before the dialog opens, so they are saved even before the dialog's
		// OK button finishes the activity.
		if (setClicked(true) == true) return;	// already clicked
		saveSettingLocal(true);

	    new RoxanneDialog.Builder(this)
		.setMessage(R.string.config100)
		.setPositiveButton(R.string.dialog_ok, new RoxanneDialog.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
		})
		.show();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Credit button
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickCredit(View v) {
		if (setClicked(true) == true) return;	// already clicked

		// The raw resource id travels in the raw extra; CreditActivity reads it to pick both the
		// text and the caption.
		Intent intent = new Intent(this, CreditActivity.class);
		intent.putExtra("raw", R.raw.credit);
		startActivityForResult(intent, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Guideline button
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickGuideline(View v) {
		if (setClicked(true) == true) return;	// already clicked

		Intent intent = new Intent(this, GuidelineActivity.class);
		intent.putExtra("raw", R.raw.guideline);
		startActivityForResult(intent, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				User policy button
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickUserPolicy(View v) {
		if (setClicked(true) == true) return;	// already clicked

		// Reuses CreditActivity; passing R.raw.userplicy makes it use config007 for the caption
		// instead of config008.
		Intent intent = new Intent(this, CreditActivity.class);
		intent.putExtra("raw", R.raw.userplicy);
		startActivityForResult(intent, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Login history button
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickLoginHistory(View v) {
		if (setClicked(true) == true) return;	// already clicked

		Intent intent = new Intent(this, LoginHistoryActivity.class);
		startActivityForResult(intent, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Notification settings button
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickNotification(View v) {
		if (setClicked(true) == true) return;	// already clicked

		Intent intent = new Intent(this, ConfigNotificationActivity.class);
		startActivityForResult(intent, 0);
	}


	/*---------------------------------------------------------------------*//**
	 * @brief				onActivityResult
	 *
	 * @param			reqCode		Request code
	 * @param			resultCode	Result code
	 * @param			data		Result data
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// No request code is handled here; results from the sub-screens, all started with code 0,
		// go to the base class.
		super.onActivityResult(reqCode, resultCode, data);
	}


	/*////////////////////////////////////////////////////////////////////////////*
	* ConfigWaitDialog
	*/

	public class ConfigWaitDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
		/**
		 * Spinner dialog that counts show and close calls and stays up while the count is above
		 * zero; both handlers are bound to the thread that builds the dialog, so their runnables
		 * run there.
		 */
		Handler showHandler = new Handler();
		Handler execHandler = new Handler();
		/**
		 * Pending show requests: show adds one and close removes one.
		 */
		int m_ShowCount = 0;
		Activity m_Activity = null;

		public ConfigWaitDialog(Context context) {
			super(context);

			// The context must be an Activity or the cast throws; it is kept so the dialog is not
			// shown once the activity is finishing.
			m_Activity = (Activity)context;
			this.setMessage(context.getText(R.string.dialog_deleting));
			this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.setCancelable(false);
			this.setOnCancelListener(this);

			// Volume keys adjust the music stream while the dialog has focus.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		/**
		 * Clearing execHandler turns later show and close calls into no-ops and makes any posted
		 * runnable return early.
		 */
		public void destroy() {
			m_ShowCount = 0;
			execHandler = null;

			if (this.isShowing() == true) this.dismiss();
		}

		@Override
		public void show() {
			if (execHandler == null) return;

			m_ShowCount++;
			Sys.LogDebug("WaitDialog", "ShowCount(+) : " + m_ShowCount);

			// Already visible, so only the count rises.
			if (this.isShowing() == true) return;

			// Showing is posted rather than done at once, and the runnable checks again that the
			// dialog is still wanted and the activity still running, because close, destroy or
			// finish may come first.
			showHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (execHandler == null) return;
					if (m_ShowCount <= 0) return;
					if (m_Activity == null) return;
					if (m_Activity.isFinishing() == true) return;
					ConfigWaitDialog.super.show();
				}
			}, 0);
		}

		public void close() {
			if (execHandler == null) return;

			m_ShowCount--;
			Sys.LogDebug("WaitDialog", "ShowCount(-) : " + m_ShowCount);

			// Dismissal waits 300 ms and is skipped if the count rose again: show, close, show
			// within that time gives counts 1, 0, 1, so the delayed check sees 1 and the dialog
			// stays up.
			execHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (execHandler == null) return;
					if (m_ShowCount > 0) return;	// still requested by another caller
					if (ConfigWaitDialog.this.isShowing() == false) return;
					ConfigWaitDialog.this.dismiss();
				}
			}, 300);
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// Clearing execHandler first stops later show and close calls and makes pending
			// runnables return early.
			execHandler = null;
			this.close();
		}
	}

	/**
	 * AsyncTask base that shows m_WaitDialog before the background work and closes it after
	 * completion or cancellation; subclasses supply doInBackground, and onCancel turns a dialog
	 * cancel into cancel(true), which may interrupt the background thread.
	 */
	abstract class ConfigDialogTask<T> extends AsyncTask<T, Integer, String> implements DialogInterface.OnCancelListener {
	   	Context m_context;

	    
	    /** @brief Constructor */
	    public ConfigDialogTask(Context context) {
	    	super();
	    	
	    	m_context = context;
	    }	    
	    
	    /** @brief Shows the wait dialog */
	    @Override
	    protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so m_WaitDialog must already be
			// assigned.
			m_WaitDialog.show();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {

	    }

	    /**
	     * @brief Closes the wait dialog
		 * 
		 */
	    @Override
	    protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground and balances the show from onPreExecute,
			// bringing the count back to zero.
			m_WaitDialog.close();
	    }
	    
	    /** 
	     * @brief Closes the wait dialog on cancel
		 * 
		 */
	    @Override
	    protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute for a cancelled task, so this close
			// keeps the count balanced.
			m_WaitDialog.close();
	    }

		public void onCancel(final DialogInterface dialog) {
			this.cancel(true);
		}
	};
}
