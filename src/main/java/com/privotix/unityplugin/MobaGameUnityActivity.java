package com.privotix.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.tools.ActivityUtil;

/**
 * The game's activity. It is the current activity for the plug-in's calls, and it hands the
 * system's permission and settings answers on to Permission.
 */
public class MobaGameUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Permission.onActivityResult(requestCode, resultCode, data);
    }
}
