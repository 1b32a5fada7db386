/*
 * Collects the front and back photos of an identity card, shows them, and sends each one to a
 * server OCR endpoint, keeping the recognised name, ID number and validity date. Photos arrive in
 * three ways: as file paths in the starting intent, as paths stored in the "files_path"
 * preferences, or as a pick made through PictureSelector after a tap on a slot. A pick comes back
 * in onActivityResult, which decodes the file, shows it and hands a base64 copy to netWorkCard or
 * netWorkCardSide. Their callbacks fill the shared fields that back() and onKeyDown return to the
 * caller under result code 102.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

import okhttp3.Response;

import org.json.JSONObject;

public class IDCardActivity extends Activity implements View.OnClickListener {

    private TextView mCnum,mSnum;
    private ImageView mPositive,mPositiveSide;
    private Bitmap mCardZBitmap,mCardFBitmap;
    /**
     * The _path and _type fields are set only by a pick, and name, idNum and validDate only by an
     * OCR reply with data, so each stays null in the result until that step has happened for its
     * side.
     */
    private String cardz,cardf,cardz_path,cardf_path,cardz_type,cardf_type,name,idNum,validDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(IDCardActivity.this, R.color.three_tab_background);
        setContentView(R.layout.activity_idcard);
        Intent intent=getIntent();
        String path1=intent.getStringExtra("cardz");
        String path2=intent.getStringExtra("cardf");
        // Both intent paths must be non-empty; with only one, neither side is decoded and
        // initImage leaves both slots open for picking.
        if (!TextUtils.isEmpty(path1)&&!TextUtils.isEmpty(path2)){
            mCardZBitmap=BitmapFactory.decodeFile(path1);
            mCardFBitmap=BitmapFactory.decodeFile(path2);
        }

        // initView must run first because initImage writes into the views it looks up, and because
        // setOnClickListener makes a view clickable again, so the disabling done in initImage only
        // holds when it comes after.
        initView();
        initImage();

        // Mode 0 is MODE_PRIVATE. These lines run after initImage, so when both stored paths are
        // set their photos replace any shown from the intent; this activity reads these keys but
        // never writes them.
        SharedPreferences mPhotoShared=getSharedPreferences("files_path",0);
        String mPositive_cardz=mPhotoShared.getString("card_z_path",null);
        String mPositive_cardf=mPhotoShared.getString("card_f_path",null);
        if (!TextUtils.isEmpty(mPositive_cardz)&&!TextUtils.isEmpty(mPositive_cardf)){
            Bitmap bitmap1=BitmapFactory.decodeFile(mPositive_cardz);
            Bitmap bitmap2=BitmapFactory.decodeFile(mPositive_cardf);
            mPositive.setImageBitmap(bitmap1);
            mPositiveSide.setImageBitmap(bitmap2);
        }
    }

    /**
     * Only the front bitmap decides whether the caller supplied photos. When it did, both slots
     * show a count of 1 and stop taking taps, so these photos cannot be swapped on this page.
     */
    private void initImage() {
        if (mCardZBitmap!=null){
            mCnum.setText("1");
            mPositive.setImageBitmap(mCardZBitmap);
            mPositive.setClickable(false);
            mSnum.setText("1");
            mPositiveSide.setImageBitmap(mCardFBitmap);
            mPositiveSide.setClickable(false);
        }
    }

    private void initView(){
        CustomActionBar mCustomActionBar=findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("照片资料");
        mCnum=findViewById(R.id.card_num);
        mSnum=findViewById(R.id.side_num);
        mPositive=findViewById(R.id.positive_card);
        mPositive.setOnClickListener(this);
        mPositiveSide=findViewById(R.id.positive_side);
        mPositiveSide.setOnClickListener(this);
    }
    /**
     * Hands the current fields back under result code 102; anything not yet picked or recognised
     * goes as null, and mType is always the fixed ID card label.
     */
    public void back(View view){
        Intent intent=new Intent();
        intent.putExtra("name",name);
        intent.putExtra("mIdNum",idNum);
        intent.putExtra("mType","身份证");
        intent.putExtra("mValidDate",validDate);
        intent.putExtra("mCardzPath",cardz_path);
        intent.putExtra("mCardzType",cardz_type);
        intent.putExtra("mCardfPath",cardf_path);
        intent.putExtra("mCardfType",cardf_type);
        setResult(102,intent);
        finish();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
    }

    @Override
    public void onClick(View source) {
        // Request code 1001 marks the front slot and 1002 the back slot; onActivityResult routes
        // the chosen file by the same codes.
        switch (source.getId()){
            case R.id.positive_card:
                PictureSelector.create(IDCardActivity.this, 1001)
                        .selectPicture(false,200,200,1,1);
                break;
            case R.id.positive_side:
                PictureSelector.create(IDCardActivity.this, 1002)
                        .selectPicture(false,200,200,1,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the request code and a non-null intent are checked; the picked file path comes in
        // the "image_Path" extra.
        switch (requestCode){
            case 1001:
                if (intent!=null){
                    // The path is stored before the upload, so back() returns it even when the OCR
                    // call fails or finds no data.
                    cardz_path=intent.getStringExtra("image_Path");
                    Bitmap bitmap=BitmapFactory.decodeFile(cardz_path);
                    mPositive.setImageBitmap(bitmap);
                    mCnum.setText("1");
                    cardz_type=OkHttpUtils.getFileType(cardz_path);
                    String b64=OkHttpUtils.encodeImage(bitmap);
                    netWorkCard(cardz_type,b64);
                }
                break;
            case 1002:
                if (intent!=null){
                    cardf_path=intent.getStringExtra("image_Path");
                    Bitmap bitmap=BitmapFactory.decodeFile(cardf_path);
                    mPositiveSide.setImageBitmap(bitmap);
                    mSnum.setText("1");
                    cardf_type=OkHttpUtils.getFileType(cardf_path);
                    String b64=OkHttpUtils.encodeImage(bitmap);
                    netWorkCardSide(cardf_type,b64);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Wraps the image as a data URI, so type "png" gives "data:image/png;base64,..." and posts it
     * to the front-side endpoint. The reply's "data" field is itself JSON text, so it is parsed a
     * second time to read Name and IdNum.
     */
    private void netWorkCard(String type,String b64){
        cardz="data:image/"+type+";base64,"+b64;
        OkHttpUtils.onAsyncPostCert("https://server.example/client_app/CommonInterface/IDCardOCR/FRONT", cardz,new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json=response.body().string();
                if (json!=null){
                    JSONObject jsonObject=new JSONObject(json);
                    String mData=jsonObject.getString("data");
                    // An empty "data" means nothing was recognised: the fields keep their earlier
                    // values, and a toast asking for a valid citizen ID card photo is posted
                    // through runOnUiThread.
                    if (!TextUtils.isEmpty(mData)){
                        JSONObject dataObj=new JSONObject(mData);
                        name=dataObj.getString("Name");
                        idNum=dataObj.getString("IdNum");
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IDCardActivity.this, "请上传合法的公民身份证照片", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            // A failed request changes nothing, so name and idNum keep whatever an earlier reply
            // set.
            @Override
            public void onFailure(String message) {
            }
        });
    }
    /**
     * Follows the same flow as netWorkCard against the back-side endpoint, but reads only
     * ValidDate from the reply.
     */
    private void netWorkCardSide(String type,String b64){
        cardf="data:image/"+type+";base64,"+b64;
        OkHttpUtils.onAsyncPostCert("https://server.example/client_app/CommonInterface/IDCardOCR/BACK",cardf,new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json=response.body().string();
                if (json!=null){
                    JSONObject jsonObject=new JSONObject(json);
                    String mData=jsonObject.getString("data");
                    if (!TextUtils.isEmpty(mData)){
                        JSONObject dataObj=new JSONObject(mData);
                        validDate=dataObj.getString("ValidDate");
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IDCardActivity.this, "请上传合法的公民身份证照片", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * On the back key, returns the same result as back(), then lets the superclass handle the key.
     * Other keys go to the superclass alone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        Intent intent=new Intent();
        intent.putExtra("name",name);
        intent.putExtra("mIdNum",idNum);
        intent.putExtra("mType","身份证");
        intent.putExtra("mValidDate",validDate);
        intent.putExtra("mCardzPath",cardz_path);
        intent.putExtra("mCardzType",cardz_type);
        intent.putExtra("mCardfPath",cardf_path);
        intent.putExtra("mCardfType",cardf_type);
        setResult(102,intent);
        finish();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
        return super.onKeyDown(keyCode, event);
    }

}
