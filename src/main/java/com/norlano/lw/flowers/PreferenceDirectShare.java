/*
 * A settings row with three share icons. Each icon's listener calls back one of the share methods
 * here, which pass the preference's context and a target package, or null, to Settings.shareApp.
 */
package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of three share targets: Facebook, WhatsApp and any app.
 */
public class PreferenceDirectShare extends Preference
{
	public PreferenceDirectShare(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view)
	{
		// Listeners are set on every bind, because the preference may be bound to a new row view
		// each time.
		super.onBindView(view);
		view.findViewById(R.id.imageViewShareNow).setOnClickListener(new DirectShareFacebookListener(this));
		view.findViewById(R.id.imageViewShareSecond).setOnClickListener(new DirectShareWhatsappListener(this));
		view.findViewById(R.id.imageViewShareThird).setOnClickListener(new DirectShareListener(this));
	}

	void shareViaFacebook()
	{
		Settings.shareApp(getContext(), MainActivity.FACEBOOK_PACKAGE);
	}

	void shareViaWhatsapp()
	{
		Settings.shareApp(getContext(), MainActivity.WHATSAPP_PACKAGE);
	}

	void shareGeneric()
	{
		Settings.shareApp(getContext(), null);
	}
}
