/*
 * Bridge object the help dialog's WebView reaches as "djsi"; getdata maps a key to one of the
 * fragment's localized sleep tip strings.
 */
package com.alvanor.heart.fragment.main.home;

import android.webkit.JavascriptInterface;

import com.alvanor.heart.R;

public class WeeklySleepStatusFragment$DemoJavaScriptInterface
{
  final WeeklySleepStatusFragment fragment;

  /** Instantiate the interface and set the fragment */
  WeeklySleepStatusFragment$DemoJavaScriptInterface(WeeklySleepStatusFragment fragment)
  {
	  this.fragment = fragment;
  }
  
  /**
   * Keys match exactly and case-sensitively: "title", "tip", "one", "twe" and "three" pick their
   * strings, any other key returns the fourth tip, and a null key throws.
   */
  @JavascriptInterface
  public String getdata(String key) {
	  if(key.equals("title")){
		 return  fragment.getResources().getString(R.string.sleep_detail_tip_title);
	  }else if(key.equals("tip")){
		 return  fragment.getResources().getString(R.string.sleep_tip);
	  }
	  else if(key.equals("one")){
		return  fragment.getString(R.string.sleep_detail_tip_one);
	  }
	  else if(key.equals("twe")){
		return  fragment.getString(R.string.sleep_detail_tip_twe);
	  }
	  else if(key.equals("three")){
		return  fragment.getString(R.string.sleep_detail_tip_three);
	  }
	  else {
		return  fragment.getString(R.string.sleep_detail_tip_four);
	  }
  }
		  

}
