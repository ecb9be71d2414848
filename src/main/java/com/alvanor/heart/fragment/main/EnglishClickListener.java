/*
 * Handles a tap on the English choice by closing the language dialog, labelling the language row,
 * and passing selection 1 with the three option texts to the fragment.
 */
package com.alvanor.heart.fragment.main;

import android.view.View;
import android.widget.TextView;

import com.alvanor.heart.R;

/**
 * English option of the language dialog, like ItalianClickListener with selection 1.
 */
class EnglishClickListener implements View.OnClickListener
{
	/**
	 * Views from the language dialog, kept only to pass on to setLanguageSelection.
	 */
	final SettingFragment fragment;
	final TextView firstText;
	final TextView secondText;
	final TextView thirdText;

	EnglishClickListener(SettingFragment fragment,TextView firstText,TextView secondText,TextView thirdText)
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
		fragment.changeLanguageText.setText(R.string.Language_english);
		fragment.setLanguageSelection(1, firstText, secondText, thirdText);
	}
}
