/*
 * Shows and edits the signed-in user's profile: real name, sex, birthday, area and avatar. When
 * the activity is created, it starts a user-info fetch under a progress dialog. update() copies
 * the fetched result into the views once, then clears the task's code so later resumes keep the
 * user's edits. The save button validates the fields and sends them in a change-info task. The
 * avatar path chains request code 1 or 2 into crop request 3 and uploads the cropped JPEG. All
 * network calls share mwaitingDialog, which is shown before execute and dismissed and nulled in
 * the finished listener.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pocket.xdf.R;
import pocket.xdf.userInfo.PhoneActivity;
import pocket.xdf.userInfo.VerifyActivity;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class Profile1Fragment extends Fragment{
	View messageLayout;
	EditText editText1;
	TextView textView1;
	TextView textViewArea;
	ImageView imageView;
	/**
	 * Progress dialog of the network task that is running; each finished listener dismisses it and
	 * sets it back to null.
	 */
	ProgressDialog mwaitingDialog;
	/**
	 * Last cropped avatar bitmap taken from the crop result; pic below holds its JPEG bytes as
	 * sent to the upload task.
	 */
	Bitmap mBitmap;
	byte[] pic;
	CheckBox checkBox1;
	CheckBox checkBox2;
	/**
	 * Profile fetch run from onActivityCreated; update() reads its result fields only while mCode
	 * is 1.
	 */
	NetWork.NetWorkGetUserInfo mtask=new NetWork.NetWorkGetUserInfo();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout=inflater.inflate(R.layout.profileinfo1, container,false);
		return messageLayout;
	}
	 @Override
	 public void onActivityCreated (Bundle savedInstanceState){
	        super.onActivityCreated(savedInstanceState);
		 editText1=(EditText)messageLayout.findViewById(R.id.textview_edit_realname);
		 checkBox1=(CheckBox)messageLayout.findViewById(R.id.textview_checkbox_mail);
		 checkBox2=(CheckBox)messageLayout.findViewById(R.id.textview_checkbox_female);
	     editText1=(EditText)messageLayout.findViewById(R.id.textview_edit_realname);
	     textView1=(TextView)messageLayout.findViewById(R.id.textview_edit_dateofbirth);
	     textView1.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// The picker opens on today's date unless the field already holds a date; text
					// that fails to parse as yyyy-MM-dd is logged and the calendar stays on today.
					Calendar calendar = Calendar.getInstance();
				    String Birthday=textView1.getText().toString();
				    if(Birthday!=null&&Birthday.trim().length()>0){
				         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				         try {
				              calendar.setTime(sdf.parse(Birthday));
				          } catch (ParseException e) {
				                  e.printStackTrace();
				          }  
				    }
					new DatePickerDialog(v.getContext(),new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, so March arrives as 2 and is
							// written as 3; parts are not zero-padded, e.g. 1990, 2, 5 gives
							// 1990-3-5.
							textView1.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth));
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
				}

			});
	     textViewArea=(TextView)messageLayout.findViewById(R.id.textview_edit_locaiton);
	     textViewArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands this TextView to AreaSelectActivity through its static field before
					// starting it; the save handler later reads the province, city and area tags
					// from this same view.
					AreaSelectActivity.textView=textViewArea;
					Intent intent=new Intent(getActivity(),AreaSelectActivity.class);
					startActivity(intent);
				}
		 });
	    imageView=(ImageView)messageLayout.findViewById(R.id.spokenavater);
		messageLayout.findViewById(R.id.textview_face).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // Item index 0 is the camera option and 1 the photo album, matching the switch
				  // cases below.
				  final CharSequence[] items = {"拍照", "手机相册"};  
			      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
			      builder.setTitle("更换头像");  
			      builder.setItems(items, new DialogInterface.OnClickListener(){  
			  
			          @Override  
			          public void onClick(DialogInterface dialog, int item) {  
			              switch(item){  
			              case 0:  
			                  Intent intent1=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			                  // 存储照片文件
			                  intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));  
			                  // Request code 2: the camera writes to temp.jpg in external storage,
			                  // which onActivityResult reopens by the same path.
			                  startActivityForResult(intent1, 2);    
			                  break;  
			              case 1:  
			                  Intent intent=new Intent(Intent.ACTION_PICK, null);  
			                  intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			                  // Request code 1: the picked image's URI comes back as the result
			                  // intent's data.
			                  startActivityForResult(intent, 1);    
			                  break;  
			              }  
			          }  
			   
			      });  
			      AlertDialog alert = builder.create();  
			      alert.show();
			}
		});
	     // The dialog is shown before the fetch starts; on success the listener calls update() to
	     // fill the form, and on failure it only closes the dialog.
	     mwaitingDialog = ProgressDialog.show(getActivity()  , "", "请稍后..");
			mtask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					  mwaitingDialog.dismiss();
					  mwaitingDialog=null;  
					  if(task.mCode==1){
						  update();
					  }
				}
			});
			mtask.execute();
	    messageLayout.findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   // Each save builds a fresh change-info task; validation below stops at the
				   // first empty field with the same "fill in all details" toast, so no request is
				   // sent until name, sex, area and birthday are all set.
				   NetWork.NetWorkChangeUserInfo t=new NetWork.NetWorkChangeUserInfo(); 
				   t.Name=editText1.getText().toString();
					 if(t.Name.trim().length()==0){
						   Toast.makeText(getActivity(), "请填写完整信息", Toast.LENGTH_SHORT).show();
						   return; 
					 }
					 // Sex is 1 for the first checkbox and 2 for the second; with neither checked
					 // the save stops.
					 if(checkBox1.isChecked()==true){
						 t.Sex=1;
					 }
					 else{
						if(checkBox2.isChecked()==true){
							t.Sex=2;
						}
						else{
							Toast.makeText(getActivity(), "请填写完整信息", Toast.LENGTH_SHORT).show();
							   return; 
						}
					 }
					 if(textViewArea.getText().toString().trim().length()==0){
						 Toast.makeText(getActivity(), "请填写完整信息", Toast.LENGTH_SHORT).show();
						   return;
					 }
					 // The codes come from view tags, not the displayed text; update() sets them
					 // only when the fetched province is non-empty, and getTag returns null for a
					 // key never set.
					 t.Province=(String) textViewArea.getTag(R.id.tag_province);
					 t.City=(String) textViewArea.getTag(R.id.tag_city);
					 t.Area=(String) textViewArea.getTag(R.id.tag_area);
					 t.Birthday=textView1.getText().toString();
					 if(t.Birthday.trim().length()==0){
						 Toast.makeText(getActivity(), "请填写完整信息", Toast.LENGTH_SHORT).show();
						   return;
					 }
					  t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
								@Override
								public void onFinished(NetWork.NewWorkTask task) {
									mwaitingDialog.dismiss();
									mwaitingDialog=null;
									if(task.mCode==1){
										Toast.makeText(getActivity(),"修改资料成功",Toast.LENGTH_SHORT).show();
									}
									else{
										Toast.makeText(getActivity(), task.error, Toast.LENGTH_SHORT).show();
									}
								}
							});
							 // The listener is attached before execute, so the dialog shown here
							 // is closed when the task finishes; on failure the task's error text
							 // is shown as a toast.
							 mwaitingDialog = ProgressDialog.show(getActivity(),"", "请稍后..");
							 t.execute();	
			}
		});
	 }
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    
        switch (requestCode) {  
            case 1:  
                // 从相册获取  
                if (data != null) {  
                     startPhotoZoom(data.getData());  
                }  
                break;  
                  
            case 2:  
                // 调用相机拍照  
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");  
                // A camera writing to EXTRA_OUTPUT returns no data intent, so success is judged by
                // RESULT_OK and the existence of the temp file.
                if (resultCode == Activity.RESULT_OK && temp != null&&temp.exists()) {  
                    startPhotoZoom(Uri.fromFile(temp));  
                }  
                break;  
            case 3:  
                if (data != null) {  
                    setPicToView(data);  
                }  
                break;  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    }
    
    /** 
     * 裁剪图片方法实现 
     */  
    public  void startPhotoZoom(Uri uri) {  
           Intent intent = new Intent("com.android.camera.action.CROP");  
           intent.setDataAndType(uri, "image/*");  
           // 设置裁剪  
           intent.putExtra("crop", "true");  
           // aspectX aspectY 是宽高的比例  
           intent.putExtra("aspectX", 1);  
           intent.putExtra("aspectY", 1);  
           // outputX outputY 是裁剪图片宽高  
           intent.putExtra("outputX", 150);  
           intent.putExtra("outputY", 150);  
           // return-data asks the crop activity to put the cropped bitmap in the result extras
           // under "data", which setPicToView reads when request 3 returns.
           intent.putExtra("return-data", true);  
           startActivityForResult(intent, 3);  
    }  
      
    /** 
     * 保存裁剪之后的图片数据 
     */  
    private void setPicToView(Intent picdata) {  
           // With no extras nothing changes; otherwise the cropped bitmap is shown at once and
           // then uploaded, so the view updates before the server answers.
           Bundle extras = picdata.getExtras();  
           if (extras != null) {
               mBitmap= extras.getParcelable("data");  
               ByteArrayOutputStream baos = new ByteArrayOutputStream();  
               // JPEG at quality 100 produces the byte array passed to the face-change task as its
               // bitmap field.
               mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
               pic = baos.toByteArray();  
               // Half the bitmap width is passed as the rounding value, e.g. 75 for a
               // 150-pixel-wide crop.
               imageView.setImageBitmap(Utils.getRoundedBitmap(mBitmap, mBitmap.getWidth()/2)); 
               mwaitingDialog = ProgressDialog.show(getActivity(), "", "请稍后..");
   				NetWork.NetWorkChangeUserFace task=new NetWork.NetWorkChangeUserFace();
   				task.bitmap=pic;
   				task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
   					
   					@Override
   					public void onFinished(NetWork.NewWorkTask task) {
   						mwaitingDialog.dismiss();
   						mwaitingDialog=null;
   						if(task.mCode==1){
   						  Toast.makeText(getActivity(), "修改成功",Toast.LENGTH_SHORT).show();
   						}
   						else{
   							Toast.makeText(getActivity(), task.error,Toast.LENGTH_SHORT).show();
   						}
   					}
   				});
   				task.execute();
           }  
    }
    @Override
	public void onResume() {
		super.onResume();
         update();
    }
    private void update(){
    	// There are three states: a masked number with MobileStatus 0 shows a verify link, a
    	// masked number with any other status hides the link, and no number shows a bind link.
    	if(Utils.GetUserInfo().MobileHide!=null&&Utils.GetUserInfo().MobileHide.length()>0){
    		((TextView)messageLayout.findViewById(R.id.textview_phone)).setText(Utils.GetUserInfo().MobileHide);
    		if(Utils.GetUserInfo().MobileStatus==0){
    			((TextView)messageLayout.findViewById(R.id.textview_bind_phone)).setVisibility(View.VISIBLE);
    		    ((TextView)messageLayout.findViewById(R.id.textview_bind_phone)).setText("验证 >");
    		}
    		else{
    			((TextView)messageLayout.findViewById(R.id.textview_bind_phone)).setVisibility(View.INVISIBLE);
    		}
    	}
    	else{
    		((TextView)messageLayout.findViewById(R.id.textview_bind_phone)).setVisibility(View.VISIBLE);
    		((TextView)messageLayout.findViewById(R.id.textview_bind_phone)).setText("绑定 >");
    	}
    	// The click target uses the same test as above: with a number it opens verification with
    	// bSendSMS true, and without one it opens phone entry.
    	messageLayout.findViewById(R.id.textview_bind_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.GetUserInfo().MobileHide!=null&&Utils.GetUserInfo().MobileHide.length()>0){
		    		Intent intent=new Intent(getActivity(),VerifyActivity.class);
		    		intent.putExtra("bSendSMS", true);
		    		startActivity(intent);
		    	}
		    	else{
		    		Intent intent=new Intent(getActivity(),PhoneActivity.class);
		    		startActivity(intent);
		    	}
			}
		});
    	// The form is filled only after a fresh successful fetch; mCode is set to 0 at the end, so
    	// later resumes skip this block and keep what the user typed.
    	if(mtask!=null&&mtask.mCode==1){
    	   ((TextView)messageLayout.findViewById(R.id.textview_nickname)).setText(mtask.NickName);
    	   editText1.setText(mtask.Name);
    	   textView1.setText(mtask.Birthday);
    	   // Area codes are tagged only when the fetched province is non-empty, while the label is
    	   // always the joined province, city and area names.
    	   if(mtask.Province.trim().length()>0){
    		   textViewArea.setTag(R.id.tag_province,mtask.Province);
    		   textViewArea.setTag(R.id.tag_city,mtask.City);
    		   textViewArea.setTag(R.id.tag_area,mtask.Area);
    	   }
    	   textViewArea.setText(mtask.ProvinceName+mtask.CityName+mtask.AreaName);
    	   // The two checkboxes act as a pair: clicking one sets the other to its opposite, and a
    	   // Sex value other than 1 or 2 leaves both unchecked.
    	   checkBox1.setChecked(mtask.Sex==1?true:false);
    	   checkBox1.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					checkBox2.setChecked(checkBox1.isChecked()?false:true);
				}
    	   });
    	   checkBox2.setChecked(mtask.Sex==2?true:false);
    	   checkBox2.setOnClickListener(new View.OnClickListener() {
    		
    		   @Override
    		   public void onClick(View v) {
    			   checkBox1.setChecked(checkBox2.isChecked()?false:true);
    		   }
       	    });
    	   // The avatar is loaded from the stored user info's face field, not from the fetch task.
    	   GetRoundedImageTask.LoadImage(Utils.GetUserInfo().face, imageView, 0);
    	   mtask.mCode=0;
    	}
    }
}
