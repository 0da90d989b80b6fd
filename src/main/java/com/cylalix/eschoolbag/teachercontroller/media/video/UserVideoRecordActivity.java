package com.cylalix.eschoolbag.teachercontroller.media.video;

import android.content.Intent;
import android.os.Bundle;

/**
 * Records a video like VideoRecordActivity, but hands it back to the screen that asked for it:
 * "isvideo" and "srcpath" in the result.
 */
public class UserVideoRecordActivity extends VideoRecordActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome finishes without setResult: a cancel, another request, or no data URI.
        // The caller then sees RESULT_CANCELED.
        if (resultCode == RESULT_OK && requestCode == VIDEO_REQ && data != null && data.getData() != null) {
            // The path part of the returned URI is taken as the file path.
            String videoPath = data.getData().getPath();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isvideo", true);
            bundle.putString("srcpath", videoPath);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        }
        finish();
    }
}
