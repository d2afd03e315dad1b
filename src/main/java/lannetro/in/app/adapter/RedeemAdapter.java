/*
 * Shows VoucherModel entries as voucher_row_item rows and decides what tapping one does. Binding
 * fills the text, loads the image with Glide and overlays a sold-out drawable when stock minus
 * used is zero. A tap first needs an active network. It then runs ordered refusal checks, each
 * showing a voucher message through CommonData, and if none match it opens VoucherdetailsActivity
 * with the voucher's fields as extras.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.VoucherdetailsActivity;
import lannetro.in.app.model.VoucherModel;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.MyHolder>{
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so later edits to it reach the rows only
     * after the RecyclerView is notified.
     */
    private ArrayList<VoucherModel> voucherArraylist;
    CommonData commonData = new CommonData();

    public RedeemAdapter(Context context, ArrayList<VoucherModel> voucherArraylist) {
        this.context = context;
        this.voucherArraylist = voucherArraylist;
    }


    @Override
    public MyHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_row_item,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder( MyHolder holder, int position) {
        holder.tvVoucherName.setText(voucherArraylist.get(position).getVoucherName());
        holder.tvVoucherPoints.setText(voucherArraylist.get(position).getVoucherPoints());
        holder.tvVoucherId.setText("Offer Ref : "+voucherArraylist.get(position).getVoucherSeriousNumber());
        // Stock and used must both parse as integers, or parseInt throws during binding. Only an
        // exact difference of zero counts as sold out: stock 20 and used 20 give 0, so the overlay
        // is shown.
        if (Integer.parseInt(voucherArraylist.get(position).getVoucherStock()) - Integer.parseInt(voucherArraylist.get(position).getVoucherUsed()) == 0){
            holder.frameWaterMark.setForeground(context.getResources().getDrawable(R.drawable.ic_soldout));
        } else {
            // Views are recycled, so the overlay must be cleared here; otherwise a row that once
            // held a sold-out voucher would keep it for an available one.
            holder.frameWaterMark.setForeground(null);
        }
        // The no-image drawable covers both loading and failure, so a recycled row shows it
        // instead of the previous item's picture.
        Glide.with(context).load(voucherArraylist.get(position).getVoucherImage()).placeholder(R.drawable.ic_noimage).error(R.drawable.ic_noimage)
                .into(holder.ivVoucherImage);
    }

    @Override
    public int getItemCount() {
        return voucherArraylist.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvVoucherName,tvVoucherPoints;
        ImageView ivVoucherImage;
        TextView tvVoucherId;
        FrameLayout frameWaterMark;
        public MyHolder( View itemView) {
            super(itemView);
            tvVoucherId = (TextView)itemView.findViewById(R.id.tv_voucherid);
            tvVoucherName = (TextView)itemView.findViewById(R.id.tv_vouchername);
            tvVoucherPoints = (TextView)itemView.findViewById(R.id.tv_voucherpoints);
            ivVoucherImage = (ImageView)itemView.findViewById(R.id.iv_voucherimg);
            frameWaterMark = (FrameLayout)itemView.findViewById(R.id.frame_watermark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Connectivity is tested before anything else, so with no connection the user gets
            // only the toast, even for a sold-out voucher.
            if (isNetworkAvailable()){

                // Only the first matching check shows its message: sold out uses message 3, status
                // "2" uses message 2, and a balance shortfall uses message 1.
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
                // These extra keys are the names under which VoucherdetailsActivity finds the
                // values in its intent, so a key renamed here must be renamed there too.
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

            }else {
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Returns false when Android reports no active network (null NetworkInfo) or one that is not
     * connected; it does not test whether any server is reachable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
