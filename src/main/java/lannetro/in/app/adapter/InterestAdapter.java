/*
 * Shows a list of interests as checkboxes, each labelled with the item's name and ticked from its
 * selected flag. A checkbox tap writes its new state back into the model, so the static list
 * always holds the current choices for other code to read.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import lannetro.in.app.R;
import lannetro.in.app.model.InterstModel;

public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.MyHolder> {
	Context context;
	/**
	 * Static, so it is shared by every instance; each new adapter replaces it with its own list.
	 */
	public static ArrayList<InterstModel> interstModelArrayList;

	 public InterestAdapter(Context context, ArrayList<InterstModel> a_interstModelArrayList) {
		 this.context=context;
		 interstModelArrayList=a_interstModelArrayList;
	}

	public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		TextView tvName;
		CheckBox cbCheck;
		
		public MyHolder(View view) {
			super(view);
			tvName=(TextView)itemView.findViewById(R.id.code);
			cbCheck=(CheckBox)itemView.findViewById(R.id.checkBox1);
			tvName.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			
		}
		
	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_item_row, parent, false);
		return new MyHolder(view);
		
	}

	@Override
	public void onBindViewHolder(final MyHolder holder, final int position) {

		 holder.cbCheck.setText(interstModelArrayList.get(position).getName());
	      holder.cbCheck.setChecked(interstModelArrayList.get(position).isSelected());
	      
	    // A new listener is set on every bind, so a recycled holder updates the item at its latest
	    // bound position rather than at a position from an earlier bind.
	    holder.cbCheck.setOnClickListener(new View.OnClickListener() {
			
		    @Override
		    public void onClick(View v) {
		         InterstModel interstModel = interstModelArrayList.get(position);
		         interstModel.setSelected(holder.cbCheck.isChecked());
					       
					}
		        });	
	}

	@Override
	public int getItemCount() {
		return interstModelArrayList.size();
	}
	

}
