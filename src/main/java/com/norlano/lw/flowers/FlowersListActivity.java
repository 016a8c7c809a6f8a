/*
 * Shows a grid of 64 flower pictures, each with a name and a category number from 0 to 6, and
 * marks the index stored under key_flower_selected_number as the selected one. In onCreate,
 * LicenseManager checks the purchase keys in Settings.UNLOCK_KEYS. Any verified key unlocks every
 * category and hides the banner ad; with none, only category 0 stays unlocked and the ad layout is
 * shown. The arrays are built once in onCreate and handed to FlowerGridAdapter, and clicks go to
 * FlowerItemClickListener. The other lifecycle methods pause, resume and destroy the AdView and
 * scroll the grid back to the selected index.
 */
package com.norlano.lw.flowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norlano.billing.LicenseManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FlowersListActivity extends Activity {

	SharedPreferences prefs;
	GridView gridView;
	
	/**
	 * These three arrays are parallel: each has 64 entries, and the same index gives the drawable,
	 * the display name and the category of one flower.
	 */
	int[] flowerImages;
	String[] flowerNames;
	int[] flowerCategories;
	/**
	 * Has 7 entries, one for each category value 0 to 6 that flowerCategories can hold.
	 */
	boolean[] unlocked;
		
	LicenseManager unlockManager;

	/**
	 * Read from preferences in onCreate with a default of 0; onResume scrolls the grid to this
	 * index.
	 */
	int selectedFlower;
	FlowerGridAdapter flowerAdapter;
	
	private AdView adView;
	
	/**
	 * Builds a cancelable dialog for a locked item; the positive button gets this activity and the
	 * index so it can act on that flower, and the negative button gets only the activity.
	 */
	void showLockedDialog(int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Flower locked").setCancelable(true);
		builder.setMessage("To select this flower you need to unlock Flower pack.");

		builder.setPositiveButton("Unlock now", new ConfirmSelectionListener(this,index))
				.setNegativeButton("Maybe later", new DismissDialogListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_grid);
		
		// The same preferences file is handed to LicenseManager below, so the stored selection and
		// the license state are read from one place.
		prefs = getSharedPreferences("com.norlano.lw.flowers", MODE_PRIVATE);
		selectedFlower = prefs.getInt("key_flower_selected_number", 0);

		unlockManager = new LicenseManager(this, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true);


		// Create the adView.
		adView = new AdView(this);
		// The ad view is created and added in code rather than taken from the layout, which is why
		// the later lifecycle methods check it for null.
		adView.setAdUnitId(MainActivity.getBannerAdUnitId(0));
		adView.setAdSize(AdSize.SMART_BANNER);
	
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		layout.addView(adView);
	
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad is requested here in every case; whether the banner is seen is decided further
		// down by the layout's visibility.
		adView.loadAd(adRequest);
	
	
		// Set all to locked
		unlocked = new boolean[7];
		// A new boolean array already starts as all false, so this loop only states the default.
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = false;
		}
		
		boolean atLeastOneUnlocked = false;
		// The last key in UNLOCK_KEYS is never checked here, because the bound is length minus
		// one. A verified key at position i unlocks category i only while i is below 7.
		for (int i = 0; i < Settings.UNLOCK_KEYS.length - 1; i++) {
			if (unlockManager.isSkuVerified(Settings.UNLOCK_KEYS[i])) {
				if (i < 7) {
					unlocked[i] = true;
				}
				atLeastOneUnlocked = true;
			}
		}
		
		// Any single verified key overrides the per-key result, so owning one pack opens all seven
		// categories.
		if (atLeastOneUnlocked) {
			for (int i = 0; i < unlocked.length; i++) {
				unlocked[i] = true;
			}
		}
	
		// Free always
		unlocked[0] = true;

		
		// mainLayout, which holds the ad, is visible only when nothing is unlocked. For example,
		// with one verified key atLeastOneUnlocked is true and the layout stays GONE.
		layout.setVisibility(View.GONE);
		if (!atLeastOneUnlocked) {
			layout.setVisibility(View.VISIBLE);
		}
				
		// Index n holds R.drawable.flower_n, and every index from 0 to 63 is filled, so the
		// adapter never gets a zero resource id from this array.
		flowerImages = new int[64];
		flowerImages[0] = R.drawable.flower_0;
		flowerImages[1] = R.drawable.flower_1;
		flowerImages[2] = R.drawable.flower_2;
		flowerImages[3] = R.drawable.flower_3;
		flowerImages[4] = R.drawable.flower_4;
		flowerImages[5] = R.drawable.flower_5;
		flowerImages[6] = R.drawable.flower_6;
		flowerImages[7] = R.drawable.flower_7;
		flowerImages[8] = R.drawable.flower_8;
		flowerImages[9] = R.drawable.flower_9;
		flowerImages[10] = R.drawable.flower_10;
		flowerImages[11] = R.drawable.flower_11;
		flowerImages[12] = R.drawable.flower_12;
		flowerImages[13] = R.drawable.flower_13;
		flowerImages[14] = R.drawable.flower_14;
		flowerImages[15] = R.drawable.flower_15;
		flowerImages[16] = R.drawable.flower_16;
		flowerImages[17] = R.drawable.flower_17;

		flowerImages[18] = R.drawable.flower_18;
		flowerImages[19] = R.drawable.flower_19;
		flowerImages[20] = R.drawable.flower_20;
		flowerImages[21] = R.drawable.flower_21;
		flowerImages[22] = R.drawable.flower_22;
		flowerImages[23] = R.drawable.flower_23;
		flowerImages[24] = R.drawable.flower_24;
		flowerImages[25] = R.drawable.flower_25;

		flowerImages[26] = R.drawable.flower_26;

		flowerImages[27] = R.drawable.flower_27;
		flowerImages[28] = R.drawable.flower_28;
		flowerImages[29] = R.drawable.flower_29;
		flowerImages[30] = R.drawable.flower_30;
		flowerImages[31] = R.drawable.flower_31;
		flowerImages[32] = R.drawable.flower_32;
			
		flowerImages[33] = R.drawable.flower_33;
		flowerImages[34] = R.drawable.flower_34;
		flowerImages[35] = R.drawable.flower_35;
		flowerImages[36] = R.drawable.flower_36;
		flowerImages[37] = R.drawable.flower_37;
		flowerImages[38] = R.drawable.flower_38;
		flowerImages[39] = R.drawable.flower_39;
		flowerImages[40] = R.drawable.flower_40;
		
		flowerImages[41] = R.drawable.flower_41;
		flowerImages[42] = R.drawable.flower_42;
		flowerImages[43] = R.drawable.flower_43;
		flowerImages[44] = R.drawable.flower_44;
		flowerImages[45] = R.drawable.flower_45;
		flowerImages[46] = R.drawable.flower_46;
		flowerImages[47] = R.drawable.flower_47;
		flowerImages[48] = R.drawable.flower_48;
		flowerImages[49] = R.drawable.flower_49;
		flowerImages[50] = R.drawable.flower_50;
		flowerImages[51] = R.drawable.flower_51;
		flowerImages[52] = R.drawable.flower_52;
		flowerImages[53] = R.drawable.flower_53;
		flowerImages[54] = R.drawable.flower_54;
	
		flowerImages[55] = R.drawable.flower_55;
		flowerImages[56] = R.drawable.flower_56;

		flowerImages[57] = R.drawable.flower_57;
		flowerImages[58] = R.drawable.flower_58;
		flowerImages[59] = R.drawable.flower_59;
		flowerImages[60] = R.drawable.flower_60;
		flowerImages[61] = R.drawable.flower_61;
		flowerImages[62] = R.drawable.flower_62;
		flowerImages[63] = R.drawable.flower_63;

		// The names follow the same indices as flowerImages; a picture and its caption only stay
		// in step if entries are added or moved in both arrays together.
		flowerNames = new String[64];
		flowerNames[0] = "Yellow Daisy 1"; 
		flowerNames[1] = "Yellow Daisy 2"; 
		flowerNames[2] = "Yellow Daisy 3"; 
		flowerNames[3] = "Yellow Daisy 4"; 
		flowerNames[4] = "Yellow Daisy 5"; 
		flowerNames[5] = "Yellow Daisy 6"; 
		flowerNames[6] = "Yellow Daisy 7"; 
		flowerNames[7] = "Yellow Daisy 8"; 
		flowerNames[8] = "Yellow Daisy 9"; 
		flowerNames[9] = "Yellow Daisy 10"; 
		flowerNames[10] = "Yellow Daisy 11"; 
		flowerNames[11] = "Yellow Daisy 12"; 
		
		flowerNames[12] = "Two Color Daisy 1"; 
		flowerNames[13] = "Two Color Daisy 2"; 
		flowerNames[14] = "Two Color Daisy 3"; 
		flowerNames[15] = "Two Color Daisy 4"; 
		flowerNames[16] = "Two Color Daisy 5"; 
		flowerNames[17] = "Two Color Daisy 6"; 

		flowerNames[18] = "White Daisy 1"; 
		flowerNames[19] = "White Daisy 2";
		flowerNames[20] = "White Daisy 3";
		flowerNames[21] = "White Daisy 4";
		flowerNames[22] = "White Daisy 5";
		flowerNames[23] = "White Daisy 6";
		flowerNames[24] = "White Daisy 7";
		flowerNames[25] = "White Daisy 8";
	
		flowerNames[26] = "Three Color Daisy 1";
		
		flowerNames[27] = "Orange Daisy 1";
		flowerNames[28] = "Orange Daisy 2";
		flowerNames[29] = "Orange Daisy 3";
		flowerNames[30] = "Orange Daisy 4";
		flowerNames[31] = "Orange Daisy 5";
		flowerNames[32] = "Orange Daisy 6";
			
		flowerNames[33] = "Violet Daisy 1";
		flowerNames[34] = "Violet Daisy 2";
		flowerNames[35] = "Violet Daisy 3";
		flowerNames[36] = "Violet Daisy 4";
		flowerNames[37] = "Violet Daisy 5";
		flowerNames[38] = "Violet Daisy 6";
		flowerNames[39] = "Violet Daisy 7";
		flowerNames[40] = "Violet Daisy 8";
		
		flowerNames[41] = "Red Daisy 1";
		flowerNames[42] = "Red Daisy 2";
		flowerNames[43] = "Pink Daisy 1";
		flowerNames[44] = "Pink Daisy 2";
		flowerNames[45] = "Pink Daisy 3";
		flowerNames[46] = "Pink Daisy 4";
		flowerNames[47] = "Pink Daisy 5";
		flowerNames[48] = "Pink Daisy 6";
		flowerNames[49] = "Pink Daisy 7";
		flowerNames[50] = "Pink Daisy 8";
		flowerNames[51] = "Pink Daisy 9";
		flowerNames[52] = "Pink Daisy 10";
		flowerNames[53] = "Pink Daisy 11";
		flowerNames[54] = "Pink Daisy 12";
		flowerNames[55] = "Pink Daisy 13";		
		flowerNames[56] = "Pink Daisy 14";
		
		flowerNames[57] = "Red Mimulus";
		flowerNames[58] = "Blue Morning Glory";
		flowerNames[59] = "Violet Morning Glory";
		flowerNames[60] = "Red Nasturtium";
		flowerNames[61] = "White Columbine";
		flowerNames[62] = "Blue Delphinium";
		flowerNames[63] = "Pink Mallow";		
			
		flowerCategories = new int[64];
		
		// The checks are independent ifs over adjacent ranges, so each index gets exactly one
		// category. The ranges are 0, 1 to 11, 12 to 21, 22 to 32, 33 to 42, 43 to 53 and 54 to
		// 63; for example i = 22 matches only the third range and gets 3.
		for (int i = 0; i < flowerCategories.length; i++) {
			if (i == 0) {
				flowerCategories[i] = 0;
			}
			
			// yellow daisy
			if (i > 0 && i <= 11) {
				flowerCategories[i] = 1;
			}
			
			// These ranges go by index, not by name: indices 18 to 21, named White Daisy, get
			// category 2, while 22 to 25 get category 3.
			if (i > 11 && i <= 21) {
				flowerCategories[i] = 2;
			}

			if (i > 21 && i <= 32) {
				flowerCategories[i] = 3;
			}

			if (i > 32 && i <= 42) {
				flowerCategories[i] = 4;
			}
			
			if (i > 42 && i <= 53) {
				flowerCategories[i] = 5;
			}
			
			if (i > 53 && i <= 63) {
				flowerCategories[i] = 6;
			}			
		}
	
		gridView = (GridView)findViewById(R.id.gridView);
		

		// The adapter gets the same array objects this activity holds, including the 7-entry
		// unlocked array next to the 64 category numbers.
		flowerAdapter = new FlowerGridAdapter(this, flowerImages, flowerNames, flowerCategories, unlocked);
		// The selection is set before the adapter is attached, so the first drawing of the grid
		// already reflects the stored index.
		flowerAdapter.setSelectedIndex(selectedFlower);
		gridView.setAdapter( flowerAdapter);
			

  		
  		// Add your onClickListener
  		gridView.setOnItemClickListener(
  				new FlowerItemClickListener(this)
  				);
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// AdView.destroy is wrapped so that any exception it throws is ignored and does not escape
		// onDestroy.
		try {
			if (adView != null)
				adView.destroy();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		
		// Ad activity is paused together with the activity and started again in onResume.
		if (adView != null)
			adView.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	if (adView != null)
			adView.resume();
  
  		// The grid is looked up again by id here; it is the same view stored in the gridView field
  		// during onCreate.
  		GridView view = (GridView)findViewById(R.id.gridView);
  		// Scrolls so the item at selectedFlower is in view each time the activity returns to the
  		// foreground.
  		view.setSelection(selectedFlower);

	}
	
}
