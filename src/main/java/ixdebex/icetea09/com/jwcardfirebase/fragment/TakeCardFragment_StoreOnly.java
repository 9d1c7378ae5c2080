/*
 * Builds the store-only card screen: each button borrows a card through the inherited borrowCard,
 * but only after checking that the internet is reachable and that ClientAPI reports a server
 * connection. btn_best borrows WhatCard.store at once. btn_near branches on the
 * FallbackLocationTracker state: it starts tracking and waits for an update, asks for GPS
 * settings, or opens the location dialog directly. Only a Yes in that Dialog_myLoction leads to
 * borrowCard with WhatCard.nearstore, and the activity's progress dialog is shown before every
 * borrow call.
 */
package ixdebex.icetea09.com.jwcardfirebase.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.MyApplication;
import ixdebex.icetea09.com.jwcardfirebase.R;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.gps.LocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.my.Dialog_myLoction;
import ixdebex.icetea09.com.jwcardfirebase.my.YesNoCallback;

public class TakeCardFragment_StoreOnly extends TakeCardFragment
{
    /**
     * ClientAPI singleton, used here only to check isServerConnected before any borrow request is
     * made.
     */
    ClientAPI api = ClientAPI.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base onCreateView runs for its own setup; the view it returns is dropped, and the
        // store-only layout inflated next is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_takecard_storeonly, container, false);

        Button btn_best = rootView.findViewById(R.id.btn_best);
        btn_best.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Internet is checked before the server link, so with no network the user gets
                // only the internet toast and nothing else runs.
                if(!MyApplication.isInternetReachable()){
                    Toast.makeText(getActivity(),"먼저 인터넷을 켜주세요",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reaching this check means the network is up but the ClientAPI link is not, so
                // the user is asked to retry shortly and no borrow is attempted.
                if(api.isServerConnected()==false){
                    Toast.makeText(getActivity(),"연결중입니다 잠시뒤 다시시도해주세요",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog goes up before borrowCard, so the wait is visible while the
                // store card request runs.
                activity.showProgressDialog();
                borrowCard(WhatCard.store);

            }
        });

        Button btn_near = rootView.findViewById(R.id.btn_near);
        btn_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!MyApplication.isInternetReachable()){
                    Toast.makeText(getActivity(),"먼저 인터넷을 켜주세요",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(api.isServerConnected()==false){
                    Toast.makeText(getActivity(),"연결중입니다 잠시뒤 다시시도해주세요",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tracker state picks one of three paths: wait, disable or ready; a state
                // matching none of them leaves the click with no effect.
                if(FallbackLocationTracker.getInstance().getCurGpsState() == FallbackLocationTracker.gpsState.wait)
                {
                    // In the wait state the tracker is started here, and the progress message
                    // tells the user that finding the location takes about ten seconds.
                    FallbackLocationTracker.getInstance().start();
                    activity.showProgressDialog();
                    activity.setProgressDialogMessage("내 위치를 찾고있습니다. 10초정도 걸립니다");
                    // The listener's onUpdate opens the location confirmation dialog once the
                    // tracker reports a fix; this fragment does not hide the progress dialog
                    // before opening it.
                    FallbackLocationTracker.getInstance().setSigleListener(new LocationTracker.LocationUpdateListener() {
                        @Override
                        public void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime)
                        {
                            new Dialog_myLoction(activity,new YesNoCallback(){
                                @Override
                                public void OnYes()
                                {
                                    activity.showProgressDialog();
                                    // borrowCard is reached only through OnYes; OnNO is empty, so
                                    // declining borrows no card.
                                    borrowCard(WhatCard.nearstore);
                                }
                                @Override
                                public void OnNO() {

                                }
                            });
                        }
                    });
                }
                else if(FallbackLocationTracker.getInstance().getCurGpsState() == FallbackLocationTracker.gpsState.disable)
                {
                    // With GPS disabled, settingsrequest is called and a long toast asks for GPS
                    // to be turned on; nothing is queued, so the user must press the button again.
                    FallbackLocationTracker.getInstance().settingsrequest();
                    Toast.makeText(getActivity(),"gps를 켜주세요",Toast.LENGTH_LONG).show();
                }
                else if(FallbackLocationTracker.getInstance().getCurGpsState() == FallbackLocationTracker.gpsState.ready)
                {
                    // In the ready state the tracker needs no start, so the confirmation dialog
                    // opens at once without waiting for an update.
                    activity.showProgressDialog();
                    activity.setProgressDialogMessage("내 위치를 찾고있습니다");
                    new Dialog_myLoction(activity,new YesNoCallback(){

                        @Override
                        public void OnYes(){
                            activity.showProgressDialog();
                            borrowCard(WhatCard.nearstore);
                        }
                        @Override
                        public void OnNO() {

                        }
                    });
                }
            }
        });

        return rootView;
    }
}
