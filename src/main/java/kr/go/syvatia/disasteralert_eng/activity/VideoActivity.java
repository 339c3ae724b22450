package kr.go.syvatia.disasteralert_eng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import app.common.LayoutResIds;
import app.common.StyleRes;
import app.common.ViewResIds;

/**
 * Plays the URL passed in the "URL" extra and shows a progress dialog until the buffer is full or
 * the video plays.
 */
public class VideoActivity extends Activity {

    final int PROGRESSBAR_DIALOG = 0;
    final int FILL_UP_BUFFER_MSG = 0;
    final int DELAY_MS = 300;
	private VideoView videoView;
    // Polls the buffer until it is full or the video plays, then hides the progress dialog
    private Handler pollHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == FILL_UP_BUFFER_MSG) {
                // The dialog is dismissed at 100 percent or once playback runs; a stream may never
                // report a full buffer. Otherwise the check is re-posted after DELAY_MS (300 ms).
                if(videoView.getBufferPercentage() == 100 || videoView.isPlaying()) {
                    dismissDialog(PROGRESSBAR_DIALOG);
                }
                else {
                    pollHandler.sendEmptyMessageDelayed(FILL_UP_BUFFER_MSG, DELAY_MS);
                }
            }
            return false;
        }
    });

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_video);

		String url = getIntent().getStringExtra("URL");
		videoView = (VideoView) findViewById(ViewResIds.videoView);

		MediaController mController = new MediaController(this);
		videoView.setMediaController(mController);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		ImageButton close = (ImageButton) findViewById(ViewResIds.closeBtn);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        showDialog(PROGRESSBAR_DIALOG);
        // The first buffer check runs 300 ms after the dialog appears.
        pollHandler.sendEmptyMessageDelayed(FILL_UP_BUFFER_MSG, DELAY_MS);
	}

    @Override
    public void onDestroy() {
        // Removes pending polls so the handler cannot touch videoView or the dialog after destroy.
        pollHandler.removeMessages(FILL_UP_BUFFER_MSG);

        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if(id == PROGRESSBAR_DIALOG) {
            Dialog dialog = new Dialog(this, StyleRes.ProgressDialog);
            dialog.setContentView(LayoutResIds.progressbar);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
}
