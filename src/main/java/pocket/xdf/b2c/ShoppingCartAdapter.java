/*
 * Binds the cart rows. ButtonAdapter reports a click on a row's check box or delete image together
 * with the row position. This adapter edits the shared Utils cart lists at that position and then
 * asks the screen to rebuild. Both lists must stay the same length and in the same order, because
 * one position indexes both.
 */
package pocket.xdf.b2c;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.ButtonAdapter;
import pocket.xdf.utility.Utils;

/**
 * Cart rows: the check box selects the item in Utils.shoppingCarsSelect, the delete button removes
 * it from both cart lists, and either way the screen reloads its rows and total.
 */
public class ShoppingCartAdapter extends ButtonAdapter {

	public ShoppingCartAdapter(final ShoppingKartActivity activity,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(activity, data, resource, from, to);
		addButton(R.id.checkBox);
		addButton(R.id.imageViewdel);
		setOnItemButtonClickListener(new OnItemButtonClickListener() {
			public void onItemButtonClick(int id, int postion) {
				if (id == R.id.checkBox) {
					// Toggles the selection by index, so Utils.shoppingCarsSelect must hold one
					// Boolean per cart item.
					Utils.shoppingCarsSelect.set(postion, !Utils.shoppingCarsSelect.get(postion));
				} else {
					// Both lists lose the same index, which keeps each item paired with its
					// selection. Removing from only one list would shift every later selection
					// onto the wrong item.
					Utils.shoppingCars.remove(postion);
					Utils.shoppingCarsSelect.remove(postion);
				}
				activity.reloadData();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The box is set from the row's "check" value on every bind, because reused views would
		// otherwise keep another row's state; "check" must be a non-null Boolean.
		View view = super.getView(position, convertView, parent);
		((CheckBox) view.findViewById(R.id.checkBox)).setChecked((Boolean) ((Map<?, ?>) getItem(position)).get("check"));
		return view;
	}
}
