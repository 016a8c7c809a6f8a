/*
 * Preference screen for the flowers wallpaper that also hosts a banner ad, in-app unlock
 * purchases, promotion links, sharing and support mail. onCreate seeds defaults on first run,
 * builds the LicenseManager from the unlock and encoded key tables, sets the ad's visibility, and
 * may launch the crop or flower list screen at once from intent extras. updateUnlockVisibility is
 * the shared step after any purchase change: it removes bought entries, hides ads and drops the
 * unlock category, and both onUnlock and onUnlockSku call it. onResume rotates one of three promo
 * entries into the "more" category and counts resumes while this app is the active wallpaper.
 */
package com.norlano.lw.flowers;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;

import com.norlano.billing.LicenseManager;
import com.norlano.billing.UnlockListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, UnlockListener
{
	
	/**
	 * Unlock ids, in an order the code relies on: index 0 is the all-in-one unlock, indexes 1 to 6
	 * are flower packs whose number equals their index, and the last entry is ad removal. Each id
	 * is also the SharedPreferences key of its stored SKU data and, with the key_unlock_ prefix,
	 * the key of its purchase preference.
	 */
	public static final String[] UNLOCK_KEYS = {
		"unlock_all",
		"flower_pack_1",
		"flower_pack_2",
		"flower_pack_3",
		"flower_pack_4",
		"flower_pack_5",
		"flower_pack_6",
		"remove_ads"
	};
	
	/**
	 * Opaque strings passed unchanged to LicenseManager together with UNLOCK_KEYS; nothing else in
	 * this class reads them.
	 */
	public static final String[] ENCODED_KEYS = {
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNHhMUXBQmS4M6HLGtcYTRpuKZjtf+XuzlUy47S0TFlv9dNu13SJk0LEIIK2qoekishDOSmq8gb7hndTaiu0f2/Q==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPN98rU/8HQxuMhRomG9bQgeQrWENHk14alV/bWKzRLONI7ykGbjZZycQz3lvwN6vvgCwsSnK4N2m8VFUjUaNvvvQ==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPN6uhXYeMK5GEMHqZpJZqdXIrGCQUDn+gdJ8EuLkR9C0bRQ2s+0F4okQy2ygWemAhzR/P8KGKug0+hCMAW31z/Nw==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNMnFRRwoDwdY9yLakipT6q5pfN24/cQz1mr4RO4RoAkh+gbDb38cCaH5eiTJUMwiiBym8uAnGNXaZdKy6rXGC/g==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNJtUDaJi31oyPyvin+sfB6VreTE0zlTlK/dC9Y5oXfbuXvXF2Y4TPrC7GBzmawioIXBztaUDBGmfcxr/nZ65eEw==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNgGY7RR/jNb/REc3uCi7Z7oFNysfqxpRPNhicj81cW2Pmo6+BD7U39Csw+Xnx0C0LLjiuQe/ASvZfZCQoK+ohmw==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNWpCv/SzMx5KgEAOrXNOwy5ytEwEkHRy0bKsha22T8inXYopQ7vbK+HL+NysHRSUpIHy5xnePc5BDkQqgXeYjgg=="
	};
	
	SharedPreferences prefs;
	/**
	 * List row to select after a child activity returns; 0 means none, and onActivityResult resets
	 * it after use.
	 */
	int scrollTarget = 0;
	
	LicenseManager billing;	
	
	View followUsView;
	
	/**
	 * Taps on the follow-us entry since the last promo dialog; the fifth tap opens the dialog and
	 * resets the count.
	 */
	int followTaps = 0;
	
	/**
	 * Whether a purchase has already been seen, so OneActivity opens only on the first detection;
	 * onCreate seeds it from purchases verified at start.
	 */
	boolean unlockedAny = false;
	
	/**
	 * Static, so the promo rotation carries over across Settings instances within the process;
	 * onResume shows entry iconRotation % 3.
	 */
	static int iconRotation = 0;
	
	/**
	 * Set when a request-10 result carries a user-defined result code, and cleared on every
	 * onResume.
	 */
	boolean purchasePending = false;
	
	private AdView adView; 
	
	/**
	 * The three rotating promo preferences, fetched in onCreate so that onResume can detach and
	 * reattach them.
	 */
	IconPreference[] iconPreferences; 

	/**
	 * Builds a plain-text send intent for support and prefers one mail client. Among the matching
	 * activities, the last one whose package ends in .gm, or whose activity name contains gmail,
	 * pins the intent's package. The chooser is shown either way. If anything throws, a fresh
	 * intent without a package restriction is tried once, and a second failure is ignored.
	 */
	private void sendSupportEmail()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-vendor.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Flowers Live Wallpaper support");
		intent.putExtra(Intent.EXTRA_TEXT, "");

		try
		{
			List<ResolveInfo> reslst = getPackageManager().queryIntentActivities(intent, 0);
			ResolveInfo gm = null;

			for(ResolveInfo e : reslst)
			{
				String s = e.activityInfo.packageName;
				if(s.endsWith(".gm") || e.activityInfo.name.toLowerCase().contains("gmail"))
					gm = e;
			}

			if(gm != null)
				intent.setPackage(gm.activityInfo.packageName);

			startActivity(Intent.createChooser(intent, "Send support email"));
		}
		catch(Exception e)
		{
			try
			{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-vendor.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Flowers Live Wallpaper support");
				i.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(i, "Send support email"));
			}
			catch(Exception e2)
			{
				//catch silently
			}

		}
	}
	
	private void shareApp()
	{
		shareApp(this, null);
	}
	
	/**
	 * Shares the app's text and store link with the given app, or through the chooser when no
	 * app is given or it is not installed.
	 */
	static void shareApp(Context context, String targetPackage)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Photo live App for Android");
			i.putExtra(Intent.EXTRA_TEXT, "Customize your photos with live effects and set as your background with this app! https://play.google.com/store/apps/details?id=com.norlano.lw.flowers");
			// setPackage returns the same intent, so this checks that the requested app can handle
			// it; only then is it started directly, without the chooser.
			if(targetPackage != null && i.setPackage(targetPackage).resolveActivity(context.getPackageManager()) != null)
			{
				context.startActivity(i);
				return;
			}
			// Clears the package set by the check above so the chooser lists every matching app.
			i.setPackage(null);
			context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.msg_share_choose)));
		}
		catch(Exception e)
		{
			
		}
	}
	
	// Refreshes the stored SKU data on the purchase preferences
	@Override
	public void onUnlock()
	{
		// Walks every unlock id. A missing preference is skipped, and a failed cast or lookup only
		// skips that id, so one bad entry does not stop the rest.
		for(int i = 0; i<UNLOCK_KEYS.length; i++)
		{
			try
			{
				BuyPreference buyPref = (BuyPreference)findPreference("key_unlock_" + UNLOCK_KEYS[i]);
				if(buyPref != null)
				{
					//Load the local stored SKU data into the respective preferences
					String localData = prefs.getString(UNLOCK_KEYS[i], "");
					buyPref.setSkuData(localData);
				}
			}
			catch(Exception e)
			{
				//catch silently
			}
		}
		
		// Runs after the data is loaded, so visibility reflects the refreshed purchase state.
		updateUnlockVisibility();
	}
	
	//Shown when the "True color" preference changes
	public void showTrueColorDialog(Context context)
	{
		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(context);
		// The button has no listener, so pressing it only dismisses the dialog; setCancelable also
		// lets back close it.
		aboutDialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle("True color changed").
				setMessage("To this change take effect you need to restart Live Wallpaper, to do this, "
						+ "set another Live Wallpaper and then change back to Clock & Countdowns Live Wallpaper.").setCancelable(true).setNegativeButton("OK", null);

		aboutDialog.create().show();
	}
	
	/**
	 * Any single SKU unlock recomputes the whole purchase UI instead of updating one entry.
	 */
	@Override
	public void onUnlockSku(String sku)
	{
		updateUnlockVisibility();
	}

	@Override
	public void onFailure()
	{
		showPurchaseError();
	}
	
	void openStoreListing(String packageName)
	{
		openStoreListing(this, packageName);
	}
	
	/**
	 * Tries the market scheme first; if starting that throws (for example, no app handles it),
	 * falls back to the web listing. A failure of the fallback is not caught here and reaches the
	 * caller.
	 */
	static void openStoreListing(Context context, String packageName)
	{
		try
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch(Exception e)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Alert shown when the purchase UI cannot launch; its OK button goes through
	 * SettingsDialogCancelListener.
	 */
	void showPurchaseError()
	{
		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
		aboutDialog.setTitle("Purchase error").setCancelable(true);
			aboutDialog
				.setMessage("An error occurred when trying to launch purchase interface, please check your net connection and try later.");
			aboutDialog.setPositiveButton("OK", new SettingsDialogCancelListener(this));
			aboutDialog.create().show();
	}
	
	//Called for each unlocked key; nothing to apply here
	void onUnlockGranted(String unlockKey)
	{
	}
	
	void updateUnlockVisibility()
	{
		// Any exception ends the update early, with no message.
		try
		{
			// Starts true for the eight-entry table and is cleared by any unverified flower pack
			// (indexes 1 to 6); the all-in-one and ad-removal entries never clear it.
			boolean allBought = UNLOCK_KEYS.length != 1; 
			boolean buyAnyBought = false;
			boolean buyAllBought = false;
			for(int i = 0; i<UNLOCK_KEYS.length; i++)
			{
				// Each verified id loses its purchase entry and gets onUnlockGranted. For example,
				// if only flower_pack_2 is verified, key_unlock_flower_pack_2 is removed,
				// buyAnyBought is set, and allBought ends false because other packs remain.
				if(billing.isSkuVerified(UNLOCK_KEYS[i]))
				{
					if(i==0)
						buyAllBought = true;
					
					removeUnlockPreference(UNLOCK_KEYS[i]);
					onUnlockGranted(UNLOCK_KEYS[i]);
					
					buyAnyBought = true;
				}
				else if(i>0 && i != (UNLOCK_KEYS.length-1))//Not bought nor the "buy all" and not ad remover
					allBought = false;
			}
			
			//Open OneActivity the first time any purchase is detected
			if(!unlockedAny && buyAnyBought) // only prompt first time, not already prompted before
			{
				unlockedAny = true;
				
				try
				{
					startActivity(new Intent(this, OneActivity.class));
					// This is Settings' own static counter, not MainActivity's. Setting it to 4
					// means onResume's launchCount % 4 == 3 check next matches at 7, after three
					// more counted resumes.
					launchCount = 4;
				}
				catch(Exception e)
				{
				}
			}
			
			// From here on, any verified purchase counts like the all-in-one unlock, so the
			// category removal below runs whenever anything is bought.
			if(buyAnyBought)
			{
				buyAllBought = true;
			}
			
			// The banner layout: any purchase hides it and no purchase shows it, so this call also
			// reverses an earlier state.
			final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
			
			if(buyAnyBought)
			{
				//Any purchase hides the ads and the ad removal purchase option
				removeUnlockPreference(UNLOCK_KEYS[UNLOCK_KEYS.length-1]);
				adLayout.setVisibility(View.GONE);
			}
			else
			{
				adLayout.setVisibility(View.VISIBLE);
			}
			
			//if one of the IAP is unlocked or we bought all flower packs remove the settings category
			if(!buyAllBought && !allBought)
				return;
			
			// Removing the whole category also takes away any entries not yet removed one by one.
			PreferenceCategory pc = (PreferenceCategory) findPreference("pref_cat_unlock");
			
			getPreferenceScreen().removePreference(pc);
		}
		catch(Exception e)
		{
			//catch silently
		}
	}
	
	//Remove one IAP preference
	void removeUnlockPreference(String unlockKey)
	{
		PreferenceCategory purchaseCategory = (PreferenceCategory) findPreference("pref_cat_unlock");
		PreferenceScreen flowerScreen = (PreferenceScreen) findPreference("pref_screen_flower_packs");
		
		Preference singleUnlockPref = findPreference("key_unlock_" + unlockKey);
			
		try
		{
			// Nothing happens unless both the entry and the unlock category exist. Ids containing
			// "flower" are taken from the flower-pack screen when that screen exists, and all
			// others from the unlock category; for flower_pack_4, key_unlock_flower_pack_4 leaves
			// the flower screen.
			if(singleUnlockPref != null && purchaseCategory != null)
			{
				if(unlockKey.indexOf("flower") != -1 && flowerScreen != null)
					flowerScreen.removePreference(singleUnlockPref);
				else
					purchaseCategory.removePreference(singleUnlockPref);
			}
		}
		catch(Exception e)
		{
			//catch silently
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Pass on the activity result to the helper for handling
	    if (!billing.handleActivityResult(requestCode, resultCode, data))
	    {
	        // Reached only when LicenseManager did not consume the result. Result codes above 0
	        // are user-defined (RESULT_OK is -1 and RESULT_CANCELED is 0), so only a custom code
	        // from the request-10 screens stores the all-in-one payload.
	        if(requestCode == 10 && resultCode > 0)
	        {
	        	billing.storePayload(UNLOCK_KEYS[0]);
	        	
	        	purchasePending = true;
	        }
	        
	        // The flower list and the crop screen both use request 10, so this replaces the 11
	        // that onCreate sets for a crop launch with row 7.
	        if(requestCode == 10)
	        	scrollTarget = 7;
	        
	        if(requestCode == 20)
	        	scrollTarget = 7;
	        
	        // Selecting the row scrolls the preference list to it; resetting to 0 keeps later
	        // results from jumping again.
	        if(scrollTarget != 0)
			{
				getListView().setSelection(scrollTarget);
				scrollTarget = 0;
			}
	    	// The superclass is only called in this branch, never for results the billing helper
	    	// handled.
	    	super.onActivityResult(requestCode, resultCode, data);  
	    }
	}
	
	/**
	 * Static resume counter for onResume's OneActivity prompt; it is separate from
	 * MainActivity.launchCount.
	 */
	static int launchCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Points the preference framework at the same named file that prefs opens below, so the
		// XML preferences and this code read the same values.
		getPreferenceManager().setSharedPreferencesName("com.norlano.lw.flowers");
		setContentView(R.layout.pref_main);
		addPreferencesFromResource(R.xml.preference_settings);
		
		// Create an ad.
		adView = new AdView(this);
		// The banner unit id comes from MainActivity with argument 0. The view is appended to
		// mainLayout, the same layout that purchases later hide.
		adView.setAdUnitId(MainActivity.getBannerAdUnitId(0));
	    adView.setAdSize(AdSize.SMART_BANNER);

	    // Add the AdView to the view hierarchy.
	    LinearLayout layout = (LinearLayout) this.findViewById(R.id.mainLayout);
	    layout.addView(adView);
	    
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
		
		prefs = getSharedPreferences("com.norlano.lw.flowers", MODE_PRIVATE);
		
		// pref_isinstalled acts as a first-run marker: defaults are written only once, and commit
		// writes them synchronously so they exist before anything reads them.
		if(prefs.getInt("pref_isinstalled", 0) == 0)
		{
			// First run: store the default preference values
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("pref_key_sunrays_amount", 40);
			editor.putInt("pref_key_dust_amount", 50);
			editor.putInt("pref_key_flowers_size", 130);
			editor.putString("pref_key_graphicsperformance", "60");
			editor.putInt("pref_isinstalled", 1);
			editor.commit();
		}
		
		// Registered here and unregistered in onDestroy.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Initialize the unlock manager
		billing = new LicenseManager(this, prefs, UNLOCK_KEYS, ENCODED_KEYS, getPackageName());
		
		//Hide and show do to unlocked items
		boolean allBought = false; 
		// The flag becomes true when any id other than the final ad-removal one is verified; for
		// instance, a verified flower_pack_3 keeps the banner hidden.
		for(int i = 0; i<UNLOCK_KEYS.length - 1; i++)
			if(billing.isSkuVerified(UNLOCK_KEYS[i]))
				allBought = true;
		
		final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		
		adLayout.setVisibility(View.GONE);
		
		if(!allBought)
		{
			adLayout.setVisibility(View.VISIBLE);
		}
		
		// Seeding unlockedAny means purchases already present at start do not open OneActivity in
		// the updateUnlockVisibility call below.
		unlockedAny = allBought; 
		
		try
		{
			//Load the local stored SKU data into the respective preferences
			for(int l = 0; l<1; l++)
			{
				BuyPreference buyPref = (BuyPreference)findPreference("key_unlock_" + UNLOCK_KEYS[l]);
				buyPref.setSkuData(prefs.getString(UNLOCK_KEYS[l], ""));
			}
		}
		catch(Exception e)
		{
			//catch silently
		}
		
		updateUnlockVisibility();
		
		//Start crop activity if launched from main activity
		Bundle extras = getIntent().getExtras(); 
		// startCrop opens CropImage under request 10 and notes row 11; startFlowers opens the
		// flower list, also under 10, with row 7. If both extras are set, both activities start
		// and the flowers target wins.
		if(extras != null)
		{
			if(extras.containsKey("startCrop") && extras.getBoolean("startCrop"))
			{
				Intent i = new Intent(this, CropImage.class);
				startActivityForResult(i, 10);
				scrollTarget = 11;
			}
		}
		
		//Start a list of available flowers if launched from main activity
		extras = getIntent().getExtras(); 
		if(extras != null)
		{
			if(extras.containsKey("startFlowers") && extras.getBoolean("startFlowers"))
			{
				Intent i = new Intent(this, FlowersListActivity.class);
				startActivityForResult(i, 10);
				scrollTarget = 7;
			}
		}
		
		//Preferences that onResume rotates in the "more" category

		iconPreferences = new IconPreference[3];
		// These are filled before onResume, which always follows onCreate and relies on all three
		// slots.
		iconPreferences[0] = (IconPreference) findPreference("key_blove"); 
		iconPreferences[1] = (IconPreference) findPreference("key_fire");
		iconPreferences[2] = (IconPreference) findPreference("key_bchriscount");
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();

        // The ad, the listener and the billing helper are released in one block; an exception from
        // any step silently skips the rest.
        try
		{
        	if(adView != null)
        		adView.destroy();
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			if (billing != null)
				billing.release(); //Release billing on destroy
			billing = null;
		}
		catch(Exception e)
		{
			
		}
    }
		
	@Override
	protected void onPause()
	{
		super.onPause();
		if(adView != null)
			adView.pause();
	}

	/**
	 * Dispatches by preference key with case-insensitive matching. Each key runs its own action,
	 * and the superclass then handles the click as usual, for example by opening nested screens.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		
		if (preference.getKey().equalsIgnoreCase("key_flowers_type")) {
			Intent i = new Intent(this, FlowersListActivity.class);
			startActivityForResult(i, 10);
		}
		
		if (preference.getKey().equalsIgnoreCase("key_bgimage")) {
			Intent i = new Intent(this, CropImage.class);
			startActivityForResult(i, 10);
		}
		
		if (preference.getKey().equalsIgnoreCase("key_bchriscount")) {
			openStoreListing("com.norlano.lw.clockdown.lite.gle");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_weather")) {
			openStoreListing("com.norlano.lw.clockdown.gle");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_bsm")) {
			openStoreListing("com.norlano.lw.santami.hd.gle");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_pw")) {
			openStoreListing("com.norlano.lw.halloweenfly.gle");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_bhw")) {
			openStoreListing("com.norlano.livewallpaper.halloweenworlds");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_blove")) {
			openStoreListing("com.norlano.lw.valentines.gle.lite");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_bhl")) {
			openStoreListing("com.norlano.livewallpaper.halloweenworldii");
		}
		
		if (preference.getKey().equalsIgnoreCase("key_fire")) {
			openStoreListing("com.norlano.lw.newyears.lite");
		}
		
		
		if (preference.getKey().equalsIgnoreCase("visitus")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/apps")));
		}
		
		if (preference.getKey().equalsIgnoreCase("followusgle")) {
			// On the fifth tap the promo dialog opens and the count restarts, so taps 5, 10, 15
			// and so on each open it.
			followTaps++;
			
			if(followTaps == 5)
			{
				followUsView = LicenseManager.showPromoDialog(this, billing);
				followTaps = 0;
			}
		}
		
		if (preference.getKey().equalsIgnoreCase("key_giv5")) {
         
        	// Without a store app, starting the intent throws ActivityNotFoundException, which is
        	// caught below, so the tap does nothing.
        	try
        	{
	            Intent i = new Intent(Intent.ACTION_VIEW);     
	            i.setData(Uri.parse("market://details?id=com.norlano.lw.flowers"));
	            startActivity(i);
        	}
        	catch(Exception e)
        	{
        		//No Market installed
        	}
		}
		
		if (preference.getKey().equalsIgnoreCase("key_support"))
		{
			sendSupportEmail();
		}
		
		if (preference.getKey().equalsIgnoreCase("key_share"))
		{
			shareApp();
		}
		
		
		if (preference.getKey().equalsIgnoreCase("key_unlock_unlock_all"))
		{
			// Hands the chosen unlock id to LicenseManager.storePayload before the superclass
			// handles the click.
			billing.storePayload(UNLOCK_KEYS[0]);
		}
		
		if (preference.getKey().indexOf("key_unlock_flower_pack_") != -1)
		{
			// Parses the number after the prefix and uses it as the index:
			// key_unlock_flower_pack_3 gives 3, and UNLOCK_KEYS[3] is flower_pack_3. A non-numeric
			// suffix throws NumberFormatException out of this method.
			int flowerPackNumber = Integer.valueOf(preference.getKey().substring("key_unlock_flower_pack_".length(), preference.getKey().length()));
			billing.storePayload(UNLOCK_KEYS[flowerPackNumber]);
		}
		
		if(preference.getKey().equalsIgnoreCase("key_unlock_remove_ads"))
		{
			// The last entry is remove_ads.
			billing.storePayload(UNLOCK_KEYS[UNLOCK_KEYS.length-1]);
		}

		if (preference.getKey().equalsIgnoreCase("pref_key_morelws")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/apps")));
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(adView != null)
			adView.resume();
		
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		WallpaperInfo info = wpm.getWallpaperInfo();
		
		boolean proceed = true;
		
		// Resumes are counted only while this app's wallpaper is active; getWallpaperInfo returns
		// null for a static wallpaper.
		if(info != null && info.getPackageName().equals(getPackageName()))
		{
			// Every fourth counted resume (counts 3, 7, 11 and so on) opens OneActivity if
			// pref_previewislaunched is set and nosomore is not; that resume then skips the
			// rotation step below.
			if(launchCount % 4 == 3)
			{
				//Launch OneActivity again on every fourth resume
				if(prefs.getBoolean("pref_previewislaunched", false) && !prefs.getBoolean("nosomore", false))
				{
					startActivity(new Intent(this, OneActivity.class));
					proceed = false;
				}
			}
			
			launchCount++;
		}
		
		try
		{
			PreferenceCategory dynCat = (PreferenceCategory) findPreference("pref_cat_morelws");
			
			// Detaches all three entries first so that only one is attached afterwards; each
			// removal has its own try, so a failed removal does not stop the loop.
			for(int i = 0; i<iconPreferences.length;i++)
				try {dynCat.removePreference(iconPreferences[i]);} catch(Exception e) {}
			
			// For example, iconRotation 4 gives 1, which shows key_fire, and 5 gives 2, which
			// shows key_bchriscount.
			final int shownIcon = iconRotation % 3;
			
			if(shownIcon==0)
			{
				dynCat.addPreference(iconPreferences[0]);
			}
			else if(shownIcon==1)
			{
				dynCat.addPreference(iconPreferences[1]);
			}
			else
			{
				dynCat.addPreference(iconPreferences[2]);
			}
		
		}
		catch(Exception e)
		{
			
		}
		
		// Advances only when OneActivity was not opened, so the same entry shows again after
		// returning from it.
		if(proceed)
			iconRotation++;
		
		purchasePending = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				
		// Only pref_true_color reacts, by showing the restart notice; other keys are ignored.
		if (key.equalsIgnoreCase("pref_true_color")) {
			showTrueColorDialog(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
