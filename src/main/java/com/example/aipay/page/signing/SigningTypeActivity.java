/*
 * Lets the user pick one of three merchant types for a signing, then opens the matching onboarding
 * screen. onCreate reads the platform, treeace and signing ids and the signing name from the
 * launching intent, and shows the name in the header. Each tap on a type box records a numeric tag
 * and restyles all three boxes so that only the tapped one looks selected. The next button reads
 * that tag: tags 1 and 2 open TeamStepActivity and tag 3 opens PersonalInfoActivity, each with a
 * type string and the three forwarded ids.
 */
package com.example.aipay.page.signing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.page.PersonalInfoActivity;
import com.example.aipay.page.TeamStepActivity;
import com.example.aipay.utlis.StatusBarUtils;

public class SigningTypeActivity extends Activity implements View.OnClickListener {
    private LinearLayout mTypeCompany;
    private LinearLayout mTypePersonal;
    private LinearLayout mTypeIndividual;
    private LinearLayout mSigningNextLy;
    private TextView mPassName;
    private TextView mPassSubName;
    private TextView mCompanyText;
    private TextView mCompanySubText;
    private TextView mIndividualText;
    private TextView mIndividualSubText;
    private TextView personalText;
    private TextView personalSubText;
    /**
     * signingName only feeds the two header texts and is not forwarded to the next screen.
     */
    private String signingName;
    /**
     * The selected merchant type is 0 until a box is tapped, then 1 for the company box, 2 for the
     * individual box and 3 for the personal box. setTextColor and startActivityOfTag both switch
     * on these same values.
     */
    int tag;
    /**
     * These ids are copied from the launching intent and passed unchanged to whichever screen
     * startActivityOfTag opens. Each one is 0 when its extra is absent.
     */
    int platformId;
    int treeaceId;
    int signingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_signing_type);
        // initView must run before the intent is read, because the header TextViews it looks up
        // are written just below.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // The first key is snake_case and the other two are camelCase. The same keys are used
            // again when forwarding, so a caller must use exactly these spellings.
            platformId = intent.getIntExtra("platform_id", 0);
            treeaceId = intent.getIntExtra("treeaceId", 0);
            signingId = intent.getIntExtra("signingId", 0);
            // If the extra is missing, signingName is null, and the subtitle concatenation turns
            // it into the literal text null.
            signingName = intent.getStringExtra("signingName");
            mPassName.setText(signingName);
            mPassSubName.setText("由" + signingName + "提供结算，同时可开通支付宝微信支付");
        }
    }

    /**
     * Looks up every view once and makes this activity the click listener for the three type boxes
     * and the next button, so all four clicks go through onClick.
     */
    private void initView() {
        CustomActionBar mCustomActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("选择签约类型与产品");
        mTypePersonal = (LinearLayout) findViewById(R.id.type_personal);
        mTypePersonal.setOnClickListener(this);
        mTypeCompany = (LinearLayout) findViewById(R.id.company_box);
        mTypeCompany.setOnClickListener(this);
        mTypeIndividual = (LinearLayout) findViewById(R.id.individual_box);
        mTypeIndividual.setOnClickListener(this);
        mSigningNextLy = (LinearLayout) findViewById(R.id.signing_next_ly);
        mSigningNextLy.setOnClickListener(this);
        mPassName = (TextView) findViewById(R.id.pass_name);//分润名称
        mPassSubName = (TextView) findViewById(R.id.pass_sub_name);//副标题
        mCompanyText = (TextView) findViewById(R.id.company_text);//企业商户
        mCompanySubText = (TextView) findViewById(R.id.company_sub_text);
        mIndividualText = (TextView) findViewById(R.id.individual_text);//个体商户
        mIndividualSubText = (TextView) findViewById(R.id.individual_sub_text);
        personalText = (TextView) findViewById(R.id.personal_text);//个人商户
        personalSubText = (TextView) findViewById(R.id.personal_sub_text);
    }

    @Override
    public void onClick(View view) {
        // Each type branch sets the tag, gives the tapped box the selected drawable and the other
        // two the unchecked drawable, then recolors the labels. Tapping the same box again just
        // repeats the same state.
        switch (view.getId()) {
            case R.id.type_personal:
                tag = 3;
                mTypeCompany.setBackground(getDrawable(R.mipmap.unchecked));
                mTypePersonal.setBackground(getDrawable(R.mipmap.selected));
                mTypeIndividual.setBackground(getDrawable(R.mipmap.unchecked));
                setTextColor(tag);
                break;
            case R.id.company_box:
                tag = 1;
                mTypeCompany.setBackground(getDrawable(R.mipmap.selected));
                mTypePersonal.setBackground(getDrawable(R.mipmap.unchecked));
                mTypeIndividual.setBackground(getDrawable(R.mipmap.unchecked));
                setTextColor(tag);
                break;
            case R.id.individual_box:
                tag = 2;
                mTypeCompany.setBackground(getDrawable(R.mipmap.unchecked));
                mTypePersonal.setBackground(getDrawable(R.mipmap.unchecked));
                mTypeIndividual.setBackground(getDrawable(R.mipmap.selected));
                setTextColor(tag);
                break;
            // Next does not change the selection; it only dispatches on the current tag.
            case R.id.signing_next_ly:
                startActivityOfTag();
                break;
            default:
                break;
        }
    }

    /**
     * Colors the title and subtitle of the chosen type with the primary color and the other four
     * texts gray. A tag outside 1 to 3 leaves every color unchanged. The parameter shadows the
     * field, but onClick always passes the field's current value.
     */
    private void setTextColor(int tag) {
        switch (tag) {
            case 1:
                mCompanyText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                mCompanySubText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                mIndividualText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mIndividualSubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                personalText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                personalSubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                break;
            case 2:
                mCompanyText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mCompanySubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mIndividualText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                mIndividualSubText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                personalText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                personalSubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                break;
            case 3:
                mCompanyText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mCompanySubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mIndividualText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                mIndividualSubText.setTextColor(ContextCompat.getColor(this, R.color.gray));
                personalText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                personalSubText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
                break;
            default:break;
        }
    }

    private void startActivityOfTag() {
        // If tag is still 0, a short toast asks for a merchant type and no screen opens.
        if (tag == 0) {
            Toast.makeText(this, "请选择商户类型", Toast.LENGTH_SHORT).show();
        } else {
            // For example, after the individual box is tapped, tag is 2, so TeamStepActivity opens
            // with type zooid and the three ids read in onCreate.
            switch (tag) {
                case 1:
                    Intent intent = new Intent(this, TeamStepActivity.class);
                    intent.putExtra("type", "company");
                    intent.putExtra("platform_id", platformId);
                    intent.putExtra("treeaceId", treeaceId);
                    intent.putExtra("signingId", signingId);
                    startActivity(intent);
                    // The push-left animation pair is applied right after startActivity, so it
                    // replaces the default transition for this launch.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 2:
                    Intent intent1 = new Intent(this, TeamStepActivity.class);
                    intent1.putExtra("type", "zooid");
                    intent1.putExtra("platform_id", platformId);
                    intent1.putExtra("treeaceId", treeaceId);
                    intent1.putExtra("signingId", signingId);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 3:
                    // Personal merchants go to a different screen from the other two types, but
                    // they get the same four extras.
                    Intent mIntent = new Intent(this, PersonalInfoActivity.class);
                    mIntent.putExtra("type", "person");
                    mIntent.putExtra("platform_id", platformId);
                    mIntent.putExtra("treeaceId", treeaceId);
                    mIntent.putExtra("signingId", signingId);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                default:
                    break;
            }
        }
    }
}
