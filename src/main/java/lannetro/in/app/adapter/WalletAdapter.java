/*
 * Shows WalletModel entries as wallet_item_row rows with date, description and a points amount
 * whose text and colour depend on the entry's status. The list order is reversed once, in the
 * constructor, and binding then reads it by position.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import lannetro.in.app.R;
import lannetro.in.app.model.WalletModel;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyHolder> {
    Context context;
    ArrayList<WalletModel> walletModelArrayList ;

    public WalletAdapter(Context context, ArrayList<WalletModel> walletModelArrayList) {
        this.context = context;
        this.walletModelArrayList = walletModelArrayList;
        // Collections.reverse changes the list passed in, in place, so the caller's own list is
        // reversed too; rows show entries from last to first of the given order.
        Collections.reverse(this.walletModelArrayList);
    }

    @Override
    public MyHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_item_row,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder( MyHolder holder, int position) {
        holder.tvDate.setText(walletModelArrayList.get(position).getWalletDate());
        holder.tvDescription.setText(walletModelArrayList.get(position).getWalletdescription());
        // Status "0" shows the amount in red. Status "2" wraps it, so 50 becomes "Pending (50)".
        // Any other status shows it plainly. Every branch sets the colour so that a recycled row
        // never keeps red from an earlier entry.
        if (walletModelArrayList.get(position).getWalletStatus().equals("0")){
            holder.tvPoints.setText(walletModelArrayList.get(position).getWalletBrownies());
            holder.tvPoints.setTextColor(context.getResources().getColor(R.color.red));
        }
        else if (walletModelArrayList.get(position).getWalletStatus().equals("2")){
            holder.tvPoints.setText("Pending ("+walletModelArrayList.get(position).getWalletBrownies()+")");
            holder.tvPoints.setTextColor(context.getResources().getColor(R.color.black_gray));
        }
        else{
            holder.tvPoints.setText(walletModelArrayList.get(position).getWalletBrownies());
            holder.tvPoints.setTextColor(context.getResources().getColor(R.color.black_gray));
        }
    }

    @Override
    public int getItemCount() {
        return walletModelArrayList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView tvDate,tvDescription,tvPoints;
        public MyHolder( View itemView) {
            super(itemView);
            tvDate = (TextView)itemView.findViewById(R.id.tvwalletdate);
            tvDescription = (TextView)itemView.findViewById(R.id.tvwalletdesc);
            tvPoints = (TextView)itemView.findViewById(R.id.tvwalletpoints);
        }
    }
}
