package lannetro.in.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import lannetro.in.app.R;

/**
 * Shows one past redemption from the intent extras that RadeemHistoryAdapter puts in.
 */
public class RedamptionDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    String redamptionId, redamptionTitle, redamptionDate, redamptionExpdate, redamptionCode, redamptionDetails;
    TextView tvRedTitle, tvRedId, tvRedCode, tvRedDate, tvRedExpdate, tvRedDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redamption_details);

        // A missing extra comes back as null and is shown as the text "null".
        // RedamptionDescription carries the same text as RedamptionDetails, so only one is read.
        redamptionId = getIntent().getStringExtra("RedamptionId");
        redamptionTitle = getIntent().getStringExtra("RedamptionTitle");
        redamptionDate = getIntent().getStringExtra("RedamptionDate");
        redamptionExpdate = getIntent().getStringExtra("RedamptionExpdate");
        redamptionCode = getIntent().getStringExtra("Redamptioncode");
        redamptionDetails = getIntent().getStringExtra("RedamptionDetails");

        toolbar = (Toolbar) findViewById(R.id.tb_redamptiondetails);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRedTitle = (TextView) findViewById(R.id.tv_red_title);
        tvRedId = (TextView) findViewById(R.id.tv_red_id);
        tvRedCode = (TextView) findViewById(R.id.tv_red_code);
        tvRedDate = (TextView) findViewById(R.id.tv_red_date);
        tvRedExpdate = (TextView) findViewById(R.id.tv_red_expdate);
        tvRedDetails = (TextView) findViewById(R.id.tv_red_details);

        // Same labels as the history row.
        tvRedTitle.setText(String.valueOf(redamptionTitle));
        tvRedId.setText("Offer Ref : " + redamptionId);
        tvRedCode.setText("Code : " + redamptionCode);
        tvRedDate.setText("Redeemed On : " + redamptionDate);
        tvRedExpdate.setText("Offer Valid till : " + redamptionExpdate);
        // voucher_details is stored as received, in HTML.
        tvRedDetails.setText(Html.fromHtml(String.valueOf(redamptionDetails)));
    }
}
