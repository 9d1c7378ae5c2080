/*
 * Start-up screen that starts the notification service, sets up a four-page pager and the location
 * tracker, and shows an update dialog when online and the store version is higher. If ClientAPI
 * has no auth yet, it asks for it by phone number and continues in OnAuthSuccess or OnNoExistUser.
 * Otherwise it listens on Cards/All for cards whose checkoutUserId equals auth.id, and switches to
 * CardActivity when any exist. The static curPage is shared with that listener: the page setters
 * make it nonzero, and after that card updates are ignored. The auth must exist before the query
 * is built, because the query reads auth.id.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.OnAuthListener;
import ixdebex.icetea09.com.jwcardfirebase.MarketVertion.MarketVersionChecker;
import ixdebex.icetea09.com.jwcardfirebase.MarketVertion.VersionListener;
import ixdebex.icetea09.com.jwcardfirebase.fragment.LockFragment;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_StoreOnly;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_normal;
import ixdebex.icetea09.com.jwcardfirebase.fragment.TakeCardFragment_rainyDay;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.my.BackPressCloseHandler;
import ixdebex.icetea09.com.jwcardfirebase.my.YesNoCallback;
import ixdebex.icetea09.com.jwcardfirebase.my.myDialog;
import ixdebex.icetea09.com.jwcardfirebase.my.myFunc;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;
import ixdebex.icetea09.com.jwcardfirebase.service_notify.NotifyService;

public class InitActivity extends BaseActivity implements OnAuthListener {

    /**
     * Static, so it outlives one instance: 0 is the starting page, and 1 to 3 match the pager
     * positions set by the page setters.
     */
    static int curPage = 0;
    static {
        // Runs once when the class loads, so that AppCompat can use vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The shared singleton whose auth field decides which start-up path onCreate takes.
     */
    ClientAPI api = ClientAPI.getInstance();
    private TextView label_bar;


    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    BackPressCloseHandler backPressCloser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        backPressCloser = new BackPressCloseHandler(this);


        Intent serviceIntent=new Intent(this, NotifyService.class); //서비스 할 클래스 지정
        getApplication().startService(serviceIntent); //서비스 시작!

        // The four fragments are created once per adapter, and getItem returns those same
        // instances, so position 1 is always TakeCardFragment_normal.
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            private final Fragment[] mFragments = new Fragment[] {
                    new LockFragment(),
                    new TakeCardFragment_normal(),
                    new TakeCardFragment_rainyDay(),
                    new TakeCardFragment_StoreOnly()
            };

            //순서대로 fragment 명칭임
            private final String[] mFragmentNames = new String[] {
                    "lock",
                    "takeNormal",
                    "takeRainy",
                    "takeStore"};

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        };

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);

        //라벨바
        label_bar = findViewById(R.id.label_bar);

        // The tracker is a singleton, so it is initialised only once, but start runs on every
        // onCreate.
        if( !FallbackLocationTracker.getInstance().isInit )FallbackLocationTracker.getInstance().init(this);
        FallbackLocationTracker.getInstance().start();


        if ( MyApplication.isInternetReachable() ) {
            MarketVersionChecker.getMarketVersion(getPackageName(), new VersionListener() {
                @Override
                public void OnMarketVertion(String ver) {
                    String version = "";
                    try {
                        // If the package lookup fails, version stays "", which isNewerVersion
                        // reads as 0, so a store version such as "1.0" still shows the dialog.
                        PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = i.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Versions are compared part by part as whole numbers, e.g. store "1.10"
                    // against device "1.9" shows the dialog.
                    if ( isNewerVersion(ver, version) ) {


                        // Both buttons open this package's store page.
                        myDialog.openDialog(InitActivity.this, new YesNoCallback() {
                            @Override
                            public void OnYes() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }

                            @Override
                            public void OnNO() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        },"최신버전필요","최신버전을 다운로드해야합니다.\n업데이트해주세요");
                    }
                }
            });
        }

        // Reset to 0 so that the card listener acts for this new screen, even if an earlier screen
        // had left another page set.
        curPage = 0;
        // 인증 정보가 없으면 인증을 요청하고, 있으면 보유 카드를 확인한다.
        if ( api.auth == null ) {

            String myPhoneNumber = myFunc.getPhoneNumber(this);
            // 정보 획득.

            showProgressDialog();
            setProgressDialogMessage("인증중입니다.\n오래 걸리면 인터넷을 켜주세요");

            // The reply comes back through this activity's OnAuthSuccess or OnNoExistUser.
            api.getAuth(myPhoneNumber, this);
        }else {

            // Removing before adding keeps this listener registered at most once on the query.
            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(idle_myCardCheck);
            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).addValueEventListener(idle_myCardCheck);
        }


    }

    /**
     * True when the store's version is above the device's, comparing the dot-separated parts as
     * whole numbers: "1.10" is above "1.9", "1.2.1" above "1.2". A missing or empty part counts as 0.
     */
    static boolean isNewerVersion(String store, String device) {
        // A null argument becomes the text "null", which has no digits, so it compares as 0.
        String[] s = ("" + store).trim().split("\\."), d = ("" + device).trim().split("\\.");
        for (int i = 0; i < Math.max(s.length, d.length); i++) {
            // Non-digits are dropped and a "0" is put in front, so "2b" reads as 2 and an empty
            // part reads as 0.
            long vs = i < s.length ? Long.parseLong("0" + s[i].replaceAll("\\D", "")) : 0;
            long vd = i < d.length ? Long.parseLong("0" + d[i].replaceAll("\\D", "")) : 0;
            // The first unequal part decides, so "1.0" against "1" goes through every part and
            // returns false.
            if (vs != vd) return vs > vd;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        backPressCloser.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen no longer waits for the user's cards.
        if ( api.auth != null )
            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(idle_myCardCheck);
    }

    @Override
    public void OnAuthSuccess() {

        hideProgressDialog();
        // Auth is set by now, so auth.name can be read.
        Toast.makeText(this,"인증 되었습니다("+api.auth.name+")", Toast.LENGTH_SHORT).show();

        //카드보유하고있다면, 카드엑티비티로 .
        if ( myFileSystem.getInstance().getInt("myCardCount",0)>0 ) {
            Intent intent = new Intent(this, CardActivity.class);
            startActivity(intent);
            finish();
        }else {

            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(idle_myCardCheck);
            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).addValueEventListener(idle_myCardCheck);
        }

    }

    @Override
    public void OnNoExistUser() {
        myDialog.openDialog(this, new YesNoCallback() {
            @Override
            public void OnYes() {
                // Either choice ends the whole process.
                System.exit(0);
            }

            @Override
            public void OnNO() {
                System.exit(0);
            }
        },"사용불가","앱을 사용할 수 없습니다.\n관리자에게 문의하세요");
    }



    /**
     * Firebase calls it once with the current matches on registration and again on each change,
     * until it is removed.
     */
    ValueEventListener idle_myCardCheck = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Once the user has picked a card page, later card updates are ignored, but the
            // listener stays registered.
            if ( curPage != 0 )return;//이미 다른액션으로 넘어감.


            // For example, a snapshot with two matching cards moves the user on, while an empty
            // result keeps the screen.
            if ( dataSnapshot.exists() && dataSnapshot.getChildrenCount() != 0) {
                //카드가있으면 CardActivity로 .
                Intent intent = new Intent(InitActivity.this,CardActivity.class);
                startActivity(intent);
                finish();
                // Unregistered after leaving, so later changes don't start CardActivity again.
                api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a cancelled query the listener is dropped, and the user stays on the current
            // page.
            api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(this);
        }
    };







    public void setPageLock(){
        // curPage is left unchanged, so returning here from a card page keeps the listener
        // ignoring updates.
        mViewPager.setCurrentItem(0);
        label_bar.setText("오늘의 봉사코드");
    }
    public void setPageCardGet_NormalDay(){
        // From here on, the card listener ignores updates.
        curPage = 1;
        mViewPager.setCurrentItem(1);
        label_bar.setText("구역카드선택");
    }
    public void setPageCardGet_RainyDay(){
        curPage = 2;
        mViewPager.setCurrentItem(2);
        label_bar.setText("구역카드선택");
    }
    public void setPageCardGet_StoreOnly(){
        curPage = 3;
        mViewPager.setCurrentItem(3);
        label_bar.setText("구역카드선택");
    }

}
