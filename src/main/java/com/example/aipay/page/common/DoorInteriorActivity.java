/*
 * Shows a storefront photo and an interior photo, filled either from ImageBinders passed in by the
 * caller or downloaded from server paths, and lets the user replace each through PictureSelector.
 * Request code 1001 belongs to the storefront view and 1002 to the interior view, and
 * onActivityResult uses them to route each picked file. The action-bar back and the hardware back
 * key both read the bitmaps back out of the views, so whatever is shown is returned. They add type
 * and path only for photos picked in this session.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

import java.io.ByteArrayOutputStream;

/**
 * Shows the storefront and interior photos and returns both, and the picked files' paths, with
 * result code 102.
 */
public class DoorInteriorActivity extends Activity implements View.OnClickListener {

    private ImageView mDoorPhoto;
    private TextView mDoorNum;
    private TextView mInteriorNum;
    private ImageView mInteriorPhoto;
    /**
     * Set only by onActivityResult; it stays null for photos that came from binders or the server,
     * which is why the type extras can be absent.
     */
    private String mDoorPath;
    private String mInteriorPath;
    private Bitmap mDoorBitmap;
    private Bitmap mInteriorBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_door_interior);
        initView();
        // The incoming extras decide where the images come from; a null bundle falls to the server
        // branch, where getStringExtra then returns null for both paths.
        Bundle door_inter_bundle = this.getIntent().getExtras();
        // 带 storeAdd 标记时使用传入的图片，否则从服务器加载
        if (door_inter_bundle != null && "storeAdd".equals(door_inter_bundle.getString("tag"))) {
            // The casts rely on the caller running in the same process, where the ImageBinder
            // objects arrive as they are. Each binder is optional, and a missing one leaves its
            // view empty.
            ImageBinder door_binder = (ImageBinder) door_inter_bundle.getBinder("door_binder_bitmap");
            ImageBinder inter_binder = (ImageBinder) door_inter_bundle.getBinder("inter_binder_bitmap");
            if (door_binder != null) {
                Bitmap binder_door_bitmap = door_binder.getBitmap();
                mDoorPhoto.setImageBitmap(binder_door_bitmap);
            }
            if (inter_binder != null) {
                Bitmap binder_inter_bitmap = inter_binder.getBitmap();
                mInteriorPhoto.setImageBitmap(binder_inter_bitmap);
            }
        } else {
            // Without the "storeAdd" tag, each non-null server path is downloaded on its own
            // thread. The two threads write to different views, so the order in which they finish
            // does not matter.
            Intent intent = this.getIntent();
            final String network_path_01 = intent.getStringExtra("network_path_01");
            final String network_path_02 = intent.getStringExtra("network_path_02");
            if (network_path_01 != null) {
                // 设置图片
                new Thread() {
                    @Override
                    public void run() {
                        String api = "https://server.example/aiba_client_app/" + network_path_01;
                        // The bitmap is held in a final local and applied with runOnUiThread,
                        // since the view may only be changed on the UI thread.
                        final Bitmap bitmap = OkHttpUtils.setImageUrl(api);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDoorPhoto.setImageBitmap(bitmap);
                            }
                        });
                    }
                }.start();
            }
            if (network_path_02 != null) {
                // 设置图片
                new Thread() {
                    @Override
                    public void run() {
                        String api = "https://server.example/aiba_client_app/" + network_path_02;
                        final Bitmap bitmap = OkHttpUtils.setImageUrl(api);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mInteriorPhoto.setImageBitmap(bitmap);
                            }
                        });
                    }
                }.start();
            }
        }
    }

    private void initView() {
        CustomActionBar custom_action_bar = findViewById(R.id.custom_action_bar);
        custom_action_bar.setStyle("照片资料");
        custom_action_bar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent in = new Intent();
                Bundle bundle = new Bundle();
                // Assumes both views hold BitmapDrawables or nothing.
                BitmapDrawable door_drawable = (BitmapDrawable) mDoorPhoto.getDrawable();
                BitmapDrawable inter_drawable = (BitmapDrawable) mInteriorPhoto.getDrawable();
                // A view with no drawable yields null, and its binder is then left out of the
                // bundle.
                mDoorBitmap = door_drawable == null ? null : door_drawable.getBitmap();
                mInteriorBitmap = inter_drawable == null ? null : inter_drawable.getBitmap();

                if (mDoorBitmap != null) {
                    ImageBinder door_binder = new ImageBinder(mDoorBitmap);
                    bundle.putBinder("door_bitmap", door_binder);
                }
                if (mInteriorBitmap != null) {
                    ImageBinder interior_binder = new ImageBinder(mInteriorBitmap);
                    bundle.putBinder("interior_bitmap", interior_binder);
                }
                // The type is taken from the picked file's path, so it is present only for photos
                // picked here. An image shown from a binder or the server returns a bitmap but no
                // type.
                if (!TextUtils.isEmpty(mDoorPath) ) {
                    String type = OkHttpUtils.getFileType(mDoorPath);
                    bundle.putString("door_type", type);
                }
                if (!TextUtils.isEmpty(mInteriorPath)) {
                    String type = OkHttpUtils.getFileType(mInteriorPath);
                    bundle.putString("inter_type", type);
                }
                // The photo step reads the picked files back by path.
                bundle.putString("door_path", mDoorPath);
                bundle.putString("interior_path", mInteriorPath);
                in.putExtras(bundle);
                setResult(102, in);
                DoorInteriorActivity.this.finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
            }
        });
        mDoorNum = findViewById(R.id.door_num);
        mInteriorNum = findViewById(R.id.interior_num);
        mDoorPhoto = findViewById(R.id.door_photo);
        mDoorPhoto.setOnClickListener(this);
        mInteriorPhoto = findViewById(R.id.interior_photo);
        mInteriorPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.door_photo:
                // The request code tells onActivityResult which view the picked image belongs to:
                // 1001 for the storefront, 1002 for the interior.
                PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
                break;
            case R.id.interior_photo:
                PictureSelector.create(this, 1002).selectPicture(false, 200, 200, 1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a null data intent skips an update. Two separate ifs are
        // used, but the request codes exclude each other, so at most one branch runs.
        if (requestCode == 1001 && data != null) {
            mDoorPath = data.getStringExtra("image_Path");
            Bitmap bitmap = BitmapFactory.decodeFile(mDoorPath);
            mDoorNum.setText("1");
            mDoorPhoto.setImageBitmap(bitmap);

        }
        if (requestCode == 1002 && data != null) {
            mInteriorPath = data.getStringExtra("image_Path");
            Bitmap bitmap = BitmapFactory.decodeFile(mInteriorPath);
            mInteriorNum.setText("1");
            mInteriorPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Compresses to JPEG at quality 40 and Base64-encodes with NO_WRAP, so the result has no line
     * breaks. The prefix says jpg whatever the source format; bytes that encode to "abcd", for
     * example, give "data:image/jpg;base64,abcd".
     */
    public String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, os);
        byte[] bytes = os.toByteArray();
        return "data:image/jpg;base64," + new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Builds the same bundle as the action-bar back: bitmaps from the views, plus types and
        // paths only for picked files, under result code 102. The key then still passes to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            Bundle bundle = new Bundle();
            BitmapDrawable door_drawable = (BitmapDrawable) mDoorPhoto.getDrawable();
            BitmapDrawable inter_drawable = (BitmapDrawable) mInteriorPhoto.getDrawable();
            mDoorBitmap = door_drawable == null ? null : door_drawable.getBitmap();
            mInteriorBitmap = inter_drawable == null ? null : inter_drawable.getBitmap();
            if (mDoorBitmap != null) {
                ImageBinder door_binder = new ImageBinder(mDoorBitmap);
                bundle.putBinder("door_bitmap", door_binder);
            }
            if (mInteriorBitmap != null) {
                ImageBinder interior_binder = new ImageBinder(mInteriorBitmap);
                bundle.putBinder("interior_bitmap", interior_binder);
            }
            if (!TextUtils.isEmpty(mDoorPath) ) {
                String type = OkHttpUtils.getFileType(mDoorPath);
                bundle.putString("door_type", type);
            }
            if (!TextUtils.isEmpty(mInteriorPath)) {
                String type = OkHttpUtils.getFileType(mInteriorPath);
                bundle.putString("inter_type", type);
            }
            bundle.putString("door_path", mDoorPath);
            bundle.putString("interior_path", mInteriorPath);
            in.putExtras(bundle);
            setResult(102, in);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
        }
        return super.onKeyDown(keyCode, event);
    }
}
