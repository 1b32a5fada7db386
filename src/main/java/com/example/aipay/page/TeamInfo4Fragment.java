/*
 * Runs the fourth (photo) step of the signing form. The industry licence, opening permit,
 * door/interior, cashier and platform labels each open a capture activity with request code 3 to
 * 7, and onActivityResult keeps the returned local path (or the cashier bitmap) and marks the
 * label uploaded. The ID card, business licence and bank paths are read from the "files_path"
 * preferences. When the host activity's photo JSON reports a failed audit, the reason is shown and
 * the server-side values are kept to pass on to the capture screens. Submit checks two labels,
 * posts a map of base64 data URIs, and on a SUCCESS reply posts submitAudit and opens the success
 * screen.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.page.common.CashierPhotoActivity;
import com.example.aipay.page.common.DoorInteriorActivity;
import com.example.aipay.page.common.PlatformActivity;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamInfo4Fragment extends Fragment implements View.OnClickListener {
    /**
     * Label text shown once a photo is present, whether it came from a local capture or from a
     * failed-audit record.
     */
    private static final String STATE = "已上传";
    private static final String STATE_01 = "审核通过";
    /**
     * Only this state value makes formatData restore the earlier upload.
     */
    private static final String STATE_02 = "审核失败";

    private TextView mLegalPersonCard;
    private TextView mFailWhy;
    private TextView mBusinessLicense;
    private TextView mIndustryLincense;
    private TextView mOpeningPermit;
    private TextView mDoorAndInterior;
    private TextView mCashier;
    private TextView mPlatform;
    private Button mSubmit;

    /**
     * Local file paths read from the "files_path" preferences; the bank path is only uploaded and
     * has no label here.
     */
    private String mCard_z_path;
    private String mCard_f_path;
    private String mBus_path;
    private String mBank_path;
    private String mCashier_path;

    /**
     * Local paths returned by the capture activities; they stay null until the matching request
     * comes back.
     */
    private String mTrade_path;
    private String mOpening_path;
    private String mDoor_path;
    private List<String> interiors = new ArrayList<>();
    private String mInterior_path;
    private String cashier_path_bundle;
    /**
     * The cashier photo comes back as a Bitmap, and its path is used only for the file type in the
     * data URI.
     */
    private Bitmap cashier_bitmap;
    private String mPlatform_path;

    /**
     * Request body for saveOrUpdatePhoto, kept across submit taps.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private int s_merchants_signId;
    /**
     * Server-side values from a failed audit, passed to the capture screens as network_path
     * extras.
     */
    private String activist;
    private String cashier;
    private String door;
    private String review;
    private String trade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_info4, container, false);
        // Views must be bound first, because both later calls set text on them.
        initView(v);
        initImageState();
        formatData();
        return v;
    }

    private void formatData() {
        // The host must be TeamInfoActivity; getPhoto returns null when no info extra was given,
        // and isEmpty covers that case.
        String contact_info = ((TeamInfoActivity) getActivity()).getPhoto();
        if (!TextUtils.isEmpty(contact_info)) {
            try {
                JSONObject jsonObject = new JSONObject(contact_info);
                String state = jsonObject.getString("state");
                if (state.equals(STATE_02)) {
                    // Every getString throws if its key is missing, and all reads come before any
                    // setText, so one missing key leaves every label unchanged.
                    String why = jsonObject.getString("why");
                    String cardZPath = jsonObject.getString("getIsContacty");
                    String cardFPath = jsonObject.getString("c_formatmsgid");
                    String busPath = jsonObject.getString("license");
                    trade = jsonObject.getString("trade");
                    String openingPath = jsonObject.getString("licence");
                    door = jsonObject.getString("door");
                    JSONArray array = jsonObject.getJSONArray("reviews");
                    // An empty reviews array leaves review null, and the length check below keeps
                    // the door/interior label unset.
                    review = array.length() > 0 ? array.getString(0) : null;
                    cashier = jsonObject.getString("cashier");
                    activist = jsonObject.getString("activist-turned-gunslinger");

                    mFailWhy.setText("审核失败:" + why);
                    mFailWhy.setVisibility(View.VISIBLE);
                    // A JSON null read with getString comes back as the text "null", so that text
                    // means no photo. The card needs both sides.
                    if (!cardZPath.equals("null") && !cardFPath.equals("null")) mLegalPersonCard.setText(STATE);
                    if (!busPath.equals("null")) mBusinessLicense.setText(STATE);
                    if (!trade.equals("null")) mIndustryLincense.setText(STATE);
                    if (!openingPath.equals("null")) mOpeningPermit.setText(STATE);
                    // The door label also needs at least one review entry.
                    if (!door.equals("null") && array.length() > 0) mDoorAndInterior.setText(STATE);
                    if (!cashier.equals("null")) mCashier.setText(STATE);
                    if (!activist.equals("null")) mPlatform.setText(STATE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Steps 2 and 3 store their photo paths after this page was made, so they are read again
    // whenever it is shown.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) initImageState();
    }

    private void initImageState() {
        // Mode 0 is a private preferences file; paths that are missing come back as "".
        SharedPreferences sp = getActivity().getSharedPreferences("files_path", 0);
        mCard_z_path = sp.getString("card_z_path", "");
        System.out.println("mCard_z_path=" + mCard_z_path);
        mCard_f_path = sp.getString("card_f_path", "");
        mBus_path = sp.getString("bus_path", "");
        mBank_path = sp.getString("bank_path", "");
        // The card label needs both the front and back paths.
        if (!TextUtils.isEmpty(mCard_z_path) && !TextUtils.isEmpty(mCard_f_path)) {
            mLegalPersonCard.setText("已上传");
        }
        if (!TextUtils.isEmpty(mBus_path)) {
            mBusinessLicense.setText("已上传");
        }
    }

    private void initView(View v) {
        mFailWhy = v.findViewById(R.id.fail_why);
        mLegalPersonCard = v.findViewById(R.id.legal_person_card);
        mLegalPersonCard.setOnClickListener(this);
        mBusinessLicense = v.findViewById(R.id.business_license);
        mBusinessLicense.setOnClickListener(this);
        mIndustryLincense = v.findViewById(R.id.industry_license);
        mIndustryLincense.setOnClickListener(this);
        mOpeningPermit = v.findViewById(R.id.opening_permit);
        mOpeningPermit.setOnClickListener(this);
        mDoorAndInterior = v.findViewById(R.id.door_and_interior);
        mDoorAndInterior.setOnClickListener(this);
        mCashier = v.findViewById(R.id.cashier);
        mCashier.setOnClickListener(this);
        mPlatform = v.findViewById(R.id.platform);
        mPlatform.setOnClickListener(this);
        mSubmit = v.findViewById(R.id.submit_data);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each request code here matches a case in onActivityResult.
        switch (v.getId()) {
            case R.id.industry_license:
                intent = new Intent(getActivity(), IndustryLicenseActivity.class);
                // A server URL is passed only when a failed audit supplied a non-null trade value.
                if (trade != null && !trade.equals("null")) intent.putExtra("network_path", trade);
                startActivityForResult(intent, 3);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.opening_permit:
                intent = new Intent(getActivity(), OpeningPermitActivity.class);
                startActivityForResult(intent, 4);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.door_and_interior:
                intent = new Intent(getActivity(), DoorInteriorActivity.class);
                if (door != null && !door.equals("null")) intent.putExtra("network_path_01", door);
                if (review != null && !review.equals("null")) intent.putExtra("network_path_02", review);
                startActivityForResult(intent, 5);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.cashier:
                intent = new Intent(getActivity(), CashierPhotoActivity.class);
                if (cashier != null && !cashier.equals("null")) intent.putExtra("network_path", cashier);
                startActivityForResult(intent, 6);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.platform:
                intent = new Intent(getActivity(), PlatformActivity.class);
                if (activist != null && !activist.equals("null")) intent.putExtra("network_path", activist);
                startActivityForResult(intent, 7);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.submit_data:
                // A missing id falls back to 0, which then goes into the URL path.
                SharedPreferences sp = getActivity().getSharedPreferences("merchants", 0);
                if (sp != null) {
                    s_merchants_signId = sp.getInt("merchantsSignId", 0);
                }
                // The check compares label text with the placeholder, so a label restored from a
                // failed audit passes with no local file, and setData then leaves "door" out of
                // the map.
                if (mDoorAndInterior.getText().toString().equals("请上传")) {
                    Toast.makeText(getContext(), "请上传门头照", Toast.LENGTH_SHORT).show();
                } else if (mCashier.getText().toString().equals("请上传")) {
                    Toast.makeText(getContext(), "请上传收银台照", Toast.LENGTH_SHORT).show();
                } else {
                    // The map is rebuilt only once the checks pass, as it decodes every photo. map
                    // is never cleared, so optional keys put on an earlier tap stay in it.
                    setData();
                    OkHttpUtils.onAsyncPost("https://api.merchant-portal.example/aiba_client_app/merchants/saveOrUpdatePhoto/" + s_merchants_signId, map, new NetCallBack() {
                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public void onSucceed(Response response) throws Exception {
                            // The body can be read only once, so it is kept in msg.
                            String msg = response.body().string();
                            if (!TextUtils.isEmpty(msg)) {
                                JSONObject jsonObject = new JSONObject(msg);
                                String data = jsonObject.getString("data");
                                // The audit request goes out only when the reply's "data" field is
                                // exactly "SUCCESS"; any other value stops the flow without a
                                // message.
                                if (data.equals("SUCCESS")) submitAudit(s_merchants_signId);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Posts the audit request for the given sign id with no body, and opens the success screen on
     * a SUCCESS reply.
     */
    private void submitAudit(final int id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                OkHttpUtils.onAsyncPost("https://api.merchant-portal.example/aiba_client_app/merchants/submitAudit/" + id, null,new NetCallBack() {
                    @Override
                    public void onFailure(String msg) {
                        System.out.println("submitAudit msg=" + msg);
                    }

                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String msg = response.body().string();
                        // The reply can arrive after the fragment is detached, and getActivity is
                        // then null, so the screen is not opened.
                        if (getActivity() == null) return;
                        if (!TextUtils.isEmpty(msg)) {
                            JSONObject jsonObject = new JSONObject(msg);
                            String data = jsonObject.getString("data");
                            if (data.equals("SUCCESS")) {
                                Intent intent = new Intent(getActivity(), SubmitSuccessActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Builds each entry as "data:image/" + file type + ";base64," + encoded bitmap. The card, bus,
     * cashier, interior and bank entries are always put, and the platform, door, opening and trade
     * entries only when their path is non-empty.
     */
    private void setData() {
        String cardZPicture = "data:image/" + OkHttpUtils.getFileType(mCard_z_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mCard_z_path));
        String cardFPicture = "data:image/" + OkHttpUtils.getFileType(mCard_f_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mCard_f_path));
        String busPicture = "data:image/" + OkHttpUtils.getFileType(mBus_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mBus_path));
        // Encodes the bitmap handed back by CashierPhotoActivity, not a file decoded from disk.
        String cashierPicture = "data:image/" + OkHttpUtils.getFileType(cashier_path_bundle) + ";" + "base64," + OkHttpUtils.encodeImage(cashier_bitmap);
        // The server's "reviews" field gets an array with one element, the interior photo.
        String[] interiorPictures = new String[1];
        interiorPictures[0] = "data:image/" + OkHttpUtils.getFileType(mInterior_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mInterior_path));
        String bankPicture = "data:image/" + OkHttpUtils.getFileType(mBank_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mBank_path));

        if (!TextUtils.isEmpty(mPlatform_path)) {
            String platformPicture = "data:image/" + OkHttpUtils.getFileType(mPlatform_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mPlatform_path));
            map.put("activistTurnedGunslinger", platformPicture);
        }
        if (!TextUtils.isEmpty(mDoor_path)) {
            String doorPicture = "data:image/" + OkHttpUtils.getFileType(mDoor_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mDoor_path));
            map.put("door", doorPicture);
        }
        if (!TextUtils.isEmpty(mOpening_path)) {
            String openingPicture = "data:image/" + OkHttpUtils.getFileType(mOpening_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mOpening_path));
            map.put("licence", openingPicture);
        }
        if (!TextUtils.isEmpty(mTrade_path)) {
            String tradePicture = "data:image/" + OkHttpUtils.getFileType(mTrade_path) + ";" + "base64," + OkHttpUtils.encodeImage(BitmapFactory.decodeFile(mTrade_path));
            map.put("trade", tradePicture);
        }

        // Request keys differ from the response keys read in formatData, for example
        // "cFormatmsgid" against "c_formatmsgid".
        map.put("getIsContacty", cardZPicture);
        map.put("cFormatmsgid", cardFPicture);
        map.put("cashier", cashierPicture);
        map.put("reviews", interiorPictures);
        map.put("license", busPicture);
        map.put("images", bankPicture);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode and data are checked, so any result that returns data updates the path;
        // null data leaves everything as it was.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    mTrade_path = data.getStringExtra("trade");
                    if (!TextUtils.isEmpty(mTrade_path)) {
                        mIndustryLincense.setText("已上传");
                    }
                }
                break;
            case 4:
                if (data != null) {
                    mOpening_path = data.getStringExtra("opening_path");
                    if (!TextUtils.isEmpty(mOpening_path)) {
                        mOpeningPermit.setText("已上传");
                    }
                }
                break;
            case 5:
                if (data != null) {
                    mDoor_path = data.getStringExtra("door_path");
                    mInterior_path = data.getStringExtra("interior_path");
                    // The label changes only when both the door and the interior path came back.
                    if (!TextUtils.isEmpty(mDoor_path) && !TextUtils.isEmpty(mInterior_path)) {
                        mDoorAndInterior.setText("已上传");
                    }
                }
                break;
            case 6:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The bitmap arrives as an ImageBinder stored in the extras; with no binder,
                    // the label and bitmap stay unchanged.
                    ImageBinder b = (ImageBinder) extras.getBinder("cashier_bitmap");
                    if (b != null) {
                        cashier_bitmap = b.getBitmap();
                        mCashier.setText("已上传");
                    }
                    // The path is stored even when no bitmap came back.
                    cashier_path_bundle = extras.getString("cashier_path");
                }
                break;
            case 7:
                if (data != null) {
                    mPlatform_path = data.getStringExtra("platform_path");
                    if (!TextUtils.isEmpty(mPlatform_path)) {
                        mPlatform.setText("已上传");
                    }
                }
                break;
        }
    }
}
