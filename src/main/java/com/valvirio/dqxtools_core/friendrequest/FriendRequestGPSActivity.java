/*
 * Shows a list of nearby characters found by sending the device's latitude and longitude to the
 * /matching/gps/ endpoint, and lets the user open a friend request for one. onResume registers
 * this activity for GPS and network location updates and starts a one-second Timer whose ticks
 * call checkMatchingApiCall. onPause removes both, so they run only while the activity is resumed.
 * The State field links the pieces: a location update moves GET_LOCATION to WAIT_MACHING, a tick
 * sends a request from WAIT_MACHING once m_PollingTimer reaches zero, and the reply puts it back
 * with a five-tick countdown. m_LastLocation holds the fix sent with each request, and
 * m_MatchingCharaList, locked by synchronizing on itself, holds the rows createView draws.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Def;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestGPSActivity extends ActivityBase implements LocationListener{

	/**
	 * NONE before the first resume; GET_LOCATION waits for a first fix; WAIT_MACHING counts ticks
	 * to the next request; MACHING has a request in flight; REQUESTING pauses polling during the
	 * friend request dialogs; DISABLE_GPS is set when the GPS error dialog opens.
	 */
	private enum State {NONE, GET_LOCATION, WAIT_MACHING, MACHING, REQUESTING, DISABLE_GPS};
	
	static {
		ActivityBasea.a();
	}

	/**
	 * Minimum interval in milliseconds passed to requestLocationUpdates; getLastLocation also
	 * compares cached fix times against this value.
	 */
	private static final long GPS_UPDATE_TIME = 3000;
	/**
	 * Seconds: the wait for a first fix before the GPS error dialog, and, times 1000, the age gap
	 * used in isEffectiveNewLocation.
	 */
	private static final int GPS_INVALID_TIME = 120;
	/**
	 * Timer ticks, one per second, to wait after a matching reply before the next request.
	 */
	private static final int POLLING_TIME = 5;
	
	private State m_State = State.NONE;
	private LocationManager m_LocationManager = null;
	private Location m_LastLocation = null;
	private List<FriendRequest.MatchingCharaData> m_MatchingCharaList = new ArrayList<FriendRequest.MatchingCharaData>();
	private Timer m_ExecTimer = null;
	/**
	 * Countdown in ticks; at zero the next WAIT_MACHING tick sends a request.
	 */
	private int m_PollingTimer = POLLING_TIME;
	/**
	 * Once the GPS error dialog opens, onResume skips all setup, so no timer or location updates
	 * restart behind it.
	 */
	private boolean m_IsOpenDialog = false;
	/**
	 * Built on the thread that constructs the activity; the timer thread posts dialog work through
	 * it.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * When GET_LOCATION began; cleared once a fix arrives or the timeout fires.
	 */
	private Date m_GetLocationTime = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true the location manager and layout are not set up; onResume
		// returns at the same check.
		if (RebootCheck()) return;
		
		setSlideMenuEnabled(true);
		openTutorial();

		///////////////////////////////////////
		// LocationManager
		///////////////////////////////////////
		m_LocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		m_IsOpenDialog = false;
		setContentView(R.layout.activity_friend_request_gps);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (RebootCheck()) return;

		if (m_IsOpenDialog) return;
		
		///////////////////////////////////////
		// GPS
		///////////////////////////////////////
		if (!this.isEnableGPS()){
			// GPS and network both off: show the dialog and start neither the timer nor location
			// updates; createView still runs below.
			this.dispGpsDisableDialog();
		} else {
			///////////////////////////////////////
			// start the matching API polling timer
			///////////////////////////////////////
			if (m_ExecTimer == null){
				// onPause nulls the timer, so each resume builds a new one, and the null check
				// prevents a second one. Ticks start at once and repeat every 1000 ms on the
				// Timer's own thread.
				m_ExecTimer = new Timer();
				m_ExecTimer.schedule(
					new TimerTask()
					{
						@Override
						public void run()
						{
							FriendRequestGPSActivity.this.checkMatchingApiCall();
						}
					}
					, 0, 1000
				);
			}

			///////////////////////////////////////
			// GPS
			///////////////////////////////////////
			if ( m_LocationManager.getAllProviders().contains( LocationManager.GPS_PROVIDER ) ){
				// A provider is registered only if the device has it and it is enabled; both may
				// feed onLocationChanged at once.
				if( m_LocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
					m_LocationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,   GPS_UPDATE_TIME, 1.0f, this);		//GPS
				}
			}
			
			if ( m_LocationManager.getAllProviders().contains( LocationManager.NETWORK_PROVIDER ) ){
				if( m_LocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ){
					m_LocationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, GPS_UPDATE_TIME, 1.0f, this);
				}
			}

			// Seeds the fix from cached provider locations so matching can start before any new
			// update arrives.
			m_LastLocation = getLastLocation();
			
			switch(m_State)
			{
			case NONE:
			case GET_LOCATION:
			case WAIT_MACHING:
			case MACHING:
				// No cached fix: wait for one and start the 120-second clock. With one, a zero
				// countdown makes the next tick request at once. REQUESTING and DISABLE_GPS keep
				// their state so an open dialog is not overridden.
				if (m_LastLocation == null){
					m_State = State.GET_LOCATION;
					m_GetLocationTime = new Date();
				} else {
					m_State = State.WAIT_MACHING;
					m_PollingTimer = 0;
				}
				break;

			case REQUESTING:
			case DISABLE_GPS:
				break;
			}
		}
		
		createView();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		///////////////////////////////////////
		// GPS
		///////////////////////////////////////
		if (m_LocationManager != null){
			// Stops callbacks while paused; onResume registers again.
			m_LocationManager.removeUpdates(this);
		}

		if (m_ExecTimer != null){
			// A cancelled Timer cannot be scheduled again, so it is dropped and onResume creates a
			// new one.
			m_ExecTimer.cancel();
			m_ExecTimer = null;
		}
	}

	

	/*************************************************************/
	/* ********************************************************* */
	/*  GPS                                     */
	/* ********************************************************* */
	/*************************************************************/
	@Override
	public void onLocationChanged(Location location) {
		if (Def.DEV_MODE){
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			float accuracy = location.getAccuracy();
			long time = location.getTime();
			Sys.LogInfo("DBG", String.format("[onLocationChanged] %s, %s, %s, %s", String.valueOf(latitude), String.valueOf(longitude), String.valueOf(accuracy), String.valueOf(time)));
		}
		
		// Only a fix accepted by isEffectiveNewLocation replaces m_LastLocation, but any update,
		// accepted or not, ends GET_LOCATION.
		if (isEffectiveNewLocation(m_LastLocation, location)) m_LastLocation = location;
		
		if (m_State == State.GET_LOCATION){
			m_State = State.WAIT_MACHING;
			m_GetLocationTime = null;
			m_PollingTimer = 0;
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		Sys.LogInfo("DBG", "onProviderDisabled:" + provider);
	}
	@Override
	public void onProviderEnabled(String provider) {
		Sys.LogInfo("DBG", "onProviderEnabled:" + provider);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Sys.LogInfo("DBG", "onStatusChanged:" + provider);
	}
	
	
	private void dispGpsDisableDialog(){
		// Repeat calls, such as another timeout tick, do nothing while the dialog is up.
		if (!m_IsOpenDialog){
			m_IsOpenDialog = true;
			m_State = State.DISABLE_GPS;
			new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.SAD)
			.setMessage(R.string.FREQUEST_ERROR_GPS_DLG)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK closes the activity; there is no other way out of this dialog.
					finish();
				}
			})
			.show();
		}
		
	}

	/**
	 * Accepts any location when currentBestLocation is null. Otherwise the time test runs first:
	 * with maxGetTime 120000 ms, a fix 150000 ms newer is taken, while a fix 10000 ms newer, or
	 * any older fix, has timeDelta below 120000 and is rejected before accuracy is checked. The
	 * accuracy and provider branches are reached only when timeDelta equals 120000.
	 */
	private boolean isEffectiveNewLocation(Location currentBestLocation, Location location) {

	    boolean isEffectiveNewLocation = false;

	    if (currentBestLocation == null) {
	        isEffectiveNewLocation = true;
	    } else {

	        int maxGetTime = GPS_INVALID_TIME * 1000;
	        
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
		    boolean isSignificantlyNewer = timeDelta > maxGetTime;
		    boolean isWithinInvalidTime = timeDelta < maxGetTime;
		    boolean isNewer = timeDelta > 0;

	        // Accuracy is a radius in meters, so a negative delta means the new fix is more
	        // precise; the int cast truncates, so a gap under one meter counts as zero.
	        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	        boolean isMoreAccurate = accuracyDelta < 0;
	        boolean isSignificantlyLessAccurate = accuracyDelta > ActivityBasea.W;
	        boolean isLessAccurate = accuracyDelta > 0;
			// Two null providers count as the same.
			boolean isFromSameProvider = isSmaeProvider(location.getProvider(), currentBestLocation.getProvider());

			if (isSignificantlyNewer) {
				Sys.LogInfo("DBG", "isEffectiveNewLocation:isSignificatlyNewer");
				isEffectiveNewLocation = true;
			} else if (isWithinInvalidTime) {
				isEffectiveNewLocation = false;
			} else if (isMoreAccurate) {
				Sys.LogInfo("DBG", "isEffectiveNewLocation:isMoreAccurate");
				isEffectiveNewLocation = true;
			} else if (isNewer) {
				if (isFromSameProvider) {
					if (!isSignificantlyLessAccurate) {
						Sys.LogInfo("DBG", "isEffectiveNewLocation:isSignificantlyLessAccurate");
						isEffectiveNewLocation = true;
					}
			    } else {
					if (!isLessAccurate) {
						Sys.LogInfo("DBG", "isEffectiveNewLocation:isLessAccurate");
						isEffectiveNewLocation = true;
					}
				}
			} else {	
				isEffectiveNewLocation = false;
			}	
	    }

	    return isEffectiveNewLocation;
	}


	/**
	 * Scans every provider's cached fix. A fix whose time exceeds GPS_UPDATE_TIME is kept if its
	 * accuracy value beats the best so far; one whose time is below it is kept only while no fix
	 * was picked by accuracy and it is newer than the last pick. Returns null with no manager or
	 * no cached fix.
	 */
	private Location getLastLocation(){
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		Location bestLocation = null;

		if (m_LocationManager == null) return bestLocation;

		for (String prov : m_LocationManager.getAllProviders()) {
			Location loc = m_LocationManager.getLastKnownLocation(prov);

			if (loc == null) continue;
			
			float accuracy = loc.getAccuracy();
			long time = loc.getTime();

			if ( (time > GPS_UPDATE_TIME) && (accuracy < bestAccuracy)) {
				bestLocation = loc;
				bestAccuracy = accuracy;
				bestTime = time;
			}
			else if ( (time < GPS_UPDATE_TIME) && (bestAccuracy == Float.MAX_VALUE) && (time > bestTime)) {
				bestLocation = loc;
				bestTime = time;
			}

		}
		return bestLocation;
	}

	
	/**
	 * True when either the GPS or the network provider is enabled, so network-only location still
	 * counts as usable.
	 */
	private boolean isEnableGPS(){
		boolean isEnableGPS = false;
		
		if (m_LocationManager != null){
			if (m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Sys.LogInfo("GPS", "Enable GPS PROVIDER");
				isEnableGPS = true;
			} else if (m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				Sys.LogInfo("GPS", "Enable NETWORK PROVIDER");
				isEnableGPS = true;
			}
		}

		if (!isEnableGPS){
			Sys.LogInfo("GPS", "Disable GPS");
		}
		
		return isEnableGPS;
	}

	private boolean isSmaeProvider(String provider1, String provider2){
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/*************************************************************/
	/* ********************************************************* */
	/*  API                                      */
	/* ********************************************************* */
	/*************************************************************/
	private void checkMatchingApiCall(){
		// Runs on the timer thread each second. In GET_LOCATION, more than GPS_INVALID_TIME
		// seconds without a fix posts the error dialog through m_Handler; a negative gap, from the
		// clock moving back, counts as zero.
		if (m_State == State.GET_LOCATION){
			if (m_GetLocationTime != null){
				int sec = (int)((new Date().getTime() - m_GetLocationTime.getTime()) / 1000);
				if (sec < 0) sec = 0;
				if (sec > GPS_INVALID_TIME){
					// Cleared first so later ticks skip the timeout check while the posted dialog
					// is pending.
					m_GetLocationTime = null;
					m_Handler.post(new Runnable() {
						@Override
						public void run() {
							dispGpsDisableDialog();
						}
					});
					return;
				}
			}
		}
		
		if (m_State == State.WAIT_MACHING){
			// With POLLING_TIME 5, a countdown set by a reply reaches zero on the fifth tick, so
			// requests go out about every five seconds.
			if (m_PollingTimer > 0) m_PollingTimer--;
			if (m_PollingTimer <= 0) getMatchingData();
		}
	}

	/**
	 * Empties the list, then sends the current fix and returns true; with no fix it sends nothing
	 * and returns false.
	 */
	protected boolean getMatchingData(){
		boolean isEnableApi = false;
		
		synchronized (m_MatchingCharaList) {
			m_MatchingCharaList.clear();
		}

		if (m_LastLocation != null){
			double latitude = m_LastLocation.getLatitude();
			double longitude = m_LastLocation.getLongitude();
			
			m_Api.postHttpsCustom("/matching/gps/", false, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int resultCode, JSONObject ret) throws JSONException {
					// Result 0: rebuild the list from gpsList, redraw, and restart the five-tick
					// countdown; a missing gpsList leaves the list empty.
					if (resultCode == 0){
						///////////////////////////////////////
						// List
						///////////////////////////////////////
						synchronized (m_MatchingCharaList) {
							m_MatchingCharaList.clear();
							JSONArray array = ret.optJSONArray("gpsList");
							if (array != null){
								for (int idx = 0; idx < array.length(); idx++){
									JSONObject json = array.optJSONObject(idx);
									FriendRequest.MatchingCharaData data = new FriendRequest.MatchingCharaData();
									data.setGpsData(json);
									m_MatchingCharaList.add(data);
								}
							}
						}
						
						createView();

						m_State = State.WAIT_MACHING;
						m_PollingTimer = POLLING_TIME;
					} else
					if (resultCode == 101004){
						m_State = State.WAIT_MACHING;
						m_PollingTimer = POLLING_TIME;
						return false;
					}
					
					return true;
				}
			}
			, "latitude=" + String.valueOf(latitude)
			, "longitude=" + String.valueOf(longitude)
			);
			
			// Ticks send nothing while the state is MACHING; the callback sets WAIT_MACHING on
			// result 0 or 101004.
			m_State = State.MACHING;
			
			isEnableApi = true;
		}
		
		return isEnableApi;
	}

	
	/*************************************************************/
	/* ********************************************************* */
	/*  View                                     */
	/* ********************************************************* */
	/*************************************************************/
	@SuppressLint("InflateParams")
	void createView(){
		// Every row is rebuilt from scratch on each call.
		ViewGroup layList = (ViewGroup) findViewById(R.id.LinearLayoutList);
		layList.removeAllViews();
		
		// An empty list hides the description and list and shows the none text instead.
		if (m_MatchingCharaList == null || m_MatchingCharaList.size() <= 0){
			findViewById(R.id.TextViewDesc).setVisibility(View.GONE);
			layList.setVisibility(View.GONE);
			findViewById(R.id.TextViewListNone).setVisibility(View.VISIBLE);
			return;
		} else {
			synchronized (m_MatchingCharaList) {
				for (FriendRequest.MatchingCharaData chara : m_MatchingCharaList){
					View view = getLayoutInflater().inflate(R.layout.table_friend_request_chara, null);
					// The row carries its data as its tag; onClickSelect casts the clicked view's
					// tag back to MatchingCharaData.
					view.setTag(chara);
					final UrlImageView imgViewFace = (UrlImageView)view.findViewById(R.id.urlImageFace);
					imgViewFace.setUrlImage(chara.m_IconUrl, true);
					final TextView textName = (TextView)view.findViewById(R.id.TextViewName);
					textName.setText(chara.m_CharacterName);
					final TextView textID = (TextView)view.findViewById(R.id.TextViewId);
					textID.setText(chara.m_SmileUniqueNo);
					layList.addView(view);
				}
			}
		}
		// Applied after all rows are added so the stripes follow the final row order.
		Util.setStripeBackground(layList);
		
		findViewById(R.id.TextViewDesc).setVisibility(View.VISIBLE);
		layList.setVisibility(View.VISIBLE);
		findViewById(R.id.TextViewListNone).setVisibility(View.GONE);
	}

	public void onClickSelect(View view) {
		// Returns at once when setClicked(true) returns true, so the state is not changed.
		if (setClicked(true)) return;

		final FriendRequest.MatchingCharaData chara = (FriendRequest.MatchingCharaData)view.getTag();
		// REQUESTING pauses polling while the confirm dialog is open. The cancel button restores
		// WAIT_MACHING, and the confirm path restores it when its request dialog closes.
		m_State = State.REQUESTING;
		FriendRequest
		.dispConfirmDialog(this, chara,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FriendRequestDialog dlg = new FriendRequestDialog(FriendRequestGPSActivity.this, chara, null);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							m_State = State.WAIT_MACHING;
						}
					});
					dlg.show();
				}
			},
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_State = State.WAIT_MACHING;
				}
			}
		);
	}
	
}
