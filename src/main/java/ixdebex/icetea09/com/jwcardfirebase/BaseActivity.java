/*
 * Base screen that records whether a screen is in the foreground, keeps per-home visit state in
 * the myFileSystem key-value store, and owns one progress dialog. Each home uses three keys built
 * from its id: the bare id for the checked flag, id plus "_meetDate" for the last meeting time,
 * and id plus "_Comment" for a note. Progress text is not set directly but posted as a PROGMESSAGE
 * message that the handler applies, so showProgressDialog must have created the dialog before such
 * a message is handled.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;

public class BaseActivity extends AppCompatActivity{

    private ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by every subclass: true between onStart and onStop of whichever
     * screen ran them last.
     */
    public static boolean isactive=false;

    class Count
    {
        public int count=0;
        synchronized void increaseSafeInThread()
        {
            count++;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isactive=true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isactive=false;
    }

    public void setHomeComment(String homeid,String Comment)
    {
        myFileSystem.getInstance().setString( homeid+"_Comment",Comment );
    }

    public String getHomeComment(String homeid,String Comment)
    {
        return myFileSystem.getInstance().getString(homeid+"_Comment","");
    }

    public boolean getCurrentHomeCheckState(String homeid) {
        return myFileSystem.getInstance().getBoolean(homeid,false);
    }

    public String getMyHomeCheckDate(String homeid)
    {
        return myFileSystem.getInstance().getString(homeid+"_meetDate", Date.NullString());
    }

    /**
     * Checking a home also stamps the current time as its meet date; unchecking keeps the earlier
     * date.
     */
    public void changeCheckHome(String homeid,boolean value)
    {
        myFileSystem.getInstance().setBoolean(homeid,value);
        if(value==true)
        myFileSystem.getInstance().setString(homeid+"_meetDate",Date.Now().toString());
    }

    public void removeHomeCheckInfo(String homeid)
    {
        myFileSystem.getInstance().removeString(homeid);
        myFileSystem.getInstance().removeString(homeid+"_meetDate");
    }

    int PROGMESSAGE=100;

    public void setProgressDialogMessage(String str)
    {
        Message m=new Message();
        m.what=PROGMESSAGE;
        m.obj=str;
        handler.sendMessage(m);
    }


    public void showProgressDialog() {
        // The dialog is built once per activity, cannot be cancelled by the user, and is reused by
        // later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }

        mProgressDialog.show();
    }

    public void sleep(int time)
    {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    public void setProgress(double prog)
    {
        Message m=new Message();
        m.what=PROGMESSAGE;
        // prog is a fraction; 0.375 gives 37 (the cast truncates) and the text "37%".
        int percent=(int)(100*prog);
        m.obj=percent+"%";
        handler.sendMessage(m);
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == PROGMESSAGE)
            {
                // Applies text sent by setProgressDialogMessage or setProgress.
                mProgressDialog.setMessage((String) msg.obj);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing so it does not outlive the activity.
        hideProgressDialog();
    }

}
