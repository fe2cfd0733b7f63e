package com.ems.masaajidalkuwait.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiSelectionAdapter;

import com.ems.masaajidalkuwait.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Spinner that lets the user pick several items in a dialog.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements
		DialogInterface.OnMultiChoiceClickListener {
	ArrayAdapter<String> displayAdapter;
	String[] items = null;
	boolean[] selected = null;
	OnItemSelectionListener selectionListener;
	AlertDialog dialog;
	MultiSelectionAdapter adapter;

	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		super.setAdapter(displayAdapter = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item));
	}

	/**
	 * Joins the checked items with ", " for the single entry shown in the spinner; gives an empty
	 * string when there are no items.
	 */
	private String joinSelectedItems() {
		StringBuilder sb = new StringBuilder();

		if (items != null) {
			boolean first = true;
			for (int i = 0; i < items.length; i++) {
				// selected always has the same length as items, since both setItems methods create
				// it from the new items.
				if (selected[i]) {
					if (first) {
						first = false;
					} else {
						sb.append(", ");
					}
					sb.append(items[i]);
				}
			}
		}

		return sb.toString();
	}
	/**
	 * dismisses the dialog and passes the selected items to the listener
	 *
	 * @param: View v
	 * @return: void
	 */
	private void onSelectClicked(View v) {
		dialog.dismiss();
		if (selectionListener!=null) {
			// Here the items are joined with the Arabic comma, unlike the ", " used for the
			// spinner text.
			String str="";
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					if (str.isEmpty()) {
						str += items[i];
					} else {
						str += "، " + items[i];
					}
				}
			}
			selectionListener.onItemsSelected(str);
		}
	}

	public void clearSelection() {
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				selected[i] = false;
			}
		}
		if (displayAdapter != null) {
			displayAdapter.clear();
			displayAdapter.add(joinSelectedItems());
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Drops the dialog so the next click builds a new one from the cleared selection.
		dialog = null;
	}

	public List<Integer> getSelectedIndicies() {
		List<Integer> ret = new LinkedList<Integer>();

		// Throws NullPointerException if setItems was never called.
		for (int i = 0; i < items.length; ++i) {
			if (selected[i]) {
				ret.add(i);
			}
		}

		return ret;
	}

	public String getSelectedItemsAsString() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (int i = 0; i < items.length; i++) {
			if (selected[i]) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}

	public List<String> getSelectedStrings() {
		List<String> selection = new LinkedList<String>();
		for (int i = 0; i < items.length; ++i) {
			if (selected[i]) {
				selection.add(items[i]);
			}
		}
		return selection;
	}

	/**
	 * OnMultiChoiceClickListener
	 * 
	 * @param: DialogInterface dialog, int which, boolean isChecked
	 * @return: void updates the selection state of the item
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Indices past the end throw instead of growing the array; a negative index fails on the
		// array access.
		if (selected != null && which < selected.length) {
			selected[which] = isChecked;

			// The spinner adapter always holds one entry, the joined selection, after a change.
			displayAdapter.clear();
			displayAdapter.add(joinSelectedItems());
		} else {
			throw new IllegalArgumentException(
					"Argument 'which' is out of bounds.");
		}
	}
	/**
	 * performClick
	 * 
	 * @param:
	 * @return: boolean builds the selection dialog once and shows it
	 */
	@Override
	public boolean performClick() {
		// The dialog is built once and reused, so items and selected at that moment are passed to
		// the adapter; setItems and clearSelection drop it, so it is built again from the new
		// arrays.
		if (dialog==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			View view = LayoutInflater.from(getContext()).inflate(R.layout.multi_choice_layout,null,false);
			builder.setView(view);
			adapter = new MultiSelectionAdapter(items, selected);
			view.findViewById(R.id.select).setOnClickListener(this::onSelectClicked);
			RecyclerView recyclerView= view.findViewById(R.id.recyclerViewMinut);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.setAdapter(adapter);
			DividerItemDecoration decoration=new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
			decoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_4));
			recyclerView.addItemDecoration(decoration);
			dialog=builder.create();
			// A transparent window background lets the layout's own background show through.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		}
		dialog.show();

		return true;
	}
	/**
	 * setItems(String[] items)
	 * @param: String[] items
	 * @return: void setItems
	 */
	public void setItems(String[] items) {
		this.items = items;
		selected = new boolean[items.length];
		// After setItems the spinner lists every item until a selection call replaces it with the
		// joined string.
		displayAdapter.clear();
		displayAdapter.addAll(this.items);
		Arrays.fill(selected, false);
		dialog = null;
	}
	/**
	 * setOnItemSelection
	 * @param: OnItemSelectionListener listener
	 * @return: void
	 */
	public void setOnItemSelection(OnItemSelectionListener listener) {
		this.selectionListener=listener;
	}
	/**
	 * setSelection
	 * @param: String[] selection
	 * @return: void for loops setting selection
	 */
	public void setSelection(String[] selection) {
		// Adds to the current selection without clearing it, and does not refresh the spinner
		// text.
		for (String cell : selection) {
			for (int j = 0; j < items.length; ++j) {
				// Every item equal to the string is selected, so duplicates in items are all
				// checked.
				if (items[j].equals(cell)) {
					selected[j] = true;
				}
			}
		}
	}
	/**
	 * setAdapter(SpinnerAdapter adapter)
	 * @param: SpinnerAdapter adapter
	 * @return: void always throws RuntimeException
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The spinner's display adapter is set through super in the constructor; any other adapter
		// would break the joined-text display.
		throw new RuntimeException(
				"setAdapter is not supported by MultiSelectSpinner.");
	}
	/**
	 * setSelection for loops
	 * @param: List<String> selection
	 * @return: void for loops setting selection
	 */
	public void setSelection(List<String> selection) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		for (String sel : selection) {
			for (int j = 0; j < items.length; ++j) {
				if (items[j].equals(sel)) {
					selected[j] = true;
				}
			}
		}
		displayAdapter.clear();
		displayAdapter.add(joinSelectedItems());
	}
	/**
	 * setItems
	 * @param: List<String> items
	 * @return: void setItems
	 */
	public void setItems(List<String> items) {
		this.items = items.toArray(new String[items.size()]);
		selected = new boolean[this.items.length];
		displayAdapter.clear();
		displayAdapter.addAll(this.items);
		Arrays.fill(selected, false);
		dialog = null;
	}
	/**
	 * setSelection(int index)
	 * @param: int index
	 * @return: void setSelection
	 */
	@Override
	public void setSelection(int index) {
		// Everything is cleared before the index is checked, so a bad index still leaves nothing
		// selected.
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		if (index >= 0 && index < selected.length) {
			selected[index] = true;
		} else {
			throw new IllegalArgumentException("Index " + index
					+ " is out of bounds.");
		}
		displayAdapter.clear();
		displayAdapter.add(joinSelectedItems());
	}
	/**
	 * setSelection(int[] selectedIndices)
	 * @param: int[] selectedIndices
	 * @return: void setSelection selected Index
	 */
	public void setSelection(int[] selectedIndices) {
		// Clears first; an out of range index throws midway and leaves the earlier valid indices
		// selected and the spinner text not refreshed.
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		for (int index : selectedIndices) {
			if (index >= 0 && index < selected.length) {
				selected[index] = true;
			} else {
				throw new IllegalArgumentException("Index " + index
						+ " is out of bounds.");
			}
		}

		displayAdapter.clear();
		displayAdapter.add(joinSelectedItems());
	}
	/**
	 * listener for the confirmed selection
	 */
	public interface OnItemSelectionListener {
		/**
		 * @param: String items selected items joined into one string
		 * @return: void
		 */
		void onItemsSelected(String items);
	}
}
