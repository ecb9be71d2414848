/*
 * Offers a list of numeric targets for one of three measures and returns the chosen number to the
 * caller. The measure comes from the "key" intent extra, or from saved state after recreation.
 * setupContent uses it to set the title and fill numberValues before the adapter is attached.
 * Tapping a row returns its integer under "key" with RESULT_OK. Only the measure is saved, and the
 * list is rebuilt from it.
 */
package com.alvanor.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;

import java.util.ArrayList;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_sport_type)
public class SportTypeNumAct extends PELMENEXBaseAct implements View.OnClickListener,
    AdapterView.OnItemClickListener{
	
  /**
   * The value type of the "key" extra that the caller sends to choose what the list counts.
   */
  public enum SportNumType {
	SPORT_NUM_TIME,SPORT_NUM_COUNT,SPORT_NUM_STEPS;
  }

  @EWidget(id = R.id.goBack)
  private ImageView goBackButton;
  @EWidget(id = R.id.title)
  private TextView titleText;
  @EWidget(id = R.id.listView)
  private ListView listView;
  private BaseAdapter adapter;
  
  ArrayList<Integer> numberValues = null;
  SportNumType numType = SportNumType.SPORT_NUM_STEPS;
  
  
  @Override
  public void handNotification(INotification note) {
    
  }

  @Override
  public void initView(View view, Bundle savedInstanceState) {
  
    if(savedInstanceState!=null){
      numType =(SportNumType) savedInstanceState.getSerializable("key");
  
    }else{
      Intent intent =getIntent();
      // With no extra, numType becomes null, no branch in setupContent matches, and the list stays
      // empty with the layout's default title.
      numType = (SportNumType) intent.getSerializableExtra("key");
    }
    
    setupContent();
  }
  
  private void setupContent(){
        
        goBackButton.setOnClickListener(this);
        numberValues = new ArrayList<Integer>();
        if(numType==SportNumType.SPORT_NUM_STEPS){
          titleText.setText(R.string.tv_sport_step);
          fillStepValues();
        }
        else  if(numType==SportNumType.SPORT_NUM_COUNT){
          titleText.setText(R.string.tv_sport_count);
          fillCountValues();
        }
        else  if(numType==SportNumType.SPORT_NUM_TIME){
          titleText.setText(R.string.tv_sport_time);
          // Time targets reuse the count list, so both offer the same 10 to 470 values.
          fillCountValues();
        }  
        
       
        adapter = new NumberAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

  }
  
  private void fillCountValues(){
    // 10 up to 470 in steps of 10, giving 47 values.
    for(int i=10;i<480;i+=10)
      numberValues.add(i);
  }
  
  private void fillStepValues(){
    // 2000 up to 99000 in steps of 1000, giving 98 values.
    for(int i=2000;i<100000;i+=1000)
      numberValues.add(i);
  }
  
 
  @Override
  public String[] listNotificationInterests() {
    return new String[] {};
  }
  @Override
  public void onClick(View v) {
    switch(v.getId()){
    case R.id.goBack:
      finish();
      break;
    default:
      break;
    }
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    if(numberValues!=null){
      // A position outside the list returns nothing and keeps the screen open.
      if(position >= 0&&position<numberValues.size()){
        int value = numberValues.get(position);
        Intent intent = new Intent();
        intent.putExtra("key", value);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the measure is saved, because the value list follows from it in setupContent.
    outState.putSerializable("key", numType);
  }

}
