/*
 * Builds a type picker page by inflating a layout with two fixed buttons, then adding one button
 * per map in types, labelled with that map's "name" value. Every button reports one flat index to
 * the listener: 0 and 1 for the fixed buttons, and list position plus 2 for the added ones.
 * selectedIndex uses the same numbering and decides which button starts selected. The view is
 * built once in the constructor, refresh does nothing and isReady always returns true.
 */
package app.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldetec.android.sportshappy.R;

import java.util.List;
import java.util.Map;

public class PostTypeView implements TabPage{
	private List<Map<String,Object>> types;
	/**
	 * Flat index across the fixed and list buttons, so 3 means types.get(1).
	 */
	private int selectedIndex;
	
	private OnTypeSelectedListener listener;
	private Activity activity;
	private View rootView;
	private LayoutInflater inflater;
	
	public interface OnTypeSelectedListener{
		public void onTypeSelected(int index);
	}
	
	public PostTypeView(Activity _activity,
			List<Map<String,Object>> types,
			int selectedIndex,
			OnTypeSelectedListener listener){
		this.activity=_activity;
		this.inflater=activity.getLayoutInflater();
		this.listener=listener;
		this.types=types;
		this.selectedIndex=selectedIndex;
		// buildButtons must run first because it creates rootView, and buildItems adds its buttons
		// to a layout inside it.
		buildButtons();
		buildItems();
	}
	
	@SuppressLint("InflateParams")
	private void buildButtons(){
		rootView=activity.getLayoutInflater().inflate(R.layout.post_type_select, null);
		Button defaultBtn=(Button)rootView.findViewById(R.id.post_type_select_btn0);
		Button newsBtn=(Button)rootView.findViewById(R.id.post_type_select_btn1);
		
		// Any value other than 0 or 1 leaves both fixed buttons unselected, and the loop in
		// buildItems handles it instead.
		switch(selectedIndex){
		case 0:
			defaultBtn.setSelected(true);break;
		case 1:
			newsBtn.setSelected(true);break;
		}
		defaultBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A click only reports the index and does not change which button is selected; the
				// listener has to act on the choice.
				if(listener!=null)listener.onTypeSelected(0);
			}
		});
		newsBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener!=null)listener.onTypeSelected(1);
			}
		});
	}
	
	// indices 0 and 1 belong to the two fixed buttons, list items start after them
	private static final int OFFSET=2;
	@SuppressLint("InflateParams")
	private void buildItems(){
		LinearLayout buttonsView=(LinearLayout)rootView.findViewById(R.id.post_type_select_rootView);
		for(int i=0;i<types.size();i++){
			final Map<String,Object> item=types.get(i);
			Button btn=(Button)inflater.inflate(R.layout.item_post_type, null);
			// Each map needs a non-null "name" entry, or toString throws while the page is being
			// built.
			btn.setText(item.get("name").toString());
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each button spans the full width and
			// is as tall as its content.
			buttonsView.addView(btn, new ViewGroup.LayoutParams(-1,-2));
			final int index=i;
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(listener!=null)listener.onTypeSelected(index+OFFSET);
				}
			});
			// With selectedIndex 3 and OFFSET 2, the second list button (i == 1) starts selected;
			// with 0 or 1 the target is negative and no list button matches.
			if(i==selectedIndex-OFFSET)btn.setSelected(true);
		}
		
	}
	
	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void refresh() {
		
	}

}
