/*
 * Bridge object exposed to the sleep-info WebView page: the page calls getdata with a key and gets
 * back the matching localized sleep text from the fragment's resources.
 */
package com.alvanor.heart.fragment.main.home;

import android.webkit.JavascriptInterface;

import com.alvanor.heart.R;

public class DailySleepStatusFragment$DemoJavaScriptInterface
{
	final DailySleepStatusFragment fragment;
	
	DailySleepStatusFragment$DemoJavaScriptInterface(DailySleepStatusFragment fragment)
	{
		this.fragment=fragment;
	}

	@JavascriptInterface
	public String getdata(String name)
	{
		String text = null;

		// The keys title, content, formula and tip map to their own strings; unmatched keys fall
		// back to the formula-value string.
		switch (name)
		{
			case "title":
				text = fragment.getResources().getString(R.string.sleep_info_title);
				break;

			case "content":
				text = fragment.getResources().getString(R.string.sleep_info_content);
				break;

			case "formula":
				text = fragment.getResources().getString(R.string.sleep_info_formula);
				break;

			case "tip":
				text = fragment.getResources().getString(R.string.sleep_tip);
				break;

			default:
				text = fragment.getResources().getString(R.string.sleep_info_formulaValue);
				break;
		}

		return text;
	}
}
