/*
 * OK handler for the promo-code dialog. It reads the code field from the dialog view and, if the
 * field holds more than whitespace, passes the code trimmed and upper-cased to the manager. The
 * dialog is cancelled in either case.
 */
package com.norlano.billing;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norlano.R;

class PromoCodeClickListener implements DialogInterface.OnClickListener {
	private final View dialogView;
	private final LicenseManager manager;

	PromoCodeClickListener(View view, LicenseManager mgr) {
		this.dialogView = view;
		this.manager = mgr;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText licenseCode = (EditText) dialogView.findViewById(R.id.licensecode);
		
		if(!licenseCode.getText().toString().trim().equals(""))
			this.manager.submitLicenseCode(licenseCode.getText().toString().trim().toUpperCase());
		
		dialog.cancel();
	}
}
