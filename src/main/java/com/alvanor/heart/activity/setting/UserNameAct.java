/*
 * Both exits go through finishWith, so the caller always gets a "name" extra. Save returns it with
 * RESULT_OK, back with RESULT_CANCELED.
 */
package com.alvanor.heart.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Edits the nickname given in the extra "from" and returns it as "name": the typed one on save,
 * the given one on back.
 */
@ELayout(Layout = R.layout.activity_user_name)
public class UserNameAct extends PELMENEXBaseAct implements View.OnClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backView;
	@EWidget(id = R.id.tvRight)
	private TextView saveView;
	@EWidget(id = R.id.etName)
	private EditText nameEdit;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		// A missing "from" extra leaves the field empty.
		nameEdit.setText(getIntent().getStringExtra("from"));
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}

	private void finishWith(int resultCode, String name) {
		setResult(resultCode, new Intent().putExtra("name", name));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back path returns the original name unchanged, so a caller reading "name" without
		// checking the result code keeps the old value.
		finishWith(Activity.RESULT_CANCELED, getIntent().getStringExtra("from"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvRight) {
			// Surrounding spaces are trimmed, and an empty result is still returned with
			// RESULT_OK.
			finishWith(Activity.RESULT_OK, nameEdit.getText().toString().trim());
		} else {
			// The back icon takes the same path as the system back key.
			onBackPressed();
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
