/*
 * Shows the signed-in user's checked-out cards in a list and lets the user start a card, open its
 * map, call the day's admin or return a card. A Firebase query on Cards/All, filtered by
 * checkoutUserId, stays attached and rebuilds the static myCard list, sorted by descending score,
 * on each change; an empty result sends the user to InitActivity. Returning a card runs in steps:
 * returnUIOpen counts the checked homes and asks for confirmation, then returnCard or
 * returnCardAll removes the rows locally and writes multi-path updates. Before a single return is
 * written, UpdateServersCardIf decides whether the server-wide remain counts are recomputed first.
 * Map thumbnails come from myGoogleStaticMap, downloaded on background threads and cached by card
 * id.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.OnAllCardUpdateOnServer;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Card;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.MeetHome;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.UseCard;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.my.BackPressCloseHandler;
import ixdebex.icetea09.com.jwcardfirebase.my.Dialog_CardNum;
import ixdebex.icetea09.com.jwcardfirebase.my.YesNoCallback;
import ixdebex.icetea09.com.jwcardfirebase.my.myDialog;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;
import ixdebex.icetea09.com.jwcardfirebase.viewholder.CardViewHolder;

/**
 * Lists the cards checked out by the signed-in user, sorted by score with the highest first, and
 * handles returning them. Card order in myCard drives row positions and isMajorStarted.
 */
public class CardActivity extends BaseActivity {
    private RecyclerView mRecycler;
    private RecyclerView.Adapter<CardViewHolder> mAdapter;
    private LinearLayoutManager mManager;
    /**
     * Shared ClientAPI singleton; its auth field holds the signed-in user whose id filters the
     * card query.
     */
    private ClientAPI api;
    private BackPressCloseHandler backPressCloser;

    //내카드 목록
    private static ArrayList<CardInfo> myCard = new ArrayList<>();

