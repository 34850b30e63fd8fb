/*
 * Full-screen translucent overlay that records microphone audio while it is shown. Show makes it
 * visible and starts a MediaRecorder writing to path, which the caller must set beforehand; Hide,
 * also run by the centered button, stops and releases the recorder and then hides the overlay.
 * While recording, a Handler re-runs updateMicStatus every 300 ms to swap the microphone image
 * according to the latest peak amplitude. That loop ends by itself once mRecorder is null.
 */
package pocket.xdf.spoken;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import pocket.xdf.R;

public class RecordCoverView extends RelativeLayout {

    Button buttonDone;
    ImageView imageViewMicStatus;
    /**
     * Non-null only between a successful start and the next stop; updateMicStatus and
     * stopRecording both key off this.
     */
    private MediaRecorder mRecorder;
    String path;
    // Timer 
    private final Handler mHandler = new Handler();
    /**
     * Posted to mHandler, which is bound to the thread that built the view, so the level image is
     * always changed on that thread.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    public RecordCoverView(Context context) {
        super(context);
        initView();
    }

    public RecordCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Black with an alpha of 0x99, so the screen underneath shows through dimmed.
        this.setBackgroundColor(Color.parseColor("#99000000"));
        // The button gets id 1 and the image gets id 2; the image's ABOVE rule needs the button's
        // id to place it.
        int viewID = 1;

        buttonDone = new Button(getContext());
        buttonDone.setId(viewID++);
        buttonDone.setText("完成");
        buttonDone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonDone.setTextColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        buttonDone.setBackgroundResource(R.drawable.a_kouyuketang_luyin_button_down2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(buttonDone, layoutParams);
        buttonDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Hide();
            }
        });

        imageViewMicStatus = new ImageView(getContext());
        imageViewMicStatus.setId(viewID++);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageViewMicStatus.setBackgroundResource(R.drawable.a_kouyuketang_luyin_icon0);
        layoutParams2.addRule(RelativeLayout.ABOVE, buttonDone.getId());
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(imageViewMicStatus, layoutParams2);

        // swallow touches so the views underneath stay inactive while recording
        this.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * path must already be set, since startRecording passes it straight to setOutputFile.
     */
    public void Show() {
        this.setVisibility(VISIBLE);
        startRecording();
    }

    public void Hide() {
        // stopRecording also clears mRecorder, which ends the level timer at its next tick.
        stopRecording();
        this.setVisibility(INVISIBLE);
    }

    /**
     * A fresh recorder is built on each call; MediaRecorder needs the source, then the output
     * format, then the file and encoder, all before prepare.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // A failure in prepare or start releases the recorder and clears mRecorder, so the level
        // timer below does not start and Hide has nothing to stop.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
        // start timer
        updateMicStatus();
    }

    private void stopRecording() {
        // Null check makes this a no-op when nothing was started, for example Hide before Show or
        // after a failed start.
        if (mRecorder != null) {
            // stop throws when no audio has been recorded yet (done tapped at once); the recorder
            // is released all the same.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void updateMicStatus() {
        if (mRecorder != null) {
            // getMaxAmplitude returns an int, so the product and the division are integer math and
            // ratio is a whole number; an amplitude of 20000 gives 200000 / 32768 = 6, which is
            // below 7.5 and picks icon2.
            float ratio = mRecorder.getMaxAmplitude() * 10 / 32768;
            // A ratio of 10 or more matches no branch and keeps the current image.
            if (ratio < 2.5)
                imageViewMicStatus.setBackgroundResource(R.drawable.a_kouyuketang_luyin_icon0);
            else if (ratio < 5.0f)
                imageViewMicStatus.setBackgroundResource(R.drawable.a_kouyuketang_luyin_icon1);
            else if (ratio < 7.5)
                imageViewMicStatus.setBackgroundResource(R.drawable.a_kouyuketang_luyin_icon2);
            else if (ratio < 10.0f)
                imageViewMicStatus.setBackgroundResource(R.drawable.a_kouyuketang_luyin_icon3);

            // Re-posts itself only while recording, so the 300 ms loop stops on its first tick
            // after stopRecording clears mRecorder.
            mHandler.postDelayed(mUpdateMicStatusTimer, 300);
        }
    }
}
