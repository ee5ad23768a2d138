/*
 * Lets the user pick a region, either from a province, city and area dialog or from a device
 * location fix, and hands it back to the calling screen. onCreate looks up the views, fills the
 * title and the current address from the "nowaddr" extra, and wires the click handlers. onStart
 * registers a listener with the location service held by the application object and picks its
 * option from the "from" extra; onStop unregisters it and stops the service. Dialog picks and
 * location fixes both write into addrTv, whose text the save button returns as the "po" extra and
 * stores under "ADDR".
 */
package com.norvalia.mashang;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;

import utils.SpUtil;

import view.customimg.ChangeAddressDialog;

public class LocationActivity extends BaseActivity{
    private ImageButton back;
    private TextView mTitle;
    // Receives location results and shows them once a valid fix arrives
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes flagged as server errors are dropped; every other result type, whatever its
            // content, goes to outString.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                outString(location);
            }
        };
    };
    private LocationService locationService;
    /**
     * Toggle state for positionTv: while it holds its initial string the next tap starts location,
     * otherwise the tap stops it.
     */
    private String flag = "\u5f00\u59cb";
    EditText delAddrEd;
    Button saveBtn;
    TextView addrTv;
    TextView positionTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, or
        // the custom title bar cannot be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Called before setContentView so the SDK is set up before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.title_location);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // iniView runs first because iniData and iniEvent use the fields it assigns.
        iniView();
        iniData();
        iniEvent();
    }

    public void doBack(View view) {
        finish();
    }

    private void iniEvent(){
        // Pick an address from the region dialog
        addrTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAddressDialog dialog=new ChangeAddressDialog(LocationActivity.this,"yes");
                // The dialog opens preset to these three values; the third is the same marker
                // string that the listener below compares each level against.
                dialog.setAddress("\u56db\u5ddd", "\u6210\u90fd", "\u4e0d\u9650");
                dialog.show();
                dialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area) {
                        // The first level equal to the marker cuts the text off at the level above
                        // it. With province P, city C and the area equal to the marker, the text
                        // is "P_C". A province equal to the marker gives a fixed whole-country
                        // label.
                        if (province.equals("\u4e0d\u9650")){
                            addrTv.setText("\u5168\u56fd");
                        }else {
                            if (city.equals("\u4e0d\u9650")){
                                addrTv.setText(province);
                            }else {
                                if (area.equals("\u4e0d\u9650")){
                                    addrTv.setText(province+"_"+city);
                                }else {
                                    addrTv.setText(province+"_"+city+"_"+area);
                                }
                            }
                        }
                    }
                });
            }
        });
        // Return the chosen address and remember it
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  locationStr;
                // The last underscore-separated part is taken: "P_C_A" gives "A". Text without an
                // underscore is taken whole.
                if (addrTv.getText().toString().contains("_")){
                    String[] addressArr=addrTv.getText().toString().split("_");
                    if (addressArr.length>0&&addressArr!=null){
                        locationStr=addressArr[addressArr.length-1];
                    }
                }else {
                    locationStr=addrTv.getText().toString();
                }
                Intent intent=new Intent();
                // The whole-country label is sent as an empty "po" extra. Any other text,
                // including empty text, is sent unchanged.
                if (addrTv.getText().toString().equals("\u5168\u56fd")){
                    intent.putExtra("po","");
                }else {
                    intent.putExtra("po",addrTv.getText().toString());
                }
                setResult(RESULT_OK,intent);
                // Empty text is saved as the whole-country label, so the stored "ADDR" value is
                // not empty.
                if (TextUtils.isEmpty(addrTv.getText().toString())){
                    SpUtil.saveUserMsg(LocationActivity.this, "ADDR", "\u5168\u56fd");
                }else {
                    SpUtil.saveUserMsg(LocationActivity.this, "ADDR", addrTv.getText().toString());
                }
               finish();
            }
        });
        // onStart runs after onCreate, so this listener is replaced by the toggle listener set
        // there.
        positionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("----location","-------");
                getPersimmions();
            }
        });
    }

    private void iniData(){
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("\u8bf7\u9009\u62e9\u5730\u5740");
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText("\u786e\u5b9a");
        // Without a "nowaddr" extra this is null, and the TextView then shows empty text.
        String addr=getIntent().getStringExtra("nowaddr");
        addrTv.setText(addr);
    }

    private void iniView(){
        mTitle= (TextView) findViewById(R.id.title_name_tv);
        back= (ImageButton) findViewById(R.id.title_back_btn);
        saveBtn= (Button) findViewById(R.id.title_save_btn);
        addrTv= (TextView) findViewById(R.id.location_addr_tv);
        positionTv= (TextView) findViewById(R.id.location_position_tv);
        delAddrEd= (EditText) findViewById(R.id.location_deladdr_ed);
    }
    @Override
    protected void onStop() {
        // Pairs with registerListener in onStart, so each start and stop cycle leaves one
        // registration at most.
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is read from the application object on every start, not created by this
        // activity.
        locationService = ((LocationApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        // A missing extra or 0 selects the default client option, 1 selects the service's own
        // option, and any other value leaves the current option unchanged.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        // Toggle the location service on each tap
        positionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestPermissions is asynchronous, so start runs straight away without waiting
                // for the user's answer.
                if (flag.equals("\u5f00\u59cb")){
                    getPersimmions();
                    locationService.start();
                    flag="\u505c\u6b62";
                }else {
                    locationService.stop();
                    flag="\u5f00\u59cb";
                }
            }
        });

    }


    /**
     * Shows province and city of the location without their administrative suffixes.
     */
    private void outString(BDLocation location){
        // Builds "province_city" and removes every occurrence of the two suffix characters
        // anywhere in that string, not only at the ends.
        String str=location.getProvince()+"_"+location.getCity();
        String restr;
        if (str.contains("\u7701")){
            restr=str.replace("\u7701","");
        }else {
            restr=str;
        }
        if (restr.contains("\u5e02")){
            restr=restr.replace("\u5e02","");
        }

        addrTv.setText(restr);
    }
    /**
     * Request code passed to requestPermissions and echoed back in onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    @TargetApi(23)
    private void   getPersimmions() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            // The two location permissions are added whenever they are not granted, with no
            // rationale check.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Text is appended to permissionInfo when addPermission returns true, that is when the
            // permission is granted or a rationale is due.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            // The request is made only when at least one permission is missing.
            if (permissions.size() > 0 ) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        boolean bool =true;
        if (checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)){
                // Rationale case: the permission is not requested again
            }else{
                permissionsList.add(permission);
                bool = false;
            }
            return bool;
        }else {
            bool = true;
            return bool;
        }
    }

    private String permissionInfo;
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only passed to super; location is not started again from here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
