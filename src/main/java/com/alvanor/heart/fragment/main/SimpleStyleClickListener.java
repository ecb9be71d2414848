/*
 * Handles a tap on the simple-style choice by closing the language dialog, labelling the language
 * row, and passing selection 2 with the three option texts to the fragment.
 */
package com.alvanor.heart.fragment.main;

import android.view.View;
import android.widget.TextView;

import com.alvanor.heart.R;

/**
 * Simple-style option of the language dialog, like ItalianClickListener with selection 2.
 */
class SimpleStyleClickListener implements View.OnClickListener
{
	/**
	 * Views from the language dialog, kept only to pass on to setLanguageSelection.
	 */
	final SettingFragment fragment;
	final TextView firstText;
	final TextView secondText;
	final TextView thirdText;

	SimpleStyleClickListener(SettingFragment fragment,TextView firstText,TextView secondText,TextView thirdText)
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
		fragment.changeLanguageText.setText(R.string.simplestyle);
		fragment.setLanguageSelection(2, firstText, secondText, thirdText);
	}
}
