/*
 * Click handler for the Italian option of the settings fragment's language dialog: it closes the
 * dialog, shows the Italian label, then passes selection index 3 and the three option texts to the
 * fragment's language-selection routine.
 */
package com.alvanor.heart.fragment.main;

import android.view.View;
import android.widget.TextView;

import com.alvanor.heart.R;

class ItalianClickListener implements View.OnClickListener
{
	final SettingFragment fragment;
	final TextView firstText;
	final TextView thirdText;
	final TextView secondText;
	
	ItalianClickListener(SettingFragment fragment,TextView firstText,TextView secondText,TextView thirdText)
	{
		this.fragment=fragment;
		this.firstText=firstText;
		this.secondText=secondText;
		this.thirdText=thirdText;
	}

	@Override
	public void onClick(View view)
	{
		fragment.dismissDialog(fragment.languageDialog);
        fragment.changeLanguageText.setText(R.string.Italian);
        fragment.setLanguageSelection(3, firstText, secondText, thirdText);
	}
}
