/*
 * Shows a no-title rating prompt, dialog-themed when asked, whose three clickable areas get
 * listeners built around this activity, next to a +1 button. The preferences field is opened in
 * onCreate and written in onActivityResult, where a successful result for request code 131 stores
 * a plusone flag. The store page is launched for a result so that coming back from it finishes the
 * activity.
 */
package com.norlano.lw.flowers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;

public class OneActivity extends Activity
{
	SharedPreferences preferences;
	PlusOneButton plusOneButton;
	String playStoreUrl = "https://play.google.com/store/apps/details?id=com.norlano.lw.flowers";
	
	// opens the store page; the activity finishes when it returns
	final void openMarketPage()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.norlano.lw.flowers"));
			// Request code 95 is what onActivityResult matches to call finish(); if no app handles
			// the market link, the exception is swallowed and the prompt stays open.
			startActivityForResult(intent, 95);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Left empty so the back key does nothing and the prompt stays up.
	 */
	@Override
	public void onBackPressed() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A RESULT_OK for code 131 persists plusone=true; commit writes it before returning.
		if (requestCode == 131)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("plusone", true);
				editor.commit();
			}
		}
		if (requestCode == 95)
		{
			try
			{
				finish();
			}
			catch (Exception e) {}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = null;
		try
		{
			b = getIntent().getExtras();
			if (b != null)
			{
				// getBoolean yields false when the extra is absent; setTheme has to run before
				// setContentView to take effect.
				boolean dialogTheme = b.getBoolean("dialogTheme");
				if (dialogTheme)
				{
					setTheme(R.style.DialogTheme);
				}
			}
		}
		catch (Exception e) {}
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_dialog);

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		
		// prefs
		preferences = this.getSharedPreferences("com.norlano.lw.flowers", MODE_PRIVATE);
		
		// ratings listeners
		findViewById(R.id.rate).setOnClickListener(new SaveNoMoreAndShowListener(this));
		findViewById(R.id.linearLayoutMaybe).setOnClickListener(new CloseActivityListener(this));
		findViewById(R.id.linearLayoutNever).setOnClickListener(new SaveNoMoreAndCloseListener(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The +1 button is initialised on every resume, but only when Play services report
		// SUCCESS; otherwise it is left uninitialised.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
		{
			plusOneButton.initialize(playStoreUrl, new PlusShareCallback(this));
		}
	}
}
