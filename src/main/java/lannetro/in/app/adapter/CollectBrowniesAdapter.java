/*
 * Binds a list of campaigns to rows showing the title, campaign code, points and an icon picked
 * from the campaign's status value. Tapping a row either opens CollectBrowniesQuestionsFragment in
 * HomeActivity's container, carrying that campaign's fields as arguments, or shows a message,
 * depending on its question-completion value. The constructor reverses the given list in place, so
 * the caller's list object is reordered too.
 */
package lannetro.in.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import lannetro.in.app.Fragment.CollectBrowniesQuestionsFragment;
import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.model.CollectBrowniesModel;

public class CollectBrowniesAdapter extends RecyclerView.Adapter<CollectBrowniesAdapter.MyHolder> {

    Context context;
    ArrayList<CollectBrowniesModel> collectBrowniesModelArrayList;
    /**
     * Used only to show the already-participated message.
     */
    CommonData commonData = new CommonData();
    int positions;

    public CollectBrowniesAdapter(Context context, ArrayList<CollectBrowniesModel> collectBrowniesModelArrayList) {
        this.context = context;
        this.collectBrowniesModelArrayList = collectBrowniesModelArrayList;
        // Reversal is in place on the caller's list: [A, B, C] becomes [C, B, A] for both this
        // adapter and whoever passed it.
        Collections.reverse(this.collectBrowniesModelArrayList);
    }

    @Override
    public CollectBrowniesAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_brownies_rowitem, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectBrowniesAdapter.MyHolder holder, int position) {
        holder.tvName.setText(collectBrowniesModelArrayList.get(position).getCollectBrowniesTitel());
        holder.tvCambainCode.setText("Campaign Code :"+collectBrowniesModelArrayList.get(position).getCollectBrowinescambainCode());
        holder.tvpoints.setText( collectBrowniesModelArrayList.get(position).getCollectBrowniesPoints());



            // Status "1" shows the video icon, "2" the picture icon and "3" the gamepad icon; any
            // other value falls through to the app icon.
            if (collectBrowniesModelArrayList.get(position).getCollectBrowniesStatus().equals("1")) {
                holder.ivCollectbrownies.setImageResource(R.drawable.ic_video);

            } else if (collectBrowniesModelArrayList.get(position).getCollectBrowniesStatus().equals("2")) {

                holder.ivCollectbrownies.setImageResource(R.drawable.ic_picture);

            } else if (collectBrowniesModelArrayList.get(position).getCollectBrowniesStatus().equals("3")) {

                holder.ivCollectbrownies.setImageResource(R.drawable.ic_gamepad);

            } else {
                holder.ivCollectbrownies.setImageResource(R.drawable.ic_app);

            }

    }

    @Override
    public int getItemCount() {
        return collectBrowniesModelArrayList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;
        TextView tvCambainCode;
        TextView tvpoints;
        ImageView ivCollectbrownies;


        public MyHolder(View itemView) {
            super(itemView);
            ivCollectbrownies = (ImageView) itemView.findViewById(R.id.iv_collectbrownies);
            tvName = (TextView) itemView.findViewById(R.id.tv_collectbrowniestitle);
            tvCambainCode = (TextView) itemView.findViewById(R.id.tv_collectbrownies_cambaincode);
            tvpoints = (TextView) itemView.findViewById(R.id.tv_collectbrowniespoints);

            // The whole row is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The row is looked up by getAdapterPosition at tap time. Only a completion value of
            // "1" opens the questions; every other value shows the already-participated message.
            if (collectBrowniesModelArrayList.get(getAdapterPosition()).getQuestionCompletion().equals("1")) {

                Fragment fragment = new CollectBrowniesQuestionsFragment();
                Bundle args = new Bundle();
                args.putString("CAMP_ID", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesId());
                args.putString("CAMP_BROWNIES_TITLE", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesTitel());
                args.putString("CAMP_BROWNIES_POINT", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesPoints());
                args.putString("CAMP_BROWNIES_EXPDATE", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesCampaignExpdate());
                args.putString("CAMP_BROWNIES_IMAGES", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesImage());
                args.putString("CAMP_BROWNIES_DESC", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesDescription());
                args.putString("CAMP_BROWNIES_Link", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesCampainLink());
                // The status that chose the row icon is passed on as the campaign type.
                args.putString("CAMP_BROWNIES_TYPE", collectBrowniesModelArrayList.get(getAdapterPosition()).getCollectBrowniesStatus());

                fragment.setArguments(args);
                // The context passed to the constructor must be a HomeActivity; any other context
                // makes this cast throw ClassCastException.
                FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment replaces whatever is in R.id.container. No back-stack entry is
                // added, so Back does not return to this list through fragment history.
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();

            } else {
                commonData.showMessage(context, "You have already participated in this campaign.!");

            }

        }
    }
}
