/*
 * Lists past redemptions as rows showing the offer reference, brand name, redeemed-on date,
 * valid-till date and code. Tapping a row starts RedamptionDetailsActivity with that record's
 * fields as intent extras. Like the brownies adapter, the constructor reverses the caller's list
 * in place before anything is shown.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import lannetro.in.app.R;
import lannetro.in.app.activity.RedamptionDetailsActivity;
import lannetro.in.app.model.RadeemsHistoryModel;

public class RadeemHistoryAdapter extends RecyclerView.Adapter<RadeemHistoryAdapter.MyHolder> {
    Context context;
    ArrayList<RadeemsHistoryModel> radeemsHistoryModelArrayList;

    public RadeemHistoryAdapter(Context context, ArrayList<RadeemsHistoryModel> radeemsHistoryModelArrayList) {
        this.context=context;
        this.radeemsHistoryModelArrayList=radeemsHistoryModelArrayList;
        // The reversal changes the caller's list object too; for example, records [A, B, C] appear
        // as C, B, A.
        Collections.reverse(this.radeemsHistoryModelArrayList);
    }

    @Override
    public RadeemHistoryAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(  R.layout.myredeems_item_row, parent, false);
       return  new RadeemHistoryAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // The row's "Offer Ref" text comes from the history voucher id. The same value is sent as
        // the RedamptionId extra on click.
        holder.tvHisOfferRef.setText("Offer Ref : "+radeemsHistoryModelArrayList.get(position).getHisVoucherId());
        holder.tvHisBrandName.setText(radeemsHistoryModelArrayList.get(position).getHisVoucherBrandName());
        holder.tvHisRedeemOnadte.setText("Redeemed On : "+radeemsHistoryModelArrayList.get(position).getHisVoucherRedeemdOndate());
        holder.tvHisExpdate.setText("Offer Valid till : "+radeemsHistoryModelArrayList.get(position).getHisVoucherExpdate());
        holder.tvHisCode.setText(radeemsHistoryModelArrayList.get(position).getHisvoucherCode());
    }

    @Override
    public int getItemCount() {
        return radeemsHistoryModelArrayList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvHisOfferRef;
        TextView tvHisBrandName;
        TextView tvHisRedeemOnadte;
        TextView tvHisExpdate;
        TextView tvHisCode;

        public MyHolder(View itemView) {
            super(itemView);

            tvHisOfferRef = (TextView)itemView.findViewById(R.id.his_offerref);
            tvHisBrandName = (TextView)itemView.findViewById(R.id.his_brandname);
            tvHisRedeemOnadte = (TextView)itemView.findViewById(R.id.his_redeemedondate);
            tvHisExpdate = (TextView)itemView.findViewById(R.id.his_expdate);
            tvHisCode = (TextView)itemView.findViewById(R.id.his_redeedcode);
            // Making the whole row clickable sends every tap to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The context given to the constructor starts the activity. Extra keys must match
            // those read by RedamptionDetailsActivity.
            Intent intent = new Intent(context,RedamptionDetailsActivity.class);
            intent.putExtra("RedamptionId",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisVoucherId());
            intent.putExtra("RedamptionTitle",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisVoucherBrandName());
            // getHisDescription is sent twice, under both RedamptionDescription and
            // RedamptionDetails, so either key gives the same text.
            intent.putExtra("RedamptionDescription",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisDescription());
            intent.putExtra("RedamptionDate",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisVoucherRedeemdOndate());
            intent.putExtra("RedamptionExpdate",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisVoucherExpdate());
            intent.putExtra("Redamptioncode",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisvoucherCode());
            intent.putExtra("RedamptionDetails",radeemsHistoryModelArrayList.get(getAdapterPosition()).getHisDescription());
            context.startActivity(intent);
        }
    }
}
