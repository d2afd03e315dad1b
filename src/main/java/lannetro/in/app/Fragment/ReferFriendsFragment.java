/*
 * Shows the signed-in customer's referral code and the two referral amounts read from the session,
 * and lets them share an invitation as plain text. onCreateView copies the values from
 * UserSessionManager.getCustomerName() into fields and fills the two text views. It also wires the
 * back arrow to swap in a new Homefragment and the button to inviteFriends, which reuses the
 * refCode and refferal fields. Those fields are set only in onCreateView, so inviteFriends depends
 * on the view having been created first.
 */
package lannetro.in.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import lannetro.in.app.R;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.UserSessionManager;

public class ReferFriendsFragment extends Fragment {

    TextView tvReferCode, tvText;
    /**
     * Filled from the session keys referalcode, referrate and referralrate. A missing key leaves
     * null here, which string concatenation and String.valueOf render as the literal text null.
     */
    String refCode, reffered, refferal;
    Button btnReferFriends;
    ImageView ivBack;

    UserSessionManager userSessionManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_referfriends, container, false);
        HomeActivity.backcount = 1;

        userSessionManager = new UserSessionManager(getActivity());
        HashMap<String, String> name = userSessionManager.getCustomerName();

        btnReferFriends = (Button) view.findViewById(R.id.btn_invite_friends);
        refCode = name.get("referalcode");
        reffered = name.get("referrate");
        refferal = name.get("referralrate");
        tvText = (TextView) view.findViewById(R.id.tv_text);
        tvReferCode = (TextView) view.findViewById(R.id.tvrefcode);
        tvReferCode.setText(String.valueOf(refCode));
        ivBack = (ImageView) view.findViewById(R.id.iv_back_referfriends);
        // reffered is the amount the inviter receives and refferal the amount the invitee
        // receives. With a referrate of 50, for example, the first sentence reads "You will get
        // 50" followed by the reward name.
        tvText.setText("Invite your friends to My Brownies.\n" +
                " You will get  "+ reffered +" Brownies in your wallet when your friends install this app. " +
                "\nYour friends also get "+refferal+" Brownies in their wallet while they apply your referral code.");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation always builds a fresh Homefragment and replaces whatever sits in
                // R.id.container instead of popping a back stack entry.
                Fragment fragment = new Homefragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();

            }
        });

        btnReferFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFriends();
            }
        });

        return  view;
    }

    // invite friend coding
    // share referal code using share option
    public void inviteFriends() {
        // Any exception thrown while building or starting the chooser is caught and ignored, so
        // the tap then has no visible effect.
        try {
            // ACTION_SEND with type text/plain and EXTRA_TEXT offers the message to any app that
            // accepts shared text. createChooser makes the picker appear every time instead of
            // reusing a remembered default.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // The message embeds refCode and the invitee amount refferal, so both appear as null
            // if the session lacked them.
            final String sAux = "Hello!! Iam using My Brownies app for getting exclusive & unique offers.Use Referral code "+ refCode +" and " +
                    "collect "+refferal+" Bonus Brownies.\n" +
                     "Install FREE from https://play.google.com/store/apps/details?id=lannetro.in.app";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share It"));
        } catch(Exception e) {
        }
    }

}