    /**
     * Kept in a field so the no-cards path can cancel the timer before it leaves the activity.
     */
    CountDownTimer gpsStop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card);

        //GPS 계속 켜져있으면 발열있어서 2분만
        gpsStop = new CountDownTimer(2 * 60 * 1000, 1000) {
            // The 1000 ms ticks do no work; only the end of the 2 * 60 * 1000 = 120,000 ms span
            // matters.
            public void onTick(long millisUntilFinished) {
            }

            // Runs once, two minutes after onCreate, and stops location tracking whatever screen
            // is showing by then.
            public void onFinish() {
                FallbackLocationTracker.getInstance().stop();
            }
        }.start();

        backPressCloser = new BackPressCloseHandler(this);
        api = ClientAPI.getInstance();
        // Without an auth record there is no user id to filter cards by, so the process ends
        // before any query is built.
        if (api.auth == null) System.exit(0);

        // Create recycler view object
        mRecycler = findViewById(R.id.recycler_view);
        //Some mRecycler view optimization, this tells the recycler view that the size of the content of the recycler
        // will not change causing drawing performance improvment.
        mRecycler.setHasFixedSize(true);

        mManager = new LinearLayoutManager(this);
        mManager.setReverseLayout(false);
        mRecycler.setLayoutManager(mManager);

        // Starts the list at its first row, which holds the highest-scored card.
        mManager.smoothScrollToPosition(mRecycler, null, 0);

        //카드번호가 전달되었으면 다이얼로그로 표시
        int cardnum = getIntent().getIntExtra("cardnum", -1);
        // getIntExtra returns -1 when no cardnum was passed, so the dialog shows only when a card
        // number came in the intent.
        if (cardnum != -1) {
            int majorCardId = getIntent().getIntExtra("majorCardId", -1);
            // Stored where the static getMajorCardId reads it; a missing majorCardId extra stores
            // -1, which isMajorStarted treats as started.
            myFileSystem.getInstance().setInt("majorCardId", majorCardId);
            Dialog_CardNum dialog = new Dialog_CardNum(this);
            dialog.setCardNum(cardnum);
            dialog.show();
        }

        // Row count and contents come straight from myCard, so each change to myCard must be
        // followed by a notify call on this adapter.
        mAdapter = new RecyclerView.Adapter<CardViewHolder>() {
            @Override
            public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item, parent, false);

                return new CardViewHolder(v);
            }

            @Override
            public void onBindViewHolder(CardViewHolder holder, final int position) {
                // position indexes myCard as it is at bind time; the click listeners below capture
                // this CardInfo, not the position.
                final CardInfo info = myCard.get(position);

                // getCardMap returns a cached bitmap, or null after it has started a background
                // download of its own.
                Bitmap map = getCardMap(info);
                if (map == null) {
                    // The progress dialog stays up until the download message arrives, or until
                    // another row binds with a map already present.
                    showProgressDialog();
                    //업데이트 Callback
                    final Handler download = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The what value only has to match the one the download thread below
                            // sends.
                            if (msg.what == 113) {
                                // Only a map that has come rebinds the row; a failed download
                                // would else start another, without end.
                                if (myGoogleStaticMap.getInstance().getCardPictureBitmap(info.cardid) != null)
                                    mAdapter.notifyItemChanged(position);
                                hideProgressDialog();
                            }
                        }
                    };
                    // downCardMap runs off the UI thread, and the message is sent after it
                    // returns, whether or not a bitmap was stored.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downCardMap(info, info.lat, info.lng);
                            download.sendEmptyMessage(113);
                        }
                    }).start();
                } else {
                    hideProgressDialog();
                }

                // Bind Post to ViewHolder
                holder.bindToPost(info, map);

                // Opens HomeActivity for this card, passing an erase-day value chosen from how
                // many homes remain.
                holder.btn_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CardActivity.this, HomeActivity.class);
                        intent.putExtra("cardid", info.cardid);
                        // The double cast keeps the division from being an integer division.
                        // Example: 3 of 40 homes left gives 0.075, below 0.1, so eraseDay is 17;
                        // 10 of 40 gives 0.25, so the server's DayOfEraseHomeCheck is used. With
                        // totalhome 0 the result is NaN or infinity, which is not below 0.1.
                        if (info.remainhome / (double) info.totalhome < 0.1) {
                            intent.putExtra("eraseDay", 17);
                        } else {
                            intent.putExtra("eraseDay", api.args.DayOfEraseHomeCheck);
                        }
                        startActivity(intent);
                    }
                });

                holder.btn_returnCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The return flow starts from the card id, not the row position, so a list
                        // that has changed since binding still finds the right card.
                        returnUIOpen(info.cardid);
                    }
                });

                holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CardActivity.this, MapsActivity.class);
                        // The map screen receives the card's positions as the "pos" extra.
                        intent.putExtra("pos", info.getMultipos());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return myCard.size();
            }
        };
        mRecycler.setAdapter(mAdapter);

        // Rows slide in from the left when the adapter reports insertions and out when it reports
        // removals.
        mRecycler.setItemAnimator(new SlideInLeftAnimator());


        // This listener stays attached and fires again on every change to this user's checked-out
        // cards, until onDestroy removes it.
        api.getRootRef().child("Cards/All")
                .orderByChild("checkoutUserId")
                .equalTo(api.auth.id).addValueEventListener(
                myCardChangeListener
        );

        //돌리면 메이저카드유무가 바뀔수있으므로
        //카드 가 다시로딩되면 새로그리자
        mRecycler.setOnFlingListener(new RecyclerView.OnFlingListener() {
            // isMajorStarted depends on the clock as well as on the data, so a fling is used as a
            // moment to check it again; returning false leaves the fling itself to RecyclerView.
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                //메이저카드 시작 상태변경시
                if (ismajorStarted != isMajorStarted()) {
                    ismajorStarted = isMajorStarted();
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        findViewById(R.id.btn_call2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todaysAdmin is null when there is no admin for the day; then only a toast is
                // shown.
                if (api.todaysAdmin != null) {
                    myDialog.openDialog(CardActivity.this, new YesNoCallback() {
                        @Override
                        public void OnYes() {
                            // The admin's id is used as the phone number in the tel: URI, and
                            // ACTION_CALL dials without a further prompt.
                            String tel = "tel:" + api.todaysAdmin.id;
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(tel)));

                        }

                        @Override
                        public void OnNO() {

                        }
                    }, "인도자에게 전화", api.todaysAdmin.name + "님에게 전화합니다");
                } else {
                    Toast.makeText(CardActivity.this, "인도자가 없습니다", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns -1 when no major card id has been stored.
     */
    public static int getMajorCardId() {
        return myFileSystem.getInstance().getInt("majorCardId", -1);
    }

    //추수시작
    boolean ismajorStarted = false;

    /**
     * Cases: no major card stored gives true; an empty list gives false; the major card in the
     * first row gives true only once its checkout lies more than 12 minutes back; any other first
     * card gives true. Example: a MinuteDifferent result of 12 gives false and 13 gives true. Only
     * the first row is checked, and since myCard is sorted by score, a major card in any other row
     * counts as started.
     */
    public static boolean isMajorStarted() {
        if (getMajorCardId() == -1) {
            return true;
        } else {
            if (myCard.size() == 0) return false;
            //메이저카드를 가지고 있다. 아니면 이미 카드판매소로 돌렸다
            if (getMajorCardId() == myCard.get(0).cardid) {
                //카드를 빌린 후 12분이 지났으면 시작된 것으로 본다
                Date date_cardget = Date.parse(myCard.get(0).checkoutDate);
                return date_cardget.MinuteDifferent(Date.Now()) > 12;
            } else {
                return true;
            }
        }
    }

    //평균 속도
    double AvrageVisitNum = 0.07;

    /**
     * Linear search by cardid; when no card matches, a new CardInfo with cardid -1 is returned
     * instead of null.
     */
    static CardInfo getCardInfo(int id) {
        for (CardInfo card : myCard) {
            if (card.cardid == id) return card;
        }
        return new CardInfo(-1, "null", 0.0, 0.0, 0);
    }

    /**
     * Receives the whole filtered result on each change, not a diff, so the list is rebuilt from
     * the snapshot every time.
     */
    ValueEventListener myCardChangeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {


            TextView label_cardnum = findViewById(R.id.label_cardnum);
            // The label shows the server's count even when the rows are not rebuilt below.
            label_cardnum.setText("카드 : " + dataSnapshot.getChildrenCount() + "개");

            //카드가 없으면 카드 신청화면으로 이동
            if (dataSnapshot.getChildrenCount() == 0) {
                // Showing a dialog on a finishing activity is skipped, because its window may
                // already be going away.
                if (!CardActivity.this.isFinishing()) {
                    showProgressDialog();
                }

                if (!api.isServerConnected())
                    setProgressDialogMessage("인터넷연결이 필요합니다");

                // doTransaction returns the data as given, so the node is left as it is and
                // onComplete receives its current server value; this only delays the move until
                // the server has answered.
                api.getRootRef().child("Cards").child("DateLastTotalCountUpdate").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        // Hidden here because the activity is about to finish and hand over to
                        // InitActivity.
                        hideProgressDialog();
                        // The dataSnapshot here is the transaction's node,
                        // DateLastTotalCountUpdate, which shadows the card-list snapshot; on an
                        // error there is none, and no card is held either way.
                        myFileSystem.getInstance().setInt("myCardCount", databaseError != null ? 0 : (int) dataSnapshot.getChildrenCount());
                        Intent intent = new Intent(CardActivity.this, InitActivity.class);
                        // CLEAR_TOP clears the activities above an existing InitActivity instead
                        // of stacking a new one on top of this list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // The location timer belongs to this activity and is cancelled once it
                        // finishes.
                        if (gpsStop != null)
                            gpsStop.cancel();
                    }
                });
            } else {
                // The stored count is updated on every non-empty result, even when the card order
                // has not changed.
                myFileSystem.getInstance().setInt("myCardCount", (int) dataSnapshot.getChildrenCount());
                //카드 바뀐사실 체크
                ArrayList<CardInfo> newCards = new ArrayList<>();
                HashMap<Integer, CardInfo> hash_newcards = new HashMap<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    CardInfo info = data.getValue(CardInfo.class);
                    newCards.add(info);
                    hash_newcards.put(info.cardid, info);

                    // A listener with empty callbacks is added on HomeInCard for each card each
                    // time this runs; while it stays attached, Firebase keeps that node's data
                    // current in its local cache.
                    api.getRootRef().child("HomeInCard").child("" + info.cardid).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // Sorted before the comparison below, so the comparison sees the same order the
                // rows will show.
                Collections.sort(newCards, new CardInfoVisitNumAndDayFromLastCompare());

                // Only the id order is compared. Example: old [5, 2] against new [5, 2] counts as
                // equal and myCard keeps its earlier objects, while [2, 5] or [5] replaces the
                // list and redraws all rows.
                boolean isEqual = true;
                if (myCard.size() == newCards.size()) {
                    for (int i = 0; i < myCard.size(); i++) {
                        if (myCard.get(i).cardid != newCards.get(i).cardid) {
                            isEqual = false;
                            break;
                        }
                    }
                } else isEqual = false;

                if (!isEqual) {
                    // The static field is pointed at the new list rather than filled in place.
                    myCard = newCards;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Orders by getScore from highest to lowest. Example: scores 0.3 and 0.8 give
     * Double.compare(0.8, 0.3) > 0, so the 0.8 card comes first.
     */
    class CardInfoVisitNumAndDayFromLastCompare implements Comparator<CardInfo> {
        @Override
        public int compare(CardInfo arg0, CardInfo arg1) {
            return Double.compare(arg1.getScore(), arg0.getScore());
        }
    }

    /**
     * Keeps a second return dialog from opening while one is showing; it is reset on yes, on no
     * and on dismiss.
     */
    boolean isReturnDialogOpened = false;

    /**
     * Any message redraws every row; the null check covers a message handled before onCreate has
     * built the adapter.
     */
    Handler handler_UpdateListUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * A mutable int holder, so the anonymous callbacks can change a counter through a final
     * reference.
     */
    class Count {
        public int count = 0;

        public Count(int init) {
            count = init;
        }
    }

    /**
     * The same holder idea for a String that the callbacks fill in.
     */
    class mString {
        public String str = "";

        public mString(String init) {
            str = init;
        }
    }

    /**
     * Checks device internet and then the database connection, reads the card's homes once, and
     * opens one of two confirm dialogs depending on whether any home was checked.
     */
    void returnUIOpen(final int cardid) {
        if (MyApplication.isInternetReachable() == false) {
            myDialog.openErrorDialog(CardActivity.this, "인터넷에 먼저 연결해주세요");
            return;
        }
        if (!api.isServerConnected()) {
            Toast.makeText(CardActivity.this, "연결중입니다 잠시뒤 다시시도해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        // keepSynced keeps this path's local copy current, so later reads of it are served from
        // fresh local data.
        api.getRootRef().child("HomeInCard").child("" + cardid).keepSynced(true);
        api.getRootRef().child("HomeInCard").child("" + cardid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //이 카드에서 체크한 집 세기
                final Count homeMeetCount = new Count(0);
                final mString CardUseDate = new mString("");
                final ArrayList<HomeInfo> hlist = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    HomeInfo homeinfo = data.getValue(HomeInfo.class);
                    hlist.add(homeinfo);
                    // getCurrentHomeCheckState gives this device's check state for the home; the
                    // use date is taken from the first checked home in snapshot order.
                    if (getCurrentHomeCheckState(homeinfo.id)) {
                        homeMeetCount.count++;
                        //반납일자 selector
                        if (CardUseDate.str.length() == 0)
                            CardUseDate.str = getMyHomeCheckDate(homeinfo.id);
                    }
                }

                // No home checked: the dialog only confirms the return, and when the major card
                // has not started it warns that every card goes back.
                if (homeMeetCount.count == 0) {
                    // 반납하요?
                    if (!isReturnDialogOpened) {
                        isReturnDialogOpened = true;

                        String msg = "반납하시려면 '예'를 눌러주세요";
                        // When the major card has started, the rows are redrawn so they show the
                        // current start state.
                        if (isMajorStarted() == false) msg = "모든 카드가 반납됩니다.";
                        else mAdapter.notifyDataSetChanged();

                        myDialog.openDialog(CardActivity.this, new YesNoCallback() {
                            @Override
                            public void OnYes() {
                                // Checked again because the connection can drop while the dialog
                                // is open; the flag stays set, so dismissing the dialog is what
                                // clears it then.
                                if (!api.isServerConnected()) {
                                    Toast.makeText(CardActivity.this, "인터넷연결부터해주세요", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                //반납
                                isReturnDialogOpened = false;
                                showProgressDialog();

                                // The whole set is returned only when the major card has not
                                // started and this is the major card; any other card takes the
                                // single-card path even though the dialog named all cards.
                                if (isMajorStarted() == false && cardid == getMajorCardId())
                                    returnCardAll();
                                else {
                                    // The position is looked up in myCard as it is now, so a card
                                    // removed just before, whose update has not come back yet,
                                    // does not shift it. remove(int) removes by position.
                                    int index = myCard.indexOf(getCardInfo(cardid));
                                    myCard.remove(index);
                                    mAdapter.notifyItemRemoved(index);

                                    // With zero met homes returnCard only clears the checkout
                                    // fields, so the use date passed here is not written.
                                    returnCard(cardid, 0, "" + Date.Now(), hlist);
                                }
                            }

                            @Override
                            public void OnNO() {
                                isReturnDialogOpened = false;
                            }
                        }, "반납", msg, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isReturnDialogOpened = false;
                            }
                        });
                    }
                } else {
                    // At least one home checked: the dialog shows the count, and confirming sends
                    // that count and the first check date on to returnCard.
                    if (!isReturnDialogOpened) {
                        isReturnDialogOpened = true;
                        myDialog.openDialog(CardActivity.this, new YesNoCallback() {
                            @Override
                            public void OnYes() {
                                if (!api.isServerConnected()) {
                                    Toast.makeText(CardActivity.this, "인터넷연결부터해주세요", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                //반납
                                isReturnDialogOpened = false;
                                showProgressDialog();

                                // Same rule as the other return path: the position in myCard as it
                                // is now.
                                int index = myCard.indexOf(getCardInfo(cardid));
                                myCard.remove(index);
                                mAdapter.notifyItemRemoved(index);

                                returnCard(cardid, homeMeetCount.count, CardUseDate.str, hlist);
                            }

                            @Override
                            public void OnNO() {
                                isReturnDialogOpened = false;
                            }
                        }, "반납",
                                api.auth.name + "님은\n총" + homeMeetCount.count + "집을 만났습니다.\n\n"
                                        + "반납하시려면 '예'를 눌러주세요",
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isReturnDialogOpened = false;
                                    }
                                });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Clears the four checkout fields of every card in myCard in one multi-path write. Example: 3
     * cards give 12 entries, count ends at 3, and the rows are reported removed as the range from
     * 0 to 3.
     */
    void returnCardAll() {
        Map<String, Object> childUpdate = new HashMap<>();
        int count = 0;
        for (CardInfo card : myCard) {
            childUpdate.put("/Cards/All/" + card.cardid + "/checkoutUserId", "");
            childUpdate.put("/Cards/All/" + card.cardid + "/checkoutUserName", "");
            childUpdate.put("/Cards/All/" + card.cardid + "/checkoutDate", Date.NullString());
            childUpdate.put("/Cards/All/" + card.cardid + "/isCheckouted", false);

            count++;
        }
        // The rows are reported removed once the list is empty, as one range from position 0.
        final ArrayList<CardInfo> returned = new ArrayList<>(myCard);
        // The copy above holds the cards, so the success callback can still drop their maps after
        // myCard has been emptied.
        myCard.clear();
        mAdapter.notifyItemRangeRemoved(0, count);

        api.getRootRef().updateChildren(childUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                for (CardInfo card : returned)
                    removeMap(card.cardid);
                // myCard is empty here, so the dialog stays up; the card listener then sees no
                // cards and hides it in its transaction callback before opening InitActivity.
                if (myCard.size() != 0)
                    hideProgressDialog();
            }
        });
    }

    /**
     * Runs after UpdateServersCardIf has called Success, so the remain counts on the server are
     * settled before this card's own values are written.
     */
    void returnCard(final int cardid, final int homeMeetCount, final String cardUseDate, final ArrayList<HomeInfo> hlist) {

        //서버 카드 집정보(새로운 CountRemain, checkoutInfo)
        UpdateServersCardIf(new OnAllCardUpdateOnServer() {
            @Override
            public void Success() {
                // With met homes, every home in the card is updated and the card's use record is
                // written in one multi-path update; with none, only the checkout fields are
                // cleared.
                if (homeMeetCount != 0) {
                    final Map<String, Object> childUpdate = new HashMap<>();

                    // Counts unchecked homes last met more than DayOfEraseHomeCheck days ago.
                    // Example: 5 homes, 2 checked, and 2 of the other 3 past the limit give
                    // remainhome 2.
                    final Count remianHome = new Count(0);
                    for (HomeInfo h : hlist) {
                        MeetHome meetHome = null;
                        boolean isChecked = getCurrentHomeCheckState(h.id);
                        if (isChecked) {
                            meetHome = new MeetHome(h.id, api.auth.id, api.auth.name, cardUseDate);
                            // Each MeetHome is dated by its own home's check date, not by
                            // cardUseDate, and that date also forms its key under MeetHomes.
                            meetHome.date = getMyHomeCheckDate(h.id);
                        } else if (!isChecked
                                && h.daysFromLastMeet() > api.args.DayOfEraseHomeCheck
                                )
                            remianHome.count++;

                        // Each home in the card gets a visit, checked or not; only checked homes
                        // also get MeetCount and date_LastMeet.
                        h.date_LastVisit = Date.Now().toString();
                        h.VisitCount++;

                        if (meetHome != null) {
                            h.MeetCount++;
                            h.date_LastMeet = meetHome.date;
                            childUpdate.put("/MeetHomes/" + h.id + "/" + meetHome.date, meetHome.toMap());
                        }

                        //집 정보 변경
                        childUpdate.put("/HomeInCard/" + h.cardid + "/" + h.id, h.toMap());
                        // The same map goes under HomeInCard and Homes, so both copies of the home
                        // hold the same values after the write.
                        childUpdate.put("/Homes/" + h.id, h.toMap());
                    }


                    api.getRootRef().child("Cards").child("All").child("" + cardid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The card is read once so useCount is raised from the stored value,
                            // and the write then sets it to that value plus one.
                            CardInfo card = dataSnapshot.getValue(CardInfo.class);
                            childUpdate.put("/Cards/All/" + cardid + "/remainhome", remianHome.count);
                            childUpdate.put("/Cards/All/" + cardid + "/useCount", card.useCount + 1);
                            childUpdate.put("/Cards/All/" + cardid + "/date_LastUse", cardUseDate);
                            childUpdate.put("/Cards/All/" + cardid + "/checkoutUserId", "");
                            childUpdate.put("/Cards/All/" + cardid + "/checkoutUserName", "");
                            childUpdate.put("/Cards/All/" + cardid + "/checkoutDate", Date.NullString());
                            childUpdate.put("/Cards/All/" + cardid + "/isCheckouted", false);
                            childUpdate.put("/Cards/All/" + cardid + "/date_remainHomeLastUpdate", "" + Date.Now());

                            //카드의 사용기록 기록
                            UseCard visitCard = new UseCard(cardid, homeMeetCount, api.auth.id, api.auth.name, cardUseDate);
                            // The use record is keyed by card and use date, so a second return of
                            // the same card with the same date replaces the first record.
                            childUpdate.put("/UseCards/" + cardid + "/" + cardUseDate,
                                    visitCard.toMap());

                            //서버 업데이트 <- 업데이트 끝나면 로컬 정비
                            api.getRootRef().updateChildren(childUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                                // Runs only after the whole update is written; this device's home
                                // check records are then removed and the card's cached map
                                // dropped.
                                @Override
                                public void onSuccess(Void aVoid) {


                                    //컨펌끝..집클릭정보 리셋
                                    for (HomeInfo h : hlist)
                                        removeHomeCheckInfo(h.id);
                                    removeMap(cardid);

                                    // The dialog is hidden only while other cards remain; with
                                    // none left, the card listener's transaction callback hides
                                    // it.
                                    if (myCard.size() != 0)
                                        hideProgressDialog();
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    // No home was met, so remainhome, useCount and the use records are left as
                    // they are; only the checkout fields are cleared.
                    Map<String, Object> childUpdate = new HashMap<>();
                    childUpdate.put("/Cards/All/" + cardid + "/checkoutUserId", "");
                    childUpdate.put("/Cards/All/" + cardid + "/checkoutUserName", "");
                    childUpdate.put("/Cards/All/" + cardid + "/checkoutDate", Date.NullString());
                    childUpdate.put("/Cards/All/" + cardid + "/isCheckouted", false);
                    //집체크가 없어도 반납은 가능하도록 해줘야지
                    api.getRootRef().updateChildren(childUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            removeMap(cardid);
                            if (myCard.size() != 0)
                                hideProgressDialog();
                        }
                    });
                }

            }
        });
    }

    /**
     * Shows the progress dialog, then either calls ear.Success at once or passes ear to
     * api.UpdateAllCardRemainHomeOnServer with a longer-wait message. Example: a last update
     * stored for today, at 16:30, skips the recomputation; a last update from the day before, at
     * 16:30, runs it; at 9:40 it is skipped either way.
     */
    void UpdateServersCardIf(final OnAllCardUpdateOnServer ear) {
        api.getRootRef().child("Cards").child("DateLastTotalCountUpdate").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // With no stored update date, or none read because of an error, only the hour
                // windows can skip the recomputation.
                if (databaseError != null || !dataSnapshot.exists()) {
                    Date now = Date.Now();
                    if (now.hour == 9 || now.hour == 14 || (now.hour == 19 && now.minute < 5)) {
                        showProgressDialog();
                        ear.Success();
                    } else {
                        showProgressDialog();
                        setProgressDialogMessage("15초정도 걸릴 수 있습니다");
                        api.UpdateAllCardRemainHomeOnServer(ear);
                    }
                } else {
                    // The stored date is a string, parsed with Date.parse before its fields are
                    // compared.
                    Date lastUpdate = Date.parse(dataSnapshot.getValue(String.class));
                    Date now = Date.Now();
                    // Skips recomputing remain counts in hours 9 and 14, in the first five minutes
                    // of hour 19, or when the last update was today.
                    if (now.hour == 9 || now.hour == 14 || (now.hour == 19 && now.minute < 5)
                            || (lastUpdate.year == now.year && lastUpdate.month == now.month && lastUpdate.day == now.day)) {
                        showProgressDialog();
                        ear.Success();
                    } else {
                        showProgressDialog();
                        setProgressDialogMessage("15초정도 걸릴 수 있습니다");
                        api.UpdateAllCardRemainHomeOnServer(ear);
                    }
                }
            }
        });
    }

    /**
     * Per-activity cache filled by getCardMap; removeMap clears only the myGoogleStaticMap copy,
     * not this map.
     */
    private HashMap<Integer, Bitmap> card_Bitmap = new HashMap<>();//카드번호,해당카드지도
    private HashMap<Integer, Card> cardbody = new HashMap<>();

    public void removeMap(int cardid) {
        myGoogleStaticMap.getInstance().remove(cardid);
    }

    /**
     * Cards whose comment holds the %MULTIPOS% marker get a map of all their positions; the others
     * get one centered on lat and lng.
     */
    public void downCardMap(CardInfo info, double lat, double lng) {
        if (info.CardNotifyComment.contains("%MULTIPOS%"))
            myGoogleStaticMap.getInstance().DownloadMapImage(info.cardid, info.getMultipos());
        else
            myGoogleStaticMap.getInstance().DownloadMapImage(info.cardid, lat, lng);
    }

    /**
     * Looks in the local cache, then in myGoogleStaticMap, and caches a hit; on a miss it starts a
     * download thread and returns null, so a later bind after the download finds the bitmap.
     */
    public Bitmap getCardMap(final CardInfo card) {
        if (!card_Bitmap.containsKey(card.cardid)) {
            Bitmap map = myGoogleStaticMap.getInstance().getCardPictureBitmap(card.cardid);
            if (map == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downCardMap(card, card.lat, card.lng);
                    }
                }).start();
                return null;
            } else {
                card_Bitmap.put(card.cardid, map);
            }
        }
        return card_Bitmap.get(card.cardid);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to BackPressCloseHandler instead of closing the activity right away.
        backPressCloser.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The query is rebuilt with the same path, order and equalTo value as in onCreate, and the
        // same listener instance is passed, so the removal matches the listener that was added.
        super.onDestroy();
        // A closed list no longer follows the user's cards.
        api.getRootRef().child("Cards/All").orderByChild("checkoutUserId").equalTo(api.auth.id).removeEventListener(myCardChangeListener);
    }
}
