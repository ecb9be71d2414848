/*
 * Sends the typed feedback through the system share chooser, with a fixed subject, as plain text.
 */
package com.alvanor.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/** Takes the user's feedback and offers it to a sending app. */
@ELayout(Layout = R.layout.activity_feedback)
public class FeedBackAct extends PELMENEXBaseAct implements View.OnClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backView;
	@EWidget(id = R.id.etFeedback)
	private EditText feedbackEdit;
	@EWidget(id = R.id.btnSend)
	private Button sendButton;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the send button builds the chooser; the back icon goes straight to finish.
		if (v.getId() == R.id.btnSend) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.h8_feedback));
			// The text goes out as typed, even if it is empty.
			intent.putExtra(Intent.EXTRA_TEXT, feedbackEdit.getText().toString());
			startActivity(Intent.createChooser(intent, getString(R.string.h8_send)));
		}
		// Runs for both buttons, so this screen closes as soon as the chooser has been started.
		finish();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
