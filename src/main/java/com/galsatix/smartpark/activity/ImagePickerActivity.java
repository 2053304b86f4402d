/*
 * Opens the system gallery or camera for a result and reports the chosen image's file path back to
 * a web page. onCreate starts the picker for the "type" extra. onActivityResult turns the returned
 * URI into a path and calls the page callback that JsHelper holds, with OK status and the path on
 * success, or ERROR status without a path otherwise. The second onResume closes this screen.
 * imageUri survives recreation through the saved instance state, so a camera result can still be
 * matched to its file.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.ImageTool;
import com.galsatix.smartpark.util.JsonUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 用于打开系统相机或摸图
 */
public class ImagePickerActivity extends Activity {
    /**
     * URI of the file the camera is told to write into; set for type 11 or restored from saved
     * state, and used as the result for request code 1.
     */
    private Uri imageUri;
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Recreated while the picker is open: its result is still to come, for the same file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            isFirst = true;
            return;
        }
        Bundle params = getIntent().getExtras();
        // Type 10 opens the gallery with request code 0, type 11 opens the camera with request
        // code 1, and any other value just closes the screen.
        switch (params.getInt("type")) {
            case 10:
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 0);
                break;
            case 11:
                UUID uuid = UUID.randomUUID();
                // A random UUID name gives each capture its own file in the external storage root,
                // so earlier photos are not overwritten.
                picPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + uuid + ".jpg";
                L.e("TAG", "ImagePickerActivity:picPath:"+picPath);
                File imgFile = new File(picPath);
                imageUri = Uri.fromFile(imgFile);
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the image to that file instead of returning
                // it, which is why the result for code 1 comes from imageUri and not from data.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, 1);
                break;
            default:
                finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would lose the camera target, and onActivityResult
        // would pass a null URI for request code 1.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * The first onResume follows onCreate while the picker is being launched; the next one means
     * the picker has returned, so the activity closes itself. A screen recreated while the
     * picker was open starts with it set.
     */
    private boolean isFirst = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so the callback has already been sent
        // when this finish runs.
        if (isFirst){
            finish();
        }
        isFirst = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            // Only the gallery result carries a URI in data; if it is missing, uri stays null and
            // that null is passed on to ImageTool.
            switch (requestCode) {
                case 0:
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    }

                    break;
                case 1:
                    uri = imageUri;
                    break;
            }
            String path = ImageTool.getImageAbsolutePath(this, uri);
            L.e("TAG", "ImagePickerActivity:onActivityResult():图片路径:" + path);
            //表示选择结果
            IWebview webview = JsHelper.getImagePickerWebview();
            String callBackID = JsHelper.getImagePickerCallBackID();
            if (webview != null) {
                JSONArray array = new JSONArray();
                JsEvent jsEvent = new JsEvent();
                // Maps the request code back to the caller's type: 0 gives 10 and 1 gives 11.
                jsEvent.setType(requestCode == 0 ? 10 : 11);
                jsEvent.setData(path);
                array.put(JsonUtils.toJson(jsEvent));
                JSUtil.execCallback(webview, callBackID, array, JSUtil.OK, false);
            }
        } else if (JsHelper.getImagePickerWebview() != null) {
            // 取消选择也回调页面（失败回调，无图片路径），页面不再等待
            JSONArray array = new JSONArray();
            JsEvent jsEvent = new JsEvent();
            jsEvent.setType(requestCode == 0 ? 10 : 11);
            // No data is set here, so the page receives the type with no image path.
            array.put(JsonUtils.toJson(jsEvent));
            JSUtil.execCallback(JsHelper.getImagePickerWebview(), JsHelper.getImagePickerCallBackID(), array, JSUtil.ERROR, false);
        }
    }
}
