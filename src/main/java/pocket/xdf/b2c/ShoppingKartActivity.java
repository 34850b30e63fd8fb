/*
 * Shows the shared cart held in Utils.shoppingCars, with Utils.shoppingCarsSelect as a parallel
 * list of check flags at the same indexes. reloadData runs on every resume: it rebuilds the
 * adapter rows from both lists, then changeText recomputes the selected total and count and
 * toggles the empty-cart prompt. Tapping a row opens CourseDetailActivity for that cart entry. The
 * checkout label copies the selected entries into EditOrderActivity.enrollClassInfos and opens
 * that screen, or shows a LoginDialog when there is no logged-in user. The back key switches the
 * tab host to its first tab instead of closing.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.TabBarActivity;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.Utils;

public class ShoppingKartActivity extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.shoppingkart);
    	
    	MobclickAgent.onEvent(this, "ShoppingCart");

        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
    	
    	textViewPrice = (TextView)findViewById(R.id.textViewPrice);
    	textViewCount = (TextView)findViewById(R.id.textViewCount);
    	
    	listView = (ListView) findViewById(R.id.goodslist);
        
        // The "check" value that reloadData puts in each row is not in the from/to arrays passed
        // here.
        simpleAdapter = new ShoppingCartAdapter(this, mDatas, R.layout.b2c_shoppingkartcell,
                new String[]{"textView_coursename", "textView_courseno", "textView_price"}, 
                new int[]{R.id.textView_coursename, R.id.textView_courseno, R.id.textView_price}
                );
        
        listView.setAdapter(simpleAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(ShoppingKartActivity.this, CourseDetailActivity.class);
				// The row position equals the cart index, because reloadData adds one row per cart
				// entry in order.
				CourseDetailActivity.enrollClassInfo = Utils.shoppingCars.get(arg2);
				ShoppingKartActivity.this.startActivity(intent);
			}
		});
        
        findViewById(R.id.bt_ongomainpage).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingKartActivity.this, CourseActivity.class);
				startActivity(intent);
			}
		});
        
        // The count label also acts as the checkout button.
        textViewCount.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (Utils.GetUserInfo() != null) {
					// The target list is cleared first so only the current selection is passed on.
					// For example, with three items flagged true, false, true, entries 0 and 2 are
					// copied.
					EditOrderActivity.enrollClassInfos.clear();
					for (int i=0; i<Utils.shoppingCars.size(); ++i) {
						if (Utils.shoppingCarsSelect.get(i)) {
							Utils.EnrollClassInfo enrollClassInfo = Utils.shoppingCars.get(i);
							EditOrderActivity.enrollClassInfos.add(enrollClassInfo);
						}
					}
					// When nothing is selected, the activity stays here and shows a prompt instead
					// of opening an empty order.
					if (EditOrderActivity.enrollClassInfos.size() == 0) {
						Toast.makeText(ShoppingKartActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
					}
					else {
						Intent intent = new Intent(ShoppingKartActivity.this, EditOrderActivity.class);
						ShoppingKartActivity.this.startActivity(intent);
					}
				}
				else {
					LoginDialog dlg = new LoginDialog(ShoppingKartActivity.this);
					dlg.show();
				}
			}
		});
    }
    
 
	TextView textViewPrice;
	TextView textViewCount;
    ListView listView;
    ShoppingCartAdapter simpleAdapter;
    ArrayList < Map <String,Object>> mDatas = new ArrayList<Map<String,Object>>();
    
    
    public void changeText() {
		// Only selected entries are summed. For example, two selected items priced 100 and 50.5
		// show "￥150.5"; float concatenation applies no fixed number of decimals.
		float fTotal = 0;
		int c = 0;
		for (int i=0; i<Utils.shoppingCars.size(); ++i) {
			if (Utils.shoppingCarsSelect.get(i)) {
				Utils.EnrollClassInfo enrollClassInfo = Utils.shoppingCars.get(i);
				c += 1;
				fTotal += enrollClassInfo.price;
			}
		}
		textViewPrice.setText("￥" + fTotal);
		textViewCount.setText("结算(" + c + ")");
		
		// Show the empty-cart hint only when the cart has no items
		c = Utils.shoppingCars.size();
		if (c > 0) {
			findViewById(R.id.imageViewGoicon).setVisibility(View.INVISIBLE);
			findViewById(R.id.bt_ongomainpage).setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.imageViewGoicon).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_ongomainpage).setVisibility(View.VISIBLE);
		}
	}
    
    
    @Override
	protected void onResume() {
		super.onResume();
		reloadData();
	}
    
	public void reloadData() {
    	mDatas.clear();
    	for (int i=0; i<Utils.shoppingCars.size(); ++i) {
    		Utils.EnrollClassInfo ci = Utils.shoppingCars.get(i);
    		  HashMap <String,Object> map = new HashMap<String,Object>();
    		  map.put("textView_coursename", ci.name);
   		  	  map.put("textView_courseno", "班号：" +  ci.classCode);
   		  	  map.put("textView_price", "￥" + ci.price);
   		  	  // Reads the flag at the same index, so shoppingCarsSelect must be at least as long
   		  	  // as shoppingCars or get(i) throws.
   		  	  map.put("check", Utils.shoppingCarsSelect.get(i));
   		  	  mDatas.add(map);
    	}
    	// The rows are refreshed before changeText, so the totals describe the list just built.
    	simpleAdapter.notifyDataSetChanged();
    	changeText();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is intercepted; repeat events from holding the key fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
        	TabBarActivity.m_tabHost.setCurrentTab(0);
            return true; 
        } 
        return super.onKeyDown(keyCode, event);
    }
}
