/*
 * Composes a post or a comment. onCreate reads the intent extras title, type and weiboid. A tap on
 * the picture picks an image from the gallery, and onActivityResult keeps its bytes in pic. send
 * builds the matching NetWork task and waits for it behind a progress dialog. mWaitingDialog also
 * serves as the in-flight flag between send and the finish callback.
 */
package pocket.xdf.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/**
 * Posts a joke, with a picture if one is picked. Opened with type "DISCUS" and a weiboid it posts
 * a comment on that post instead, and result 1 tells the caller a comment was posted.
 */
public class SNSPublishActivity extends Activity {

	EditText snsinput;
	ImageView snsImg;
	/**
	 * The bytes of the picked picture, or null until one is read. While it is null the post goes
	 * out as a plain form.
	 */
	byte[] pic;
	boolean bComment;
	ProgressDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snspublish);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getStringExtra("title") != null)
			((TextView) findViewById(R.id.nav_title)).setText(getIntent().getStringExtra("title"));
		bComment = "DISCUS".equals(getIntent().getStringExtra("type"));
		snsinput = (EditText) findViewById(R.id.snsinput);
		snsImg = (ImageView) findViewById(R.id.snsImg);
		// Comments have no picture, so the picker is hidden and pic stays null.
		if (bComment)
			snsImg.setVisibility(View.GONE);
		snsImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 is the only one that onActivityResult accepts.
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		String content = snsinput.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// A dialog that is still showing means a request is running, so a second tap does nothing.
		if (mWaitingDialog != null)
			return;
		NetWork.NewWorkTask mTask;
		if (bComment) {
			NetWork.NetWorkCommentWeibo t = new NetWork.NetWorkCommentWeibo();
			// Without a weiboid extra, the id sent is 0.
			t.weiboID = getIntent().getLongExtra("weiboid", 0);
			t.content = content;
			mTask = t;
		} else {
			NetWork.NetWorkPublishWeibo t = new NetWork.NetWorkPublishWeibo();
			t.content = content;
			t.pic = pic;
			mTask = t;
		}
		mWaitingDialog = ProgressDialog.show(this, "", "发送中..");
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			public void onFinished(NetWork.NewWorkTask task) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
				// Only code 1 counts as success. On any other code the screen stays open and keeps
				// the text for another try.
				if (task.mCode == 1) {
					Toast.makeText(SNSPublishActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					// A posted joke finishes with the default result, so only the caller of a
					// comment sees 1.
					if (bComment)
						setResult(1);
					finish();
				} else {
					Toast.makeText(SNSPublishActivity.this, task.error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent keeps the previous picture.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				// The whole picture is read into memory. If reading fails, pic keeps its old
				// value; if only decoding fails, the new bytes are kept but no preview is shown.
				pic = Utils.readStream(getContentResolver().openInputStream(data.getData()));
				snsImg.setImageBitmap(Utils.getPicFromBytes(pic, null));
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
