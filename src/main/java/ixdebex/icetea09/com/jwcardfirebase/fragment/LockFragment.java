/*
 * Runs a three-digit code keypad: digit buttons build a code shown one digit per label, back
 * removes the last digit, and the third digit submits the code to LockManager. LockManager's
 * answer picks which card-get page the host InitActivity shows, or a toast reports a wrong code.
 * Each key is refused with a toast until api.auth is set, the internet is reachable and the server
 * is connected. Ten debug presses in a row, with no other button between them, open CardActivity
 * directly and close the host activity.
 */
package ixdebex.icetea09.com.jwcardfirebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ixdebex.icetea09.com.jwcardfirebase.CardActivity;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.InitActivity;
import ixdebex.icetea09.com.jwcardfirebase.LockManager.LockManager;
import ixdebex.icetea09.com.jwcardfirebase.MyApplication;
import ixdebex.icetea09.com.jwcardfirebase.R;

public class LockFragment extends Fragment implements View.OnClickListener {
    ClientAPI api=ClientAPI.getInstance();
    /**
     * One view per code position, filled in onCreateView; setLabels redraws all three from curStr
     * and currentCount.
     */
    TextView[] labels=new TextView[3];
    /**
     * Digits entered so far, from 0 to 2 between key presses, because input resets it to 0 as soon
     * as it reaches 3.
     */
    int currentCount=0;
    /**
     * The digits entered, kept the same length as currentCount so setLabels can read one character
     * per filled label.
     */
    String curStr="";
    /**
     * Counts debug presses in a row; every digit and back case in onClick sets it to 0 first.
     */
    int debugCount=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The digit, back and debug buttons all share this fragment as listener, so onClick tells
        // them apart by view id.
        View rootView= inflater.inflate(R.layout.fragment_lock, container, false);
        rootView.findViewById(R.id.btn_1).setOnClickListener(this);
        rootView.findViewById(R.id.btn_2).setOnClickListener(this);
        rootView.findViewById(R.id.btn_3).setOnClickListener(this);
        rootView.findViewById(R.id.btn_4).setOnClickListener(this);
        rootView.findViewById(R.id.btn_5).setOnClickListener(this);
        rootView.findViewById(R.id.btn_6).setOnClickListener(this);
        rootView.findViewById(R.id.btn_7).setOnClickListener(this);
        rootView.findViewById(R.id.btn_8).setOnClickListener(this);
        rootView.findViewById(R.id.btn_9).setOnClickListener(this);
        rootView.findViewById(R.id.btn_0).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_debug).setOnClickListener(this);
        labels[0]=rootView.findViewById(R.id.label_1);
        labels[1]=rootView.findViewById(R.id.label_2);
        labels[2]=rootView.findViewById(R.id.label_3);
        // Starts with all three positions blank, matching currentCount 0.
        for(int i=0;i<3;i++){
            labels[i].setText("");
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * The two connection checks come before the digit is stored, so a refused press leaves the
     * code as it was.
     */
    void input(int num){
        if(!MyApplication.isInternetReachable()){
            Toast.makeText(LockFragment.this.getActivity(),"먼저 인터넷을 켜주세요\n켰다면 기다려주세요",Toast.LENGTH_SHORT).show();
        }else if(!api.isServerConnected()){
            Toast.makeText(LockFragment.this.getActivity(),"연결중입니다 잠시뒤 다시시도해주세요",Toast.LENGTH_SHORT).show();
        }else{
            curStr=curStr+num;
            currentCount++;
            // For example, pressing 4, 0 and 7 gives curStr "407". The code is copied and the
            // fields reset before it is checked, so the labels are blank whether or not it
            // matches.
            if(currentCount==3){
                currentCount=0;
                String LockNumber=curStr;
                curStr="";
                setLabels();
                // Each category is mapped to its own InitActivity page, so the host activity must
                // be an InitActivity. Any other result shows a wrong-code toast and the user
                // starts again.
                if(LockManager.getInstance().Confirm(LockNumber)== LockManager.unlockCategory.rainyDay){
                    ((InitActivity)getActivity()).setPageCardGet_RainyDay();
                }else if(LockManager.getInstance().Confirm(LockNumber)== LockManager.unlockCategory.normalDay){
                    ((InitActivity)getActivity()).setPageCardGet_NormalDay();
                }else if(LockManager.getInstance().Confirm(LockNumber)== LockManager.unlockCategory.storeOnly){
                    ((InitActivity)getActivity()).setPageCardGet_StoreOnly();
                }else {
                    Toast.makeText(LockFragment.this.getActivity(), "봉사코드가 틀렸습니다", Toast.LENGTH_SHORT).show();
                }
            }
            // Redraws after every accepted digit, showing the new digit in its position.
            setLabels();
        }
    }
    /**
     * Blanks all labels first so a position freed by backSpace or a reset is cleared. It then
     * fills positions 0 to currentCount-1 from curStr.
     */
    void setLabels(){
        int i;
        for(i=0;i<3;i++){
            labels[i].setText("");
        }
        for( i=0;i<currentCount;i++){
            labels[i].setText(""+curStr.charAt(i));
        }
    }
    /**
     * With "40" entered, currentCount becomes 1 and curStr becomes "4". At 0 digits it does
     * nothing.
     */
    void backSpace(){
        if(currentCount==0)
            return;
        currentCount--;
        curStr=curStr.substring(0,currentCount);
        setLabels();
    }
    /**
     * Only the tenth press in a row acts; pressing any other key before then starts the count
     * again.
     */
    void debug(){
        debugCount++;
        if(debugCount==10){
            Intent intent =new Intent(LockFragment.this.getActivity(), CardActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
    @Override
    public void onClick(View v) {
        // With no auth yet, every button, including debug, only shows a toast and changes no
        // state.
        if(api.auth==null){
            Toast.makeText(LockFragment.this.getActivity(),"인증요청중입니다. 잠시후시도해주세요",Toast.LENGTH_SHORT).show();
            return;
        }
        switch(v.getId()){
            case R.id.btn_0:
                debugCount=0;
                input(0);
                break;
            case R.id.btn_1:
                debugCount=0;
                input(1);
                break;
            case R.id.btn_2:
                debugCount=0;
                input(2);
                break;
            case R.id.btn_3:
                debugCount=0;
                input(3);
                break;
            case R.id.btn_4:
                debugCount=0;
                input(4);
                break;
            case R.id.btn_5:
                debugCount=0;
                input(5);
                break;
            case R.id.btn_6:
                debugCount=0;
                input(6);
                break;
            case R.id.btn_7:
                debugCount=0;
                input(7);
                break;
            case R.id.btn_8:
                debugCount=0;
                input(8);
                break;
            case R.id.btn_9:
                debugCount=0;
                input(9);
                break;
            case R.id.btn_back:
                debugCount=0;
                backSpace();
                break;
            case R.id.btn_debug:
                debug();
                break;
            default:
                break;
        }
    }
}
