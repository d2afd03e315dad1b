/*
 * Shows VoucherModel entries as view_more_rowitem rows, each carrying a status label as well as
 * name, points, offer reference and image. Binding picks one of three looks: sold out (overlay,
 * blank label), status "1" (Not Used, light green) or any other status (Used, gray-black). Taps
 * run the same ordered checks as the redeem list, with no connectivity test first. Each refusal
 * shows a voucher message through CommonData, and a voucher that passes all checks opens
 * VoucherdetailsActivity with its fields as extras.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.VoucherdetailsActivity;
import lannetro.in.app.model.VoucherModel;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.MyHolder> {
    private Context context;
    /**
     * Held by reference, so changes made by the caller show only after the adapter is notified.
     */
    private ArrayList<VoucherModel> voucherArraylist;
    CommonData commonData=new CommonData();
    public VoucherAdapter(Context context, ArrayList<VoucherModel> voucherArraylist) {
        this.context = context;
        this.voucherArraylist = voucherArraylist;
    }

    @Override
    public MyHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_rowitem,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder( MyHolder holder, int position) {
        holder.tvVoucherName.setText(voucherArraylist.get(position).getVoucherName());
        holder.tvVoucherPoints.setText(voucherArraylist.get(position).getVoucherPoints());
        holder.tvVoucherId.setText("Offer Ref : "+voucherArraylist.get(position).getVoucherSeriousNumber());
        // Both counts must parse as integers; a difference of exactly zero, such as stock 5 and
        // used 5, makes the row sold out whatever its status.
        if (Integer.parseInt(voucherArraylist.get(position).getVoucherStock()) - Integer.parseInt(voucherArraylist.get(position).getVoucherUsed()) == 0){
            // A single space blanks the label, so a sold-out row shows neither Used nor Not Used.
            holder.tvVoucherStatus.setText(" ");
            holder.frameWaterMark.setForeground(context.getResources().getDrawable(R.drawable.ic_soldout));
        } else if (voucherArraylist.get(position).getVoucherStatus().equals("1")){
            // The overlay is cleared on every non-sold-out row because a recycled view may still
            // carry one from an earlier item.
            holder.frameWaterMark.setForeground(null);
            holder.tvVoucherStatus.setText("Not Used");
            holder.tvVoucherStatus.setTextColor(context.getResources().getColor(R.color.lightgreen));
        }
        else {
            holder.frameWaterMark.setForeground(null);
            holder.tvVoucherStatus.setText("Used");
            holder.tvVoucherStatus.setTextColor(context.getResources().getColor(R.color.grayblack));
        }

        Glide.with(context).load(voucherArraylist.get(position).getVoucherImage()).placeholder(R.drawable.ic_noimage).error(R.drawable.ic_noimage)
                .into(holder.ivVoucherImage);
    }

    @Override
    public int getItemCount() {
        return voucherArraylist.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvVoucherName,tvVoucherPoints,tvVoucherStatus;
        ImageView ivVoucherImage;
        TextView tvVoucherId;
        FrameLayout frameWaterMark;
        public MyHolder( View itemView) {
            super(itemView);
            tvVoucherName = (TextView)itemView.findViewById(R.id.tv_vouchername);
            tvVoucherPoints = (TextView)itemView.findViewById(R.id.tv_voucherpoints);
            tvVoucherStatus = (TextView)itemView.findViewById(R.id.tv_voucherstatus);
            ivVoucherImage = (ImageView)itemView.findViewById(R.id.iv_voucherimg);
            tvVoucherId = (TextView)itemView.findViewById(R.id.voucherid);
            frameWaterMark = (FrameLayout)itemView.findViewById(R.id.frame_watermark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The checks run in a fixed order and stop at the first match: sold out shows message
            // 3, status "2" shows message 2, and too few points shows message 1.
            if (Integer.parseInt(voucherArraylist.get(getAdapterPosition()).getVoucherStock()) - Integer.parseInt(voucherArraylist.get(getAdapterPosition()).getVoucherUsed()) == 0){
                commonData.showMessage(context,String.valueOf(voucherArraylist.get(getAdapterPosition()).getVoucherMessage3()));
            }
            else if (voucherArraylist.get(getAdapterPosition()).getVoucherStatus().equals("2")){
                commonData.showMessage(context,String.valueOf(voucherArraylist.get(getAdapterPosition()).getVoucherMessage2()));
            }
            else if (Integer.parseInt(voucherArraylist.get(getAdapterPosition()).getVoucherPoints()) > Integer.parseInt(voucherArraylist.get(getAdapterPosition()).getCustomerBalance())){
                commonData.showMessage(context,String.valueOf(voucherArraylist.get(getAdapterPosition()).getVoucherMessage1()));
            }
            else {
                // The extra keys must match the names VoucherdetailsActivity reads from its
                // intent.
                Intent intent = new Intent(context, VoucherdetailsActivity.class);
                intent.putExtra("VoucherId", voucherArraylist.get(getAdapterPosition()).getVoucherid());
                intent.putExtra("Vouchername", voucherArraylist.get(getAdapterPosition()).getVoucherName());
                intent.putExtra("VoucherExpirydate", voucherArraylist.get(getAdapterPosition()).getVoucherexperidate());
                intent.putExtra("VoucherOfferRef", voucherArraylist.get(getAdapterPosition()).getVoucherSeriousNumber());
                intent.putExtra("VoucherImage", voucherArraylist.get(getAdapterPosition()).getVoucherImage());
                intent.putExtra("VoucherPoints",voucherArraylist.get(getAdapterPosition()).getVoucherPoints());
                intent.putExtra("Voucherdatails",voucherArraylist.get(getAdapterPosition()).getVoucherDatails());
                intent.putExtra("RedeemExpDate",voucherArraylist.get(getAdapterPosition()).getVoucherRedeemexpdate());
                context.startActivity(intent);
            }
        }
    }
}
