/*
 * Splash screen that waits two seconds and then, on Android 6.0 and later, walks through runtime
 * permission requests one at a time before opening MainActivity. The chain is write storage,
 * camera, phone state, coarse location, then fine location. Each request method asks for its
 * permission with its own request code, and onRequestPermissionsResult maps that code to the next
 * method, so the steps always run in this order. On older Android versions the timer opens
 * MainActivity straight away.
 */
package com.ralsadex.pustaka;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class OpeningActivity extends BaseActivity {

    public static final String TAG=OpeningActivity.class.getName();

    /**
     * Request code used only by checkAndRequestPermissions, which asks for every missing
     * permission in a single call.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Each code identifies one step of the chain so onRequestPermissionsResult knows which step
     * has finished.
     */
    public static final int PERMISSION_WRITE = 1107;
    public static final int PERMISSION_CAMERA = 1108;
    public static final int PERMISSION_READPHONE = 1109;
    public static final int PERMISSION_LOCATION1 = 1110;
    public static final int PERMISSION_LOCATION2 = 1111;

    private CountDownTimer timer;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_oppening;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A 2000 ms countdown with 1000 ms ticks; only onFinish does anything, so this acts as a
        // fixed two-second delay.
        timer = new CountDownTimer(2000,1000){

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Runtime permissions exist only from API 23, so older devices skip the chain
                // entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestWriteExternal();
                }else{
                    Intent i=new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }.start();
    }

    /**
     * Collects whichever of storage write and phone state are not granted and requests them
     * together; it returns true only when both are already granted and nothing was requested.
     */
    private boolean checkAndRequestPermissions(){
        int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissionList = new ArrayList<>();
        if(storagePermission != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(phonePermission != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(!permissionList.isEmpty()){
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }else{
            return true;
        }
    }

    private void requestWriteExternal(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission returns either granted or denied, so one of the two request
            // branches always runs, the permission is asked for in both states, and the chain
            // always moves on through the result callback.
            int permissionState = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The next step is reached through onRequestPermissionsResult once this request
            // returns.
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_WRITE);
            }else if (permissionState != PackageManager.PERMISSION_DENIED) {
                requestPermissions(permissions, PERMISSION_WRITE);
            }else{
               requestCamera();
            }

            Log.d("services", "write");
        }
    }

    /**
     * Second step in the chain; like the first, it sends the request whether or not the permission
     * is already held.
     */
    private void requestCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.CAMERA);
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_CAMERA);
            } else if (permissionState != PackageManager.PERMISSION_DENIED) {
                requestPermissions(permissions, PERMISSION_CAMERA);
            } else {
                requestReadPhone();
            }

            Log.d("services", "camera");
        }
    }

    /**
     * Third step in the chain, reached from the camera result.
     */
    private void requestReadPhone(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_READPHONE);
            } else if (permissionState != PackageManager.PERMISSION_DENIED) {
                requestPermissions(permissions, PERMISSION_READPHONE);
            } else {
                requestLocation1();
            }

            Log.d("services", "phone");
        }
    }

    /**
     * Fourth step in the chain, asking for coarse location.
     */
    private void requestLocation1(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_LOCATION1);
            } else if (permissionState != PackageManager.PERMISSION_DENIED) {
                requestPermissions(permissions, PERMISSION_LOCATION1);
            } else {
                requestLocation2();
            }

            Log.d("services", "location");
        }
    }

    /**
     * Last step: if fine location is already granted it opens MainActivity directly, and otherwise
     * the result callback opens it once the user answers.
     */
    private void requestLocation2(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_LOCATION2);
            } else {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();
            }

            Log.d("services", "lcatio2");
        }
    }


    /**
     * The next step runs on any result, granted or denied, so refusing a permission never stops
     * the app from reaching MainActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_WRITE) {
            requestCamera();
        }
        if (requestCode == PERMISSION_CAMERA) {
            requestReadPhone();
        }
        if (requestCode == PERMISSION_READPHONE) {
            requestLocation1();
        }
        if (requestCode == PERMISSION_LOCATION1) {
            requestLocation2();
        }
        if (requestCode == PERMISSION_LOCATION2) {
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            finish();
        }
    }

    /**
     * Builds a message dialog in which OK and Cancel share one listener, so the listener has to
     * tell the buttons apart by the button value it receives.
     */
    private void showDialogOK(String message,DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK",listener)
                .setNegativeButton("Cancel",listener)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancelling the timer keeps onFinish from starting the permission chain or MainActivity after
     * this screen is gone.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
